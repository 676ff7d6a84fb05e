/*
 * Supplies a fixed organization contact record: each new instance fills the inherited name and
 * address fields with constant values in init, and get returns a fresh instance on each call.
 */
package dlab.util.nameandaddress;

import dlab.api.nameandaddress.INameAndAddress;

public class UlfSchneiderNameAndAddress extends NameAndAddress {

    private static final long serialVersionUID = 1L;

    public static INameAndAddress get() {

        return new UlfSchneiderNameAndAddress();
    }

    public UlfSchneiderNameAndAddress() {

        init();
    }

    private void init() {

        setCompanyName("Max Mustermann");
        setStreetAddress("Musterweg 1");
        setCityZip("12345");
        setCity("Musterstadt");
        setContactUrl("http://contact.example");
        setCountry("Germany");
        setContactType(INameAndAddress.ContactType.ORGANIZATION);
    }
}
