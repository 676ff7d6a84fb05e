/*
 * Routes a document request to its page. The constructor parses the workspace, content id, path,
 * edit flag and a referenced response page from the page parameters. It usually ends by throwing a
 * Wicket restart exception that shows the document, a not-found message, the login page or an
 * error page. dispatchEdit and dispatchRead first look the document up by content id and path,
 * then fall back to an identifier lookup. In that fallback, a root path with no content id means
 * the workspace parameter holds a generated identifier whose prefix names the real workspace.
 */
package dlab.memyak.dispatching;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;

import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentDispatcher extends AbstractDispatcher
{
	/**
	 * All routing happens inside the constructor, so the instance is discarded and any restart
	 * exception propagates to the caller.
	 */
	public static void dispatch(PageParameters parameters)
	{
		new DocumentDispatcher(parameters);
	}
	
	private static final Logger logger = LoggerFactory.getLogger(DocumentDispatcher.class);
	
	private static final long serialVersionUID = 1L;

	private ContentId cid;
	
	private ContentPath path;
	
	private WorkspaceName wsp;
	
	/**
	 * Found by the locator's response page reference key and passed to every document factory
	 * call.
	 */
	private Page responsePage;
	
	private boolean edit;
	
    public DocumentDispatcher(PageParameters parameters)
    {
    	super(parameters);
    	try
    	{
    		wsp = new WorkspaceName(getPageParameters());
			cid = new ContentId(getPageParameters());
    		path = new ContentPath(getPageParameters());
			ContentLocator contentLocator = new ContentLocator(getPageParameters());
    		// Resolved before the access checks because both dispatch helpers hand it to the
    		// document factories.
    		responsePage = getMostRecentPage(contentLocator.getResponsePageReferenceKey());
			edit = contentLocator.isEdit();

			// Anonymous users are checked only for workspaces that exist. A denied check sends
			// them to the login page, from which Wicket can return to this request.
			if (!isAuthenticated() && hasWorkspace(getWorkspaceName()))
			{
				if (!isAllowedToAccessWorkspace(getWorkspaceName()))
				{
					throw new RestartResponseAtInterceptPageException(
							DatenlaborApplication.get().getLogInPageClass());
				}
			}

			// Applies to every user. A missing workspace is answered with the workspace-not-found
			// message.
			if (hasWorkspace(getWorkspaceName()))
			{
				if (edit)
				{
					dispatchEdit();
				}
				else
				{
					dispatchRead();
				}
			}
			else
			{
				throw new RestartResponseException(createWorkspaceNotFoundMessage());
			}
    	}
		catch (IllegalAccessException e)
		{
			// An IllegalAccessException from the steps above sends anonymous users to log in.
			// Authenticated users with a named workspace are logged and sent to the unauthorized
			// page, and only an empty workspace name falls through to the home page.
			if (!isAuthenticated())
			{
				throw new RestartResponseAtInterceptPageException(DatenlaborApplication.get().getLogInPageClass());
			}

			if (!StringUtils.isEmpty(wsp.getWorkspaceName()))
			{
				logger.info("Unauthorized access by "+TextMessage.uidMessage(getUserId())
						+" against "+TextMessage.message("cid", new ContentId(getPageParameters()))
						+" in "+TextMessage.message("workspace", new WorkspaceName(getPageParameters()))
						+" has been rejected.");
				throw new RestartResponseAtInterceptPageException(getNavigationConfig().getUnauthorizedAccessPage());
			}
			
			setResponsePage(DatenlaborApplication.get().getHomePage());
		}
    	catch (RestartResponseAtInterceptPageException e)
    	{
    		// Restart exceptions carry the chosen response and must pass through unchanged.
    		// Without these two rethrows, the final catch would turn every redirect into the
    		// not-available page.
    		throw e;
    	}
    	catch (RestartResponseException e)
    	{
    		throw e;
    	}
		catch (Throwable e)
		{
			// Any other failure, including errors, shows the not-available page.
			throw new RestartResponseException(getNavigationConfig().getNotAvailablePage());
		}
    }
    
    /**
     * Looks up an editable document and always finishes by throwing a restart, either to the
     * document or to the document-not-found message. A failing first lookup is only logged at
     * debug level so the identifier fallback still runs, while failures in the fallback propagate
     * to the constructor.
     */
    private void dispatchEdit()
    	throws Exception
    {
    	IEditableDocument<?> document = null;
    	
    	try
    	{
    		// A root path is passed as null, so the first lookup relies on workspace and content
    		// id alone. For example, path /a/b is passed through, but / is not.
    		if (StringUtils.isDifferent("/", path.getContentPath()))
    		{
    			document = DocumentTemplate.createEditDocument(responsePage, wsp, cid, path);
    		}
    		else
    		{
    			document = DocumentTemplate.createEditDocument(responsePage, wsp, cid, null);
    		}
    	}
    	catch (Throwable e)
    	{
    		if (logger.isDebugEnabled()) logger.debug("Failure loading document by content id", e);
    	}
    	
    	// With a content id, the id is retried as the document's identifier value. Otherwise, at
    	// the root path, the workspace parameter itself becomes the identifier. For example, a
    	// workspace value of wiki-42 searches identifier wiki-42 inside the stored workspace
    	// matching prefix wiki.
    	if (document == null && cid.getContentId() != null)
    	{
    		// Cross check on identifier
    		document = DocumentTemplate.createEditDocument(responsePage, wsp, "identifier",
    				cid.getContentId());
    	}
    	else if (document == null && "/".equals(path.getContentPath()))
    	{
    		// Cross check on identifier
    		document = DocumentTemplate.createEditDocument(responsePage, new WorkspaceName(extractWorkspaceFromId()),
    				"identifier", wsp.getWorkspaceName());
    	}

    	if (document != null)
    	{
        	// The generic parameter of this request is copied onto the document before it becomes
        	// the response.
        	document.setGenericParameter(getGenericParameter());
        	throw new RestartResponseException((Page) document);
    	}
    	else
    	{
    		throw new RestartResponseException(createDocumentNotFoundMessage());
    	}
    }

    /**
     * Read-only counterpart of dispatchEdit, with the same lookup order, fallbacks and outcomes,
     * built from the non-editable factory methods.
     */
    private void dispatchRead()
    	throws Exception
    {
    	IDocument<?> document = null;
    	
    	try
    	{
    		if (StringUtils.isDifferent("/", path.getContentPath()))
    		{
    			document = DocumentTemplate.createDocument(responsePage, wsp, cid, path);
    		}
    		else
    		{
    			document = DocumentTemplate.createDocument(responsePage, wsp, cid, null);
    		}
    	}
    	catch (Throwable e)
    	{
    		if (logger.isDebugEnabled()) logger.debug("Failure loading document by content id", e);
    	}
    	
    	if (document == null && cid.getContentId() != null)
    	{
    		// Cross check on identifier
    		document = DocumentTemplate.createDocument(responsePage, wsp, "identifier",
    				cid.getContentId());
    	}
    	else if (document == null && "/".equals(path.getContentPath()))
    	{
    		// Cross check on identifier
    		document = DocumentTemplate.createDocument(responsePage, new WorkspaceName(extractWorkspaceFromId()),
    				"identifier", wsp.getWorkspaceName());
    	}

    	if (document != null)
    	{
        	document.setGenericParameter(getGenericParameter());
        	throw new RestartResponseException((Page) document);
    	}
    	else
    	{
    		throw new RestartResponseException(createDocumentNotFoundMessage());
    	}
    }
    
    /**
     * Plain workspace identifier is provided in wsp
     * - in contrast to generated workspace identifiers
     * of the nature, workspaceId - documentId.
     */
    private String extractWorkspaceFromId()
    {
    	// Takes the text before the first hyphen, trims it and matches it against the stored
    	// workspaces. A null name, a name without a hyphen or one starting with a hyphen is
    	// returned unchanged. For example, "wiki - 42" gives prefix wiki, which may resolve to a
    	// stored Wiki.
    	if (wsp.getWorkspaceName() != null)
    	{
        	int index = wsp.getWorkspaceName().indexOf('-');
        	if (index > 0)
        	{
        		return findWorkspace(StringUtils.trimWhiteSpace(wsp.getWorkspaceName().substring(0, index)));
        	}
    	}
    	return wsp.getWorkspaceName();
    }

    /**
     * Identifier prefixes are upper-cased, so the stored workspace is found ignoring case.
     */
    private static String findWorkspace(String prefix)
    {
    	// Returns the first stored workspace whose name equals the prefix ignoring case. If none
    	// matches or listing fails, the prefix itself is returned, so callers still get a name.
    	try
    	{
    		for (String _workspace : DatenlaborApplication.get().getRepository().getWorkspaces())
    		{
    			if (StringUtils.isEqualIgnoreCase(_workspace, prefix))
    			{
    				return _workspace;
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		logger.error("Failure listing workspaces for "+TextMessage.message("workspace", prefix), e);
    	}
    	return prefix;
    }

    public String getIdentifier()
    {
    	// Same rule the dispatch helpers use for their fallback: with no content id at the root
    	// path, the workspace parameter is the identifier.
    	if (cid.getContentId() == null && "/".equals(path.getContentPath()))
    	{
    		// Plain workspace identifier instead
    		return wsp.getWorkspaceName();
    	}
    	else
    	{
    		return cid.getContentId();
    	}
    }
    
    /**
     * Overridden so the access checks and the not-found messages use the workspace derived from a
     * generated identifier. For example, workspace wiki-42 with no content id and path / yields
     * the stored name matching wiki.
     */
    @Override
    public String getWorkspaceName()
    {
    	if (cid.getContentId() == null && "/".equals(path.getContentPath()))
    	{
    		return extractWorkspaceFromId();
    	}
    	else
    	{
    		return wsp.getWorkspaceName();
    	}
    }
}
