/*
 * Builds an iCalendar text feed for one workspace named by the request parameters. getICalStream
 * first checks that the workspace exists and that the session user may read it, and returns null
 * if either check fails. It then writes the VCALENDAR header and lets createEvents append the
 * entry of each calendar-enabled content in ascending start order. It closes the calendar last,
 * and getWorkspaceDescripion supplies the text of the description header. The private constructor
 * leaves INSTANCE as the only instance.
 */
package dlab.memyak.ical;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.view.ContentProvider;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.comparing.Ordering;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.ical.ICalFeedResource;
import dlab.web.session.DatenlaborSession;

import java.util.Iterator;

import org.apache.wicket.request.resource.IResource;

/**
 * Resource for showing iCal information for an iCal client.
 */
public class ICalResource extends ICalFeedResource {

    private static final long serialVersionUID = 1L;
    /**
     * Instance of this class.
     */
    public static final ICalResource INSTANCE = new ICalResource("ical");

    /**
     * Constructor.
     * @param name Name.
     */
    private ICalResource(final String name) {
        // Private, so the only instance is INSTANCE, created under the name "ical".
        super(name);
    }

    /**
     * Get short description for workspace specified by its parameter.
     * @param workspaceName Name of workspace.
     * @return Short description.
     */
    private String getWorkspaceDescripion(final String workspaceName) {
        WorkspaceConfigModel _config = new WorkspaceConfigModel(workspaceName);
        String _abstract = null;
        if (_config.getObject() != null) {
            _abstract = _config.getObject().getAbstract();
        }
        // Falls back to "" when the workspace has no config object or no abstract, so the header
        // reads "X-WR-CALDESC:" rather than "X-WR-CALDESC:null".
        return _abstract != null ? _abstract : "";
    }

    /**
     * @see ICalFeedResource#getICalStream(IResource.Attributes)
     */
    public String getICalStream(final IResource.Attributes attributes) {
        ContentProvider<GenericContent> _contentProvider = new ContentProvider<GenericContent>(
                GenericContent.class);
        // The workspace name is taken from the request parameters, so this one resource serves
        // every workspace.
        _contentProvider.setWorkspaceName(new WorkspaceName(attributes.getParameters()));
        _contentProvider.setOrdering(new Ordering("dateTimeStart",
                SortOrder.ASCENDING));
        // Searches the descendants of the workspace for items whose calendarEnabled property is
        // true, and the ordering set above puts them in ascending dateTimeStart order.
        _contentProvider.setSelectQueryScope(Scope.DESCENDANTS);
        _contentProvider.setSelectQuery(new Query("calendarEnabled", Boolean.TRUE));

        IWorkspaceService<?, ?> workspaceService = _contentProvider.getWorkspaceService();
        // An unknown workspace yields null before any access check or output.
        if (!workspaceService.hasWorkspace(_contentProvider.getWorkspaceName())) {
            return null;
        }
        try {
            if (!workspaceService.isAllowedTo(IAccessManager.Operation.READ, _contentProvider.getWorkspaceName(),
                    DatenlaborSession.get().getUser())) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        StringBuilder _iCalStream = new StringBuilder();

        _iCalStream.append("BEGIN:VCALENDAR" + "\n");
        _iCalStream.append("VERSION:2.0" + "\n");
        _iCalStream.append("X-WR-CALNAME:" + _contentProvider.getWorkspaceName() + "\n");
        _iCalStream.append("X-WR-CALDESC:"
                + getWorkspaceDescripion(_contentProvider.getWorkspaceName()) + "\n");
        _iCalStream.append("PRODID:-//Datenlabor GmbH//"
                + DatenlaborApplication.get().getApplicationTitle() + "//DE" + "\n");
        // The time zone comes from the requesting session, not from the workspace or the events.
        _iCalStream.append("X-WR-TIMEZONE:" + DatenlaborSession.get().getTimeZone().getID() + "\n");

        createEvents(_contentProvider, _iCalStream);

        _iCalStream.append("END:VCALENDAR" + "\n");

        return _iCalStream.toString();
    }

    /**
     * Append the iCal entries of the provided contents.
     * @param contentProvider Provider for getting contents.
     * @param iCalStream iCal stream which will be substituted with events given by the content
     *            provider.
     */
    protected void createEvents(final ILazyContentProvider<GenericContent> contentProvider,
            final StringBuilder iCalStream) {
        String _icalEntry;
        for (Iterator<ILazyContentMapper<GenericContent>> _it = contentProvider.iterator(); _it
                .hasNext();) {
            _icalEntry = _it.next().getObject().getICalEntry();
            // Null or empty entries are skipped, and the rest are appended verbatim with no
            // separator, so each entry must end with its own line break before the next entry or
            // END:VCALENDAR.
            if (StringUtils.isNotEmpty(_icalEntry)) {
                iCalStream.append(_icalEntry);
            }
        }
    }

}
