/*
 * Builds the file tab title by counting the content's attachments and images together and choosing
 * a singular, plural or "none" resource text. The result is computed again on every getObject call
 * and is not stored, so the count follows uploads and removals as soon as the tab is rendered
 * again.
 */
package dlab.memyak.document.footer;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.resources.PropertyResource;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Model for the file tab in the {@link FooterPanel}. 
 */
public class FileTabModel extends Model<String> 
{
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /** The content */
    private IModel<? extends GenericTaggingAttachmentContent> model;
    
    /** The locale. */
    private Locale locale;

    /**
     * Constructs a {@link FileTabModel}.
     *
     * @param model the content
     * @param locale the locale
     */
    public FileTabModel(IModel<? extends GenericTaggingAttachmentContent> model, Locale locale)
    {
        // The wrapped content model is kept, not its object, so each getObject call sees the
        // current content.
        this.model = model;
        this.locale = locale;
    }

    /** {@inheritDoc} */
    @Override
    public String getObject()
    {
        // The Model base value is never used; this override derives the label from the content
        // each time.
        IBinary[] attachments = 
            model.getObject().getAttachments();
        // A null array counts as zero, so content without attachments does not throw.
        int attachSize = attachments != null 
                         ? attachments.length 
                         : 0;
        IImage[] images = 
            model.getObject().getImages();
        int imageSize = images != null 
                        ? images.length 
                        : 0;
        // Worked example: 2 attachments and null images give 2, which selects "manyEntries"
        // formatted with 2.
        int size = attachSize + imageSize;
        String label = null;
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
            // Reached for a total of 0; this text takes no number argument.
            label = PropertyResource.getString(getClass(), locale,
                    "noEntry");
        }
        return label;
    }
}
