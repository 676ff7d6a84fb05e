/*
 * Shows a contact's name, address, communication channels, picture, map and info text, all read
 * from one INameAndAddress model. The constructor calls init, which builds the component tree
 * once. Before each render, onConfigure runs calculateVisibility, which hides wrappers whose data
 * is missing. Several style models read the picture flags and the picture's data, so the layout
 * shifts when the picture column is hidden. The stateless flag puts invisible placeholders in
 * place of the picture and the vCard link.
 */
package dlab.web.nameandaddress;

import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.nameandaddress.IVCard;
import dlab.api.util.binary.IImage;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.binary.Image;
import dlab.util.text.StringUtils;
import dlab.web.img.ImageControl;
import dlab.web.link.MailLink;
import dlab.web.link.SkypeLink;
import dlab.web.link.WebLink;
import dlab.web.maps.GoogleMap;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * This is a displayer for an object which implements {@link INameAndAddress}.
 */
public class NameAndAddressPanel extends Panel implements IVisibilityCalculator
{
    /** Maximum picture height. */
    public static final int PICTURE_MAX_HEIGHT = 0;

    /** Maximum picture width. */
    public static final int PICTURE_MAX_WIDTH = 130;

    private static final long serialVersionUID = 1L;

    private FormattedText address;

    private WebMarkupContainer addressWrapper;

    private WebMarkupContainer communicationWrapper;

    private MailLink email;

    private Label emailLabel;

    private WebMarkupContainer emailWrapper;

    /**
     * When false, a missing picture or one without data hides the picture column as if
     * pictureVisible were false.
     */
    private boolean emptyPictureVisible = false;

    private Label fax;

    private Label faxLabel;

    private WebMarkupContainer faxWrapper;

    private FormattedText info;

    private WebMarkupContainer infoText;

    private WebMarkupContainer infoWrapper;

    private WebMarkupContainer mapColumnWrapper;

    /**
     * Only calculateVisibility reads this; it is copied onto mapColumnWrapper on every configure.
     */
    private boolean mapVisible = false;

    private WebMarkupContainer mapWrapper;

    private Label mobilePhone;

    private Label mobilePhoneLabel;

    private WebMarkupContainer mobilePhoneWrapper;

    private Label phone;

    private Label phoneLabel;

    private WebMarkupContainer phoneWrapper;

    private ImageControl picture;

    /**
     * When false, the picture column is hidden whatever image data exists, and the other columns
     * lose their left margin through StyleModel.
     */
    private boolean pictureVisible = true;

    private WebMarkupContainer pictureWrapper;

    private WebMarkupContainer skypeWrapper;

    private SkypeLink skype;

    private Label skypeLabel;

    private WebMarkupContainer twoopleWrapper;

    private WebLink twoople;

    private Label twoopleLabel;

    /**
     * The text is computed again on every read, using the current session locale, so a locale
     * change shows on the next render.
     */
    private class AddressModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            return getModelObject().getNameAddressString(DatenlaborSession.get().getLocale());
        }

    }

    /**
     * Builds the address the map looks up by passing the street, city and country to
     * StringUtils.concat with ", " as the separator.
     */
    private class GoogleMapAddressModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        public String getObject()
        {
            String addressText = StringUtils.concat("", getModelObject().getStreetAddress());
            StringUtils.concat(addressText, getModelObject().getCityZip(), ", ");
            addressText = StringUtils.concat(addressText, getModelObject().getCity(), ", ");
            addressText = StringUtils.concat(addressText, getModelObject().getCountry(), ", ");
            return addressText.toString();
        }
    }

    /**
     * Gives the map column a block layout that clears floats only while a picture column is shown;
     * otherwise it returns null and no inline style is applied.
     */
    private class MapColumnStyleModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            if (!isPictureVisible())
            {
                return null;
            }
            // The condition is true when the picture is null or has no data. For example, with
            // emptyPictureVisible false and an image without data, the result is null. With
            // emptyPictureVisible true, the same image keeps the style.
            if (!isEmptyPictureVisible() && (getModelObject().getPicture() != null && !getModelObject().getPicture().hasData() || getModelObject().getPicture() == null))
            {
                return null;
            }
            return "float:none; clear:both; display:block;";
        }
    }

    /**
     * A new empty Image stands in for a null picture, so ImageControl always gets an object; the
     * loaded value is cached until the model is detached.
     */
    private class PictureModel extends LoadableDetachableModel<IImage>
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected IImage load()
        {
            if (getModelObject().getPicture() == null)
            {
                return new Image();
            }
            return getModelObject().getPicture();
        }

    }

    /**
     * Removes the left margin from the columns whenever calculateVisibility would hide the picture
     * column, using the same test, so no gap is left where the picture would be. Otherwise it
     * returns null and no inline style is applied.
     */
    private class StyleModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            if (!isPictureVisible())
            {
                return "margin-left:0;";
            }
            if (!isEmptyPictureVisible() && (getModelObject().getPicture() != null && !getModelObject().getPicture().hasData() || getModelObject().getPicture() == null))
            {
                return "margin-left:0;";
            }
            return null;
        }
    }

    /**
     * Exposes the panel's contact as the vCard source; this compiles only because INameAndAddress
     * is assignable to IVCard.
     */
    private class VCardModel extends Model<IVCard>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public IVCard getObject()
        {
            return getModelObject();
        }

    }

    /**
     * Read by both create methods and by calculateVisibility, so it has to be set before init
     * runs.
     */
    private boolean stateless = false;

    private WebLink url;

    private Label urlLabel;

    private WebMarkupContainer urlWrapper;

    private VCardActionLink vcard;

    private Label vcardLabel;

    private WebMarkupContainer vcardWrapper;

    /**
     * The panel is stateful here, so the picture and the vCard link are built as real components.
     */
    public NameAndAddressPanel(String id, IModel<? extends INameAndAddress> contactInfo)
    {
        super(id, contactInfo);

        init();
    }

    /**
     * @param id
     * @param contactInfo
     * @param stateless
     *            Set this to true if this panel is used on stateless pages. The picture and the vCard link are then
     *            replaced by invisible placeholders.
     */
    public NameAndAddressPanel(String id, IModel<? extends INameAndAddress> contactInfo, boolean stateless)
    {
        super(id, contactInfo);

        // This assignment must come before init, because createPictureWrapper and
        // createVCardWrapper branch on it.
        this.stateless = stateless;

        init();
    }

    /**
     *                 <ol>
     *                 <li>picture</li>
     *                 <li>communicationColumn</li>
     *                   <li>bussiness name</li>
     *                   <li>name</li>
     *                   <li>address</li>
     *                   <li>contact</li>
     *                 <li>mapColumn</li>
     *                   <li>map</li>
     *                 <li>info</li>
     *                 </ol>
     */
    public boolean calculateVisibility()
    {
        // # Picture wrapper ------------------------------------------------------------------------------------------------
        if (stateless || !isPictureVisible() || (!isEmptyPictureVisible() && (getModelObject().getPicture() != null && !getModelObject().getPicture().hasData() || getModelObject().getPicture() == null)))
        {
            // The picture is hidden when the panel is stateless, when pictureVisible is false, or
            // when emptyPictureVisible is false and the picture is null or has no data.
            pictureWrapper.setVisibilityAllowed(false);
        }
        else
        {
            pictureWrapper.setVisibilityAllowed(true);
        }

        // Communication column
        if (getModelObject().getMobilePhone() == null && getModelObject().getPhone() == null && getModelObject().getFax() == null && getModelObject().getMailAddress() == null
            && getModelObject().getSkypeUser() == null
            && getModelObject().getContactUrl() == null
            && getModelObject().getTwoopleAddress() == null)
        {
            // The column is hidden only when all seven contact values are null; an empty string
            // still counts as present and keeps it visible.
            communicationWrapper.setVisibilityAllowed(false);
        }
        else
        {
            communicationWrapper.setVisibilityAllowed(true);
        }

        // Mobile phone container
        if (getModelObject().getMobilePhone() == null)
        {
            // Each channel wrapper below follows the same rule: it is visible exactly when its
            // value is not null.
            mobilePhoneWrapper.setVisibilityAllowed(false);
        }
        else
        {
            mobilePhoneWrapper.setVisibilityAllowed(true);
        }

        // Phone container
        if (getModelObject().getPhone() == null)
        {
            phoneWrapper.setVisibilityAllowed(false);
        }
        else
        {
            phoneWrapper.setVisibilityAllowed(true);
        }

        // Fax container
        if (getModelObject().getFax() == null)
        {
            faxWrapper.setVisibilityAllowed(false);
        }
        else
        {
            faxWrapper.setVisibilityAllowed(true);
        }

        // Mail address container
        if (getModelObject().getMailAddress() == null)
        {
            emailWrapper.setVisibilityAllowed(false);
        }
        else
        {
            emailWrapper.setVisibilityAllowed(true);
        }

        // Skype user container
        if (getModelObject().getSkypeUser() == null)
        {
            skypeWrapper.setVisibilityAllowed(false);
        }
        else
        {
            skypeWrapper.setVisibilityAllowed(true);
        }

        // Twoople address container
        if (getModelObject().getTwoopleAddress() == null)
        {
            twoopleWrapper.setVisibilityAllowed(false);
        }
        else
        {
            twoopleWrapper.setVisibilityAllowed(true);
        }

        // Contact url container
        if (getModelObject().getContactUrl() == null)
        {
            urlWrapper.setVisibilityAllowed(false);
        }
        else
        {
            urlWrapper.setVisibilityAllowed(true);
        }

        // vCard
        if (!stateless && (!StringUtils.isEmpty(getModelObject().getCompanyName()) || !StringUtils.isEmpty(getModelObject().getGivenName())
                || !StringUtils.isEmpty(getModelObject().getSurname())))
        {
            // A vCard needs at least one non-empty company, given or surname value, and it is
            // never offered on a stateless panel.
            vcardWrapper.setVisibilityAllowed(true);
        }
        else
        {
            vcardWrapper.setVisibilityAllowed(false);
        }

        // Map column
        mapColumnWrapper.setVisibilityAllowed(isMapVisible());

        // Info
        if (StringUtils.isNotEmpty(getModelObject().getInfo()))
        {
            // Unlike the channel checks, the info text uses an emptiness test, so an empty string
            // hides it too.
            infoText.setVisibilityAllowed(true);
        }
        else
        {
            infoText.setVisibilityAllowed(false);
        }
        // Always returns true; the outcome is carried only by the setVisibilityAllowed calls
        // above.
        return true;
    }

    /**
     * Subclasses may implement a different representation for the picture. If the panel is stateless, the wrapper only
     * holds an invisible placeholder.
     * 
     * @param id
     *            The ID of the created wrapper component.
     * @return The wrapper component containing the picture.
     */
    public WebMarkupContainer createPictureWrapper(String id)
    {
        // This runs from init inside the constructor, so an overriding subclass runs before its
        // own field initializers have run. In the stateless case the picture field stays null.
        WebMarkupContainer wrapper = null;
        if (stateless)
        {
            wrapper = new WebMarkupContainer(id);
            // An empty child with the id "picture" still satisfies the panel markup, which expects
            // that component.
            wrapper.add(new WebMarkupContainer("picture"));
            wrapper.setVisibilityAllowed(false);
        }
        else
        {
            wrapper = new WebMarkupContainer(id);
            // Picture
            picture = new ImageControl("picture", new PictureModel());
            // The width is capped at 130 pixels through PICTURE_MAX_WIDTH.
            picture.setMaxWidth(PICTURE_MAX_WIDTH);
            picture.setMaxHeight(PICTURE_MAX_HEIGHT);
            picture.setNameHintVisible(true);
            wrapper.add(picture);
        }
        return wrapper;
    }

    /**
     * Subclasses may implement an individual VCard wrapper. You should provide a labeled VCard save action by implementation
     * or if you don't add any content no vcard can be saved. If the panel is stateless, the wrapper only holds invisible
     * placeholders.
     * 
     * @param id
     *            The ID of the created wrapper component.
     * @return The wrapper component containing the vCard link.
     */
    public WebMarkupContainer createVCardWrapper(String id)
    {
        WebMarkupContainer wrapper = null;
        if (stateless)
        {
            wrapper = new WebMarkupContainer(id);
            // The two placeholders keep the ids "vcardLabel" and "vcard" that the wrapper markup
            // refers to.
            wrapper.add(new WebMarkupContainer("vcardLabel"));
            wrapper.add(new WebMarkupContainer("vcard"));
            wrapper.setVisibilityAllowed(false);
        }
        else
        {
            wrapper = new WebMarkupContainer(id);
            // The vCard column drops its left margin under the same picture rule as the other
            // columns.
            wrapper.add(new AttributeModifier("style", new StyleModel()));
            // vCard
            vcardLabel = new Label("vcardLabel", new StringResourceModel("vcardLabel", this, null));
            // VCardModel reads the panel model on each access, so the link always follows the
            // current contact.
            vcard = new VCardActionLink("vcard", new VCardModel());
            wrapper.add(vcardLabel).add(vcard);
        }
        return wrapper;
    }

    public IModel<? extends INameAndAddress> getModel()
    {
        // This is an unchecked cast of the default model set by the constructor.
        return (IModel<? extends INameAndAddress>) getDefaultModel();
    }

    public INameAndAddress getModelObject()
    {
        // A ClassCastException is thrown if the default model object is not an INameAndAddress.
        return (INameAndAddress) getDefaultModelObject();
    }

    private NameAndAddressPanel init()
    {
        // # Picture column ------------------------------------------------------------------------------------------------
        pictureWrapper = createPictureWrapper("pictureWrapper");
        // The wrapper is added first and receives the "pictureWrapper" id, so any subclass wrapper
        // must be built with the id it is given.
        add(pictureWrapper);

        // # Address -------------------------------------------------------------------------------------------------------
        addressWrapper = new WebMarkupContainer("addressWrapper");
        // Each column gets its own StyleModel instance; they all evaluate the same picture rule.
        addressWrapper.add(new AttributeModifier("style", new StyleModel()));
        add(addressWrapper);

        address = new FormattedText("address", new AddressModel(), false);
        addressWrapper.add(address);

        // # Communication -------------------------------------------------------------------------------------------------
        communicationWrapper = new WebMarkupContainer("communicationWrapper");
        communicationWrapper.add(new AttributeModifier("style", new StyleModel()));
        add(communicationWrapper);

        // Mobile phone
        mobilePhoneWrapper = new WebMarkupContainer("mobilePhoneWrapper");
        mobilePhoneLabel = new Label("mobilePhoneLabel", new StringResourceModel("contactMobilePhoneLabel", this, null));
        // A PropertyModel resolves "mobilePhone" against the panel model when it renders, not at
        // construction, so later changes to the contact show up.
        mobilePhone = new Label("mobilePhone", new PropertyModel(getModel(), "mobilePhone"));
        communicationWrapper.add(mobilePhoneWrapper.add(mobilePhoneLabel).add(mobilePhone));

        // Phone
        phoneWrapper = new WebMarkupContainer("phoneWrapper");
        phoneLabel = new Label("phoneLabel", new StringResourceModel("contactPhoneLabel", this, null));
        phone = new Label("phone", new PropertyModel(getModel(), "phone"));
        communicationWrapper.add(phoneWrapper.add(phoneLabel).add(phone));

        // Fax
        faxWrapper = new WebMarkupContainer("faxWrapper");
        faxLabel = new Label("faxLabel", new StringResourceModel("contactFaxLabel", this, null));
        fax = new Label("fax", new PropertyModel(getModel(), "fax"));
        communicationWrapper.add(faxWrapper.add(faxLabel).add(fax));

        // Email
        emailWrapper = new WebMarkupContainer("mailAddressWrapper");
        emailLabel = new Label("mailAddressLabel", new StringResourceModel("contactMailLabel", this, null));
        // The second model supplies the visible link text, which is read separately from the
        // address used as the link target.
        email = new MailLink("mailAddress", new PropertyModel(getModel(), "mailAddress"), new PropertyModel(getModel(), "mailLabel"));
        communicationWrapper.add(emailWrapper.add(emailLabel).add(email));

        // Skype user
        skypeWrapper = new WebMarkupContainer("skypeWrapper");
        skypeLabel = new Label("skypeUserLabel", new StringResourceModel("contactSkypeLabel", this, null));
        skype = new SkypeLink("skypeUser", new PropertyModel(getModel(), "skypeUser"), new PropertyModel(getModel(), "skypeLabel"));
        communicationWrapper.add(skypeWrapper.add(skypeLabel).add(skype));

        // Twoople address
        twoopleWrapper = new WebMarkupContainer("twoopleAddressWrapper");
        twoopleLabel = new Label("twoopleAddressLabel", new StringResourceModel("contactTwoopleAddressLabel", this, null));
        twoople = new WebLink("twoopleAddress", new PropertyModel(getModel(), "twoopleAddress"));
        communicationWrapper.add(twoopleWrapper.add(twoopleLabel).add(twoople));
        
        // Contact url
        urlWrapper = new WebMarkupContainer("urlWrapper");
        urlLabel = new Label("contactUrlLabel", new StringResourceModel("contactUrlLabel", this, null));
        url = new WebLink("contactUrl", new PropertyModel(getModel(), "contactUrl"), new PropertyModel(getModel(), "contactUrlLabel"));
        communicationWrapper.add(urlWrapper.add(urlLabel).add(url));

        // # vCard ---------------------------------------------------------------------------------------------------------
        vcardWrapper = createVCardWrapper("vcardWrapper");
        add(vcardWrapper);

        // # Map column ----------------------------------------------------------------------------------------------------
        mapColumnWrapper = new WebMarkupContainer("mapColumnWrapper");
        // The map column carries its own style model, which clears floats only beside a visible
        // picture.
        mapColumnWrapper.add(new AttributeModifier("style", new MapColumnStyleModel()));
        add(mapColumnWrapper);

        // Google map
        mapWrapper = new WebMarkupContainer("mapWrapper");
        mapWrapper.add(new AttributeModifier("style", new StyleModel()));
        mapColumnWrapper.add(mapWrapper);

        // The map is always built; whether it shows depends only on mapVisible through
        // mapColumnWrapper.
        GoogleMap map = new GoogleMap("map", new GoogleMapAddressModel());
        mapWrapper.add(map);

        // # Infotext ------------------------------------------------------------------------------------------------------
        infoText = new WebMarkupContainer("infoText");
        add(infoText);

        // Formatted info
        infoWrapper = new WebMarkupContainer("infoWrapper");
        infoWrapper.add(new AttributeModifier("style", new StyleModel()));
        infoText.add(infoWrapper);

        // The info text is read through a PropertyModel on the "info" property, while
        // calculateVisibility reads it through getInfo().
        info = new FormattedText("info", new PropertyModel(getModel(), "info"), false);
        infoWrapper.add(info);

        return this;
    }

    public boolean isEmptyPictureVisible()
    {
        return emptyPictureVisible;
    }

    public boolean isMapVisible()
    {
        return mapVisible;
    }

    public boolean isPictureVisible()
    {
        return pictureVisible;
    }

    public void makeStateless()
    {
        // Builds an invisible container with the same id, which takes the vCard wrapper's place in
        // the component tree.
        WebMarkupContainer placeholder = new WebMarkupContainer("vcardWrapper");
        placeholder.setVisibilityAllowed(false);
        // The vcardWrapper field still points at the replaced component after this call.
        vcardWrapper.replaceWith(placeholder);
    }
    
    @Override
    protected void onConfigure()
    {
        // Visibility has to be worked out before super.onConfigure so that it applies to the
        // render that follows; the model values are read again on every request.
        calculateVisibility();
        super.onConfigure();
    }
    
    /**
     * Sets whether a picture without data is taken into account for the layout. Setting the pictureVisible property to
     * false will make the image column invisible regardless of available image data.<br/>
     * Note: Default is false.
     * 
     * @param emptyPictureVisible
     */
    public void setEmptyPictureVisible(boolean emptyPictureVisible)
    {
        // This takes effect at the next configure, where calculateVisibility and the style models
        // read it.
        this.emptyPictureVisible = emptyPictureVisible;
    }

    /**
     * Marks the map column as visible.
     * 
     * @param visible
     *            Whether the map column is shown.
     */
    public void setMapVisible(boolean visible)
    {
        mapVisible = visible;
    }

    public void setPictureVisible(boolean pictureVisible)
    {
        // Setting this to false hides the picture column and removes the left margin from the
        // other columns.
        this.pictureVisible = pictureVisible;
    }
}
