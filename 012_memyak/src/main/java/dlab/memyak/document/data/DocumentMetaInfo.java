/*
 * Content meta information that also keeps the name of a document template class and resolves it
 * to a Class on demand. Only the name is stored, so each getDocumentTemplateClass call looks the
 * class up again, and a name that cannot be resolved yields null rather than an exception.
 */
package dlab.memyak.document.data;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IDocumentTemplateInfo;
import dlab.content.node.ContentMetaInfo;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentMetaInfo extends ContentMetaInfo implements IDocumentTemplateInfo
{
   /**
    * Log stream
    */
   private static final Logger logger = LoggerFactory.getLogger(DocumentMetaInfo.class);

   /**
    * Serial id
    */
   private static final long serialVersionUID = 1L;

   /**
    * The associated document template class
    */
   private String documentTemplateClassName;

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#getDocumentTemplateClass()
    */
   @SuppressWarnings("unchecked")
   public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass()
   {
      // The early return for a missing name only happens with debug logging on. Otherwise a
      // missing name goes on to Class.forName, whose failure is caught below and also yields null.
      if (logger.isDebugEnabled() && StringUtils.isEmpty(documentTemplateClassName))
      {
         logger.debug("No document class defined for " + getClass());
         return null;
      }
      else
      {
         try
         {
            // The cast is unchecked, so a loaded class that does not implement IDocumentTemplate
            // is still returned.
            return (Class<? extends IDocumentTemplate<?>>) Class.forName(documentTemplateClassName);
         }
         catch (Throwable _t)
         {
            if (logger.isDebugEnabled())
            {
               logger
                  .debug(
                     "Document template class for " + TextMessage.message("className", documentTemplateClassName) +
                        " could not be located", _t);
            }
            return null;
         }
      }
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#getDocumentTemplateClassName()
    */
   public String getDocumentTemplateClassName()
   {
      return documentTemplateClassName;
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#setDocumentTemplateClass(java.lang.Class)
    */
   public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> templateClass)
   {
      // Here a null class clears the stored name, whereas DocumentTemplateInfo keeps it.
      if (templateClass != null)
      {
         documentTemplateClassName = templateClass.getName();
      }
      else
      {
         documentTemplateClassName = null;
      }
   }

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#setDocumentTemplateClassName(java.lang.String)
    */
   public void setDocumentTemplateClassName(String className)
   {
      this.documentTemplateClassName = className;
   }
}
