/*
 * Template that ties the information object content to its display and edit pages. Default content
 * is a plain new instance regardless of locale, and custom status support is switched on.
 */
package dlab.memyak.document.informationobject;

import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class InformationObjectTemplate extends DocumentTemplate<InformationObjectContent> {

  private static final long serialVersionUID = 1L;

  @Override
  public InformationObjectContent createDefaultContent(Locale locale) {
    // The locale argument is not used; category taggings appear only when their getters first run.
    return new InformationObjectContent();
  }

  public Class<? extends InformationObjectContent> getContentClass() {
    return InformationObjectContent.class;
  }

  /**
   * The workspace name is ignored, so every workspace uses the same display page, and the edit
   * page below likewise.
   */
  public Class<? extends InformationObjectPage> getDisplayClass(String workspaceName) {
    return InformationObjectPage.class;
  }

  public Class<? extends InformationObjectEditablePage> getEditClass(String workspaceName) {
    return InformationObjectEditablePage.class;
  }

  /**
   * Returns the fixed short key "InformationObject".
   */
  public String getShortKey() {
    return "InformationObject";
  }

  public boolean isSupportCustomStatus() {
    return true;
  }

}
