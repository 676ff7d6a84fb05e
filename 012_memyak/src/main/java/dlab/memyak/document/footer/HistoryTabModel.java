/*
 * Builds the history tab title from the content's last editor and modification date. The editor
 * name is escaped because FooterPanel turns off escaping of tab titles. The date is formatted in
 * the session's time zone and with the locale given to the constructor. The title is built again
 * on every getObject call.
 */
package dlab.memyak.document.footer;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Model for the history tab in the {@link FooterPanel}. 
 */
public class HistoryTabModel extends Model<String> 
{
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /** The content. */
    private IModel<? extends GenericTaggingAttachmentContent> model;
    
    /** The locale. */
    private Locale locale;

    /**
     * Constructs a {@link HistoryTabModel}.
     *
     * @param model the content
     * @param locale the locale
     */
    public HistoryTabModel(IModel<? extends GenericTaggingAttachmentContent> model, Locale locale)
    {
        // The content model is kept so that each call reads the current modifier and date.
        this.model = model;
        this.locale = locale;
    }

    /** {@inheritDoc} */
    @Override
    public String getObject()
    {
        StringBuilder title = new StringBuilder();
        // Escaping is required here because FooterPanel disables title escaping, so a name
        // containing markup characters would otherwise be inserted into the page as markup.
        title.append(Strings.escapeMarkup(model.getObject().getModifiedName()));
        title.append(" ");
        // The time zone comes from the current session while the locale is fixed at construction,
        // so the two can differ if the session locale changes.
        title.append(CalendarFormatter.format(
                        model.getObject().getModifiedDate(),
                        DatenlaborSession.get().getTimeZone(),
                        locale,
                        IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX,
                        true, 
                        true, 
                        true, 
                        false, 
                        true, 
                        false, 
                        2,
                        3));
        // The result is the name and date separated by one space, built fresh on each call.
        return title.toString();
    }
}
