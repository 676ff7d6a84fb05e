/*
 * Holds a document template class name as its only state and resolves the class through
 * DocumentTemplate.getDocumentTemplateClass whenever it is asked for.
 */
package dlab.memyak.document.data;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IDocumentTemplateInfo;
import dlab.memyak.templating.DocumentTemplate;

public class DocumentTemplateInfo implements IDocumentTemplateInfo
{
   /**
    * Serial id
    */
   private static final long serialVersionUID = 1L;

   /**
    * The document class
    */
   private String documentTemplateClassName;

   /**
    * @see dlab.api.memyak.document.IDocumentTemplateInfo#getDocumentTemplateClass()
    */
   public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass()
   {
      // Resolution is delegated on each call, so a changed name takes effect on the next call and
      // no resolved class is cached.
      return DocumentTemplate.getDocumentTemplateClass(getDocumentTemplateClassName());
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
      // A null class is ignored and keeps the current name; only setDocumentTemplateClassName can
      // set the name to null.
      if (templateClass != null)
      {
         setDocumentTemplateClassName(templateClass.getName());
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
