package dlab.memyak.document.footer;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.resources.PropertyResource;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Model for the comment tab in the {@link FooterPanel}. 
 */
public class CommentTabModel extends Model<String> 
{
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /** The content. */
    private IModel<? extends GenericTaggingAttachmentContent> model;
    
    /** The locale. */
    private Locale locale;

    /**
     * Constructs a {@link CommentTabModel}.
     *
     * @param model the content
     * @param locale the locale
     */
    public CommentTabModel(IModel<? extends GenericTaggingAttachmentContent> model, Locale locale)
    {
        this.model = model;
        this.locale = locale;
    }

    /** {@inheritDoc} */
    @Override
    public String getObject()
    {
        // The comment count is re-read on every call, and the value stored in the Model is never
        // used. A null content or a null comment list throws here.
        int size = model.getObject().getCommentList().size();
        String label = null;
        // The singular and plural keys are separate so each locale can word them differently.
        // Zero, or any count below one, uses "noEntry", which takes no number.
        if (size == 1)
        {
            label = PropertyResource.getFormattedString(getClass(), locale,
                    "oneEntry", size);
        }
        else if (size > 1)
        {
            label = PropertyResource.getFormattedString(getClass(), locale,
                    "manyEntries", size);
        }
        else
        {
            label = PropertyResource.getString(getClass(), locale,
                    "noEntry");
        }
        return label;
    }
}
