/*
 * Holds one contact's name, organisation, postal and communication fields and renders them as
 * text. getNameAddressString builds a multi-line postal block, getNameAddressMediaString adds
 * localized phone, mail and web lines after it, and toString flattens that to one line. getVCard
 * writes a vCard 3.0 text, with file and display names derived by getVCardFileName and
 * getVCardName. Localized labels come from the PropertyResource bundle for this class. The contact
 * type starts as ORGANIZATION; after it is set to null it is inferred again from the organisation
 * and post-box fields, and it picks WORK or HOME in the vCard.
 */
package dlab.util.nameandaddress;

import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.util.binary.IImage;
import dlab.util.codec.Base64Codec;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic implementation of {@link INameAndAddress} interface. Implements all
 * fields and offers some convenience methods
 * 
 */
public class NameAndAddress implements INameAndAddress {

	private static final long serialVersionUID = 1L;

	/**
	 * Default logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(NameAndAddress.class);

	/**
	 * Get Label representation of a given gender
	 * 
	 * @param gender gender
	 * @param locale locale
	 * @return localized label
	 */
	public static String getGenderLabel(Gender gender, Locale locale) {

		String _label = null;
		// The enum constant's name is the resource key, and a null gender falls back to the NONE
		// key, so a lookup is always made.
		if (gender != null) {
			_label = PropertyResource.getString(NameAndAddress.class, locale,
					gender.name());
		}
		else {
			_label = PropertyResource.getString(NameAndAddress.class, locale,
					Gender.NONE.name());
		}
		return _label;
	}

	/**
	 * Company name
	 */
	private String companyName;

	/**
	 * Given name
	 */
	private String givenName;

	/**
	 * Surname name
	 */
	private String surname;

	/**
	 * Mobile phone number
	 */
	private String mobilePhone;

	/**
	 * Phone number
	 */
	private String phone;

	/**
	 * Mail label name
	 */
	private String mailLabel;

	/**
	 * Mail address
	 */
	private String mailAddress;

	/**
	 * Skype label
	 */
	private String skypeLabel;

	/**
	 * Skype user
	 */
	private String skypeUser;

	/**
	 * Image holding data
	 */
	private IImage picture;

	/**
	 * Building
	 */
	private String building;

	/**
	 * Room at building
	 */
	private String room;

	/**
	 * Job title
	 */
	private String jobTitle;

	/**
	 * Organization unit
	 */
	private String orgUnit;

	/**
	 * Addtional info
	 */
	private String info;

	/**
	 * Title of person
	 */
	private String title;

	/**
	 * Floor
	 */
	private String floor;

	/**
	 * Url contact
	 */
	private String url;

	/**
	 * Label of Url
	 */
	private String urlLabel;

	/**
	 * Country
	 */
	private String country;

	/**
	 * Type of contact
	 */
	private ContactType contactType = ContactType.ORGANIZATION;

	/**
	 * Street Address
	 */
	private String streetAddress;

	/**
	 * Post Box
	 */
	private String postBox;

	/**
	 * State
	 */
	private String state;

	/**
	 * City of Post Box
	 */
	private String postBoxCity;

	/**
	 * Zip of City of Post Box
	 */
	private String postBoxZip;

	/**
	 * City
	 */
	private String city;

	/**
	 * ZIP of city
	 */
	private String cityZip;

	/**
	 * Fax number
	 */
	private String fax;

	/**
	 * Twoople Address
	 */
	private String twoopleAddress;

	/**
	 * Gender
	 */
	private Gender gender;

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getBuilding()
	 */
	public String getBuilding() {
		return building;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getCity()
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getCityZip()
	 */
	public String getCityZip() {
		return cityZip;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getCompanyName()
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getContactType()
	 */
	public ContactType getContactType() {

		// Inference runs only after setContactType or setContactTypeString stored null, because
		// the field starts as ORGANIZATION. The result is written back into the field, so setting
		// a company name later does not change it until the type is cleared again. Example: only
		// given name, surname and city set gives PRIVATE; adding a room gives ORGANIZATION.
		if (contactType == null) {
			if (getCompanyName() == null && getOrgUnit() == null
					&& getJobTitle() == null && getBuilding() == null
					&& getFloor() == null && getRoom() == null
					&& getPostBox() == null && getPostBoxCity() == null
					&& getPostBoxZip() == null) {
				contactType = ContactType.PRIVATE;
			}
			else {
				contactType = ContactType.ORGANIZATION;
			}
		}

		return contactType;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getContactTypeString()
	 */
	public String getContactTypeString() {
		return getContactType() != null ? getContactType().name() : null;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getContactUrl()
	 */
	public String getContactUrl() {
		return url;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getContactUrlLabel()
	 */
	public String getContactUrlLabel() {
		return urlLabel;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getCountry()
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getDisplayName()
	 */
	public String getDisplayName() {

		// Given name and surname are trimmed and joined with one space. Example: "Ann" and "Lee"
		// give "Ann Lee", and "Lee" alone gives "Lee". The method returns null, not an empty
		// string, when both are empty.
		StringBuilder _fullName = new StringBuilder();
		if (StringUtils.isNotEmpty(getGivenName())) {
			_fullName.append(StringUtils.trimWhiteSpace(getGivenName()));
		}
		if (StringUtils.isNotEmpty(getSurname())) {
			if (_fullName.length() > 0) {
				_fullName.append(" ");
			}
			_fullName.append(StringUtils.trimWhiteSpace(getSurname()));
		}
		if (StringUtils.isNotEmpty(_fullName.toString())) {
			return _fullName.toString();
		}
		return null;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getFax()
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getFloor()
	 */
	public String getFloor() {
		return floor;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getGender()
	 */
	public Gender getGender() {
		// Callers never see null here; a missing gender reads as NONE, which the address block
		// treats as "print no gender line".
		return gender != null ? gender : Gender.NONE;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getGenderLabel(java.util.Locale)
	 */
	public String getGenderLabel(Locale locale) {
		return getGenderLabel(getGender(), locale);
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getGenderString()
	 */
	public String getGenderString() {
		return getGender() != null ? getGender().name() : Gender.NONE.name();
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getGivenName()
	 */
	public String getGivenName() {
		return givenName;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getInfo()
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getJobTitle()
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getMailAddress()
	 */
	public String getMailAddress() {
		return mailAddress;
	}


	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getMailLabel()
	 */
	public String getMailLabel() {
		return mailLabel;
	}


	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getMobilePhone()
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getNameAddressMediaString
	 *      (java.util.Locale)
	 */
	public String getNameAddressMediaString(Locale locale) {

		// The bundle supplies the labels for the contact lines added after the address block.
		StringBuilder _contact = new StringBuilder();
		ResourceBundle _bundle = PropertyResource.forClass(
				NameAndAddress.class, locale);

		_contact.append(getNameAddressString(locale));

		// A blank line separates the address block from the contact lines, and it is added only
		// when at least one of those lines will follow.
		if (getMobilePhone() != null || getPhone() != null || getFax() != null
				|| getMailAddress() != null || getContactUrl() != null
				|| getSkypeUser() != null || getTwoopleAddress() != null) {
			// The address block ends without a newline when the post-box city is its last text, so
			// one is added first to keep exactly one empty line. If the block is empty, only the
			// single newline below is written and the result starts with it.
			if (_contact.length() > 0
					&& _contact.charAt(_contact.length() - 1) != '\n') {
				_contact.append("\n");
			}
			_contact.append("\n");
		}

		// Each contact line is "label value" plus a newline, always in this fixed order: mobile,
		// phone, fax, mail, twoople, skype, web.
		if (getMobilePhone() != null) {
			_contact.append(_bundle.getString("mobilePhoneLabel") + " "
					+ getMobilePhone());
			_contact.append("\n");
		}
		if (getPhone() != null) {
			_contact.append(_bundle.getString("phoneLabel") + " "
					+ getPhone());
			_contact.append("\n");
		}
		if (getFax() != null) {
			_contact.append(_bundle.getString("faxLabel") + " " + getFax());
			_contact.append("\n");
		}
		if (getMailAddress() != null) {
			_contact.append(_bundle.getString("mailLabel") + " "
					+ getMailAddress());
			_contact.append("\n");
		}
		if (getTwoopleAddress() != null) {
			_contact.append(_bundle.getString("twoopleLabel") + " "
					+ getTwoopleAddress());
			_contact.append("\n");
		}
		if (getSkypeUser() != null) {
			_contact.append(_bundle.getString("skypeLabel") + " "
					+ getSkypeUser());
			_contact.append("\n");
		}
		if (getContactUrl() != null) {
			_contact.append(_bundle.getString("webLabel") + " "
					+ getContactUrl());
			_contact.append("\n");
		}

		return _contact.toString();
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getNameAddressString
	 *      (java.util.Locale)
	 */
	public String getNameAddressString(Locale locale) {

		// The bundle is read only for the post-box heading and label further down.
		StringBuilder _contact = new StringBuilder();
		ResourceBundle _bundle = PropertyResource.forClass(
				NameAndAddress.class, locale);

		// Gender, Title, name
		if (getGender() != null && !getGender().equals(Gender.NONE)) {
			_contact.append(getGenderLabel(locale));
			_contact.append("\n");
		}
		// Title, given name and surname share one line; each of the first two adds a trailing
		// space, so "Dr." with only a surname gives "Dr. Lee".
		if (getPersonTitle() != null) {
			_contact.append(getPersonTitle());
			_contact.append(" ");
		}
		if (getGivenName() != null) {
			_contact.append(getGivenName());
			_contact.append(" ");
		}
		if (getSurname() != null) {
			_contact.append(getSurname());
		}

		// Ends the name line only if something was written and it does not already end in a
		// newline, which is the case when only the gender line was written.
		if (_contact.length() > 0
				&& _contact.charAt(_contact.length() - 1) != '\n') {
			_contact.append("\n");
		}

		// Information about position and org
		if (getJobTitle() != null) {
			_contact.append(getJobTitle());
			_contact.append("\n");
		}
		if (getCompanyName() != null) {
			_contact.append(getCompanyName());
			_contact.append("\n");
		}
		if (getOrgUnit() != null) {
			_contact.append(getOrgUnit());
			_contact.append("\n");
		}
		// Building, floor and room share one line, each followed by a space, so the line keeps a
		// trailing space before its newline.
		if (getBuilding() != null) {
			_contact.append(getBuilding());
			_contact.append(" ");
		}
		if (getFloor() != null) {
			_contact.append(getFloor());
			_contact.append(" ");
		}
		if (getRoom() != null) {
			_contact.append(getRoom());
			_contact.append(" ");
		}

		// Same closing rule as above, so an empty organisation part adds no blank line.
		if (_contact.length() > 0
				&& _contact.charAt(_contact.length() - 1) != '\n') {
			_contact.append("\n");
		}

		if (getStreetAddress() != null) {
			_contact.append(getStreetAddress());
			_contact.append("\n");
		}

		// ZIP and city share one line in the order "1010 Vienna"-style, zip first.
		if (getCityZip() != null) {
			_contact.append(getCityZip());
			_contact.append(" ");
		}

		if (getCity() != null) {
			_contact.append(getCity());
		}

		if (_contact.length() > 0
				&& _contact.charAt(_contact.length() - 1) != '\n') {
			_contact.append("\n");
		}

		// State and country follow after an empty line, each on its own line.
		if (getState() != null || getCountry() != null) {
			_contact.append("\n");
			if (getState() != null) {
				_contact.append(getState());
				_contact.append("\n");
			}
			if (getCountry() != null) {
				_contact.append(getCountry());
				_contact.append("\n");
			}
		}

		// The post-box part opens with an empty line and a localized heading, written when any of
		// the three post-box fields is set.
		if (getPostBox() != null || getPostBoxZip() != null
				|| getPostBoxCity() != null) {
			_contact.append("\n");
			_contact.append(_bundle.getString("postBoxAddress"));
			_contact.append("\n");
		}

		if (getPostBox() != null) {
			_contact.append(_bundle.getString("postBoxLabel") + " "
					+ getPostBox());
			_contact.append("\n");
		}

		if (getPostBoxZip() != null) {
			_contact.append(getPostBoxZip());
			_contact.append(" ");
		}

		if (getPostBoxCity() != null) {
			_contact.append(getPostBoxCity());
		}

		// Unlike the other parts, the post-box city line gets no newline, so the result can end
		// without one.
		return _contact.toString();

	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getOrgUnit()
	 */
	public String getOrgUnit() {
		return orgUnit;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPersonTitle()
	 */
	public String getPersonTitle() {
		return title;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPhone()
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPicture()
	 */
	public IImage getPicture() {
		return picture;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPostBox()
	 */
	public String getPostBox() {
		return postBox;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPostBoxCity()
	 */
	public String getPostBoxCity() {
		return postBoxCity;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getPostBoxZip()
	 */
	public String getPostBoxZip() {
		return postBoxZip;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getRoom()
	 */
	public String getRoom() {
		return room;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getSkypeLabel()
	 */
	public String getSkypeLabel() {
		return skypeLabel;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getSkypeUser()
	 */
	public String getSkypeUser() {
		return skypeUser;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getState()
	 */
	public String getState() {
		return state;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getStreetAddress()
	 */
	public String getStreetAddress() {
		return streetAddress;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getSurname()
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getTwoopleAddress()
	 */
	public String getTwoopleAddress() {
		return twoopleAddress;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getVCard()
	 */
	public String getVCard() {

		StringBuilder _vcard = new StringBuilder();
		_vcard.append("BEGIN:VCARD\n");
		// Lines end with a bare "\n" throughout, not CRLF.
		_vcard.append("VERSION:3.0\n");

		// FN and N are written only when a name part exists. N follows the vCard order
		// family;given;additional;prefix, and the title fills the prefix slot. Example: given
		// "Ann", surname "Lee", title "Dr." gives "FN:Ann Lee" and "N:Lee;Ann;;Dr.".
		if (getGivenName() != null || getSurname() != null) {
			_vcard.append("FN:");
			if (getGivenName() != null) {
				_vcard.append(getGivenName());
				if (getSurname() != null) {
					_vcard.append(" ");
				}
			}
			if (getSurname() != null) {
				_vcard.append(getSurname());
			}
			_vcard.append("\n");

			_vcard.append("N:");
			if (getSurname() != null) {
				_vcard.append(getSurname());
			}
			_vcard.append(";");
			if (getGivenName() != null) {
				_vcard.append(getGivenName());
			}
			_vcard.append(";");
			_vcard.append(";");
			if (getPersonTitle() != null) {
				_vcard.append(getPersonTitle());
			}
			_vcard.append("\n");
		}

		if (getJobTitle() != null) {
			_vcard.append("TITLE:");
			_vcard.append(getJobTitle());
			_vcard.append("\n");
		}
		if (getMailAddress() != null) {
			_vcard.append("EMAIL:");
			_vcard.append(getMailAddress());
			_vcard.append("\n");
		}
		if (getMobilePhone() != null) {
			_vcard.append("TEL;CELL:");
			_vcard.append(getMobilePhone());
			_vcard.append("\n");
		}
		// Phone is typed WORK only for ORGANIZATION contacts and HOME otherwise; calling
		// getContactType here can itself store an inferred type.
		if (getPhone() != null && getContactType() != null
				&& getContactType().equals(ContactType.ORGANIZATION)) {
			_vcard.append("TEL;WORK:");
			_vcard.append(getPhone());
			_vcard.append("\n");
		}
		else if (getPhone() != null) {
			_vcard.append("TEL;HOME:");
			_vcard.append(getPhone());
			_vcard.append("\n");
		}
		// Fax uses the same WORK or HOME choice as the phone.
		if (getFax() != null && getContactType() != null
				&& getContactType().equals(ContactType.ORGANIZATION)) {
			_vcard.append("TEL;FAX,WORK:");
			_vcard.append(getFax());
			_vcard.append("\n");
		}
		else if (getFax() != null) {
			_vcard.append("TEL;FAX,HOME:");
			_vcard.append(getFax());
			_vcard.append("\n");
		}

		// A street address or city produces an ADR line with the seven vCard components post box,
		// extended, street, city, region, postal code and country; missing values leave empty
		// slots between the semicolons.
		if (getStreetAddress() != null || getCity() != null) {
			if (getContactType() != null
					&& getContactType().equals(ContactType.ORGANIZATION)) {
				_vcard.append("ADR;WORK:");
			}
			else {
				_vcard.append("ADR;HOME:");
			}
			_vcard.append(";"); // PostBox
			_vcard.append(";"); // Extended Address
			if (getStreetAddress() != null) {
				_vcard.append(getStreetAddress());
			}
			_vcard.append(";");
			if (getCity() != null) {
				_vcard.append(getCity());
			}
			_vcard.append(";");
			if (getState() != null) {
				_vcard.append(getState());
			}
			_vcard.append(";");
			if (getCityZip() != null) {
				_vcard.append(getCityZip());
			}
			_vcard.append(";");
			if (getCountry() != null) {
				_vcard.append(getCountry());
			}
			_vcard.append("\n");
		}

		// The post box gets a second ADR line: its number goes into the street slot after two
		// empty components, and postBoxCity and postBoxZip take the city and postal-code slots,
		// while state and country are repeated from the main address.
		if (getPostBox() != null || getPostBoxCity() != null) {
			if (getContactType() != null
					&& getContactType().equals(ContactType.ORGANIZATION)) {
				_vcard.append("ADR;WORK:");
			}
			else {
				_vcard.append("ADR;HOME:");
			}
			_vcard.append(";"); // PostBox
			_vcard.append(";"); // Extended Address
			if (getPostBox() != null) {
				_vcard.append(getPostBox());
			}
			_vcard.append(";");
			if (getPostBoxCity() != null) {
				_vcard.append(getPostBoxCity());
			}
			_vcard.append(";");
			if (getState() != null) {
				_vcard.append(getState());
			}
			_vcard.append(";");
			if (getPostBoxZip() != null) {
				_vcard.append(getPostBoxZip());
			}
			_vcard.append(";");
			if (getCountry() != null) {
				_vcard.append(getCountry());
			}
			_vcard.append("\n");
		}

		// ORG holds company and unit separated by a semicolon, with either side left empty when
		// unset.
		if (getCompanyName() != null || getOrgUnit() != null) {
			_vcard.append("ORG:");
			if (getCompanyName() != null) {
				_vcard.append(getCompanyName());
			}
			_vcard.append(";");
			if (getOrgUnit() != null) {
				_vcard.append(getOrgUnit());
			}
			_vcard.append("\n");
		}

		if (getContactUrl() != null) {
			_vcard.append("URL:");
			_vcard.append(getContactUrl());
			_vcard.append("\n");
		}
		// The twoople address is also written as a URL line, so a card can hold two URL lines.
		if (getTwoopleAddress() != null) {
			_vcard.append("URL:");
			_vcard.append(getTwoopleAddress());
			_vcard.append("\n");
		}
		// An encoding failure is only logged at debug level; the PHOTO prefix and the newline are
		// still written, leaving an empty photo value.
		if (getPicture() != null && getPicture().hasData()) {
			_vcard.append("PHOTO;ENCODING=b:");
			try {
				_vcard.append(Base64Codec.encodeToString(getPicture().getData()));
			}
			catch (Throwable _t) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure during Base64 encoding for photo", _t);
				}
			}
			_vcard.append("\n");
		}

		_vcard.append("END:VCARD\n");

		return _vcard.toString();
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getVCardFileName()
	 */
	public String getVCardFileName() {

		// Builds "given_surname.vcf", else "company.vcf", else "vcard.vcf".
		StringBuilder _fileName = new StringBuilder();

		if (StringUtils.isNotEmpty(getGivenName())
				|| StringUtils.isNotEmpty(getSurname())) {
			if (StringUtils.isNotEmpty(getGivenName())) {
				_fileName.append(getGivenName());
				if (StringUtils.isNotEmpty(getSurname())) {
					_fileName.append("_");
				}
			}
			if (StringUtils.isNotEmpty(getSurname())) {
				_fileName.append(getSurname());
			}
		}
		else {
			if (StringUtils.isNotEmpty(getCompanyName())) {
				_fileName.append(getCompanyName());
			}
		}

		if (_fileName.length() == 0) {
			_fileName.append("vcard");
		}

		_fileName.append(".vcf");

		// Every space becomes an underscore, so given "Ann Marie" and surname "Lee" give
		// "Ann_Marie_Lee.vcf".
		return _fileName.toString().replaceAll(" ", "_");
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#getVCardName()
	 */
	public String getVCardName() {

		// Same priority as the file name, but parts are joined with a space and an empty string is
		// returned when nothing is set.
		StringBuilder _vcardName = new StringBuilder();

		if (StringUtils.isNotEmpty(getGivenName())) {
			_vcardName.append(getGivenName());
			if (StringUtils.isNotEmpty(getSurname())) {
				_vcardName.append(" ");
				_vcardName.append(getSurname());
			}
		}
		else if (StringUtils.isNotEmpty(getSurname())) {
			_vcardName.append(getSurname());
		}
		else if (StringUtils.isNotEmpty(getCompanyName())) {
			_vcardName.append(getCompanyName());
		}

		return _vcardName.toString();

	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setBuilding(java.lang.String)
	 */
	public void setBuilding(String building) {
		this.building = building;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setCity(java.lang.String)
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setCityZip(java.lang.String)
	 */
	public void setCityZip(String zip) {
		this.cityZip = zip;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setCompanyName(java.lang.String)
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setContactType(dlab.api.nameandaddress.INameAndAddress.ContactType)
	 */
	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setContactTypeString(java.lang.String)
	 */
	public void setContactTypeString(String contactType) {
		// Enum.valueOf throws IllegalArgumentException for a name that matches no constant. Null
		// clears the field, so the next getContactType infers the type again.
		if (contactType != null) {
			this.contactType = ContactType.valueOf(contactType);
		}
		else {
			this.contactType = null;
		}
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setContactUrl(java.lang.String)
	 */
	public void setContactUrl(String url) {
		this.url = url;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setContactUrlLabel(java.lang.String)
	 */
	public void setContactUrlLabel(String urlLabel) {
		this.urlLabel = urlLabel;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setCountry(java.lang.String)
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setFax(java.lang.String)
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setFloor(java.lang.String)
	 */
	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setGender(dlab.api.nameandaddress.INameAndAddress.Gender)
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setGenderString(java.lang.String)
	 */
	public void setGenderString(String gender) {
		// Same valueOf rule; null clears the field, which getGender then reports as NONE.
		if (gender != null) {
			this.gender = Gender.valueOf(gender);
		}
		else {
			this.gender = null;
		}
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setGivenName(java.lang.String)
	 */
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setInfo(java.lang.String)
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setJobTitle(java.lang.String)
	 */
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setMailAddress(java.lang.String)
	 */
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}


	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setMailLabel(java.lang.String)
	 */
	public void setMailLabel(String mailLabel) {
		this.mailLabel = mailLabel;
	}


	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setMobilePhone(java.lang.String)
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setOrgUnit(java.lang.String)
	 */
	public void setOrgUnit(String orgUnit) {
		this.orgUnit = orgUnit;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPersonTitle(java.lang.String)
	 */
	public void setPersonTitle(String title) {
		this.title = title;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPhone(java.lang.String)
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPicture(dlab.api.util.binary.IImage)
	 */
	public void setPicture(IImage picture) {
		this.picture = picture;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPostBox(java.lang.String)
	 */
	public void setPostBox(String postBox) {
		this.postBox = postBox;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPostBoxCity(java.lang.String)
	 */
	public void setPostBoxCity(String postBoxCity) {
		this.postBoxCity = postBoxCity;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setPostBoxZip(java.lang.String)
	 */
	public void setPostBoxZip(String postBoxZip) {
		this.postBoxZip = postBoxZip;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setRoom(java.lang.String)
	 */
	public void setRoom(String room) {
		this.room = room;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setSkypeLabel(java.lang.String)
	 */
	@Override
	public void setSkypeLabel(String skypeLabel) {
		this.skypeLabel = skypeLabel;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setSkypeUser(java.lang.String)
	 */
	public void setSkypeUser(String skypeUser) {
		this.skypeUser = skypeUser;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setState(java.lang.String)
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setStreetAddress(java.lang.String)
	 */
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setSurname(java.lang.String)
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * @see dlab.api.nameandaddress.INameAndAddress#setTwoopleAddress(java.lang.String)
	 */
	public void setTwoopleAddress(String twoopleAddress) {
		this.twoopleAddress = twoopleAddress;
	}

	/**
	 * TODO: Replace with HTML based printout
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Passes a null locale on to the bundle lookups in the media string.
		String _result = getNameAddressMediaString(null);
		// One trailing newline is dropped, the others become ", ", and then " , " is collapsed to
		// a single space. Example: "Ann Lee\n\nMain St 1\n" becomes "Ann Lee, , Main St 1" and
		// then "Ann Lee, Main St 1", so blank lines leave no extra comma.
		if (_result.length() > 0
				&& _result.charAt(_result.length() - 1) == '\n') {
			return _result.substring(0, _result.length() - 1)
					.replaceAll("\n", ", ").replaceAll(" , ", " ");
		}
		return _result.replaceAll("\n", ", ").replaceAll(" , ", " ");
	}

}
