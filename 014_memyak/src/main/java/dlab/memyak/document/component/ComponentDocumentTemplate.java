/*
 * Template that registers component documents. It creates empty ComponentContent for any locale
 * and maps display to ComponentDocumentPage and editing to ComponentDocumentEditablePage, whatever
 * the workspace. It also enables custom status, which both panels render.
 */
package dlab.memyak.document.component;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class ComponentDocumentTemplate extends DocumentTemplate<ComponentContent> {

  private static final long serialVersionUID = 1L;

  @Override
  public ComponentContent createDefaultContent(final Locale locale) {
    // New content starts with a null license and component, and the locale is ignored.
    return new ComponentContent();
  }

  @Override
  public Class<ComponentContent> getContentClass() {
    return ComponentContent.class;
  }

  @Override
  public Class<? extends IDocument<ComponentContent>> getDisplayClass(final String workspaceName) {
    return ComponentDocumentPage.class;
  }

  @Override
  public Class<? extends IEditableDocument<ComponentContent>> getEditClass(final String workspaceName) {
    return ComponentDocumentEditablePage.class;
  }

  @Override
  public String getShortKey() {
    return "Component";
  }

  @Override
  public boolean isSupportCustomStatus() {
	  return true;
  }

}
