package dlab.web.nameandaddress;

import dlab.api.nameandaddress.IVCard;
import dlab.util.binary.Binary;
import dlab.web.actions.ActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.binary.BinaryResource;
import dlab.web.link.NonCachingResourceLink;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * This is the vCard link displayed in the default name and address panel. To return a vCard binary, the getVCard() of the
 * model is invoked when the resource is requested. As a default, the label and hint texts are taken from the
 * 'vcardLinkLabel' and 'vcardLinkHint' resources of this link. Thus you may want to override this class to provide
 * internationalized version of the link.
 */
public class VCardActionLink extends ActionLink
{
    private static final long serialVersionUID = 1L;

    /**
     * Builds the download on each request, so the vCard reflects the model's state at the moment
     * of the click.
     */
    private class VCardBinaryModel extends Model<Binary>
    {
        private static final long serialVersionUID = 1L;

        public Binary getObject()
        {
            String vCard = getModelObject().getVCard();
            Binary binary = new Binary();
            binary.setMimeType("text/x-vcard");
            binary.setName(getModelObject().getVCardFileName());
            if (vCard != null)
            {
                // A null vCard gives a binary with a name and MIME type but no data.
                binary.setData(vCard.getBytes());
            }
            return binary;
        }

    }

    /**
     * Rejects a null model here, because the binary model and the hint resolve it later.
     */
    public VCardActionLink(IModel<IVCard> vcard)
    {
        super();

        if (vcard == null)
        {
            throw new IllegalArgumentException("vcard must not be null");
        }

        setDefaultModel(vcard);
        setLabel(new StringResourceModel("vcardLinkLabel", this, null));

        // The hint resource is given the vCard model, so the hint text can include vCard
        // properties.
        add(new Hint(new StringResourceModel("vcardLinkHint", this, vcard)));
    }

    /**
     * Constructor
     * 
     * @param id
     *            See Component
     * @param vcard
     *            The vcard invoked for provision.
     * @throws IllegalArgumentException
     *             If vcard is null.
     */
    public VCardActionLink(String id, IModel<IVCard> vcard)
    {
        super(id);

        if (vcard == null)
        {
            throw new IllegalArgumentException("vcard must not be null");
        }

        setDefaultModel(vcard);
        setLabel(new StringResourceModel("vcardLinkLabel", this, null));

        add(new Hint(new StringResourceModel("vcardLinkHint", this, vcard)));
    }

    public IModel<IVCard> getModel()
    {
        return (IModel<IVCard>) getDefaultModel();
    }

    public IVCard getModelObject()
    {
        return getModel().getObject();
    }

    /**
     * @see dlab.web.actions.ActionLink#onClick()
     */
    @Override
    public void onClick()
    {
    };

    /**
     * @see dlab.web.actions.ActionLink#createLink(java.lang.String)
     */
    @Override
    public Link<?> createLink(String id)
    {
        // A non-caching link, so a browser does not serve an outdated vCard after the contact
        // changes.
        return new NonCachingResourceLink<>(id, new BinaryResource(new VCardBinaryModel()));
    }
}
