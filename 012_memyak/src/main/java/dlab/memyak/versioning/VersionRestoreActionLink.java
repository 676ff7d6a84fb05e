package dlab.memyak.versioning;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRestoreRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.content.manager.ContentNodeRestoreRequest;
import dlab.web.actions.ActionLink;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.message.MessagePage;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action link restoring the data of a selected version into its base document
 * after the user has confirmed the request.
 * <p>
 * The link is only visible, if the user is allowed to edit the base document
 * <em>and</em> the base document is not locked.
 */
public abstract class VersionRestoreActionLink extends AjaxModalYesNoActionLink {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(VersionRestoreActionLink.class);
	
	/**
	 * Model of the version whose data is copied back into the base document.
	 */
	private IModel<? extends IGenericContent> versionModel;
	private IModel<IDocument<? extends IGenericContent>> baseDocumentModel;
	
	
	/**
	 * Construction using version model and base document.
	 * @param baseDocument Base document for the selected version,
	 * cannot be null. 
	 * @param versionModel Version (potentially selected from a list) to restore,
	 * cannot be null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public VersionRestoreActionLink(IDocument<? extends IGenericContent> baseDocument,
			IModel<? extends IGenericContent> versionModel) {		
		this.versionModel = versionModel;
		// The document is cast to Serializable so it can be wrapped in a Model; this throws
		// ClassCastException if the document does not implement Serializable.
		this.baseDocumentModel = 
			new Model((Serializable) baseDocument);
		// init() calls the abstract getEntryTopic(), so subclasses must answer it before their own
		// fields are set.
		init();
	}
	
	
	/**
	 * Construction using version model and base document model.
	 * @param baseDocumentModel Model for base document for the selected version,
	 * cannot be null. 
	 * @param versionModel Version (potentially selected from a list) to restore,
	 * cannot be null.
	 */
	public VersionRestoreActionLink(
			IModel<IDocument<? extends IGenericContent>> baseDocumentModel,
			IModel<? extends IGenericContent> versionModel) {		
		this.versionModel = versionModel;
		this.baseDocumentModel = baseDocumentModel;
		init();
	}

	/**
	 * Construction using model id, version model and base document.
	 * @param id Model id, cannot be null or empty.
	 * @param baseDocument Base document for the selected version,
	 * cannot be null. 
	 * @param versionModel Version (potentially selected from a list) to restore,
	 * cannot be null.
	 * @see #VersionRestoreActionLink(IDocument, IModel)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public VersionRestoreActionLink(String id, 
			IDocument<? extends IGenericContent> baseDocument,
			IModel<? extends IGenericContent> versionModel) {
		super(id);
		this.versionModel = versionModel;
		this.baseDocumentModel = 
			new Model((Serializable) baseDocument);
		init();
	}
	
	/**
	 * Construction using model id, version model and base document model.
	 * @param id Model id, cannot be null or empty.
	 * @param baseDocumentModel Model for base document for the selected version,
	 * cannot be null. 
	 * @param versionModel Version (potentially selected from a list) to restore,
	 * cannot be null.
	 * @see #VersionRestoreActionLink(IModel, IModel)
	 */
	public VersionRestoreActionLink(String id,
			IModel<IDocument<? extends IGenericContent>> baseDocumentModel,
			IModel<? extends IGenericContent> versionModel) {
		super(id);
		this.versionModel = versionModel;
		this.baseDocumentModel = baseDocumentModel;
		init();
	}
	
	@Override
	public boolean calculateVisibility() {
		// Hidden when there is no base content, when the user may not edit it, or when it is
		// locked.
		setVisibilityAllowed((getBaseModelObject() != null)
				&& (getBaseModelObject().isAllowedToEdit())
				&& (!getBaseModelObject().isLocked()));
		
		return isVisibilityAllowed();
	}
	
	private MessagePage createFailureMessage() {
		MessagePage _message = new MessagePage();
		_message.setPageTitle(new StringResourceModel("restoreFailurePageTitle", this, null));
		_message.setMessageTitle(new StringResourceModel("restoreFailureMessageTitle", this, null));
		_message.add(new ActionLink(getNavigationConfig().getLabelOk(), getNavigationConfig().getAccessKeyOk()) {
			private static final long serialVersionUID = 1L;
			// Returns to the base document page after it has been detached, so its models reload
			// on the next render.
			public void onClick() {
				// ensure return page
				if ((baseDocumentModel != null) && (baseDocumentModel.getObject() != null)) {
					((Page) baseDocumentModel.getObject()).detach();
					setResponsePage((Page) baseDocumentModel.getObject());
				}
			}
		});
		return _message;
	}
	
	/**
	 * Null when the document model, the document or its content model is missing.
	 */
	private IGenericContent getBaseModelObject() {
		if ((baseDocumentModel != null) && (baseDocumentModel.getObject() != null)
				&& (baseDocumentModel.getObject().getModel() != null)) {
			return baseDocumentModel.getObject().getModel().getObject();
		} else {
			return null;
		}
	}

	private IContentManager<?,?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	/**
	 * Topic of the entry, used in the restore explanation.
	 * @return Topic of the entry, or null to use the explanation without topic.
	 */
	public abstract String getEntryTopic();	

	/**
	 * Initialises label and explanation.
	 */
	private void init() {
		setLabel(new StringResourceModel("restoreVersionLabel", this, null));
		// Picks the message key with or without a topic; both keys receive this link as their
		// model for substitution.
		if (getEntryTopic() != null) {
			setExplanation(new StringResourceModel("restoreMessage", this, new Model<VersionRestoreActionLink> (this)));
		} else {
			setExplanation(new StringResourceModel("restoreMessageNoTopic", this, new Model<VersionRestoreActionLink> (this)));
		}
	}

	public void onYes(AjaxRequestTarget target) {
		try {
			IContentNodeRestoreRequest _request = new ContentNodeRestoreRequest();
			_request.setWorkspaceName(getBaseModelObject().getWorkspaceName());
			_request.setContentId(getBaseModelObject().getContentId());
			_request.setVersionContentId(versionModel.getObject().getContentId());
			_request.setUser(DatenlaborSession.get().getUser());
			_request.setVersionName(versionModel.getObject().getVersionName());
			// A new template instance is created only to obtain the content class; if this fails,
			// the catch shows the failure page.
			_request.setContentClass(((IDocumentTemplate) getBaseModelObject().getDocumentTemplateClass().newInstance()).getContentClass());
			
			getContentManager().restore(_request);
			// ensure return page
			if ((baseDocumentModel != null) && (baseDocumentModel.getObject() != null)) {
				((Page) baseDocumentModel.getObject()).detach();
				setResponsePage((Page) baseDocumentModel.getObject());
			}
		} catch (Throwable _t) {
			// Any failure, including a missing base content, leads to the failure page; the stack
			// trace is logged only at debug level.
			if (logger.isDebugEnabled()) logger.debug("The base document could not be restored with versioned data.", _t);
			setResponsePage(createFailureMessage());
		}
	}	
}
