/*
 * Supplies the problem-record parts of a generic editable document page, addressed by workspace,
 * content id and path: the editing panel and the template class.
 */
package dlab.memyak.document.problemrecord;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class ProblemRecordEditablePage
      extends
      DocumentEditablePage< ProblemRecordContent >
{
   private static final long serialVersionUID = 1L;

   public ProblemRecordEditablePage(
         IWorkspaceName workspaceName,
         IContentId contentId,
         IContentPath contentPath )
   {
      super( workspaceName, contentId, contentPath );
   }

   @Override
   public Panel createDialogContent( String id )
   {
      // The raw IModel cast lets the page model pass as the panel's typed model, and the page form
      // is handed over so the sprint order checks attach to it.
      return new ProblemRecordContentEditablePanel( id, (IModel) getModel(),
            getForm() );
   }

   public Class< ? extends IDocumentTemplate< ProblemRecordContent >> getDocumentTemplateClass()
   {
      return ProblemRecordTemplate.class;
   }

}
