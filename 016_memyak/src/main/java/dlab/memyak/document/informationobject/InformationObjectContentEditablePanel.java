/*
 * Builds the edit form for an information object. It holds identifier and required subject fields,
 * an abstract, a custom status checklist and a task panel in a wrapper. It also holds six
 * auto-completing tag areas, a formatted body and a footer. The tag areas are bound by
 * PropertyModel to the content's getters and setters, so reading them runs the content's lazy
 * creation and decoration. Before each render the task wrapper is hidden unless the content
 * reports task control as enabled.
 */
package dlab.memyak.document.informationobject;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.TaskEditablePanel;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class InformationObjectContentEditablePanel extends Panel {

  private static final long serialVersionUID = 1L;

  /**
   * Kept as a field so onBeforeRender can switch the whole task section on or off at once.
   */
  private WebMarkupContainer taskWrapper;

  public InformationObjectContentEditablePanel(String id, IModel<? extends InformationObjectContent> model) {
    super(id, model);
    init();
  }

  /**
   * Unchecked cast; it holds because the constructor only accepts models whose object is an
   * InformationObjectContent or a subtype.
   */
  private IModel<InformationObjectContent> getModel() {
    return (IModel<InformationObjectContent>)getDefaultModel();
  }

  public InformationObjectContent getModelObject() {
    return (InformationObjectContent)super.getDefaultModelObject();
  }

  private void init() {

    // The identifier, subject and abstract fields are created without a model of their own, so
    // their values depend on a model that Wicket resolves for them by component id.
    TextField<String> _identifier = new TextField<String>("identifier");
    add(_identifier);

    _identifier.add(new Hint(new StringResourceModel("identifierHint",this,null)));

    // The label is tied to the identifier field, so the label and the field stay linked.
    SmartLabel _identifierLabel = new SmartLabel("identifierLabel",new StringResourceModel("identifierLabel",this,null),_identifier);
    add(_identifierLabel);

    TextArea<String> _subject = new TextArea<String>("subject");
    // Wicket's required check rejects the form when the subject is empty, so a document cannot be
    // saved without one.
    _subject.setRequired(true);
    _subject.add(new ExpandingTextAreaBehavior());
    // The access key comes from the application's navigation configuration, so it matches the key
    // used for the top of the page elsewhere.
    _subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
    SmartLabel _subjectLabel = new SmartLabel("subjectLabel",new StringResourceModel("subjectLabel",this,null),_subject);
    // Focus with true is placed on the subject, making it the field that is meant to start with
    // focus.
    _subject.add(new Focus(true));
    add(_subject);
    add(_subjectLabel);

    TextArea<String> _abstract = new TextArea<String>("abstract");
    _abstract.add(new ExpandingTextAreaBehavior());
    // The link browser gets the workspace name through the content model, so links offered in the
    // abstract refer to the document's own workspace.
    _abstract.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
    add(_abstract);

    SmartLabel _abstractLabel = new SmartLabel("abstractLabel",new StringResourceModel("abstractLabel",this,null),_abstract);
    add(_abstractLabel);


    CustomStatusCheckList _status = new CustomStatusCheckList("customStatus", getModel());
    add(_status);

    taskWrapper = new WebMarkupContainer("taskWrapper");
    add(taskWrapper);

    // The task panel shares the panel's content model and is added to the wrapper rather than to
    // the panel, so hiding the wrapper hides it too.
    TaskEditablePanel _taskPanel = new TaskEditablePanel("taskPanel",getModel());
    taskWrapper.add(_taskPanel);

    // PropertyModel "people" resolves to getPeople and setPeople, so the tagging shown here
    // already has the workspace locale and the people prefix decorator.
    AutoCompleteTaggingTextArea _people = new AutoCompleteTaggingTextArea("people", new PropertyModel<ITagging>(getModel(),"people"));
    add(_people);
    _people.setHint(new StringResourceModel("peopleHint", this, null));
    add(new SmartLabel("peopleLabel",new StringResourceModel("peopleLabel",this,null),_people));

    AutoCompleteTaggingTextArea _things = new AutoCompleteTaggingTextArea("things", new PropertyModel<ITagging>(getModel(),"things"));
    add(_things);
    _things.setHint(new StringResourceModel("thingsHint", this, null));
    add(new SmartLabel("thingsLabel",new StringResourceModel("thingsLabel",this,null),_things));

    AutoCompleteTaggingTextArea _places = new AutoCompleteTaggingTextArea("places", new PropertyModel<ITagging>(getModel(),"places"));
    add(_places);
    _places.setHint(new StringResourceModel("placesHint", this, null));
    add(new SmartLabel("placesLabel",new StringResourceModel("placesLabel",this,null),_places));

    AutoCompleteTaggingTextArea _projects = new AutoCompleteTaggingTextArea("projects", new PropertyModel<ITagging>(getModel(),"projects"));
    add(_projects);
    _projects.setHint(new StringResourceModel("projectsHint", this, null));
    add(new SmartLabel("projectsLabel",new StringResourceModel("projectsLabel",this,null),_projects));

    AutoCompleteTaggingTextArea _organizations = new AutoCompleteTaggingTextArea("organizations", new PropertyModel<ITagging>(getModel(),"organizations"));
    add(_organizations);
    _organizations.setHint(new StringResourceModel("organizationsHint", this, null));
    add(new SmartLabel("organizationsLabel",new StringResourceModel("organizationsLabel",this,null),_organizations));

    AutoCompleteTaggingTextArea _time = new AutoCompleteTaggingTextArea("time", new PropertyModel<ITagging>(getModel(),"time"));
    add(_time);
    _time.setHint(new StringResourceModel("timeHint", this, null));
    add(new SmartLabel("timeLabel",new StringResourceModel("timeLabel",this,null),_time));

    // The body editor receives the subject model as well as the body, and the editor behaviour is
    // overridden below to attach the same workspace link browser used on the abstract.
    FormattedTextPanel _body = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"),new SubjectModel(getModel()),true) {

      private static final long serialVersionUID = 1L;

      public Behavior createEditorBehavior() {
        // The qualified this is needed because inside the anonymous subclass getModel would
        // otherwise resolve against FormattedTextPanel, not this panel.
        return new LinkBrowser(new WorkspaceNameModel(InformationObjectContentEditablePanel.this.getModel()));
      }

    };
    add(_body);

    // The footer is given true here, while the read-only panel passes false for the same argument.
    FooterPanel _footer = new FooterPanel("footerPanel",getModel(), true);
    add(_footer);

  }

  /**
   * Evaluated on every render, so a content whose isTaskControlEnabled result changes is reflected
   * the next time the page renders.
   */
  @Override
  protected void onBeforeRender() {
    // The visibility is set before super.onBeforeRender so it is already in place when the
    // wrapper's children are prepared.
    taskWrapper.setVisibilityAllowed(getModelObject().isTaskControlEnabled());
    super.onBeforeRender();
  }

}
