/*
 * Panel listing a tagging's tags as TagAction links. The list is built again on every configure
 * from the current tagging model. Each link passes its selection to TagSet.onTagSelect, so
 * overriding that one method changes the behavior of all links. That method opens the workspace
 * page at the tag's path and carries over the current page's generic parameter.
 */
package dlab.memyak.tagging;

import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.web.page.IResponsivePage;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.util.arg.Arg;
import dlab.web.actions.list.ActionPanel;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Simple list of tags
 */
public class TagSet extends ActionPanel {

    private static final long serialVersionUID = 1L;

    private Class<? extends IView> viewClass;

    private IModel<ITagging> tagging;

    private IModel<String> workspaceName;

    public TagSet(String id, String workspaceName, ITagging tagging) {
        this(id, workspaceName, tagging, null);
    }

    public TagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging) {
        this(id, workspaceName, tagging, null);
    }

    /**
     * Java requires this() to come first, so the raw values are checked only after being wrapped.
     * The wrapping Models are never null, so these checks are the ones that catch null arguments.
     */
    public TagSet(String id, String workspaceName, ITagging tagging, Class<? extends IView> viewClass) {
        this(id, new Model<String>(workspaceName), new Model<ITagging>(tagging), viewClass);

        Arg.notNull(workspaceName, "workspaceName");
        Arg.notNull(tagging, "tagging");
    }

    public TagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging, Class<? extends IView> viewClass) {
        super(id);

        Arg.notNull(workspaceName, "workspaceName");
        Arg.notNull(tagging, "tagging");

        this.workspaceName = workspaceName;
        this.tagging = tagging;
        this.viewClass = viewClass;
    }

    @Override
    protected void onConfigure() {

        // Removing last cycle's links keeps tags from piling up each time the panel is configured.
        this.clear();

        // With a null tagging no links are added and visibility stays as it was.
        if (tagging.getObject() != null) {

            if (!tagging.getObject().isEmpty()) {

                setVisibilityAllowed(true);

                // Create action links for every tag within the tagging
                // and add the links to this component.

                for (String _tag : tagging.getObject().getTagsWithDecoration()) {

                    // Prefix and postfix are passed so each link label shows the bare tag.
                    add(new TagAction(workspaceName, _tag, tagging.getObject().getTaggingPrefix(), tagging.getObject()
                            .getTaggingPostfix(), viewClass) {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public void onTagSelect(String workspaceName, String contentPath, IView view) {

                            TagSet.this.onTagSelect(workspaceName, contentPath, view);
                        }
                    });
                }
            } else {
                setVisibilityAllowed(false);
            }
        }

        super.onConfigure();
    }

    /**
     * Like TagAction.onTagSelect, but it also forwards the generic parameter when the current page
     * is an IResponsivePage.
     */
    public void onTagSelect(String workspaceName, String contentPath, IView view) {

        IWorkspacePage _destinationWorkspacePage = WorkspaceTemplate.loadWorkspacePage(workspaceName);

        _destinationWorkspacePage.storeResponsePage(getPage());
        _destinationWorkspacePage.setContentPath(new ContentPath(contentPath));
        _destinationWorkspacePage.setActiveView(view);

        Page _page = getPage();

        if (_page instanceof IResponsivePage) {
            _destinationWorkspacePage.setGenericParameter(((IResponsivePage) _page).getGenericParameter());
        }

        setResponsePage((Page) _destinationWorkspacePage);
    }

    public ITagging getTagging() {
        return this.tagging.getObject();
    }

}
