package dlab.memyak.actions.agilechecklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.MemyakApplication;
import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.checklist.ChecklistService;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;
import dlab.util.resources.PropertyResource;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all document-related checklist actions
 * 
 * @param <P>
 */
public abstract class AbstractChecklistAction<P extends BurndownDocumentContent>
    extends AjaxModalYesNoActionLink
{

	/** Model to parent document */
	private IModel<? extends BurndownDocumentContent> parent;

	/** Model to checklist item */
	private IModel<ChecklistItem> item;

	/** Model to checklist */
	private IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist;

	/** Class logger */
	protected final static Logger logger = LoggerFactory.getLogger(AbstractChecklistAction.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor to trigger the creation of a parent document based on a
	 * checklist item.
	 * 
	 * @param parent
	 *            the parent document
	 * @param item
	 *            the checklist item
	 * @param checklist
	 *            the checklist
	 */
	public AbstractChecklistAction(IModel<? extends BurndownDocumentContent> parent, IModel<ChecklistItem> item,
			IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist) {
		super(true, false);
		Arg.notNull(parent, "parent");
		Arg.notNull(item, "item");
		Arg.notNull(checklist, "checklist");
		this.parent = parent;
		this.item = item;
		this.checklist = checklist;

		setExplanation((IModel<String>) new StringResourceModel("question", this, null));
		add(new AjaxTargetEventSink());

	}

	/**
	 * Adds generic data to a parent document content
	 * 
	 * @param data
	 *            the data to fill
	 */
	protected void addGenericData(P data) {

		// Parent's backlog rank, priority, clustering, tagging and workspace settings carry over,
		// so the new document sorts and files beside the document it came from.
		data.setBacklogRank(getOldParentData().getBacklogRank());
		data.setPriority(getOldParentData().getPriority());
		data.setSubject(getItem().getWhat());
		// The abstract links back to the old parent with a "[[cid:id | text]]" reference, where
		// the text is formatted in the workspace locale from the old identifier, old subject and
		// item text.
		data.setAbstract(new StringBuilder("[[cid:").append(getOldParentData().getIdentifier()).append(" | ")
				.append(PropertyResource.getFormattedString(AbstractChecklistAction.class, getOldParentData()
						.getWorkspaceLocale(), "createdFrom", getOldParentData().getIdentifier(), getOldParentData()
						.getSubject(), getItem().getWhat())).append("]]").toString());

		// An item with no responsibility of its own inherits the parent's; isEmpty needs a
		// non-null value, so a null responsibility would throw here.
		if (getItem().getResponsibility().isEmpty()) {
			data.setResponsibility(getOldParentData().getResponsibility());
		}
		else {
			data.setResponsibility(getItem().getResponsibility());
		}
		data.setClustering(getOldParentData().getClustering());
		data.setTagging(getOldParentData().getTagging());
		data.setWorkspaceName(getOldParentData().getWorkspaceName());
		data.setWorkspaceConfig(getOldParentData().getWorkspaceConfig());
		data.setDocumentTemplateClassName(getDocumentTemplate().getName());

	}

	/**
	 * @return node visible if checklist item is not marked as done.
	 */
	public boolean calculateVisibility()
	{

		// Done items hide the action, so an item that is already finished cannot be turned into a
		// document.
		setVisibilityAllowed(!getItem().isDone());
		return isVisibilityAllowed();
	}

	/**
	 * Returns the template specific data to store in the new document.
	 * 
	 * @return data object
	 */
	protected abstract P createDataToStore();

	/**
	 * @return Checklist instance for manipulation
	 */
	protected Checklist<ChecklistItem, GenericTaggingAttachmentContent> getChecklist() {

		return checklist.getObject();
	}

	/**
	 * @return the checklist service
	 */
	protected ChecklistService<IChecklistItem, IGenericContent> getChecklistService() {

		return MemyakApplication.get().getChecklistService();
	}

	/**
	 * @return the content manager to use
	 */
	protected IContentManager<?, ?> getContentManager() {

		return DatenlaborApplication.get().getContentManager();
	}

	/**
	 * @return the template matching the triggered action
	 */
	protected abstract DocumentTemplate<P> getDocumentTemplate();

	/**
	 * @return Checklist item
	 */
	protected ChecklistItem getItem() {

		return item.getObject();
	}

	/**
	 * @return the old parent document
	 */
	protected BurndownDocumentContent getOldParentData() {

		return getOldParentModel().getObject();
	}

	/**
	 * @return Model to old parent data
	 */
	protected IModel<? extends BurndownDocumentContent> getOldParentModel() {

		return parent;
	}

	/**
	 * Called after creation of the new parent document is created. By default,
	 * this method appends a link to the newly created document to the notes of
	 * the checklist item and clears the hours fields of the checklist item.
	 * 
	 * @param document
	 *            newly created document
	 * @param target
	 *            the ajax request target
	 */
	protected void onAfterParentDocumentCreation(P document, AjaxRequestTarget target) {

		String notes = getItem().getNotes();
		if (notes == null) {
			notes = new String();
		}
		// The link is appended, not replacing the notes, so earlier notes and links stay; each
		// link ends with a newline so several links stack on separate lines.
		notes = new StringBuilder(notes).append("[[cid:").append(document.getIdentifier()).append("|").append(
				PropertyResource.getFormattedString(AbstractChecklistAction.class, getOldParentData()
						.getWorkspaceLocale(), "linkTo", document.getDocumentType(), document.getIdentifier())).append(
				"]]\n").toString();

		getItem().setNotes(notes);

		// Hours are cleared only when the item carries hours, and by then storeNewChecklistItem
		// has already copied them to the new document, so they are moved rather than lost.
		if (getItem().getHoursTotal() != null) {
			getItem().setHours(null);
			getItem().setHoursSpent(null);
			getItem().setHoursRemaining(null);
		}
		// Persists the changed notes and hours of the original item through the checklist.
		getChecklist().onStore(getItem(), target);
	}

	@Override
	public void onYes(AjaxRequestTarget target)
	{

		// The order matters: the new document must exist before its path can receive the item
		// copy, and the original item is changed only after both stores succeed.
		try {
			// create new document
			P document = storeNewParentDocument();
			storeNewChecklistItem(document);
			onAfterParentDocumentCreation(document, target);
		}
		catch (Exception e) {
			logger.error("Failure creating target document", e);
			// Reported on the page, whose feedback panel is shown only when the whole page is
			// drawn again.
			getPage().error("The document could not be created.");
			if (target != null) {
				target.add(getPage());
			}
		}
	}

	/**
	 * Stores a copy of the checklist item in the new document if the item carries hours. This method should be
	 * called after storing the new document.
	 * 
	 * @param newDocument
	 *            the newly created document
	 * @throws Exception
	 *             pretty much <i>anything</i> may spoil this method
	 */
	protected void storeNewChecklistItem(P newDocument) throws Exception {

		// Items without total hours are not copied at all.
		if (getItem().getHoursTotal() != null) {
			IContentNodeRequest<IChecklistItem> request = new ContentNodeRequest();
			request.setUser(DatenlaborSession.get().getUser());
			request.setUserLocale(DatenlaborSession.get().getLocale());
			request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
			// Utility scope is set so the copy is stored as subordinate content under the new
			// document's path.
			request.setUtilityScope(true);
			request.setContentPath(newDocument.getContentPath());
			request.setWorkspaceName(newDocument.getWorkspaceName());
			request.setContentClass(getItem().getClass());
			// A deep clone, so clearing the hours on the original afterwards cannot alter the copy
			// being stored.
			ChecklistItem newItem = ObjectCloner.deepClone(getItem());
			request.setContent(newItem);

			getChecklistService().store(request, newDocument);
		}
	}

	/**
	 * Stores a new parent document based on the option triggered.
	 * 
	 * @return the data of the new document
	 */
	@SuppressWarnings("unchecked")
	protected P storeNewParentDocument() throws Exception {

		IContentNodeRequest<P> request = new ContentNodeRequest();
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		request.setContentClass(getDocumentTemplate().getContentClass());

		// Template-specific fields are filled first, then the generic ones from the old parent;
		// addGenericData would overwrite any field both set.
		P data = createDataToStore();

		addGenericData(data);

		request.setContent(data);
		// The new document goes into the old parent's workspace, with a path built by the target
		// template.
		request.setContentPath(getDocumentTemplate().createContentPath(getOldParentData().getWorkspaceName(),
				getOldParentData().getWorkspaceLocale()));
		request.setWorkspaceName(getOldParentData().getWorkspaceName());
		getContentManager().storeContentIgnoreUtilityScope(request);
		// The content read back from the request is returned, not the local data object, so any
		// identifier the content manager set on it is included.
		return request.getContent();
	}
}
