/*
 * Serializable binary payload with a name, identifier, MIME type and upload date. Its content is
 * set and read either as a byte array or as a stream, and it can be assigned from another binary.
 */
package dlab.api.util.binary;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

public interface IBinary extends Serializable
{
	void clear();

	byte[] getData();

	String getIdentifier();

	String getMimeType();

	String getName();

	int getSize();

	InputStream getStream();

	Date getUploadDate();

	boolean hasData();

	void setBinary(IBinary binary);

	void setData(byte[] data);

	void setIdentifier(String objectName);

	void setMimeType(String mimeType);

	void setName(String fileName);

	void setStream(InputStream inputStream);

	void setUploadDate(Date uploadDate);
}
