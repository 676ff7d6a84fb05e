/*
 * Holds binary content in memory as a byte array, along with a name, content type, identifier and
 * upload date. Data comes in as bytes, by copying another IBinary, or by reading a whole
 * InputStream. It goes out as the array or as a new ByteArrayInputStream over it. On the first
 * getMimeType call with no type set, the content type is detected through BinaryParser and cached
 * in the field, and every read passes it through MimeTypes.getMediaPlayerMimeType.
 */
package dlab.util.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;
import dlab.util.mimetype.MimeTypes;
import dlab.util.text.TextMessageMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Binary implements IBinary {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(Binary.class);

	private String contentType;
	/**
	 * Null means no data, which the getters report as an empty array or stream.
	 */
	byte[] data;
	private String name;
	private String identifier;
	private Date uploadDate;

	public Binary() {
		
	}
	
	public Binary(byte[] data) {
		setData(data);
	}
	
	public Binary(IBinary binary) {
		setBinary(binary);
	}

	public Binary(InputStream stream) {
		setStream(stream);
	}

	public void clear() {
		// The identifier and upload date are kept.
		this.data = null;
		this.contentType = null;
		this.name = null;
	}

	@Override
	public byte[] getData() {
		if (data != null) {
			return data;
		}

		// This empty array is not stored, so hasData stays false.
		return new byte[] {};
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getMimeType() {
		// The detected type is cached in contentType; if Tika fails, the result is null and
		// detection runs again on the next call.
		if (StringUtils.isEmpty(contentType)) {
			BinaryParser parser = new BinaryParser();
			contentType = parser.detectMimeType(this);
		}

		return MimeTypes.getMediaPlayerMimeType(contentType);
	}

	@Override
	public String getName() {
		return name;
	}

	public int getSize() {
		return (this.data != null) ? data.length : 0;
	}

	@Override
	public InputStream getStream() {
		if (this.data != null) {
			return new ByteArrayInputStream(data);
		}

		return new ByteArrayInputStream(new byte[] {});
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public boolean hasData() {
		// True for any assigned array, including one of length zero.
		if (this.data != null) {
			return true;
		}
		return false;
	}
	
	public void setBinary(IBinary binary) {
		Arg.notNull(binary, "binary");
		
		// The source's getMimeType may itself run detection. The upload date is reset rather than
		// copied, and the identifier is left unchanged.
		setMimeType(binary.getMimeType());
		setName(binary.getName());
		setUploadDate(null);
		// Keeps the array returned by the source without copying it here.
		setData(binary.getData());
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	public void setIdentifier(String id) {
		this.identifier = id;
	}

	public void setMimeType(String contentType) {
		this.contentType = contentType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStream(InputStream stream) {
		// Data is cleared first and assigned only after the whole stream is read, so a read
		// failure leaves it null and is only logged.
		this.data = null;

		if (stream != null) {
			BufferedInputStream input = new BufferedInputStream(stream);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			BufferedOutputStream output = new BufferedOutputStream(byteStream);

			try {
				int c;

				// Reads one byte at a time; each value is 0 to 255, so the char cast and write
				// keep the byte unchanged.
				while ((c = input.read()) != -1) {
					output.write((char) c);
				}

				output.flush();
				this.data = byteStream.toByteArray();
			} catch (IOException ex) {
				logger.error("Failure writing stream", ex);
			} finally {
				try {
					if (input != null) {
						// Closing the buffered input also closes the caller's stream.
						input.close();
					}
				} catch (IOException ex) {
					logger.error("Failure closing stream", ex);
				}

				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException ex) {
					logger.error("Failure closing stream", ex);
				}
			}
		}
	}

	public void setUploadDate(Date date) {
		this.uploadDate = date;
	}

	@Override
	public String toString() {
		TextMessageMap log = new TextMessageMap();
		log.add("name", getName());
		log.add("identifier", getIdentifier());
		// getMimeType can run detection, so printing a Binary may parse its content.
		log.add("contentType", getMimeType());
		log.add("size", Integer.valueOf(getSize()));
		log.add("uploadDate", getUploadDate());
		return log.toString();
	}

}
