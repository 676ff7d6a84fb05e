/*
 * Content list for the reader. It shows outline and subject sorted by outline, hides the search,
 * export, count and type controls, and queries only documents whose status is the published
 * status. Opening an entry does not leave the page: onOpenDocument swaps the page's
 * documentContent child for a ReaderDocumentPanel and broadcasts a refresh event carrying the Ajax
 * target.
 */
package dlab.memyak.workspace.reader;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.memyak.workspace.reader.status.ReaderStatusControl;
import dlab.util.comparing.Ordering;
import dlab.util.resources.PropertyResource;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AjaxActionLink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.view.OpenActionLink;

import java.util.EnumSet;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;

public class ReaderViewPanel extends GenericContentViewPanel {
	private static final long serialVersionUID = 1L;

	public ReaderViewPanel(String id) {
		super(id);
		setColumnsVisible(EnumSet.of(Columns.OUTLINE, Columns.SUBJECT));
		setOrdering(new Ordering("outline", SortOrder.ASCENDING)); //$NON-NLS-1$
		setDocumentTypeVisible(false);
		setSearchToggleVisible(false);
		setExportLinkVisible(false);
		setDocumentCountVisible(false);
		setDynamicOutline(true);
		getColumnQueries().setVisible(false);
	}

	@Override
	protected AbstractAction createOpenLink(final IGenericContent content, final String anchor) {
		// An Ajax link, so opening a document changes only the document area and keeps the page
		// and its list.
		AjaxActionLink openLink = new AjaxActionLink() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				ReaderViewPanel.this.onOpenDocument(content, anchor, target);
			}
		};
		// The label is borrowed from OpenActionLink's resources, so it matches the usual open
		// link.
		openLink.setLabel(PropertyResource.getString(OpenActionLink.class, getLocale(), "openLinkLabel")); //$NON-NLS-1$
		return openLink;
	}

	private String getPublishedStatus() {
		return ReaderStatusControl.getPublishedStatus(getWorkspaceLocale());
	}

	@Override
	protected void onInitialize() {
		// Only documents whose status equals the workspace locale's published status reach the
		// list.
		getContentProvider().setSelectQuery(new Query("status", getPublishedStatus())); //$NON-NLS-1$
		// Removes two branches from the structural navigation: the responsibility tag branch,
		// built as "/" plus the localized prefix, and the generic template's primary path.
		getStructuralNavigator().addExcludePath(
				new StringBuilder("/").append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), //$NON-NLS-1$
						"responsibilityTaggingPrefix")).toString()); //$NON-NLS-1$
		getStructuralNavigator().addExcludePath(
				DocumentTemplate.getPrimaryPath(
						GenericDocumentTemplate.class,
						getWorkspaceName(),
						getWorkspaceLocale()));
		super.onInitialize();
	}

	public void onOpenDocument(IGenericContent content, String anchor, AjaxRequestTarget target) {
		// The id must equal ReaderWorkspacePage.DOCUMENT_CONTENT_ID. Wicket's replace needs an
		// existing child with that id on the page, and ReaderWorkspacePage always adds one.
		ReaderDocumentPanel document = new ReaderDocumentPanel("documentContent", content); //$NON-NLS-1$
		getPage().replace(document);
		setJumpToAnchorOnLoad(anchor, false);
		// Without an Ajax target, no refresh event is sent.
		if (target != null) {
			send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
		}
	}
}
