/*
 * Wicket model that loads a document's content from the application content manager, located by
 * workspace name, content id and content path. It falls back to a default object when there is no
 * location, no content class, no stored node, or a load failure. load builds a request from the
 * location fields plus the session's user, locale and time zone, then copies any location the
 * manager reports back into the fields. The location and template-name setters compare by string
 * value and, on a real change, detach an attached model so the next getObject reloads.
 */
package dlab.memyak.document.data;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.LoadableDetachableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentLoadableDetachableModel<T> extends LoadableDetachableModel<T> implements IDocumentModel<T>
{
   /**
    * Log stream
    */
   private static final Logger logger = LoggerFactory.getLogger(DocumentLoadableDetachableModel.class);
   
   /**
    * Serial id
    */
   private static final long serialVersionUID = 1L;

   /**
    * The content class
    */
   private Class<? extends T> contentClass;

   /**
    * The content id
    */
   private IContentId contentId;

   /**
    * The content path
    */
   private IContentPath contentPath;

   /**
    * The attached default object or template
    */
   private T defaultObject;

   /**
    * The document template class
    */
   private Class<? extends IDocumentTemplate<T>> documentTemplateClass;

   /**
    * The workspace name
    */
   private IWorkspaceName workspaceName;

   /**
    * Constructor
    */
   public DocumentLoadableDetachableModel(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
   {
      // Stores the given holders as they are; any of them may be null, and the matching getter
      // then returns null.
      this.workspaceName = workspaceName;
      this.contentId = contentId;
      this.contentPath = contentPath;
   }

   /**
    * Constructor
    */
   public DocumentLoadableDetachableModel(IDirectAccessInfo contentLocator)
   {
      Arg.notNull(contentLocator, "contentLocator");
      // The three locator strings are wrapped into new value objects; the locator itself is not
      // kept.
      this.workspaceName = new WorkspaceName(contentLocator.getWorkspaceName());
      this.contentId = new ContentId(contentLocator.getContentId());
      this.contentPath = new ContentPath(contentLocator.getContentPath());
   }

   /**
    * Convenient method
    * 
    * @return The request instance to use with the content manager
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   private IContentNodeRequest<T> createContentNodeRequest()
   {
      // The raw cast lets the untyped ContentNodeRequest serve as a request typed for T.
      IContentNodeRequest<T> _request = (IContentNodeRequest) new ContentNodeRequest();
      // getContentClass may instantiate the template class here, so building a request can replace
      // the stored content class.
      _request.setContentClass(getContentClass());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentId(getContentId());
      _request.setContentPath(getContentPath());
      // User, locale and time zone are read from the session on each call, so the request reflects
      // the current caller rather than state held in the model.
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setUserLocale(DatenlaborSession.get().getLocale());
      _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      return _request;
   }

   /**
    * @return The content class, taken from the document template class if one is set
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public Class<? extends T> getContentClass()
   {
      // A set template class wins. A fresh template instance is created on every call and its
      // content class overwrites the field, so a value from setContentClass only lasts while no
      // template class is set.
      if (getDocumentTemplateClass() != null)
      {
         try
         {
            // newInstance needs an accessible no-argument constructor; any failure is logged and
            // the previously stored content class is returned unchanged.
            contentClass = ((IDocumentTemplate) getDocumentTemplateClass().newInstance()).getContentClass();
         }
         catch (Throwable _t)
         {
            logger.error("Failure creating the content class", _t);
         }
      }
      return contentClass;
   }

   /**
    * @see dlab.api.content.location.IContentId#getContentId()
    */
   @Override
   public String getContentId()
   {
      return contentId != null ? contentId.getContentId() : null;
   }

   /**
    * @see dlab.api.content.location.IContentPath#getContentPath()
    */
   @Override
   public String getContentPath()
   {
      return contentPath != null ? contentPath.getContentPath() : null;
   }

   /**
    * @return The default content
    */
   public T getDefaultContent()
   {
      return defaultObject;
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#getDocumentTemplateClass()
    */
   public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass()
   {
      // Logging only; the null is still returned, and getContentClass then keeps the stored
      // content class.
      if (documentTemplateClass == null && logger.isDebugEnabled())
      {
         logger.debug("no document template class defined for " + getClass());
      }
      return documentTemplateClass;
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#getDocumentTemplateClassName()
    */
   public String getDocumentTemplateClassName()
   {
      return documentTemplateClass != null ? documentTemplateClass.getName() : null;
   }

   /**
    * @return The workspace name
    */
   @Override
   public String getWorkspaceName()
   {
      return workspaceName != null ? workspaceName.getWorkspaceName() : null;
   }

   /**
    * @return The content manager from the application
    */
   private IContentManager<?, ?> getContentManager()
   {
      // Looked up on every call instead of held in a field, so the manager is not part of the
      // model's serialized state.
      return DatenlaborApplication.get().getContentManager();
   }

   /**
    * @see org.apache.wicket.model.LoadableDetachableModel#load()
    */
   @Override
   protected T load()
   {
      // Runs first, so a default IDocumentContent carries the current location and template class
      // whichever branch below returns it.
      refreshDefaultObjectDocumentContentInfo();
      if (logger.isDebugEnabled())
      {
         logger.debug("Loading model content for " + TextMessage.message("workspaceName", getWorkspaceName()) + "; " +
            TextMessage.message("contentId", getContentId()) + "; " +
            TextMessage.message("contentPath", getContentPath()));
      }
      
      // The request is built before the branch checks because most fallback branches pass the
      // default object through request.setContent and return request.getContent.
      IContentNodeRequest<T> request = createContentNodeRequest();
      // With neither path nor id there is nothing to look up, so the default object becomes the
      // content; a workspace name alone is not enough.
      if (getContentPath() == null && getContentId() == null)
      {
         logger.error("Setting default content " + TextMessage.message("content", defaultObject));
         request.setContent(defaultObject);
         return request.getContent();
      }
      else if (getContentClass() == null)
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("No content class specified. Setting default " + TextMessage.message("content", defaultObject));
         }
         // Without a content class the manager is not asked at all and the default object is used.
         request.setContent(defaultObject);
         return request.getContent();
      }
      else
      {
         try
         {
            // A missing node is not treated as a failure: the default object is returned directly
            // and the stored location stays as it is.
            if (! getContentManager().hasNode(request))
            {
               request.setContent(defaultObject);
               return defaultObject;
            }
            // On success the manager fills the request's content and may report the node's own id,
            // path and workspace.
            getContentManager().loadContentNodeIgnoreUtilityScope(request);
            if (logger.isDebugEnabled())
            {
               logger.debug("Content loaded " + TextMessage.message("content", request.getContent()));
            }
            // Only non-null reported values replace the stored location. These assignments bypass
            // the setters, so they neither detach the model nor update the default object.
            if (request.getContentId() != null)
            {
               contentId = new ContentId(request.getContentId());
            }
            if (request.getContentPath() != null)
            {
               contentPath = new ContentPath(request.getContentPath());
            }
            if (request.getWorkspaceName() != null)
            {
               workspaceName = new WorkspaceName(request.getWorkspaceName());
            }
         }
         catch (Throwable _e)
         {
            // Any Throwable from the lookup or the load is logged and swallowed, so getObject
            // yields the default object instead of propagating the error.
            if (logger.isErrorEnabled())
            {
               logger.error("Content could not be loaded. Using default " + TextMessage.message("content", defaultObject), _e);
            }
            request.setContent(defaultObject);
         }
         return request.getContent();
      }
   }

   /**
    * Sets content information of the default object if a {@link IDocumentContent} was specified
    */
   private void refreshDefaultObjectDocumentContentInfo()
   {
      // Copies all four values, nulls included, from the getters, so the template class written
      // here is the one currently resolved.
      if (defaultObject != null && defaultObject instanceof IDocumentContent)
      {
         ((IDocumentContent) defaultObject).setWorkspaceName(getWorkspaceName());
         ((IDocumentContent) defaultObject).setContentId(getContentId());
         ((IDocumentContent) defaultObject).setContentPath(getContentPath());
         ((IDocumentContent) defaultObject).setDocumentTemplateClass(getDocumentTemplateClass());
      }
   }

   /**
    * Sets the contentClass
    *
    * @param contentClass The contentClass to set.
    * 
    * @see dlab.memyak.document.data.DocumentLoadableDetachableModel#contentClass
    */
   public void setContentClass(Class<? extends T> contentClass)
   {
      // Ignored by getContentClass whenever a document template class is set, because that method
      // overwrites this field.
      this.contentClass = contentClass;
   }

   /**
    * Sets the contentId
    *
    * @param contentId The contentId to set.
    * 
    * @see dlab.api.content.location.IContentId
    */
   @Override
   public void setContentId(IContentId contentId)
   {
      // Compared by string value, so a new holder for the same id changes nothing and keeps the
      // loaded object.
      String _contentId = (contentId == null ? null : contentId.getContentId());
      if (StringUtils.isDifferent(_contentId, getContentId()))
      {
         // On a real change, a default IDocumentContent gets the new id as well.
         this.contentId = contentId;
         if (defaultObject != null && defaultObject instanceof IDocumentContent)
         {
            ((IDocumentContent) defaultObject).setContentId(contentId != null ? contentId.getContentId() : null);
         }
         // Detaching drops the cached object; without it getObject would keep returning content
         // loaded for the old id.
         if (isAttached())
         {
            detach();
         }
      }
   }

   /**
    * Sets the contentId
    *
    * @see dlab.api.content.location.IContentId
    */
   @Override
   public void setContentId(String contentId)
   {
      setContentId(new ContentId(contentId));
   }

   /**
    * Sets the contentPath
    *
    * @param contentPath The contentPath to set.
    * 
    * @see dlab.api.content.location.IContentPath
    */
   @Override
   public void setContentPath(IContentPath contentPath)
   {
      String _contentPath = (contentPath == null ? null : contentPath.getContentPath());
      // Same rule as for the id: only a different path string replaces the holder, updates a
      // default IDocumentContent and detaches an attached model.
      if (StringUtils.isDifferent(_contentPath, getContentPath()))
      {
         this.contentPath = contentPath;
         if (defaultObject != null && defaultObject instanceof IDocumentContent)
         {
            ((IDocumentContent) defaultObject)
               .setContentPath(contentPath != null ? contentPath.getContentPath() : null);
         }
         if (isAttached())
         {
            detach();
         }
      }
   }

   /**
    * Sets the contentPath
    *
    * @see dlab.api.content.location.IContentPath
    */
   @Override
   public void setContentPath(String contentPath)
   {
      setContentPath(new ContentPath(contentPath));
   }

   /**
    * @see dlab.memyak.document.data.IDocumentModel#setDefaultContent(java.lang.Object)
    */
   @Override
   public void setDefaultContent(T object)
   {
      defaultObject = object;
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#setDocumentTemplateClass(java.lang.Class)
    */
   @Override
   public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> templateClass)
   {
      // A null class is ignored, so the template class cannot be cleared through this method.
      if (templateClass != null)
      {
         setDocumentTemplateClassName(templateClass.getName());
      }
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#setDocumentTemplateClassName(java.lang.String)
    */
   @SuppressWarnings("unchecked")
   public void setDocumentTemplateClassName(String className)
   {
      // Only a differing name triggers a lookup. The default object is not updated here; load
      // copies the template class into it.
      if (StringUtils.isDifferent(className, documentTemplateClass != null ? documentTemplateClass.getName() : null))
      {
         try
         {
            // If the name cannot be resolved, the error is logged and the previous template class
            // stays.
            Class<?> utilClass = Class.forName(className);
            documentTemplateClass = (Class<? extends IDocumentTemplate<T>>) utilClass;
         }
         catch (Throwable _t)
         {
            logger.error("Document template class could not be located", _t);
         }
         // The model is detached even after a failed lookup, so the next getObject reloads with
         // the unchanged template class.
         if (isAttached())
         {
            detach();
         }
      }
   }

   /**
    * Sets the workspace name
    */
   @Override
   public void setWorkspaceName(IWorkspaceName workspaceName)
   {
      String _workspaceName = (workspaceName == null ? null : workspaceName.getWorkspaceName());
      // Same change check as for id and path: a differing workspace name replaces the holder,
      // updates a default IDocumentContent and detaches an attached model.
      if (StringUtils.isDifferent(_workspaceName, getWorkspaceName()))
      {
         this.workspaceName = workspaceName;
         if (defaultObject != null && defaultObject instanceof IDocumentContent)
         {
            ((IDocumentContent) defaultObject)
               .setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
         }
         if (isAttached())
         {
            detach();
         }
      }
   }

   /**
    * Sets the workspace name
    */
   @Override
   public void setWorkspaceName(String workspaceName)
   {
      setWorkspaceName(new WorkspaceName(workspaceName));
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // getContentClass is called here, so printing the model can instantiate the template class
      // and overwrite the stored content class.
      TextMessageMap _log = new TextMessageMap();
      _log.add("workspaceName", getWorkspaceName());
      _log.add("contentId", getContentId());
      _log.add("contentPath", getContentPath());
      _log.add("documentTemplateClass", getDocumentTemplateClass());
      _log.add("contentClass", getContentClass());
      return _log.toString();
   }
}
