/*
 * Read-only display of one tagged document, all read from a DocumentLoadableDetachableModel:
 * subject, abstract, body, modified time, tags, and send and URL actions. ReaderViewPanel and
 * ReaderWorkspacePage create it with the id documentContent to fill the workspace's document area.
 * Selecting a tag opens a new ReaderWorkspacePage that keeps this document open and remembers the
 * current page as the way back.
 */
package dlab.memyak.workspace.reader;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.memyak.view.IView;
import dlab.memyak.actions.SendActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.DocumentLoadableDetachableModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.tagging.TagSet;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.url.DocumentUrlActionLink;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.web.actions.list.ActionPanel;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class ReaderDocumentPanel extends Panel {
	private static final long serialVersionUID = 1L;

	public ReaderDocumentPanel(String id, final IDirectAccessInfo content) {
		// Wraps the raw content in a detachable model and sets its template class before init
		// first reads the model object.
		super(id, new DocumentLoadableDetachableModel<GenericTaggingAttachmentContent>(content));
		getModel().setDocumentTemplateClass(GenericDocumentTemplate.class);
		init();
	}

	public ReaderDocumentPanel(
			String id,
			DocumentLoadableDetachableModel<GenericTaggingAttachmentContent> model) {
		super(id, model);
		init();
	}

	/**
	 * Unlike init, this checks for a null model object. The tag callback uses it on a later
	 * request.
	 */
	private String getContentId() {
		if (getModelObject() != null) {
			return getModelObject().getContentId();
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void init() {
		add(new AjaxTargetEventSink());

		// A tag click opens the tag's workspace with the same document id. The reader stays on
		// this document while the list moves to the tag's content path and view.
		TagSet tagSet = new TagSet("tagging", getModelObject().getWorkspaceName(), getModelObject().getTagging()) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void onTagSelect(String workspaceName, String contentPath,
					IView view) {
				ReaderWorkspacePage destinationWorkspacePage = new ReaderWorkspacePage(new WorkspaceName(workspaceName),
						new ContentId(ReaderDocumentPanel.this.getContentId()));
				// Casts the page to WorkspacePage, so this panel must sit on a WorkspacePage when
				// a tag is selected.
				destinationWorkspacePage.setGenericParameter(((WorkspacePage) getPage()).getGenericParameter());
				// Storing the current page as the response gives the new page's back link a target
				// to return to.
				destinationWorkspacePage.storeResponsePage(getPage());
				destinationWorkspacePage.setContentPath(new ContentPath(contentPath));
				destinationWorkspacePage.setActiveView(view);
				setResponsePage(destinationWorkspacePage);
			}
		};
		add(tagSet);

		add(new MultiLineLabel("subject", getModelObject().getSubject())); //$NON-NLS-1$
		FormattedText abstractText = new FormattedText("abstract", getModelObject().getAbstract(), //$NON-NLS-1$
				false, getModelObject());
		add(abstractText);

		FormattedText body = new FormattedText("body", getModelObject().getBody(), false, getModelObject()); //$NON-NLS-1$
		add(body);

		// The panel itself is the resource model, so ${...} expressions in the modifiedLabel text
		// can read panel getters such as getModifiedString.
		Label modified = new Label("modifiedLabel", new StringResourceModel("modifiedLabel", this, //$NON-NLS-1$ //$NON-NLS-2$
				new Model<>(this)));
		add(modified);

		ActionPanel actions = new ActionPanel("documentActions"); //$NON-NLS-1$
		actions.add(new SendActionLink(getModel()));
		actions.add(new DocumentUrlActionLink(getModel()));
		add(actions);
	}

	/**
	 * Formats the document's modified date in the session's time zone and locale. The flags and
	 * trailing numbers are fixed formatting options passed to CalendarFormatter.
	 */
	public String getModifiedString() {
		return CalendarFormatter.format(
				getModelObject().getModifiedDate(),
				DatenlaborSession.get().getTimeZone(),
				DatenlaborSession.get().getLocale(),
				IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX,
				true,
				true,
				true,
				false,
				true,
				true,
				0,
				3);
	}

	@SuppressWarnings("unchecked")
	private DocumentLoadableDetachableModel<GenericTaggingAttachmentContent> getModel() {
		return (DocumentLoadableDetachableModel<GenericTaggingAttachmentContent>) getDefaultModel();
	}

	private GenericTaggingAttachmentContent getModelObject() {
		return getModel().getObject();
	}
}
