/*
 * Exposes an object as vCard text, together with a name and a file name for it.
 */
package dlab.api.nameandaddress;

import java.io.Serializable;

public interface IVCard extends Serializable {

	public String getVCard();

	public String getVCardName();

	public String getVCardFileName();

}
