/*
 * Shows who created a piece of content and when, followed by a list of later changes with
 * per-field diffs. Three nested models drive it. DateModel formats stored dates for the session,
 * HistoryModel loads and sorts the history entries, and ModificationsModel turns one entry's
 * changes into ready-made HTML lines. init builds the component tree once, and onConfigure decides
 * before each render what is visible and clickable. Failures while loading or rendering history
 * are logged and swallowed, so the rest of the panel still renders.
 */
package dlab.memyak.document.history;

import dlab.api.memyak.content.IGenericContent;
import dlab.content.node.HistoryEntry;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.string.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryInfoPanel extends Panel {

    private static final long serialVersionUID = 1L;

    /**
     * The date is read and formatted with the session's time zone and locale on every getObject
     * call, so session changes show on the next render.
     */
    private class DateModel extends Model<String> {
        private static final long serialVersionUID = 1L;
        private IModel<Calendar> date;

        public DateModel(IModel<Calendar> date) {
            super();
            Arg.notNull(date, "date");
            this.date = date;
        }

        /**
         * Accepts the raw string form stored in history entries and rejects empty strings. It
         * parses the string once via HistoryEntry.transformDate.
         */
        public DateModel(String date) {
            Arg.notEmpty(date, "date");
            this.date = new Model<Calendar>(HistoryEntry.transformDate(date));
        }

        @Override
        public String getObject() {
            return CalendarFormatter.format(date.getObject(), DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(),
                    IntervalFormatter.TimeAndDatePrefix.UPPERCASE_PREFIX, true, true, true, false, true, false, 2,
                    3);
        }
    }

    /**
     * Because this is a loadable-detachable model, the list is reloaded from the content each
     * request cycle and dropped on detach.
     */
    private class HistoryModel extends LoadableDetachableModel<List<Map<String, Object>>> {
        private static final long serialVersionUID = 1L;

        @Override
        protected List<Map<String, Object>> load() {
            List<Map<String, Object>> history = getModelObject().getHistoryEntries();
            try {
                // newest entries first
                Collections.sort(history, new Comparator<Map<String, Object>>() {

                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // Reverses the string order of the d values. For d values b and a, a
                        // compared to b is negative and negation makes it positive, so b sorts
                        // first. A null d in the first map throws and lands in the catch.
                        return -1 * ((String) o1.get("d")).compareTo((String) o2.get("d"));
                    }
                });
            } catch (Throwable t) {
                logger.error("Failure accessing history", t);
            }
            return history;
        }
    }

    private class ModificationsModel extends LoadableDetachableModel<List<String>> {

        private static final long serialVersionUID = 1L;
        /**
         * Raw modification maps of one history entry, each with a field name under n and a diff
         * list under diff.
         */
        Collection<Map<String, Object>> modifications;

        public ModificationsModel(Collection<Map<String, Object>> modifications) {
            super();
            this.modifications = modifications;
        }

        @Override
        protected List<String> load() {
            List<String> modList = new ArrayList<String>(modifications.size());
            try {

                for (Map<String, Object> m : modifications) {
                    StringBuilder text = new StringBuilder();
                    text.append("<span class=\"label\">");
                    text.append(Strings.escapeMarkup(((String) m.get("n")), false, false).toString());
                    text.append(": ");
                    text.append("</span>");
                    for (Map<String, String> diff : (Collection<Map<String, String>>) m.get("diff")) {
                        if (StringUtils.isEqual("D", diff.get("o"))) {
                            text.append("<span class=\"removed\">");
                            text.append(Strings.escapeMarkup(diff.get("t"), false, false).toString());
                            text.append("</span>");
                        } else if (StringUtils.isEqual("I", diff.get("o"))) {
                            text.append("<span class=\"inserted\">");
                            text.append(Strings.escapeMarkup(diff.get("t"), false, false).toString());
                            text.append("</span>");
                        } else if (StringUtils.isEqual("E", diff.get("o"))) {
                            text.append("<span class=\"equal\">");
                            text.append(Strings.escapeMarkup(diff.get("t"), false, false).toString());
                            text.append("</span>");
                        }
                        text.append(" ");
                    }
                    modList.add(text.toString());
                }
                // Sorted as plain strings. Every line starts with the same label span, so the
                // order is in effect alphabetical by field name.
                Collections.sort(modList);
            } catch (Throwable t) {
                logger.error("Failure loading modifications", t);
            }
            // Also reached after a failure: lines built before the failure are kept. An empty
            // result gets the noModificationLabel resource as its only line.
            if (modList.isEmpty()) {
                modList.add(HistoryInfoPanel.this.getString("noModificationLabel"));
            }
            return modList;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(HistoryInfoPanel.class);
    private WebMarkupContainer created;
    /**
     * Both sections are shown unless a constructor turns them off, and editMode defaults to false.
     */
    private boolean showCreated = true;
    private boolean showModified = true;
    private boolean editMode;
    private ProfileActionLink createdLink;
    private ListView<Map<String, Object>> history;

    /**
     * The overloads differ only in which flags they set before init. init reads none of the flags;
     * they are used at configure and populate time.
     */
    public HistoryInfoPanel(String id, IModel<? extends IGenericContent> model) {
        super(id, model);
        init();
    }

    public HistoryInfoPanel(String id, IModel<? extends IGenericContent> model, boolean editMode) {
        super(id, model);
        this.editMode = editMode;
        init();
    }

    public HistoryInfoPanel(String id, IModel<? extends IGenericContent> model, boolean showCreated, boolean showModified) {
        super(id, model);
        this.showCreated = showCreated;
        this.showModified = showModified;
        init();
    }

    public HistoryInfoPanel(String id, IModel<? extends IGenericContent> model, boolean editMode, boolean showCreated, boolean showModified) {
        super(id, model);
        this.editMode = editMode;
        this.showCreated = showCreated;
        this.showModified = showModified;
        init();
    }

    private ListView<Map<String, Object>> createHistory(String id) {
        // Each row map gives the date under d, the profile name and id under n and i, and the
        // modifications under m.
        ListView<Map<String, Object>> lv = new ListView<Map<String, Object>>(id, new HistoryModel()) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<Map<String, Object>> item) {
                try {
                    Map<String, Object> object = item.getModelObject();
                    Label modifiedDate = new Label("modifiedDate", new DateModel((String) object.get("d")));
                    item.add(modifiedDate);
                    ProfileActionLink name = new ProfileActionLink("modifiedName", (String) object.get("n"), (String) object.get("i"));
                    // History profile links are disabled in edit mode, just like the created link
                    // in onConfigure.
                    name.setEnabled(!editMode);
                    item.add(name);

                    ListView<String> modifications = new ListView<String>("modifications", new ModificationsModel((Collection<Map<String, Object>>) object.get("m"))) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        protected void populateItem(ListItem<String> item) {
                            try {
                                String text = item.getModelObject();
                                MultiLineLabel label = new MultiLineLabel("item", text);
                                // Escaping is off because ModificationsModel already escaped every
                                // text piece, and the line holds intended span markup.
                                label.setEscapeModelStrings(false);
                                item.add(label);
                            } catch (Throwable t) {
                                logger.error("Failure adding history label", t);
                            }
                        }
                    };
                    item.add(modifications);
                } catch (Throwable t) {
                    logger.error("Failure adding history entry", t);
                }
            }
        };
        return lv;
    }

    private IGenericContent getModelObject() {
        return (IGenericContent) getDefaultModelObject();
    }

    private void init() {
        add(new AjaxTargetEventSink());

        created = new WebMarkupContainer("created");
        Label createdLabel = new Label("createdLabel", new StringResourceModel("createdLabel", this, null));
        created.add(createdLabel);
        // Property models read createdDate, createdName and createdUid from the current content,
        // so the created block follows model changes without a rebuild.
        Label createdDate = new Label("createdDate", new DateModel(new PropertyModel<Calendar>(getDefaultModel(), "createdDate")));
        created.add(createdDate);
        createdLink = new ProfileActionLink("createdName", new PropertyModel<String>(getDefaultModel(), "createdName"), new PropertyModel<String>(
                getDefaultModel(), "createdUid"));
        created.add(createdLink);
        add(created);
        history = createHistory("history");
        add(history);
    }

    @Override
    protected void onConfigure() {
        created.setVisible(showCreated);

        Calendar _created = getModelObject().getCreatedDate();
        Calendar _modified = getModelObject().getModifiedDate();
        // History shows only when showModified is set and isDifference, given 1000 as its third
        // argument, reports the creation and modification dates as different. Content it treats as
        // unmodified shows only the created block.
        boolean _difference = CalendarNormalizer.isDifference(_created, _modified, 1000);
        history.setVisible(showModified && _difference);
        createdLink.setEnabled(!editMode);
        super.onConfigure();
    }
}
