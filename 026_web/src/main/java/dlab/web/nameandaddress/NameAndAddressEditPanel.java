/*
 * Builds a Wicket form panel for editing one contact, read through the panel's model as
 * INameAndAddress. init creates every wrapper, label and input once, and the plain text fields get
 * no model of their own, so their values come from whatever model they inherit, matched by
 * component id. Four sets hold the required and disabled items for private and organization
 * contacts. The public setters store them, and onBeforeRender reapplies them for the current
 * contact type on every render; for non-organization contacts it also hides the organization-only
 * fields and nulls their values. The contact type radio flips the type over Ajax without form
 * processing and re-renders the whole panel, and the picture wrapper is refreshed after each
 * upload or removal so the uploader appears only while no picture data exists.
 */
package dlab.web.nameandaddress;

import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.nameandaddress.INameAndAddress.ContactType;
import dlab.api.nameandaddress.INameAndAddress.Gender;
import dlab.util.nameandaddress.NameAndAddress;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.img.ImageControl;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;
import dlab.web.select.LocalizerChoiceRenderer;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedTextPanel;
import dlab.web.upload.FileUploadControl;
import dlab.web.upload.ImageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormSubmitBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.RadioChoice;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.validation.validator.EmailAddressValidator;
import org.apache.wicket.validation.validator.UrlValidator;

/**
 * Panel for editing contact information
 */
public class NameAndAddressEditPanel extends Panel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Items that must be filled in while the contact is not an organization. It is kept so
	 * onBeforeRender can reapply it after a type switch. Null means no item is required, and
	 * PICTURE and CONTACTTYPE entries are never read for this purpose.
	 */
	private Set<NameAndAddressEditPanel.ContactItemsPrivate> requiredContactItemsPrivate;
	/**
	 * Organization counterpart of the required set. Null marks nothing as required, and PICTURE
	 * and CONTACTTYPE entries have no effect on it.
	 */
	private Set<NameAndAddressEditPanel.ContactItemsOrganization> requiredContactItemsOrganization;
	/**
	 * Items shown read-only while the contact is not an organization. Besides its setter,
	 * isPictureDisabled and onBeforeRender read it for PICTURE, which hides the uploader and
	 * blocks picture removal.
	 */
	private Set<NameAndAddressEditPanel.ContactItemsPrivate> disabledContactItemsPrivate;
	/**
	 * Organization counterpart of the disabled set. Its PICTURE entry is honored the same way, and
	 * every other listed item disables the matching input in setDisabledForOrganizationContact.
	 */
	private Set<NameAndAddressEditPanel.ContactItemsOrganization> disabledContactItemsOrganization;
	/**
	 * Holds the picture label, the image and the uploader. It is the component added to the Ajax
	 * target after an upload or removal, and its own onBeforeRender decides whether the uploader
	 * may show.
	 */
	private WebMarkupContainer pictureWrapper;
	private Label pictureLabel;
	private ImageControl picture;
	/**
	 * Kept as a field so onBeforeRender and the picture wrapper can both switch its visibility.
	 */
	private FileUploadControl uploadPanel;
	private WebMarkupContainer contactTypeWrapper;
	/**
	 * Has no explicit model; its changes are handled entirely by the Ajax behavior in init, which
	 * writes the contact type itself.
	 */
	private RadioChoice<ContactType> contactType;
	private SmartLabel contactTypeLabel;
	private WebMarkupContainer genderWrapper;
	/**
	 * Backed by GenderSelectorModel, which translates between the contact's gender string and
	 * TextListItem options.
	 */
	private RadioChoice<TextListItem> genderSelector;
	private WebMarkupContainer personTitleWrapper;
	private TextField<String> personTitle;
	private SmartLabel personTitleLabel;
	private WebMarkupContainer givenNameWrapper;
	private TextField<String> givenName;
	private SmartLabel givenNameLabel;
	private WebMarkupContainer surnameWrapper;
	private SmartLabel surnameLabel;
	private TextField<String> surname;
	private WebMarkupContainer jobTitleWrapper;
	private SmartLabel jobTitleLabel;
	private TextField<String> jobTitle;
	private WebMarkupContainer companyWrapper;
	private SmartLabel companyLabel;
	private TextField<String> companyName;
	private WebMarkupContainer orgUnitWrapper;
	private SmartLabel orgUnitLabel;
	private TextField<String> orgUnitName;
	/**
	 * The building wrapper carries three inputs, building, floor and room, so hiding it hides all
	 * of them at once.
	 */
	private WebMarkupContainer buildingWrapper;
	private SmartLabel buildingLabel;
	private TextField<String> building;
	private SmartLabel floorLabel;
	private TextField<String> floor;
	private SmartLabel roomLabel;
	private TextField<String> room; 
	private WebMarkupContainer postBoxWrapper;
	private SmartLabel postBoxLabel;
	private TextField<String> postBox;
	private WebMarkupContainer postBoxCityWrapper;
	private SmartLabel postBoxCityLabel;
	private TextField<String> postBoxCity;
	private WebMarkupContainer postBoxZipWrapper;
	private SmartLabel postBoxZipLabel;
	private TextField<String> postBoxZip;
	private WebMarkupContainer streetWrapper;
	private SmartLabel streetLabel;
	private TextField<String> streetAddress;
	private WebMarkupContainer  cityWrapper;
	private SmartLabel cityLabel;
	private TextField<String> city;
	private WebMarkupContainer cityZipWrapper;
	private SmartLabel cityZipLabel;
	private TextField<String> cityZip;
	private WebMarkupContainer stateWrapper;
	private SmartLabel stateLabel;
	private TextField<String> state;
	private WebMarkupContainer countryWrapper;
	private SmartLabel countryLabel;
	private TextField<String> country;
	private WebMarkupContainer mobilePhoneWrapper;
	private SmartLabel mobilePhoneLabel;
	private TextField<String> mobilePhone;
	private WebMarkupContainer phoneWrapper;
	private SmartLabel phoneLabel;
	private TextField<String> phone;
	private WebMarkupContainer faxWrapper;
	private SmartLabel faxLabel;
	private TextField<String> fax;
	private WebMarkupContainer mailAddressWrapper;
	private SmartLabel mailAddressLabel;
	private TextField<String> mailAddress;
	private WebMarkupContainer twoopleAddressWrapper;
	private SmartLabel twoopleAddressLabel;
	private TextField<String> twoopleAddress;
	private WebMarkupContainer skypeWrapper;
	private SmartLabel skypeLabel;
	private TextField<String> skype;
	private WebMarkupContainer urlWrapper;
	private SmartLabel urlLabel;
	private TextField<String> contactUrl;
	/**
	 * Shows and edits the contact's info property through its own PropertyModel rather than an
	 * inherited one.
	 */
	private FormattedTextPanel infoText;
	
	/**
	 * The modifiable items of a contact and address for contacts of the type {@link ContactType#PRIVATE}
	 */
	public enum ContactItemsPrivate {
		/**
		 * Keys for the private-contact sets. ZIP drives the cityZip field, WEB the contactUrl
		 * field and TWOOPLE the twoopleAddress field. PICTURE only affects the uploader and
		 * picture removal, and CONTACTTYPE only the disabled state of the type radio.
		 */
		PICTURE,
		GENDER,
		CONTACTTYPE,
        TITLE,
        GIVENNAME,
        SURNAME,
        STREETADDRESS,
        ZIP,
        CITY,
        MOBILE,
        PHONE,
        FAX,
        MAIL,
        TWOOPLE,
        SKYPE,
        WEB,
        STATE,
        COUNTRY
	}

	/**
	 * The modifiable items of a contact and address for contacts of the type {@link ContactType#ORGANIZATION}
	 */
	public enum ContactItemsOrganization {
		/**
		 * Adds the organization-only items from COMPANY on. FLOOR and ROOM have their own entries
		 * for required and disabled state, even though their inputs share the building wrapper for
		 * visibility.
		 */
		PICTURE,
		GENDER,
		CONTACTTYPE,
        TITLE,
        GIVENNAME,
        SURNAME,
        STREETADDRESS,
        ZIP,
        CITY,
        MOBILE,
        PHONE,
        FAX,
        MAIL,
        TWOOPLE,
        SKYPE,
        WEB,
        STATE,
        COUNTRY,
        COMPANY,
        ORGUNIT,
        JOBTITLE,
        BUILDING,
        FLOOR,
        ROOM,
        POSTBOX,
        POSTBOXZIP,
        POSTBOXCITY
	}
	
    /**
     * Model for the gender selection of the contact
     */
    private class GenderSelectorModel extends Model<TextListItem> {        
        private static final long serialVersionUID = 1L;
        
		/**
		 * Builds a new item on every call from the stored gender string, using it as both label
		 * and name. The radio choice identifies options by name (see the ChoiceRenderer in init),
		 * so an option shows as selected only when the stored string equals one of the constant
		 * names produced by getGenderList.
		 */
		@Override
        public TextListItem getObject() {
            TextListItem item = new TextListItem();
            item.setLabel( getModelObject().getGenderString());
            item.setName( getModelObject().getGenderString());
            return item;
        }
        
        /**
         * Writes back only the name of the chosen option, which for items from getGenderList is a
         * Gender constant name.
         */
        @Override
        public void setObject( TextListItem object) {
            getModelObject().setGenderString( object.getName());
        }
        
    }
    
    /**
     * Model for the picture name of the contact used in the uploader
     *
     */
    private class PictureNameModel extends Model<String> {        
        private static final long serialVersionUID = 1L;
        
		/**
		 * Produces the name hint handed to the uploader: given name and surname joined by one
		 * space, each skipped when null. For "Ann" and "Lee" the result is "Ann Lee". With only
		 * the surname "Lee" it is "Lee" with no leading space. When both are null or empty the
		 * result is null rather than an empty string.
		 */
		@Override
        public String getObject() {
			StringBuilder name = new StringBuilder();
			if (getModelObject().getGivenName() != null) {
				name.append(getModelObject().getGivenName());
			}
			if (getModelObject().getSurname() != null) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(getModelObject().getSurname());
			}
			if (name.length() > 0) return name.toString();
			return null;
        }
        
    }
    /**
     * @param id Wicket Id of the panel
     * @param contactInfo Model of the contact to modify
     */
    public NameAndAddressEditPanel(String id, IModel<? extends INameAndAddress> contactInfo) {
        // Passing the contact model to the panel makes it the default model read by getModelObject
        // everywhere. init then builds all components at once, so the setters below may be called
        // right after construction. The model object must not be null, since the setters and
        // render hooks call getContactType on it.
        super(id, contactInfo);
        init();
    }
    
    /**
     * @return Collection of contact properties that are disabled for modification when the the contact is of the type {@link ContactType#ORGANIZATION}
     */
    public Set<NameAndAddressEditPanel.ContactItemsOrganization> getDisabledForOrganizationContact( ) {
        // Returns the stored set itself, which is null until a set is given.
        return disabledContactItemsOrganization;
    }
    /**
     * Disables some components for the organization contact
     * @param disabledItems Properties of an organization to disable.
     * @return this.
     */
    public NameAndAddressEditPanel setDisabledForOrganizationContact( Set<NameAndAddressEditPanel.ContactItemsOrganization> disabledItems) {
        // Stores the set and applies it at once, but only when the contact is currently an
        // organization. Each listed item disables its input and every other item is enabled again,
        // so a call replaces the earlier state instead of adding to it, and null enables
        // everything. For another contact type the set waits until onBeforeRender runs while the
        // type is ORGANIZATION. PICTURE is not handled here.
        this.disabledContactItemsOrganization = disabledItems;
        if ( ContactType.ORGANIZATION.equals( getModelObject().getContactType())) {
            // CONTACTTYPE here locks the type radio only while the contact is an organization; for
            // other types the private set decides.
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.CONTACTTYPE)) {
                contactType.setEnabled(false);
            } else {
                contactType.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.GENDER)) {
                genderSelector.setEnabled( false);
            } else {
                genderSelector.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.TITLE)) {
                personTitle.setEnabled( false);
            } else {
                personTitle.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.GIVENNAME)) {
                givenName.setEnabled( false);
            } else {
                givenName.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.SURNAME)) {
                surname.setEnabled( false);
            } else {
                surname.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.STREETADDRESS)) {
                streetAddress.setEnabled( false);
            } else {
                streetAddress.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ZIP)) {
                // ZIP controls the city postcode field, not the post box postcode, which has its
                // own POSTBOXZIP entry.
                cityZip.setEnabled( false);
            } else {
                cityZip.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.CITY)) {
                city.setEnabled( false);
            } else {
                city.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.STATE)) {
                state.setEnabled( false);
            } else {
                state.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.COUNTRY)) {
                country.setEnabled( false);
            } else {
                country.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.WEB)) {
                contactUrl.setEnabled( false);
            } else {
                contactUrl.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.MOBILE)) {
                mobilePhone.setEnabled( false);
            } else {
                mobilePhone.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.PHONE)) {
                phone.setEnabled( false);
            } else {
                phone.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.MAIL)) {
                mailAddress.setEnabled( false);
            } else {
                mailAddress.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.TWOOPLE)) {
                twoopleAddress.setEnabled( false);
            } else {
                twoopleAddress.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.SKYPE)) {
                skype.setEnabled( false);
            } else {
                skype.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.FAX)) {
                fax.setEnabled( false);
            } else {
                fax.setEnabled(true);
            }
            // From here on the inputs exist only for organizations; the private setter never
            // touches them.
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.COMPANY)) {
                companyName.setEnabled( false);
            } else {
                companyName.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ORGUNIT)) {
                orgUnitName.setEnabled( false);
            } else {
                orgUnitName.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.JOBTITLE)) {
                jobTitle.setEnabled( false);
            } else {
                jobTitle.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.BUILDING)) {
                building.setEnabled( false);
            } else {
                building.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.FLOOR)) {
                floor.setEnabled( false);
            } else {
                floor.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ROOM)) {
                room.setEnabled( false);
            } else {
                room.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOX)) {
                postBox.setEnabled( false);
            } else {
                postBox.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOXCITY)) {
                postBoxCity.setEnabled( false);
            } else {
                postBoxCity.setEnabled( true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOXZIP)) {
                postBoxZip.setEnabled( false);
            } else {
                postBoxZip.setEnabled( true);
            }
        }
        return this;
    }

    /**
     * @return Collection of contact properties that are disabled for modification when the the contact is of the type {@link ContactType#PRIVATE}
     */
    public Set<NameAndAddressEditPanel.ContactItemsPrivate> getDisabledForPrivateContact( ) {
        // Returns the stored set, or null when none has been given.
        return disabledContactItemsPrivate;
    }

    /**
     * Disables some components for the private contact
     * @param disabledItems private properties to disable
     * @return {@link NameAndAddressEditPanel}
     */
    public NameAndAddressEditPanel setDisabledForPrivateContact( Set<NameAndAddressEditPanel.ContactItemsPrivate> disabledItems) {
        // Applies the set with the same replace-not-add rule as the organization setter. The test
        // is on not being ORGANIZATION, so a PRIVATE contact and a contact with no type both take
        // the private rules, because ORGANIZATION.equals(null) is false.
        this.disabledContactItemsPrivate = disabledItems;
        if ( !ContactType.ORGANIZATION.equals( getModelObject().getContactType())) {
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.CONTACTTYPE)) {
                contactType.setEnabled(false);
            } else {
                contactType.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.GENDER)) {
                genderSelector.setEnabled( false);
            } else {
                genderSelector.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.TITLE)) {
                personTitle.setEnabled( false);
            } else {
                personTitle.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.GIVENNAME)) {
                givenName.setEnabled( false);
            } else {
                givenName.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.SURNAME)) {
                surname.setEnabled( false);
            } else {
                surname.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.STREETADDRESS)) {
                streetAddress.setEnabled( false);
            } else {
                streetAddress.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.ZIP)) {
                cityZip.setEnabled( false);
            } else {
                cityZip.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.CITY)) {
                city.setEnabled( false);
            } else {
                city.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.STATE)) {
                state.setEnabled( false);
            } else {
                state.setEnabled(true);
            }
            if (  disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.COUNTRY)) {
                country.setEnabled( false);
            } else {
                country.setEnabled(true);
            }
            if ( disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.WEB)) {
                contactUrl.setEnabled( false);
            } else {
                contactUrl.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.MOBILE)) {
                mobilePhone.setEnabled( false);
            } else {
                mobilePhone.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.PHONE)) {
                phone.setEnabled( false);
            } else {
                phone.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.MAIL)) {
                mailAddress.setEnabled( false);
            } else {
                mailAddress.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.TWOOPLE)) {
                twoopleAddress.setEnabled( false);
            } else {
                twoopleAddress.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.SKYPE)) {
                skype.setEnabled( false);
            } else {
                skype.setEnabled(true);
            }
            if (disabledItems != null && disabledItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.FAX)) {
                fax.setEnabled( false);
            } else {
                fax.setEnabled(true);
            }
        }
        // Organization-only inputs are left untouched here. They keep their last enabled state,
        // and onBeforeRender hides them for these contacts.
        return this;
    }
    
    /**
     * List of possible values for the gender of the contact
     * 
     * @param locale
     *         	not used; the labels are localized with the locale of the session.
     * @return
     *         	genderList list of possible gender values as {@link TextListItem}
     */
    public List<TextListItem> getGenderList( Locale locale) {
		// Builds one item per Gender constant in declaration order, since EnumSet iterates that
		// way. Each item's name is the constant name, which GenderSelectorModel writes back, and
		// its label is looked up for the session locale. The locale argument is ignored, so
		// passing a different locale changes nothing.
		ArrayList<TextListItem> genderList = new ArrayList<TextListItem>();
		Set<Gender> genderSet = EnumSet.allOf( Gender.class);
		Iterator<Gender> i = genderSet.iterator();
		// get the localized label for the enum value
		while( i.hasNext()) {
			Gender g = i.next();
			genderList.add( new TextListItem( g.name(), NameAndAddress.getGenderLabel( g, DatenlaborSession.get().getLocale())));		
		}
		return genderList;
    }
    
    /**
     * @return IModel of the contact
     */
    @SuppressWarnings("unchecked")
    public IModel<? extends INameAndAddress> getModel() {
        // Casts the default model back to the type passed to the constructor; the cast is
        // unchecked because the panel keeps it only as a generic model.
        return (IModel<? extends INameAndAddress>) getDefaultModel();
    }
    
    /**
     * @return the contact of this panel.
     */
    public INameAndAddress getModelObject() {
        // Every method that branches on contact type reads the contact through here, so a model
        // returning null would fail at the first getContactType call.
        return (INameAndAddress) getDefaultModelObject();
    }

    /**
     * @return true if the picture item is disabled for the current contact type.
     */
    private boolean isPictureDisabled() {
        // Chooses the set by the current type. Any type but ORGANIZATION, including no type,
        // consults the private set, and a null set counts as nothing disabled.
        if ( getModelObject().getContactType() != ContactType.ORGANIZATION) {
            return disabledContactItemsPrivate != null && disabledContactItemsPrivate.contains( ContactItemsPrivate.PICTURE);
        }
        return disabledContactItemsOrganization != null && disabledContactItemsOrganization.contains( ContactItemsOrganization.PICTURE);
    }

    /**
     * Initialize the panel
     * @return self reference for cascading
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private NameAndAddressEditPanel init() {
        // Gives the panel a markup id and a placeholder tag, so the contact type behavior can
        // replace it over Ajax with target.add on the panel.
        setOutputMarkupPlaceholderTag(true);
        pictureWrapper = new WebMarkupContainer("pictureWrapper") {						

			private static final long serialVersionUID = 1L;

			/**
			 * Only display photo upload if no photo already exists
			 */
            @Override
			protected void onBeforeRender() {
				// The uploader is offered only while the contact has no picture or a picture
				// without data and the picture item is not disabled; this runs on every render of the wrapper.
				if ( getModelObject().getPicture() != null && getModelObject().getPicture().hasData() || isPictureDisabled()) { 
					uploadPanel.setVisibilityAllowed(false);
				} else {
					uploadPanel.setVisibilityAllowed(true);
				}
				// Calling super after setting the flag lets it take effect in this render. This
				// rule runs inside the panel's super.onBeforeRender, after the panel's own picture
				// logic, so it is applied last.
				super.onBeforeRender();
			}
		};
		// Needed so the wrapper can be the Ajax target after an upload or removal, even while it
		// renders only as a placeholder.
		pictureWrapper.setOutputMarkupPlaceholderTag( true);
        // The resource key is resolved relative to this panel; the null model means no property
        // substitution in the text.
        pictureLabel = new Label( "pictureLabel", new StringResourceModel( "pictureLabel", this, null));
        // The uploaded image is written into the contact's picture property through an ImageModel
        // around a PropertyModel. PictureNameModel supplies the name hint built from the current
        // names.
        uploadPanel = new FileUploadControl("imageUpload", new ImageModel(new PropertyModel( getModel(), "picture")), new PictureNameModel() ) {
            private static final long serialVersionUID = 1L;
        
            @Override
			public void onUpload( AjaxRequestTarget target) {
                // Re-rendering the wrapper reruns its onBeforeRender, which hides the uploader now
                // that the picture has data. The wrapper is added before the superclass handles
                // the upload.
                target.add( pictureWrapper);
                super.onUpload( target);
            }
        };
        // The same size limits from NameAndAddressPanel are set on both the uploader and the
        // displayed image.
        uploadPanel.setMaxHeight( NameAndAddressPanel.PICTURE_MAX_HEIGHT);
        uploadPanel.setMaxWidth( NameAndAddressPanel.PICTURE_MAX_WIDTH);
        // Reads the same picture property as the uploader, so a removal here and an upload there
        // act on one value.
        picture = new ImageControl( "picture", new PropertyModel( getModel(), "picture")) {

            private static final long serialVersionUID = 1L;

			/**
             * Updates the uploadPanel component as soon 
             * as the removal of the image is complete.
             */
            @Override
            public void onRemove( AjaxRequestTarget target) {
                // Only an Ajax request carries a target. Without one the wrapper is not added, and
                // the next full render shows the new state.
                if ( target != null) {
                    target.add( pictureWrapper);
                }
                super.onRemove( target);
            }
        };
        picture.setMaxHeight( NameAndAddressPanel.PICTURE_MAX_HEIGHT);
        picture.setMaxWidth( NameAndAddressPanel.PICTURE_MAX_WIDTH);
        // The name hint is shown and removal is allowed by default; onBeforeRender later turns
        // removal off when PICTURE is in the set for the current type.
        picture.setNameHintVisible( true);
        picture.setAllowRemoval(true);
        // Wicket Components
        add( pictureWrapper.add( pictureLabel));
        pictureWrapper.add( picture);
        pictureWrapper.add( uploadPanel);
        
        genderWrapper = new WebMarkupContainer("genderWrapper");
        add( genderWrapper);
        // The options are computed once here with the session locale, so their labels keep that
        // language for the life of the panel. The ChoiceRenderer shows the label property and uses
        // the name property as the submitted value.
        genderSelector = new RadioChoice<TextListItem>( "genderSelector", new GenderSelectorModel(), getGenderList( DatenlaborSession.get().getLocale()), new ChoiceRenderer<TextListItem>("label", "name"));
        // No empty choice is offered. Whether a choice is mandatory is set separately by the
        // required setters through GENDER.
        genderSelector.setNullValid( false);
        genderWrapper.add( genderSelector);
        // The label is tied to the radio choice it describes, like every SmartLabel below.
        genderWrapper.add( new SmartLabel("genderLabel", new StringResourceModel( "genderLabel", this, null), genderSelector));
        
        // The wrapper lets setHideContactType hide the label and the radio together.
        contactTypeWrapper = new WebMarkupContainer( "contactTypeWrapper");
        // The choices are all ContactType values in declaration order; their shown labels come
        // from the LocalizerChoiceRenderer set below.
        contactType = new RadioChoice<ContactType>( "contactType", Arrays.asList( ContactType.values()));
        // Submits the form on each change. Because getDefaultProcessing returns false, the
        // submitted values are neither validated nor copied into the model, so onEvent never reads
        // the clicked option. It flips the type itself: ORGANIZATION becomes PRIVATE, and any
        // other value, including none, becomes ORGANIZATION.
        contactType.add( new AjaxFormSubmitBehavior( "onchange") {
            private static final long serialVersionUID = 1L;
            /**
             * Toggles the contact type and re-renders the panel.
             */
            @Override
            protected void onEvent( AjaxRequestTarget target) {
                if ( ContactType.ORGANIZATION.equals( getModelObject().getContactType())) {
                    getModelObject().setContactType( ContactType.PRIVATE);
                } else {
                    getModelObject().setContactType( ContactType.ORGANIZATION);
                }
                if ( target != null) {
                    // Re-rendering the whole panel runs onBeforeRender, which reapplies the sets
                    // for the new type and shows or hides the organization-only fields.
                    target.add( NameAndAddressEditPanel.this);
                }
        		// The superclass event handling runs only after the type has been flipped.
        		super.onEvent(target);
            }
            /**
        	 * Disables the default form processing for this submit.
        	 */
        	public boolean getDefaultProcessing()	{
        		return false;
        	}
        } );
    	// The renderer is built with the radio choice itself, so choice labels are resolved as
    	// resources of that component.
    	contactType.setChoiceRenderer( new LocalizerChoiceRenderer<ContactType>( contactType));
        contactTypeLabel = new SmartLabel( "contactTypeLabel", new StringResourceModel( "contactTypeLabel", this, null), contactType);
        add( contactTypeWrapper.add( contactTypeLabel).add( contactType));

        personTitleWrapper = new WebMarkupContainer( "personTitleWrapper");
        // Created without a model, like the other text fields. Its value is bound through whatever
        // model the field inherits, by its component id, here personTitle.
        personTitle  = new TextField<String>( "personTitle");
        personTitleLabel = new SmartLabel( "personTitleLabel", new StringResourceModel( "personTitleLabel", this, null), personTitle);
        add( personTitleWrapper.add( personTitleLabel).add( personTitle));

        givenNameWrapper = new WebMarkupContainer("givenNameWrapper");              
        givenName = new TextField<String>( "givenName");
        // givenName carries the Focus behavior and the access key from getAccessKeyTop in the
        // application's navigation config; setAccessKeyVisible below makes its label show that
        // key.
        givenName.add( new Focus());
        givenName.add( new AccessKey( DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        givenNameLabel = new SmartLabel( "givenNameLabel", new StringResourceModel( "givenNameLabel", this, null), givenName);
        givenNameLabel.setAccessKeyVisible( true);
        add( givenNameWrapper.add( givenNameLabel).add( givenName));
        
        surnameWrapper = new WebMarkupContainer( "surnameWrapper");
        surname = new TextField<String>( "surname");
        surnameLabel  = new SmartLabel( "surnameLabel", new StringResourceModel( "surnameLabel", this, null), surname);
        add( surnameWrapper.add( surnameLabel).add( surname));

        jobTitleWrapper = new WebMarkupContainer( "jobTitleWrapper");
        // Job title, company and org unit are for organizations only. onBeforeRender hides their
        // wrappers and nulls their values for any other type.
        jobTitle = new TextField<String>( "jobTitle");
        jobTitleLabel = new SmartLabel( "jobTitleLabel", new StringResourceModel( "jobTitleLabel", this, null), jobTitle);
        add( jobTitleWrapper.add( jobTitleLabel).add( jobTitle));
        
        companyWrapper = new WebMarkupContainer( "companyWrapper");
        companyName = new TextField<String>( "companyName");
        companyLabel  = new SmartLabel( "companyLabel", new StringResourceModel( "companyLabel", this, null), companyName);
        add( companyWrapper.add( companyLabel).add( companyName));

        orgUnitWrapper = new WebMarkupContainer( "orgUnitWrapper");
        // The component id is orgUnit, not orgUnitName, and the id is what an inherited model
        // matches. onBeforeRender nulls the value through setOrgUnit.
        orgUnitName = new TextField<String>( "orgUnit");
        orgUnitLabel  = new SmartLabel( "orgUnitLabel", new StringResourceModel( "orgUnitLabel", this, null), orgUnitName);
        add( orgUnitWrapper.add( orgUnitLabel).add( orgUnitName));
        
        buildingWrapper = new WebMarkupContainer( "buildingWrapper");
        building = new TextField<String>( "building");
        buildingLabel  = new SmartLabel( "buildingLabel", new StringResourceModel( "buildingLabel", this, null), building);
        floor = new TextField<String>( "floor");
        floorLabel = new SmartLabel( "floorLabel", new StringResourceModel( "floorLabel", this, null), floor);
        room = new TextField<String>( "room");
        roomLabel = new SmartLabel( "roomLabel", new StringResourceModel( "roomLabel", this, null), room);
        // All three inputs share this one wrapper, so hiding it hides floor and room too.
        // onBeforeRender clears input and nulls the model value only for building, so the floor
        // and room values stay on the contact while hidden.
        add( buildingWrapper.add( buildingLabel).add( floorLabel).add( roomLabel).add( building).add( floor).add( room));
        
        postBoxWrapper = new WebMarkupContainer( "postBoxWrapper");
        // The post box fields are also organization-only and nulled for other types. postBoxZip
        // and postBoxCity are separate from the cityZip and city fields below.
        postBox = new TextField<String>( "postBox");
        postBoxLabel  = new SmartLabel( "postBoxLabel", new StringResourceModel( "postBoxLabel", this, null), postBox);
        add( postBoxWrapper.add( postBoxLabel).add( postBox));

        postBoxCityWrapper = new WebMarkupContainer( "postBoxCityWrapper");
        postBoxCity = new TextField<String>( "postBoxCity");
        postBoxCityLabel  = new SmartLabel( "postBoxCityLabel", new StringResourceModel( "postBoxCityLabel", this, null), postBoxCity);
        add( postBoxCityWrapper.add( postBoxCityLabel).add( postBoxCity));

        postBoxZipWrapper = new WebMarkupContainer( "postBoxZipWrapper");
        postBoxZip = new TextField<String>( "postBoxZip");
        postBoxZipLabel  = new SmartLabel( "postBoxZipLabel", new StringResourceModel( "postBoxZipLabel", this, null), postBoxZip);
        add( postBoxZipWrapper.add( postBoxZipLabel).add( postBoxZip));

        streetWrapper = new WebMarkupContainer( "streetWrapper");
        // From here on the inputs serve both contact types and stay visible for each.
        streetAddress = new TextField<String>( "streetAddress");
        streetLabel  = new SmartLabel( "streetLabel", new StringResourceModel( "streetLabel", this, null), streetAddress);
        add( streetWrapper.add( streetLabel).add( streetAddress));

        cityWrapper = new WebMarkupContainer( "cityWrapper");
        city = new TextField<String>( "city");
        cityLabel  = new SmartLabel( "cityLabel", new StringResourceModel( "cityLabel", this, null), city);
        add( cityWrapper.add( cityLabel).add( city));
        
        cityZipWrapper = new WebMarkupContainer( "cityZipWrapper");
        // cityZip is driven by the ZIP item in all four sets.
        cityZip = new TextField<String>( "cityZip");
        cityZipLabel  = new SmartLabel( "cityZipLabel", new StringResourceModel( "cityZipLabel", this, null), cityZip);
        add( cityZipWrapper.add( cityZipLabel).add( cityZip));

        stateWrapper = new WebMarkupContainer( "stateWrapper");
        state = new TextField<String>( "state");
        stateLabel  = new SmartLabel( "stateLabel", new StringResourceModel( "stateLabel", this, null), state);
        add( stateWrapper.add( stateLabel).add( state));

        countryWrapper = new WebMarkupContainer( "countryWrapper");
        country = new TextField<String>( "country");
        countryLabel  = new SmartLabel( "countryLabel", new StringResourceModel( "countryLabel", this, null), country);
        add( countryWrapper.add( countryLabel).add( country));

        mobilePhoneWrapper = new WebMarkupContainer( "mobilePhoneWrapper");
        // Mobile, phone and fax are plain text fields with no validator, so any text is accepted.
        mobilePhone = new TextField<String>( "mobilePhone");
        mobilePhoneLabel  = new SmartLabel( "mobilePhoneLabel", new StringResourceModel( "mobilePhoneLabel", this, null), mobilePhone);
        add( mobilePhoneWrapper.add( mobilePhoneLabel).add( mobilePhone));

        phoneWrapper = new WebMarkupContainer( "phoneWrapper");
        phone = new TextField<String>( "phone");
        phoneLabel  = new SmartLabel( "phoneLabel", new StringResourceModel( "phoneLabel", this, null), phone);
        add( phoneWrapper.add( phoneLabel).add( phone));

        faxWrapper = new WebMarkupContainer( "faxWrapper");
        fax = new TextField<String>( "fax");
        faxLabel  = new SmartLabel( "faxLabel", new StringResourceModel( "faxLabel", this, null), fax);
        add( faxWrapper.add( faxLabel).add( fax));

        mailAddressWrapper = new WebMarkupContainer( "mailAddressWrapper");
        mailAddress = new TextField<String>( "mailAddress");
        // Wicket runs validators only on non-empty input, so an empty mail address passes unless
        // MAIL is marked required.
        mailAddress.add( EmailAddressValidator.getInstance());
        mailAddressLabel  = new SmartLabel( "mailAddressLabel", new StringResourceModel( "mailAddressLabel", this, null), mailAddress);
        add( mailAddressWrapper.add( mailAddressLabel).add( mailAddress));

        twoopleAddressWrapper = new WebMarkupContainer( "twoopleAddressWrapper");
        twoopleAddress = new TextField<String>( "twoopleAddress");
        // The twoople address is validated as a URL, with the same empty-input rule as the mail
        // address.
        twoopleAddress.add( new UrlValidator());
        twoopleAddressLabel  = new SmartLabel( "twoopleAddressLabel", new StringResourceModel( "twoopleAddressLabel", this, null), twoopleAddress);
        add( twoopleAddressWrapper.add( twoopleAddressLabel).add( twoopleAddress));

        skypeWrapper = new WebMarkupContainer( "skypeWrapper");
        // The component ids are skypeUser and skypeUserLabel, while the resource key is
        // skypeLabel. The SKYPE item in the sets drives this field.
        skype = new TextField<String>( "skypeUser");
        skypeLabel  = new SmartLabel( "skypeUserLabel", new StringResourceModel( "skypeLabel", this, null), skype);
        add( skypeWrapper.add( skypeLabel).add( skype));

        urlWrapper = new WebMarkupContainer( "urlWrapper");
        contactUrl = new TextField<String>( "contactUrl");
        // The WEB item drives this field; when not empty, its input must form a valid URL.
        contactUrl.add( new UrlValidator());
        urlLabel  = new SmartLabel( "urlLabel", new StringResourceModel( "urlLabel", this, null), contactUrl);
        add( urlWrapper.add( urlLabel).add( contactUrl));
        
        infoText = new FormattedTextPanel("info", new PropertyModel<String>( getModel(), "info"), null, true);
        add(	infoText);
        return this;
    }
  
    /**
     * @see org.apache.wicket.Component#onBeforeRender()
     */
    @Override
    protected void onBeforeRender() {
        // Runs before every render of the panel, including the Ajax re-render after a type switch,
        // so the stored sets always follow the current type. The setters are called again with the
        // stored sets, which applies them now. For any type but ORGANIZATION, the
        // organization-only wrappers are hidden and their raw input is cleared so stale text is
        // not redisplayed. The contact's matching properties are also set to null, so switching to
        // private and rendering discards that data from the contact object, and switching back
        // does not restore it.
        if ( getModelObject().getContactType() != ContactType.ORGANIZATION) {
            setRequiredForPrivateContact( requiredContactItemsPrivate);
            setDisabledForPrivateContact( disabledContactItemsPrivate);
            jobTitleWrapper.setVisibilityAllowed( false);
            jobTitle.clearInput();
            getModelObject().setJobTitle( null);
            companyWrapper.setVisibilityAllowed( false);
            companyName.clearInput();
            getModelObject().setCompanyName( null);
            orgUnitWrapper.setVisibilityAllowed( false);
            orgUnitName.clearInput();
            getModelObject().setOrgUnit( null);
            buildingWrapper.setVisibilityAllowed( false);
            building.clearInput();
            getModelObject().setBuilding( null);
            postBoxWrapper.setVisibilityAllowed( false);
            postBox.clearInput();
            getModelObject().setPostBox( null);
            postBoxCityWrapper.setVisibilityAllowed( false);
            postBoxCity.clearInput();
            getModelObject().setPostBoxCity( null);
            postBoxZipWrapper.setVisibilityAllowed( false);
            postBoxZip.clearInput();
            getModelObject().setPostBoxZip( null);
            // Picture rules for the private branch. With PICTURE disabled, the uploader is hidden
            // and removal is blocked. Otherwise the uploader shows when the picture is null or has
            // no data, and removal stays allowed in both remaining cases. The condition parses as
            // (not null and no data) or null.
            if ( disabledContactItemsPrivate != null && disabledContactItemsPrivate.contains( ContactItemsPrivate.PICTURE)) { 
				uploadPanel.setVisibilityAllowed( false);
				picture.setAllowRemoval( false);
			} else {
	            if ( getModelObject().getPicture() != null && !getModelObject().getPicture().hasData() || getModelObject().getPicture() == null) {
					uploadPanel.setVisibilityAllowed( true);
					picture.setAllowRemoval( true);
	            } else {
					uploadPanel.setVisibilityAllowed( false);
					picture.setAllowRemoval( true);				
	            }                   
			}
        } else { // organization
            // The organization branch shows the organization-only wrappers again but leaves their
            // values as they are. It applies the same picture rules, read from the organization
            // set.
            setRequiredForOrganizationContact( requiredContactItemsOrganization);
            setDisabledForOrganizationContact( disabledContactItemsOrganization);
            jobTitleWrapper.setVisibilityAllowed( true);
            companyWrapper.setVisibilityAllowed( true);
            orgUnitWrapper.setVisibilityAllowed( true);
            buildingWrapper.setVisibilityAllowed( true);
            postBoxWrapper.setVisibilityAllowed( true);
            postBoxCityWrapper.setVisibilityAllowed( true);
            postBoxZipWrapper.setVisibilityAllowed( true);
            if ( disabledContactItemsOrganization != null && disabledContactItemsOrganization.contains( ContactItemsOrganization.PICTURE)) { 
				uploadPanel.setVisibilityAllowed( false);
				picture.setAllowRemoval( false);
			} else {
	            if ( getModelObject().getPicture() != null && !getModelObject().getPicture().hasData() || getModelObject().getPicture() == null) {
					uploadPanel.setVisibilityAllowed( true);
					picture.setAllowRemoval( true);
	            } else {
					uploadPanel.setVisibilityAllowed( false);
					picture.setAllowRemoval( true);				
	            }                   
			}
        }
        // super runs last, so child components, including the picture wrapper's own check, render
        // with the flags set above.
        super.onBeforeRender();
    }
    
    /**
     * Sets to hide the {@link ContactType}
     * @param hide
     */
    public void setHideContactType( boolean hide) {
    	// Only changes whether the type wrapper may be visible. Nothing in this panel resets it,
    	// so the choice holds across renders and type switches.
    	contactTypeWrapper.setVisibilityAllowed( !hide);
    }
    
    /**
     * Marks the components that must not be empty while the contact
     * is of the type {@link ContactType#ORGANIZATION}.
     *
     * @param requiredItems
     *          Properties of an organization that are required.
     * @return {@link NameAndAddressEditPanel}
     */
    public NameAndAddressEditPanel setRequiredForOrganizationContact( Set<NameAndAddressEditPanel.ContactItemsOrganization> requiredItems) {
    	// Stores the set and applies it only while the contact is an organization. Each listed
    	// input becomes required and every other one optional, so a call replaces the earlier
    	// state, and null makes all optional. For other types the set waits for onBeforeRender.
    	// PICTURE and CONTACTTYPE are not checked.
    	this.requiredContactItemsOrganization = requiredItems;
        if ( ContactType.ORGANIZATION.equals( getModelObject().getContactType())) {
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.GENDER)) {
                genderSelector.setRequired( true);
            } else {
                genderSelector.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.TITLE)) {
                personTitle.setRequired( true);
            } else {
                personTitle.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.GIVENNAME)) {
                givenName.setRequired( true);
            } else {
                givenName.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.SURNAME)) {
                surname.setRequired( true);
            } else {
                surname.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.STREETADDRESS)) {
                streetAddress.setRequired( true);
            } else {
                streetAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ZIP)) {
                cityZip.setRequired( true);
            } else {
                cityZip.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.CITY)) {
                city.setRequired( true);
            } else {
                city.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.STATE)) {
                state.setRequired( true);
            } else {
                state.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.COUNTRY)) {
                country.setRequired( true);
            } else {
                country.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.WEB)) {
                contactUrl.setRequired( true);
            } else {
                contactUrl.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.MOBILE)) {
                mobilePhone.setRequired( true);
            } else {
                mobilePhone.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.PHONE)) {
                phone.setRequired( true);
            } else {
                phone.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.MAIL)) {
                mailAddress.setRequired( true);
            } else {
                mailAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.TWOOPLE)) {
                twoopleAddress.setRequired( true);
            } else {
                twoopleAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.SKYPE)) {
                skype.setRequired( true);
            } else {
                skype.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.FAX)) {
                fax.setRequired( true);
            } else {
                fax.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.COMPANY)) {
                companyName.setRequired( true);
            } else {
                companyName.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ORGUNIT)) {
                orgUnitName.setRequired( true);
            } else {
                orgUnitName.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.JOBTITLE)) {
                jobTitle.setRequired( true);
            } else {
                jobTitle.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.BUILDING)) {
                building.setRequired( true);
            } else {
                building.setRequired( false);
            }
            // FLOOR and ROOM are made required independently, unlike their visibility, which
            // follows the building wrapper.
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.FLOOR)) {
                floor.setRequired( true);
            } else {
                floor.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.ROOM)) {
                room.setRequired( true);
            } else {
                room.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOX)) {
                postBox.setRequired( true);
            } else {
                postBox.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOXCITY)) {
                postBoxCity.setRequired( true);
            } else {
                postBoxCity.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsOrganization.POSTBOXZIP)) {
                postBoxZip.setRequired( true);
            } else {
                postBoxZip.setRequired( false);
            }
        }
        return this;
    }

    /**
     * Marks the components that must not be empty while the contact
     * is not of the type {@link ContactType#ORGANIZATION}.
     * 
     * @param requiredItems
     *          Private properties that are required.
     *          
     * @return {@link NameAndAddressEditPanel}
     */
    public NameAndAddressEditPanel setRequiredForPrivateContact( Set<NameAndAddressEditPanel.ContactItemsPrivate> requiredItems) {
        // Uses the same replace-not-add rule for contacts that are not organizations.
        // Organization-only inputs keep their last required flag, and onBeforeRender hides them
        // for these contacts.
        this.requiredContactItemsPrivate = requiredItems;
        if ( !ContactType.ORGANIZATION.equals( getModelObject().getContactType())) {
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.GENDER)) {
                genderSelector.setRequired( true);
            } else {
                genderSelector.setRequired(false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.TITLE)) {
                personTitle.setRequired( true);
            } else {
                personTitle.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.GIVENNAME)) {
                givenName.setRequired( true);
            } else {
                givenName.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.SURNAME)) {
                surname.setRequired( true);
            } else {
                surname.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.STREETADDRESS)) {
                streetAddress.setRequired( true);
            } else {
                streetAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.ZIP)) {
                cityZip.setRequired( true);
            } else {
                cityZip.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.CITY)) {
                city.setRequired( true);
            } else {
                city.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.STATE)) {
                state.setRequired( true);
            } else {
                state.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.COUNTRY)) {
                country.setRequired( true);
            } else {
                country.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.WEB)) {
                contactUrl.setRequired( true);
            } else {
                contactUrl.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.MOBILE)) {
                mobilePhone.setRequired( true);
            } else {
                mobilePhone.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.PHONE)) {
                phone.setRequired( true);
            } else {
                phone.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.MAIL)) {
                mailAddress.setRequired( true);
            } else {
                mailAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.TWOOPLE)) {
                twoopleAddress.setRequired( true);
            } else {
                twoopleAddress.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.SKYPE)) {
                skype.setRequired( true);
            } else {
                skype.setRequired( false);
            }
            if ( requiredItems != null && requiredItems.contains( NameAndAddressEditPanel.ContactItemsPrivate.FAX)) {
                fax.setRequired( true);
            } else {
                fax.setRequired( false);
            }
        }
        return this;
    }

}
