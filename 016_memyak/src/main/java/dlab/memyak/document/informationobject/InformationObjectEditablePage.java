/*
 * Edit page for an information object: it supplies the editable panel as dialog content and names
 * the template class. On submit it fills an empty time tagging with a year before the base page
 * saves. The year is taken from the creation date when one exists, otherwise from the current time
 * in the session's time zone and locale.
 */
package dlab.memyak.document.informationobject;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.memyak.document.DocumentEditablePage;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;

import org.apache.wicket.markup.html.panel.Panel;

public class InformationObjectEditablePage extends DocumentEditablePage<InformationObjectContent> {

  private static final long serialVersionUID = 1L;

  public InformationObjectEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
    super(workspaceName, contentId, contentPath);
  }

  @Override
  public Panel createDialogContent(String id) {
    return new InformationObjectContentEditablePanel(id,getModel());
  }

  public Class<? extends InformationObjectTemplate> getDocumentTemplateClass() {
    return InformationObjectTemplate.class;
  }

  /**
   * Private helper unrelated to the content's getTime; it returns only the year as text, never a
   * full date.
   */
  private String getTime() {
    Calendar _created = getModelObject().getCreatedDate();
    // The current calendar is built even when a creation date exists, in which case it is unused.
    Calendar _now = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
    if(_created!=null) {
      return StringUtils.toString(_created.get(Calendar.YEAR));
    } else {
      return StringUtils.toString(_now.get(Calendar.YEAR));
    }
  }

  @Override
  public void onSubmit() {
    // The content's getTime never returns null because it creates the tagging lazily, so only an
    // empty tag string leads to a year being added.
    if(StringUtils.isEmpty(getModelObject().getTime().getTagString())) {
      getModelObject().getTime().add(getTime());
    }
    // The year is added before super.onSubmit, so it is part of whatever the base page does on
    // submit.
    super.onSubmit();
  }

}
