/*
 * Supplies a Wicket data view with the string entry names found under one content location, which
 * is a content id, a path and a workspace name. If a content provider is set, the location getters
 * re-read it from the provider and the setters push values into it. Otherwise the class keeps the
 * values in its own fields. The entry list loads lazily on the first size() or iterator() call and
 * is cached until detach() clears it. Loading takes the list from the provider, or else sends a
 * StructureListRequest built from the session to the application's content manager.
 */
package dlab.memyak.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IStructureListRequest;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.content.manager.StructureListRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.profile.ProfileRepeatingViewDataProvider;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructuralDataProvider implements IDataProvider<String>, IContentLocator {
    private static final long serialVersionUID = 1;
    private static final Logger logger = LoggerFactory.getLogger(ProfileRepeatingViewDataProvider.class);
    private IContentId contentId;
    private IContentPath contentPath;
    private IBaseContentProvider<?> contentProvider;
    /**
     * Cached entry names; null means not yet loaded in this request cycle.
     */
    private List<String> loadedStructure;
    private IWorkspaceName workspaceName;

    public StructuralDataProvider() {
    }

    public StructuralDataProvider(IBaseContentProvider<?> contentProvider) {
        // Goes through the setter so the provider is also switched to structure loading.
        setContentProvider(contentProvider);
    }

    @Override // org.apache.wicket.markup.repeater.data.IDataProvider
    public void detach() {
        // Dropping the cache makes the next size() or iterator() call load the list again.
        this.loadedStructure = null;
        if (this.contentProvider != null) {
            this.contentProvider.detach();
        }
    }

    public IBaseContentProvider<?> getContentProvider() {
        return this.contentProvider;
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getContentId() {
        if (this.contentProvider != null) {
            // With a provider, its id replaces the local field on every call, so ids set earlier
            // are only used when there is no provider.
            this.contentId = new ContentId(this.contentProvider.getContentId());
        }
        return this.contentId != null ? this.contentId.getContentId() : null;
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getContentPath() {
        if (this.contentProvider != null) {
            this.contentPath = new ContentPath(this.contentProvider.getContentPath());
        }
        // A missing or empty path is reported as the root, so a provider path of "" gives "/".
        return (this.contentPath == null || !StringUtils.isNotEmpty(this.contentPath.getContentPath())) ? "/" : this.contentPath.getContentPath();
    }

    private IContentManager<?, ?> getContentManager() {
        return DatenlaborApplication.get().getContentManager();
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getWorkspaceName() {
        if (this.contentProvider != null) {
            this.workspaceName = new WorkspaceName(this.contentProvider.getWorkspaceName());
        }
        return this.workspaceName != null ? this.workspaceName.getWorkspaceName() : null;
    }

    @Override // org.apache.wicket.markup.repeater.data.IDataProvider
    public Iterator<String> iterator(long offset, long size) {
        if (this.loadedStructure == null) {
            load();
        }
        List<String> result = this.loadedStructure;
        // The end index is clamped to the list size, so offset 20 with size 10 on 25 entries gives
        // subList(20, 25).
        int i = (int) (offset + size > ((long) result.size()) ? result.size() : offset + size);
        return result != null ? result.subList((int) offset, i).iterator() : null;
    }

    public void load() {
        // The request is filled from the current session user, locale and time zone and from this
        // locator's getters, so the provider-derived values apply here as well.
        IStructureListRequest request = new StructureListRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        request.setContentPath(getContentPath());
        request.setContentId(getContentId());
        request.setWorkspaceName(getWorkspaceName());
        // Starts empty so that if the load throws, the error is only logged and size() returns 0
        // for this request.
        this.loadedStructure = new ArrayList<>();
        try {
            if (this.contentProvider != null) {
                this.loadedStructure = this.contentProvider.getStructure();
            } else {
                getContentManager().loadTaggingList(request);
                this.loadedStructure = request.getStructure();
            }
        } catch (Exception e) {
            logger.error("Failure when accessing children structure list", e);
        }
    }

    @Override // org.apache.wicket.markup.repeater.data.IDataProvider
    public IModel<String> model(String object) {
        return Model.of(object);
    }

    public void setContentProvider(IBaseContentProvider<?> contentProvider) {
        this.contentProvider = contentProvider;
        if (this.contentProvider != null) {
            // Marks the provider with setLoadStructure(true) as soon as it is attached; a null
            // provider is just stored.
            this.contentProvider.setLoadStructure(true);
        }
    }

    public void setContentId(IContentId contentId) {
        this.contentId = contentId;
        if (this.contentProvider != null) {
            this.contentProvider.setContentId(this.contentId);
        }
    }

    public void setContentId(String contentId) {
        // The existing holder is updated in place if there is one, and that same object is then
        // handed to the provider, so both share it.
        if (this.contentId == null) {
            this.contentId = new ContentId(contentId);
        } else {
            this.contentId.setContentId(contentId);
        }
        if (this.contentProvider != null) {
            this.contentProvider.setContentId(this.contentId);
        }
    }

    public void setContentPath(IContentPath contentPath) {
        this.contentPath = contentPath;
        if (this.contentProvider != null) {
            this.contentProvider.setContentPath(this.contentPath);
        }
    }

    public void setContentPath(String contentPath) {
        if (this.contentPath == null) {
            this.contentPath = new ContentPath(contentPath);
        } else {
            this.contentPath.setContentPath(contentPath);
        }
        if (this.contentProvider != null) {
            this.contentProvider.setContentPath(this.contentPath);
        }
    }

    public void setWorkspaceName(String workspaceName) {
        if (this.workspaceName == null) {
            this.workspaceName = new WorkspaceName(workspaceName);
        } else {
            this.workspaceName.setWorkspaceName(workspaceName);
        }
        if (this.contentProvider != null) {
            this.contentProvider.setWorkspaceName(this.workspaceName);
        }
    }

    public void setWorkspaceName(IWorkspaceName workspaceName) {
        this.workspaceName = workspaceName;
        if (this.contentProvider != null) {
            this.contentProvider.setWorkspaceName(this.workspaceName);
        }
    }

    @Override // org.apache.wicket.markup.repeater.data.IDataProvider
    public long size() {
        if (this.loadedStructure == null) {
            load();
        }
        // Calling size() first also performs the load, and a null list counts as 0 entries.
        return this.loadedStructure != null ? this.loadedStructure.size() : 0;
    }
}
