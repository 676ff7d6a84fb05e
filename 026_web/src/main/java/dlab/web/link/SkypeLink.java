package dlab.web.link;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Component for an anchor link that opens a Skype chat with a user.
 *
 */
public class SkypeLink extends ExternalLink
{
    private static final long serialVersionUID = 1L;

    /**
     * Create link to a skype user with standard page label.
     * 
     * @param id
     * @param skypeUser
     */
    public SkypeLink(final String id, final IModel<String> skypeUser)
    {
        // No label model is passed, so the link text is not taken from the user model.
        super(id, skypeUser);
    }


    /**
     * Create link to a skype user.
     * 
     * @param id
     * @param skypeUser
     * @param label
     */
    public SkypeLink(final String id, final IModel<String> skypeUser, final IModel<String> label)
    {
        // The label falls back to the user model when the label, or its current value, is null.
        // That value is checked only at construction.
        super(id, skypeUser, label != null && label.getObject() != null ? label : skypeUser);
    }


    /**
     * Create link to a skype user with standard page label.
     * 
     * @param id
     * @param skypeUser
     */
    public SkypeLink(final String id, final String skypeUser)
    {
        super(id, skypeUser);
    }


    /**
     * Create link to a skype user.
     * 
     * @param id
     * @param skypeUser
     * @param label
     */
    public SkypeLink(final String id, final String skypeUser, final String label)
    {
        super(id, skypeUser, label != null ? label : skypeUser);
    }


    /**
     * For example, user "someone" gives "skype:someone?chat". A null user object becomes an empty
     * string, which gives "skype:?chat".
     */
    private String getSkypeHref()
    {
        StringBuilder _sb = new StringBuilder();
        _sb.append("skype:");
        _sb.append(getSkypeUserString());
        _sb.append("?chat");
        return _sb.toString();
    }


    /**
     * Get (only) model of skype user.
     * 
     * @return model of skype user.
     */
    public IModel<String> getSkypeUser()
    {
        return (IModel<String>) getDefaultModel();
    }


    /**
     * Get skype user.
     * 
     * @return skype user.
     */
    public String getSkypeUserString()
    {
        return getDefaultModelObjectAsString();
    }


    /**
     * Write link-attributes.
     * 
     * @param tag
     */
    @Override
    public void onComponentTag(final ComponentTag tag)
    {
        super.onComponentTag(tag);

        // The link itself is the model, so the "skypeLinkChat" resource can use its properties.
        tag.getAttributes().put("title", new StringResourceModel("skypeLinkChat", this, new Model<SkypeLink>(this)).getString());
        // This is set after super.onComponentTag, so it replaces the href written by ExternalLink.
        tag.getAttributes().put("href", getSkypeHref());
     }
}
