/*
 * Link for one tag. The tag gets a leading "/" to form the content path that is opened in the
 * workspace page, with an optional view. The label is the tag without prefix and postfix, with
 * slashes spaced out. onClick calls onTagSelect, and if anything thrown there escapes, it opens a
 * GenericContentViewPage for the same workspace and path. Subclasses such as the links in TagSet
 * override onTagSelect to change where the tag leads.
 */
package dlab.memyak.tagging;

import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.content.tagging.Tagging;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.memyak.view.GenericContentViewPage;
import dlab.web.actions.ActionLink;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action link for a single tag
 */
public class TagAction extends ActionLink {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(TagAction.class);

    private String contentPath;

    private Class<? extends IView> viewClass;

    private IModel<String> workspaceName;

    public TagAction(IModel<String> workspaceName, String tag, String prefix, String postfix) {
        this(workspaceName, tag, prefix, postfix, null);
    }

    /**
     * For tag "a/b" with no prefix or postfix to remove, the content path becomes "/a/b" and the
     * label "a / b".
     */
    public TagAction(IModel<String> workspaceName, String tag, String prefix, String postfix, Class<? extends IView> viewClass) {
        this.contentPath = "/" + tag;
        this.workspaceName = workspaceName;
        this.viewClass = viewClass;
        this.setLabel(Tagging.removePrefixAndPostfix(tag, prefix, postfix).replaceAll("/", " / "));
    }

    public TagAction(String id, IModel<String> workspaceName, String tag, String prefix, String postfix) {
        this(id, workspaceName, tag, prefix, postfix, null);
    }

    public TagAction(String id, IModel<String> workspaceName, String tag, String prefix, String postfix,
            Class<? extends IView> viewClass) {
        super(id);
        this.contentPath = "/" + tag;
        this.workspaceName = workspaceName;
        this.viewClass = viewClass;
        this.setLabel(Tagging.removePrefixAndPostfix(tag, prefix, postfix).replaceAll("/", " / "));
    }

    public String getContentPath() {
        return contentPath;
    }

    /**
     * Builds a new view instance on every call. If building fails, the failure is logged at debug
     * level and null is returned, so the page falls back to its default view handling.
     */
    public IView getView() {
        if (viewClass != null) {
            try {
                return viewClass.newInstance();
            } catch (Throwable _t) {
                if (logger.isDebugEnabled()) {
                    logger.debug("View class could not be instantiated.", _t);
                }
            }
        }

        return null;
    }

    public String getWorkspaceName() {
        return this.workspaceName != null ? workspaceName.getObject() : null;
    }

    public IWorkspaceService<?, ?> getWorkspaceService() {
        return MemyakApplication.get().getWorkspaceService();
    }

    /**
     * Any Throwable from onTagSelect, including one from an override, leads to the fallback page.
     * That page keeps the current page as its response page, so the user can still navigate back.
     */
    public void onClick() {
        try {
            onTagSelect(getWorkspaceName(), getContentPath(), getView());
        } catch (Throwable _t) {

            logger.error("Workspace page could not be instantiated, now using " + GenericContentViewPage.class.getSimpleName()
                    + " as a fallback.", _t);

            GenericContentViewPage _destinationFallback = new GenericContentViewPage();

            _destinationFallback.storeResponsePage(getPage());

            _destinationFallback.setWorkspaceName(getWorkspaceName());
            _destinationFallback.setContentPath(new ContentPath(getContentPath()));

            setResponsePage(_destinationFallback);
        }
    }

    /**
     * Opens the workspace page for the tag's path and view and remembers the current page as its
     * response page.
     */
    public void onTagSelect(String workspaceName, String contentPath, IView view) {
        IWorkspacePage _destinationWorkspacePage = WorkspaceTemplate.loadWorkspacePage(workspaceName);

        _destinationWorkspacePage.storeResponsePage(getPage());
        _destinationWorkspacePage.setContentPath(new ContentPath(contentPath));
        _destinationWorkspacePage.setActiveView(view);

        setResponsePage((Page) _destinationWorkspacePage);
    }

}
