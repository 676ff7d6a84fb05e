/*
 * Builds the text of the checklist tab title, reading the checklist through the wrapped model on
 * each load. When that model yields null or an empty checklist, the title is only the localized
 * "label" property. Otherwise the checklist's done percentage is formatted for the session locale
 * and appended after a space, followed by "%". Because the class extends LoadableDetachableModel,
 * load runs once and the string is cached until the model is detached.
 */
package dlab.memyak.document.footer;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Das Tabmodel, das den Titel der Checkliste samt Erledigt-Prozentsatz
 * liefert.
 */
public class ChecklistTabModel<T extends ChecklistItem, P extends IGenericContent> extends LoadableDetachableModel<String>
{
    /** Serial version UID */
    private static final long serialVersionUID = 1L;
    
    /** Die Checkliste. */
    private IModel<Checklist<T,P>> checklist;

    /**
     * Erzeuge ein ChecklistTabModel.
     * 
     * @param checklist Die Checkliste
     */
    public ChecklistTabModel(IModel<Checklist<T,P>> checklist)
    {
        // The wrapped model is required, but its object may be null; load handles that case.
        Arg.notNull(checklist, "checklist");
        this.checklist = checklist;
    }

    /**
     * Liefere die Checkliste.
     * 
     * @return die Checkliste
     */
    protected Checklist<T,P> getChecklist()
    {
        // The model is read again on every call, so callers see the current checklist rather than
        // one captured at construction.
        return checklist.getObject();
    }

    @Override
    protected String load()
    {
        // The locale comes from the current session when load runs, so the title follows a locale
        // change on the next load.
        Locale locale = DatenlaborSession.get().getLocale();
        // A null checklist occurs, for example, before FooterPanel has built the checklist panel;
        // an empty one has no meaningful percentage.
        if (getChecklist() == null || getChecklist().size() == 0)
        {
            return PropertyResource.getString(ChecklistTabModel.class, locale, 
                                              "label");
        }
        float donePercent = getChecklist().getDonePercent();
        return PropertyResource.getString(ChecklistTabModel.class, locale, 
                                          "label") 
                               + " " 
                               + StringUtils.toString(donePercent, 0, 0, 
                                                      false, locale) + "%";
    }
}
