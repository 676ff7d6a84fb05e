/*
 * Shows an information object read-only: custom status, a condenser, a task panel, the six tag
 * sets, formatted abstract and body, and a footer. On each configure step the condenser and task
 * panel are shown only when the content enables task control. The task panel is also hidden while
 * the condenser is condensed.
 */
package dlab.memyak.document.informationobject;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.TagSet;
import dlab.memyak.task.TaskPanel;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class InformationObjectContentPanel extends Panel {

  private static final long serialVersionUID = 1L;
  /**
   * Holds the task panel, which also carries a condense event sink; its visibility depends on the
   * condenser's state.
   */
  private WebMarkupContainer condenseWrapper;
  private Condenser condenser;

  public InformationObjectContentPanel(String id, IModel<? extends InformationObjectContent> model) {
    super(id, model);
    init();
  }

  private IModel<InformationObjectContent> getModel() {
    return (IModel<InformationObjectContent>)getDefaultModel();
  }

  private InformationObjectContent getModelObject() {
    return (InformationObjectContent)super.getDefaultModelObject();
  }

  private void init() {

    CustomStatus _status = new CustomStatus("customStatus", getModel());
    add(_status);

    // The condenser shares the workspace name and content models; its condensed summary text comes
    // from getGenericContentCondensedInfo.
    condenser = new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel()) {

      private static final long serialVersionUID = 1L;

      public String getCondensedInfo() {
        return getGenericContentCondensedInfo();
      }

    };
    add(condenser);

    condenseWrapper = new TaskPanel("taskPanel", getModel());
    add(condenseWrapper);
    // Attaches the condense event sink to the task panel.
    condenseWrapper.add(new CondenseEventSink());

    // Each tag set reads the workspace name and its category's tagging from the content by
    // property name, so it gets the lazily created, decorated tagging.
    TagSet _people = new TagSet("people", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "people"));
    add(_people);

    TagSet _things = new TagSet("things", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "things"));
    add(_things);

    TagSet _places = new TagSet("places", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "places"));
    add(_places);

    TagSet _projects = new TagSet("projects", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "projects"));
    add(_projects);

    TagSet _organizations = new TagSet("organizations", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "organizations"));
    add(_organizations);

    TagSet _time = new TagSet("time", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(getModel(), "time"));
    add(_time);


    // Abstract and body are rendered with false, whereas the edit panel passes true to its body
    // editor.
    add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));
    add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));
    add(new FooterPanel("footerPanel",getModel(), false));

  }

  /**
   * Worked cases: task control off hides both the condenser and the task panel; task control on
   * while condensed shows only the condenser; task control on and not condensed shows both.
   */
  @Override
  protected void onConfigure() {
    condenser.setVisibilityAllowed(getModelObject().isTaskControlEnabled());
    condenseWrapper.setVisibilityAllowed(getModelObject().isTaskControlEnabled() && !condenser.isCondensed());
    super.onConfigure();
  }

}
