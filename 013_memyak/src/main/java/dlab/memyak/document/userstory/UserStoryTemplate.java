/*
 * Template that ties the user story content type to its display page and its edit page.
 */
package dlab.memyak.document.userstory;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class UserStoryTemplate extends DocumentTemplate<UserStoryContent> {

   private static final long serialVersionUID = 1L;

   /**
    * The locale is ignored; every new story starts as a fresh, empty UserStoryContent.
    */
   @Override
   public UserStoryContent createDefaultContent(Locale locale) {
      return new UserStoryContent();
   }

   @Override
   public Class<UserStoryContent> getContentClass() {
      return UserStoryContent.class;
   }

   /**
    * The workspace name is ignored here and in getEditClass, so every workspace uses the same page
    * classes.
    */
   @Override
   public Class<? extends IDocument<UserStoryContent>> getDisplayClass(String workspaceName) {
      return UserStoryPage.class;
   }

   @Override
   public Class<? extends IEditableDocument<UserStoryContent>> getEditClass(String workspaceName) {
      return UserStoryEditablePage.class;
   }

   @Override
   public String getShortKey() {
      return "Requirement";
   }

   /**
    * Returning true matches the custom-status components that both story panels include.
    */
   @Override
   public boolean isSupportCustomStatus() {
      return true;
   }
}
