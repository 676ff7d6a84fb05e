/*
 * Renders the body of a workspace's start-up document, found by its "identifier" metadata, as
 * formatted text. Loading is lazy and has two stages: hasContent looks up the document meta info,
 * and getDocumentContent uses that info's workspace, id and path to load the content through the
 * content manager. The content is loaded as the session user, with the user's time zone and
 * locale. Both results live in transient fields cleared in detachModels, so each request loads
 * them again. Static helpers report whether a start-up document exists and when it was modified,
 * without a panel instance.
 */
package dlab.memyak.startup;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.DocumentMetaInfo;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;

import java.util.Calendar;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartUpDocViewPanel extends Panel
{
	// members
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(StartUpDocViewPanel.class);
	
	private IModel<String> workspaceName;
	
	private String startUpDocId;
	
	/**
	 * Transient and reset in detachModels; null means either not loaded yet or the load failed.
	 */
	private transient DocumentMetaInfo documentMetaInfo;
	
	private transient GenericContent documentContent;
	
	// constructors
	
	private class BodyModel extends LoadableDetachableModel<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String load()
		{
			if(getDocumentContent() != null)
			{
				return getDocumentContent().getBody();
			}
			return null;
		}
	}

	private class DocumentMetaModel extends Model<DocumentMetaInfo>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Triggers no loading, so it returns null until hasContent has filled the field during the
		 * current request.
		 */
		public DocumentMetaInfo getObject()
		{
			return documentMetaInfo;
		}
	}

	private class DocumentModel extends LoadableDetachableModel<GenericContent>
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected GenericContent load()
		{
			return getDocumentContent();
		}
	}

	/**
	 * An empty id and any exception during the lookup, logged at debug level, both give false.
	 */
	public static boolean hasStartupContent(String workspace, String startUpDocId)
	{
		Arg.notEmpty(workspace, "workspace");
		if(StringUtils.isNotEmpty(startUpDocId))
		{
			try
			{
				return DocumentTemplate.getDocumentMetaInfo(
						new WorkspaceName(workspace), "identifier", startUpDocId) != null;
			}
			catch(Exception _t)
			{
				logger.debug("Failure loading meta content", _t);
			}
		}
		return false;
	}
	
	public static Calendar getStartupModifiedDate(String workspace, String startUpDocId)
	{
		Arg.notEmpty(workspace, "workspace");
		if(StringUtils.isNotEmpty(startUpDocId))
		{
			try
			{
				DocumentMetaInfo _info = DocumentTemplate.getDocumentMetaInfo(
						new WorkspaceName(workspace), "identifier", startUpDocId);
				// An unknown document gives null, and a failed lookup also ends in null below.
				if(_info == null) return null;
				return _info.getModifiedDate();
			}
			catch(Exception _t)
			{
				logger.debug("Failure loading meta content", _t);
			}
		}
		return null;
	}

	public StartUpDocViewPanel(String id, IModel<String> workspaceName, String startUpDocId)
	{
		super(id);
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
		this.startUpDocId = startUpDocId;
		init();
	}

	private IContentManager<?, ?> getContentManager()
	{
		return DatenlaborApplication.get().getContentManager();
	}

	public GenericContent getDocumentContent()
	{
		// Loads once while documentContent stays null. A failed load leaves it null, so a later
		// call in the same request tries again.
		if(documentContent == null && hasContent())
		{
			IContentNodeRequest<GenericContent> _request = new ContentNodeRequest<GenericContent>();
			_request.setWorkspaceName(documentMetaInfo.getWorkspaceName());
			_request.setContentId(documentMetaInfo.getContentId());
			_request.setContentPath(documentMetaInfo.getContentPath());
			_request.setContentClass(GenericContent.class);
			_request.setUser(DatenlaborSession.get().getUser());
			_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
			_request.setUserLocale(DatenlaborSession.get().getLocale());
			try
			{
				// The manager fills the request, and the loaded content is read back from it. Any
				// Throwable is logged, and the panel then renders no body.
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				documentContent = _request.getContent();
			}
			catch(Throwable _t)
			{
				logger.error("Failure loading startup content", _t);
			}
		}
		return documentContent;
	}
	
	public boolean hasContent()
	{
		if(documentMetaInfo == null && StringUtils.isNotEmpty(startUpDocId))
		{
			try
			{
				documentMetaInfo = DocumentTemplate.getDocumentMetaInfo(
						new WorkspaceName(workspaceName.getObject()), "identifier", startUpDocId);
			}
			catch(Exception _t)
			{
				logger.debug("Failure loading meta content", _t);
			}
		}
		if(documentMetaInfo != null)
		{
			return true;
		}
		return false;
	}

	private void init()
	{
		add(new FormattedText("body", new BodyModel(), false, new DocumentMetaModel()));
	}
	
	@Override
	public void detachModels()
	{
		// Clearing these after each request makes the next render fetch fresh meta info and
		// content.
		documentMetaInfo = null;
		documentContent = null;
		super.detachModels();
	}
}
