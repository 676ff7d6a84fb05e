/*
 * Declares the read and write contract for a contact record, extending the vCard export contract.
 * The record holds name, organisation, postal and post-box address, phone, online-contact and info
 * fields, plus a picture. Most fields have a getter and setter pair that take plain strings. The
 * exceptions are the picture, which is an IImage, and gender and contact type, which are exposed
 * both as enums and as strings. Three methods take a Locale and return formatted text, so their
 * output can vary with the caller's locale.
 */
package dlab.api.nameandaddress;

import dlab.api.util.binary.IImage;

import java.util.Locale;

public interface INameAndAddress extends IVCard {

	public String getPersonTitle();

	public String getGivenName();

	public String getSurname();

	public String getCompanyName();

	public String getOrgUnit();

	public String getJobTitle();

	public String getBuilding();

	public String getRoom();

	public String getFloor();

	public String getStreetAddress();

	public String getCityZip();

	public String getCity();

	public String getState();

	public String getCountry();

	public String getPostBox();

	public String getPostBoxCity();

	public String getPostBoxZip();

	public String getTwoopleAddress();

	public String getPhone();

	public String getMobilePhone();

	public String getFax();

	public String getMailAddress();

	public String getMailLabel();

	public String getSkypeUser();

	public String getSkypeLabel();

	public String getContactUrl();

	public String getContactUrlLabel();

	public String getInfo();

	public IImage getPicture();

	public Gender getGender();

	public ContactType getContactType();

	/**
	 * These string forms sit beside the enum accessors for gender and contact type; keeping each
	 * pair in step is left to implementations.
	 */
	public String getGenderString();

	public String getContactTypeString();

	public void setPersonTitle(String personTitle);

	public void setGivenName(String givenName);

	public void setSurname(String surname);

	public void setCompanyName(String comanyName);

	public void setOrgUnit(String orgUnit);

	public void setJobTitle(String jobTitle);

	public void setBuilding(String building);

	public void setRoom(String room);

	public void setFloor(String floor);

	public void setStreetAddress(String streetAddress);

	public void setCityZip(String cityZip);

	public void setCity(String city);

	public void setState(String state);

	public void setCountry(String country);

	public void setPostBox(String postBox);

	public void setPostBoxCity(String postBoxCity);

	public void setPostBoxZip(String postBoxZip);

	public void setTwoopleAddress(String twooplAddress);

	public void setPhone(String phone);

	public void setMobilePhone(String mobilePhone);

	public void setFax(String fax);

	public void setMailAddress(String mailAddress);

	public void setMailLabel(String mailLabel);

	public void setSkypeUser(String skypeUser);

	public void setSkypeLabel(String skypeLabel);

	public void setContactUrl(String contactUrl);

	public void setContactUrlLabel(String contactUrlLabel);

	public void setInfo(String info);

	public void setPicture(IImage picture);

	/**
	 * Both address-formatting methods take a Locale, while getDisplayName takes no argument at
	 * all.
	 */
	public String getNameAddressMediaString(Locale locale);

	public String getDisplayName();

	public String getNameAddressString(Locale locale);

	public void setGender(Gender gender);

	public void setContactType(ContactType contactType);

	public void setGenderString(String genderString);

	public void setContactTypeString(String contactTypeString);

	/**
	 * Takes a Locale, unlike getGenderString, so the returned label can differ by locale for the
	 * same Gender value.
	 */
	public String getGenderLabel(Locale locale);

	/**
	 * NONE is a third value, so code switching on Gender has three cases to handle.
	 */
	public enum Gender {
		FEMALE, MALE, NONE
	}

	/**
	 * Only two values: a contact is either an organisation or private.
	 */
	public enum ContactType {
		ORGANIZATION, PRIVATE
	}
}
