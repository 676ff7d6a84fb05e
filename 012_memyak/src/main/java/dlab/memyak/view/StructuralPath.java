/*
 * Renders the current content path as a breadcrumb panel: a caption label, a scope toggle and one
 * link per path segment after a root link. The panel's model is the content provider, and path and
 * scope are read from it at render time. ActionLinkModel rebuilds the link list on every read by
 * splitting the provider's path on "/". Each link and the scope toggle report the chosen path
 * through the abstract onStructureChange.
 */
package dlab.memyak.view;

import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.document.location.WorkspaceNameModel;
import dlab.web.events.RefreshAjaxTargetEvent;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public abstract class StructuralPath extends Panel {
	private static final long serialVersionUID = 1L;
	/**
	 * Reused buffer that ActionLinkModel clears and refills on each read.
	 */
	private ArrayList<StructuralActionLink> actionList;
	private ListView<StructuralActionLink> actionListView;
	private boolean allowAjaxNavigation;
	private IModel<String> viewLabel;

	public abstract void onStructureChange(ContentPath contentPath);

	@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
	public StructuralPath(String id, boolean allowAjaxNavigation, IModel<IBaseContentProvider<?>> model, IModel<String> viewLabel) {
		// The provider model becomes the panel's default model, and all the getters cast from it.
		super(id, model);
		this.viewLabel = viewLabel;
		this.allowAjaxNavigation = allowAjaxNavigation;
		init();
	}

	public String getContentPath() {
		return ((IBaseContentProvider) getDefaultModelObject()).getContentPath();
	}

	private IBaseContentProvider<?> getContentProvider() {
		return (IBaseContentProvider) getDefaultModelObject();
	}

	public Scope getContentScope() {
		return getModelObject().getContentScope();
	}

	public Scope getCurrentContentScope() {
		return getModelObject().getCurrentContentScope();
	}

	public Scope getDefaultContentScope() {
		return getModelObject().getDefaultContentScope();
	}

	public IModel<IBaseContentProvider<?>> getModel() {
		return (IModel<IBaseContentProvider<?>>) getDefaultModel();
	}

	public IBaseContentProvider<?> getModelObject() {
		return (IBaseContentProvider<?>) getDefaultModelObject();
	}

	@SuppressWarnings({ "rawtypes", "serial" })
	private void init() {
		setOutputMarkupPlaceholderTag(true);
		add(new Label("structuralPathLabel", new StringResourceModel("structuralPathLabel", this, null)));
		// The scope symbol shares the panel's provider model.
		add(new ScopeSymbol("scopeSymbol", this.allowAjaxNavigation, getModel()) {
			private static final long serialVersionUID = 1L;

			public void onClick() {
				toggleScope();

			}

			public void onClick(AjaxRequestTarget target) {
				toggleScope();
				// After toggling, the Ajax variant broadcasts a RefreshAjaxTargetEvent
				// breadth-first from the page so listeners can add their components to the target.
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

			private void toggleScope() {
				IBaseContentProvider<?> provider = StructuralPath.this.getContentProvider();
				if (provider != null) {
					// Flips between CHILDREN and DESCENDANTS for both the content scope and the
					// select query scope; any other scope is left unchanged, but the
					// structure-change callback still fires.
					if (Scope.CHILDREN.equals(provider.getContentScope())) {
						provider.setContentScope(Scope.DESCENDANTS);
						provider.setSelectQueryScope(Scope.DESCENDANTS);
					} else if (Scope.DESCENDANTS.equals(provider.getContentScope())) {
						provider.setContentScope(Scope.CHILDREN);
						provider.setSelectQueryScope(Scope.CHILDREN);
					}
				}
				StructuralPath.this.onStructureChange(new ContentPath(provider.getContentPath()));
			}
		});
		this.actionListView = new ListView<StructuralActionLink>("structuralPathLinkRepeater", new ActionLinkModel()) {
			private static final long serialVersionUID = 1L;

			protected void populateItem(ListItem<StructuralActionLink> item) {
				StructuralActionLink link = item.getModelObject();
				item.add(link);
				// The last item is the current location, so its link is disabled and has no
				// delimiter. For "/a/b" the items are root, a and b; root gets access key "1", a
				// gets "2", and b gets none.
				if (item.getIndex() == StructuralPath.this.actionListView.getViewSize() - 1) {
					link.getLink().setEnabled(false);
					item.add(new Label("delimiter", ""));
					return;
				}
				item.add(new Label("delimiter", "/"));
				// Access keys follow the item position starting at 1.
				link.setAccessKey(String.valueOf(item.getIndex() + 1));
			}
		};
		add(this.actionListView);
		this.actionList = new ArrayList<>();
	}

	public void setContentScope(IModel<Scope> scopeModel) {
		getModelObject().setContentScope(scopeModel);
		// Content scope and select query scope are always set together, as in the toggle.
		getModelObject().setSelectQueryScope(scopeModel);
	}

	public void setContentScope(Scope scope) {
		getModelObject().setContentScope(scope);
		getModelObject().setSelectQueryScope(scope);
	}

	@SuppressWarnings("serial")
	private class ActionLinkModel extends Model<ArrayList<StructuralActionLink>> {
		public ActionLinkModel() {
		}

		public ArrayList<StructuralActionLink> getObject() {
			StructuralPath.this.actionList.clear();
			// The root link always comes first and points to "/".
			StructuralPath.this.actionList.add(new StructuralActionLink("structuralPathLink", StructuralPath.this.allowAjaxNavigation, new RootLabel(), new Model(new ContentPath("/"))) {
				private static final long serialVersionUID = 1L;

				public void onStructureChange(ContentPath contentPath) {
					StructuralPath.this.onStructureChange(contentPath);

				}
			});
			if (StructuralPath.this.getModelObject().getContentPath() != null) {
				// StringTokenizer skips empty tokens, so "/a//b/" yields a and b with paths "/a"
				// and "/a/b".
				StringTokenizer tokenizer = new StringTokenizer(StructuralPath.this.getModelObject().getContentPath(), "/");
				StringBuilder builder = new StringBuilder();
				while(tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					builder.append("/");
					builder.append(token);
					StructuralActionLink action = new StructuralActionLink("structuralPathLink", StructuralPath.this.allowAjaxNavigation, token, new ContentPath(builder.toString())) {
						private static final long serialVersionUID = 1L;

						public void onStructureChange(ContentPath contentPath) {
							StructuralPath.this.onStructureChange(contentPath);

						}
					};
					StructuralPath.this.actionList.add(action);
				}
			}
			return StructuralPath.this.actionList;
		}
	}

	@SuppressWarnings("serial")
	private class RootLabel extends Model<String> {
		public RootLabel() {
		}

		public String getObject() {
			// The view label is used when it yields a value; otherwise the provider's workspace
			// name is shown.
			if (StructuralPath.this.viewLabel != null && StructuralPath.this.viewLabel.getObject() != null) {
				return StructuralPath.this.viewLabel.getObject();
			}
			return new WorkspaceNameModel(StructuralPath.this.getModelObject()).getObject();
		}
	}
}
