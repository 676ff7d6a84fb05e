/*
 * Stores a person or organisation entry as document content by wrapping one NameAndAddress object
 * and forwarding nearly every getter and setter to it, so the wrapped object alone holds the
 * address field values. On top of that delegation the class derives the document-level texts. The
 * abstract comes from the wrapped object's media string in the workspace locale, the body is the
 * info field, and the subject is built from surname, given name or company name. Setters for
 * abstract and subject discard their input, since both values are computed on every read.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.util.binary.IImage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.nameandaddress.NameAndAddress;
import dlab.util.text.StringUtils;

import java.util.Locale;

/**
 * Content of a people's address.
 */
public class NameAndAddressContent extends GenericTaggingAttachmentContent implements INameAndAddress {

	private static final long serialVersionUID = 1L;

	/**
	 * Private and never reassigned, so each content instance keeps the same NameAndAddress for its
	 * whole life; it starts empty and is filled only through the setters below.
	 */
	private INameAndAddress nameAndAddress = new NameAndAddress();

	/**
	 * Computed on every call from the current fields and the locale returned by
	 * getWorkspaceLocale, so no abstract is stored; setAbstract ignores its argument to match.
	 */
	@IgnoreForHistory
	public String getAbstract() {
		 return getNameAddressMediaString(this.getWorkspaceLocale());
	}
	
	/**
	 * Body and info are one value: getBody reads info and setBody writes it, so a change through
	 * either name shows up through the other.
	 */
	public String getBody() {
		return getInfo();
	}
	
	public String getBuilding() {
		return nameAndAddress.getBuilding();
	}

	public String getCity() {
		return nameAndAddress.getCity();
	}

	public String getCityZip() {
		return nameAndAddress.getCityZip();
	}

	public String getCompanyName() {
		return nameAndAddress.getCompanyName();
	}

	public ContactType getContactType() {
		return nameAndAddress.getContactType();
	}

	public String getContactTypeString() {
		return nameAndAddress.getContactTypeString();
	}

	public String getContactUrl() {
		return nameAndAddress.getContactUrl();
	}

	public String getContactUrlLabel() {
		return nameAndAddress.getContactUrlLabel();
	}

	public String getCountry() {
		return nameAndAddress.getCountry();
	}

	public String getDisplayName() {
		return nameAndAddress.getDisplayName();
	}

	public String getFax() {
		return nameAndAddress.getFax();
	}

	public String getFloor() {
		return nameAndAddress.getFloor();
	}

	public Gender getGender() {
		return nameAndAddress.getGender();
	}

	public String getGenderLabel(Locale locale) {
		return nameAndAddress.getGenderLabel(locale);
	}

	public String getGenderString() {
		return nameAndAddress.getGenderString();
	}

	public String getGivenName() {
		return nameAndAddress.getGivenName();
	}

	@IgnoreForHistory
	@IgnoredContent
	public String getInfo() {
		return nameAndAddress.getInfo();
	}

	public String getJobTitle() {
		return nameAndAddress.getJobTitle();
	}

	public String getMailAddress() {
		return nameAndAddress.getMailAddress();
	}

	public String getMailLabel() {
		return nameAndAddress.getMailLabel();
	}

	public String getMobilePhone() {
		return nameAndAddress.getMobilePhone();
	}

	@IgnoredContent
	public String getNameAddressMediaString(Locale locale) {
		return nameAndAddress.getNameAddressMediaString(locale);
	}

	@IgnoredContent
	public String getNameAddressString(Locale locale) {
		return nameAndAddress.getNameAddressString(locale);
	}

	public String getOrgUnit() {
		return nameAndAddress.getOrgUnit();
	}

	public String getPersonTitle() {
		return nameAndAddress.getPersonTitle();
	}

	public String getPhone() {
		return nameAndAddress.getPhone();
	}

	public IImage getPicture() {
		return nameAndAddress.getPicture();
	}

	public String getPostBox() {
		return nameAndAddress.getPostBox();
	}

	public String getPostBoxCity() {
		return nameAndAddress.getPostBoxCity();
	}

	public String getPostBoxZip() {
		return nameAndAddress.getPostBoxZip();
	}

	public String getRoom() {
		return nameAndAddress.getRoom();
	}

	public String getSkypeLabel() {
		return nameAndAddress.getSkypeLabel();
	}

	public String getSkypeUser() {
		return nameAndAddress.getSkypeUser();
	}

	public String getState() {
		return nameAndAddress.getState();
	}

	public String getStreetAddress() {
		return nameAndAddress.getStreetAddress();
	}
	
	/**
	 * Builds a subject in which person names win over the company name: if either surname or given
	 * name is non-empty, the company name is not used at all. With surname "Smith" and given name
	 * "Anna" the result is "Smith, Anna". A given name alone gives "Anna". With both names empty
	 * and company name "Example" the result is "Example", and with all three empty it is the empty
	 * string.
	 */
	public String getSubject() {
		StringBuilder subject = new StringBuilder();
		if (StringUtils.isNotEmpty(getGivenName()) || StringUtils.isNotEmpty(getSurname())) {
			if (StringUtils.isNotEmpty(getSurname())) {
				// Only the surname goes through trimWhiteSpace; the given name and the company
				// name are appended exactly as the getters return them.
				subject.append(StringUtils.trimWhiteSpace(getSurname()));
			}
			if (StringUtils.isNotEmpty(getGivenName())) {
				// The separator is skipped when nothing has been appended yet or the surname
				// already ends in a comma, so surname "Smith," with given name "Anna" gives
				// "Smith,Anna" rather than a doubled comma.
				if (subject.length() > 0 && subject.charAt(subject.length() - 1) != ',') {
					subject.append(", ");
				}
				subject.append(getGivenName());
			}
		} else if (StringUtils.isNotEmpty(getCompanyName())) {
			subject.append(getCompanyName());
		}
		
		return subject.toString();
	}

	public String getSurname() {
		return nameAndAddress.getSurname();
	}

	public String getTwoopleAddress() {
		return nameAndAddress.getTwoopleAddress();
	}

	@IgnoredContent
	@IgnoreForHistory
	public String getVCard() {
		return nameAndAddress.getVCard();
	}

	@IgnoredContent
	@IgnoreForHistory
	public String getVCardFileName() {
		return nameAndAddress.getVCardFileName();
	}

	@IgnoredContent
	@IgnoreForHistory
	public String getVCardName() {
		return nameAndAddress.getVCardName();
	}

	/**
	 * Fixed flags rather than stored state: this content always reports name-and-address support
	 * and never reports task control, whatever has been set.
	 */
	public boolean isNameAndAddressEnabled() {
		return true;
	}

	public boolean isTaskControlEnabled() {
		return false;
	}

	/**
	 * Discarded because getAbstract always derives its value from the address fields, so there is
	 * nothing here to store.
	 */
	public void setAbstract(String abstr) {
	    // ignored
	}

	public void setBody(String body) {
		setInfo(body);
	}
	
	public void setBuilding(String building) {
		nameAndAddress.setBuilding(building);
	}

	public void setCity(String city) {
		nameAndAddress.setCity(city);
	}

	public void setCityZip(String cityZip) {
		nameAndAddress.setCityZip(cityZip);
	}

	public void setCompanyName(String companyName) {
		nameAndAddress.setCompanyName(companyName);
	}

	public void setContactType(ContactType contactType) {
		nameAndAddress.setContactType(contactType);
	}

	public void setContactTypeString(String contactTypeString) {
		nameAndAddress.setContactTypeString(contactTypeString);
	}

	public void setContactUrl(String contactUrl) {
		nameAndAddress.setContactUrl(contactUrl);
	}

	public void setContactUrlLabel(String contactUrlLabel) {
		nameAndAddress.setContactUrlLabel(contactUrlLabel);
	}

	public void setCountry(String country) {
		nameAndAddress.setCountry(country);
	}

	public void setFax(String fax) {
		nameAndAddress.setFax(fax);
	}

	public void setFloor(String floor) {
		nameAndAddress.setFloor(floor);
	}

	public void setGender(Gender gender) {
		nameAndAddress.setGender(gender);
	}

	public void setGenderString(String genderString) {
		nameAndAddress.setGenderString(genderString);
	}

	public void setGivenName(String givenName) {
		nameAndAddress.setGivenName(givenName);
	}

	@IgnoredContent
	public void setInfo(String info) {
		nameAndAddress.setInfo(info);
	}

	public void setJobTitle(String jobTitle) {
		nameAndAddress.setJobTitle(jobTitle);
	}

	public void setMailAddress(String mailAddress) {
		nameAndAddress.setMailAddress(mailAddress);
	}

	public void setMailLabel(String mailLabel) {
		nameAndAddress.setMailLabel(mailLabel);
	}

	public void setMobilePhone(String mobilePhone) {
		nameAndAddress.setMobilePhone(mobilePhone);
	}

	public void setOrgUnit(String orgUnit) {
		nameAndAddress.setOrgUnit(orgUnit);
	}

	public void setPersonTitle(String personTile) {
		nameAndAddress.setPersonTitle(personTile);
	}

	public void setPhone(String phone) {
		nameAndAddress.setPhone(phone);
	}

	public void setPicture(IImage picture) {
		nameAndAddress.setPicture(picture);
	}

	public void setPostBox(String postBox) {
		nameAndAddress.setPostBox(postBox);
	}

	public void setPostBoxCity(String postBoxCity) {
		nameAndAddress.setPostBoxCity(postBoxCity);
	}

	public void setPostBoxZip(String postBoxZip) {
		nameAndAddress.setPostBoxZip(postBoxZip);
	}

	public void setRoom(String room) {
		nameAndAddress.setRoom(room);
	}

	public void setSkypeLabel(String skypeLabel) {
		nameAndAddress.setSkypeLabel(skypeLabel);
	}

	public void setSkypeUser(String skypeUser) {
		nameAndAddress.setSkypeUser(skypeUser);
	}

	public void setState(String state) {
		nameAndAddress.setState(state);
	}

	public void setStreetAddress(String streetAddress) {
		nameAndAddress.setStreetAddress(streetAddress);
	}
	
	/**
	 * Discarded for the same reason as setAbstract: getSubject always rebuilds the subject from
	 * surname, given name and company name.
	 */
	public void setSubject(String subject) {
	    // ignored
	}

	public void setSurname(String surname) {
		nameAndAddress.setSurname(surname);
	}

	public void setTwoopleAddress(String twoopleAddress) {
		nameAndAddress.setTwoopleAddress(twoopleAddress);
	}
}
