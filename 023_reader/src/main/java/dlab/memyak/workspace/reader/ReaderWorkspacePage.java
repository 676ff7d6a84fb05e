/*
 * Workspace page of the reader. It sets the title, CSS and dialog actions, then fills the single
 * documentContent slot with the document named by a content id, else the configured start-up
 * document, else an empty placeholder. ReaderViewPanel later replaces that slot in place.
 * ReaderDocumentPage and tag selection in ReaderDocumentPanel create this page with a content id
 * and a stored response, which the back link returns to. The profile link is kept in a field so
 * its visibility can follow the login state on each configure.
 */
package dlab.memyak.workspace.reader;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.actions.SendActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.startup.StartUpAction;
import dlab.memyak.startup.StartUpDocViewPanel;
import dlab.memyak.templating.WorkspaceContextModel;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.url.WorkspaceUrlActionLink;
import dlab.memyak.workspace.administration.WorkspaceAdminActionLink;
import dlab.memyak.workspace.selection.WorkspaceSelectionPageActionLink;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.login.LoginActionLink;
import dlab.web.logout.LogoutActionLink;
import dlab.web.profile.UserProfileActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class ReaderWorkspacePage extends WorkspacePage {
	/**
	 * ReaderViewPanel hard-codes the same literal when it replaces the document area, so the two
	 * must change together.
	 */
	public static final String DOCUMENT_CONTENT_ID = "documentContent"; //$NON-NLS-1$
	/**
	 * Assigned in init by both constructors, so onConfigure can rely on it being set.
	 */
	private UserProfileActionLink profileAction;
	private static final long serialVersionUID = 1L;

	/**
	 * Computed on every getObject, so the title follows the generic parameter. With a parameter
	 * "X" it yields the pageTitlePrefix text, a space and X; without one, it yields the workspace
	 * name.
	 */
	private class DialogTitleModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (getGenericParameter() != null) {
				return new StringBuilder(String.valueOf(ReaderWorkspacePage.this.getString("pageTitlePrefix"))).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
						.append(getGenericParameter()).toString();
			}
			else {
				return getWorkspaceName();
			}
		}
	}

	/**
	 * Back link that is visible only while a response is configured. Clicking it activates that
	 * stored response.
	 */
	private class CloseWorkspacePageAndGoBackLink extends ActionLink {
		private static final long serialVersionUID = 1L;

		public CloseWorkspacePageAndGoBackLink() {
			setLabel(getNavigationConfig().getLabelBack());
		}

		@Override
		public boolean calculateVisibility() {
			// Visibility is recomputed from the page's response state on each call, not fixed at
			// construction.
			setVisibilityAllowed(ReaderWorkspacePage.this.hasResponseConfigured());
			return isVisibilityAllowed();
		}


		@Override
		public void onClick() {
			ReaderWorkspacePage.this.activateResponse();
		}

	}

	public ReaderWorkspacePage(WorkspaceName workspaceName) {
		super(workspaceName);
		// Without a content id, the document area falls back to the start-up document or the
		// placeholder.
		init(null);
	}

	public ReaderWorkspacePage(WorkspaceName workspaceName, ContentId contentId) {
		super(workspaceName);
		init(contentId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Component determineDocumentPanel(ContentId id) {
		IDirectAccessInfo content = null;
		// Content is loaded only when both the id and its inner content id are non-null. The
		// request carries the workspace, user, locale and time zone.
		if ((id != null) && (id.getContentId() != null)) {
			try {
				IContentNodeRequest<GenericContent> request = (IContentNodeRequest<GenericContent>) new ContentNodeRequest();
				request.setContentClass(GenericContent.class);
				request.setContentId(id.getContentId());
				request.setWorkspaceName(getWorkspaceName());
				request.setUser(getUser());
				request.setUserLocale(getLocale());
				request.setUserTimeZone(getUserTimeZone());
				getContentManager().loadContentNode(request);
				content = (IDirectAccessInfo) request.getContent();
			}
			catch (Exception e) {
				// Inhalt nicht ladbar (z. B. veraltete Adresse); es wird auf das Startdokument bzw. einen Platzhalter ausgewichen
			}
		}
		// Fallback order is the loaded content, then a start-up document that has content, then a
		// placeholder. A configured identifier whose document has no content also ends at the
		// placeholder.
		if (content != null) {
			return new ReaderDocumentPanel(DOCUMENT_CONTENT_ID, content);
		}
		else if (StringUtils.isNotEmpty(getWorkspaceConfig().getStartUpDocumentIdentifier())) {
			StartUpDocViewPanel startUp = new StartUpDocViewPanel(
					DOCUMENT_CONTENT_ID,
					(IModel) new WorkspaceNameModel(),
					getWorkspaceConfig().getStartUpDocumentIdentifier());
			if (startUp.hasContent()) {
				// Writing the markup id lets Ajax updates address this panel.
				startUp.setOutputMarkupId(true);
				return startUp;
			}
		}
		WebMarkupContainer placeholder = new WebMarkupContainer(DOCUMENT_CONTENT_ID);
		// This keeps a tag with a markup id in the page even when the container is hidden, so an
		// Ajax refresh can swap a document in later.
		placeholder.setOutputMarkupPlaceholderTag(true);
		return placeholder;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void init(ContentId id) {
		add(new HeaderCSSContribution(ReaderWorkspaceCSSReference.INSTANCE));
		setDialogTitle(new DialogTitleModel());
		setPageTitle(new DialogTitleModel());
		setJumpToAnchorOnLoad(false);
		setSmartValidationProcessor(null);

		profileAction = new UserProfileActionLink();
		addDialogAction(profileAction);

		addDialogAction(new LoginActionLink());
		addDialogAction(new LogoutActionLink());
		// The anonymous model re-reads getWorkspaceContext on each getObject instead of capturing
		// the context at construction.
		addDialogAction(new SendActionLink(new WorkspaceContextModel() {
			private static final long serialVersionUID = 1L;
			@Override
			public IWorkspaceContext getObject() {
				return getWorkspaceContext();
			}
		}));
		addDialogAction(new WorkspaceUrlActionLink((IModel) new WorkspaceNameModel()));

		addDialogContentAction(new CloseWorkspacePageAndGoBackLink());
		addDialogContentAction(new StartUpAction((IModel) getWorkspaceConfigModel()));
		addDialogContentAction(new WorkspaceSelectionPageActionLink());
		addDialogContentAction(new WorkspaceAdminActionLink(getWorkspaceConfigModel()));
		add(determineDocumentPanel(id));
	}

	@Override
	public boolean setStartUpDocument() {
		return false;
	}

	@Override
	protected void onConfigure() {
		// Set on every configure, so a login or logout during the session updates the profile
		// link.
		profileAction.setVisibilityAllowed(DatenlaborSession.get().isAuthenticated());
		super.onConfigure();
	}
}
