/*
 * Gives a new, unsaved task two defaults: its to-do flag is switched on and its scheduled sprint
 * is taken from the workspace's current sprint. Both defaults are applied lazily inside the
 * overridden getters. Each is guarded by its own flag, so it runs at most once per instance, and
 * later reads simply return the stored value. The sprint lookup goes through a burndown
 * configuration service that is created on first use and then reused.
 */
package dlab.memyak.document.burndowntask;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.IContentNodeRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.burndown.BurndownConfig;
import dlab.memyak.burndown.BurndownConfigService;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.web.session.DatenlaborSession;

public class BurndownTaskContent extends BurndownDocumentContent {
    private static final long serialVersionUID = 1L;
    private BurndownConfigService burndownConfigService;
    /**
     * Set once the to-do default has been applied, so a false chosen later by the user is not
     * overwritten on the next read.
     */
    private boolean toDoInitialized;
    private boolean scheduledForSprintInitialized;

    @IgnoredContent
    private BurndownConfigService getBurndownConfigService() {
        if (burndownConfigService == null) {
            burndownConfigService = new BurndownConfigService();
        }
        return burndownConfigService;
    }

    @IgnoredContent
    private String getCurrentSprint() {
        // Builds a request for the BurndownConfig of this document's workspace, carrying the
        // session user, locale and time zone. When no configuration is loaded the method returns
        // null.
        IContentNodeRequest<BurndownConfig> _request = (IContentNodeRequest) new ContentNodeRequest();
        _request.setContentClass(BurndownConfig.class);
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setUserLocale(DatenlaborSession.get().getLocale());
        _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        _request.setWorkspaceName(getWorkspaceName());
        BurndownConfig _burndownConfig = getBurndownConfigService().loadDecorationContent(_request);
        return _burndownConfig != null ? _burndownConfig.getCurrentSprint() : null;
    }

    @Override
    public String getScheduledForSprint() {
        // Only new documents get the default, and only on the first read. If the current sprint is
        // null, the flag is still set, so the configuration lookup is not repeated.
        if (isNew() && !scheduledForSprintInitialized) {
            super.setScheduledForSprint(getCurrentSprint());
            scheduledForSprintInitialized = true;
        }
        return super.getScheduledForSprint();
    }

    @Override
    public boolean isToDoEnabled() {
        if (isNew() && !toDoInitialized) {
            setToDoEnabled(true);
            toDoInitialized = true;
        }
        return super.isToDoEnabled();
    }
}
