/*
 * Shows one burndown entry as a row of controls: sprint and story-point actions, a subject link
 * that opens the document, status and priority drop-downs, a remove link and a task toggle, all
 * bound to the same model. When status or priority changes, the model's values are copied onto the
 * stored document's content object, which is loaded once and cached. That object is saved through
 * the application's content manager, and the page is told to refresh. The label and access-key
 * accessors all throw UnsupportedOperationException, so callers must not use them on this action.
 */
package dlab.memyak.burndown;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IBurndownContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.actions.ViewOpenDocumentActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.kanban.burndown.GenericSprintNumberAction;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.view.productbacklog.GenericStoryPointsAction;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.page.DatenlaborPage;
import dlab.web.priority.DropDownPriorityField;
import dlab.web.session.DatenlaborSession;
import dlab.web.status.DropDownStatusField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BurndownItem
 * 
 */
public class BurndownItem extends AbstractAction {

  private static final long serialVersionUID = 1L;

  /** Logging */
  private static final Logger logger = LoggerFactory.getLogger(BurndownItem.class);

  /**
   * Create the store request for the underlying content of this burndown item.
   * 
   * @return the store request
   */
  private IContentNodeRequest<BurndownContent> createBurndownRequest() {
    // Ids come from the model object, and user, locale and time zone come from the current
    // session. This method runs as the argument to storeContent, so the copy and the marker update
    // happen before the store, even if the store then fails.
    IContentNodeRequest<BurndownContent> request = new ContentNodeRequest<BurndownContent>();
    request.setContentId(getModelObject().getContentId());
    request.setWorkspaceName(getModelObject().getWorkspaceName());
    request.setUser(DatenlaborSession.get().getUser());
    request.setUserLocale(DatenlaborSession.get().getLocale());
    request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

    // the burndown item is a copy: status and priority are written to the underlying
    // content object, which is the one being stored.
    getUnderlyingContentObject().setStatus(getModelObject().getStatus());
    getUnderlyingContentObject().setPriority(getModelObject().getPriority());
    request.setContent(getUnderlyingContentObject());
    // Sets the page marker to this item's content id before the request is handed back.
    setModifiedMarker();
    return request;
  }

  /** The underlying content object. */
  private IBurndownContent underlyingContentObject;

  /**
   * Constructor
   */
  public BurndownItem(IModel<BurndownContent> content) {
    // There is no null check here; if the model's object is null, init adds no child components.
    setDefaultModel(content);
    init();
  }

  public BurndownItem(BurndownContent content) {
    // A null content is rejected at once, while the model constructor accepts a model with a null
    // object.
    Arg.notNull(content, "content");
    setDefaultModel(new Model<BurndownContent>(content));
    init();
  }

  /**
   * Gets the accesskey.
   * 
   * @return the accessKey
   */
  public char getAccessKey() {
    // Any caller gets UnsupportedOperationException; the same holds for getLabel and every setter
    // below.
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the label.
   * 
   * @return the label
   */
  public IModel<String> getLabel() {
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the model.
   * 
   * @return the model
   */
  public IModel<IBurndownContent> getModel() {
    // The cast is unchecked, so a model holding another type fails only when its object is read
    // through getModelObject.
    return (IModel<IBurndownContent>) getDefaultModel();
  }

  /**
   * Gets the model object.
   * 
   * @return the model object
   */
  public IBurndownContent getModelObject() {
    return (IBurndownContent) getDefaultModelObject();
  }

  /**
   * Reads the underlying content object from the repository, the product backlog.
   * 
   * @return the underlying content object.
   */
  private IBurndownContent getUnderlyingContentObject() {
    // The object is loaded on first use from the model's workspace name, content id and content
    // path, then kept for the life of this component. Later changes to those ids in the model do
    // not cause a reload.
    if (underlyingContentObject == null) {
      underlyingContentObject =
          (IBurndownContent) DocumentTemplate.loadDocumentContentObject(new WorkspaceName(
              getModelObject().getWorkspaceName()), new ContentId(getModelObject().getContentId()),
              new ContentPath(getModelObject().getContentPath()));
    }
    return underlyingContentObject;
  }

  /**
   * Initialize object.
   */
  private void init() {
    // With no model object, the component renders no child controls at all.
    if (getModelObject() != null) {
      GenericSprintNumberAction schedSprint =
          new GenericSprintNumberAction("scheduledForSprint", getModel(),
              GenericSprintNumberAction.SprintType.SCHEDULED, true);
      // The hint text is looked up as a string resource relative to this component;
      // storyPointsHint and removeHint below work the same way.
      schedSprint.add(new Hint(new StringResourceModel("scheduledForSprintHint", this, null)));
      add(schedSprint);

      GenericStoryPointsAction storyPoints =
          new GenericStoryPointsAction("storyPoints", getModel(), true);
      storyPoints.add(new Hint(new StringResourceModel("storyPointsHint", this, null)));
      add(storyPoints);
      // subject
      StringBuilder subject = new StringBuilder();
      // Identifier and subject are each followed by a space. For example, identifier "S-12" and
      // subject "Login" give the label "S-12 Login " with a trailing space. If both are empty, the
      // label is empty.
      if (StringUtils.isNotEmpty(getModelObject().getIdentifier())) {
        subject.append(new StringBuilder(getModelObject().getIdentifier()).append(" ").toString());
      }
      if (StringUtils.isNotEmpty(getModelObject().getSubject())) {
        subject.append(new StringBuilder(getModelObject().getSubject()).append(" ").toString());
      }
      // view
      ViewOpenDocumentActionLink open = new ViewOpenDocumentActionLink("itemSubject", getModel());
      add(open);
      open.setLabel(subject.toString());

      // status and priority fields
      Form<BurndownContent> form = new Form<BurndownContent>("burndownItemForm");
      add(form);
      // The drop-down edits the model's status property directly, and onUpdate then saves it
      // through createBurndownRequest.
      form.add(new DropDownStatusField("itemStatus", new PropertyModel<String>(getModel(), "status"),
          getModel()) {

        private static final long serialVersionUID = 1L;

        protected void onUpdate(AjaxRequestTarget target) {
          try {
            getContentManager().storeContent(createBurndownRequest());
            // A refresh is broadcast breadth-first from the page on success and on failure alike.
            // On failure, this lets the error message added below appear in the same Ajax
            // response.
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          } catch (Exception e) {
            logger.error("Failure when trying to store the status", e);
            error("The status could not be stored.");
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          }
        }

      });

      // This mirrors the status field, but for priority. Both fields build the full request, so
      // each store writes status and priority together.
      form.add(new DropDownPriorityField("itemPriority", new PropertyModel<String>(getModel(),
          "priority"), getModel()) {

        private static final long serialVersionUID = 1L;

        protected void onUpdate(AjaxRequestTarget target) {
          try {
            getContentManager().storeContent(createBurndownRequest());
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          } catch (Exception e) {
            logger.error("Failure when trying to store the priority", e);
            error("The priority could not be stored.");
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          }
        }
      });

      // remove
      RemoveDocumentActionLink remove = new RemoveDocumentActionLink("remove", getModel());
      remove.add(new Hint(new StringResourceModel("removeHint", this, null)));
      add(remove);

      // action for managing subitems
      GenericTaskIndicatorAction task = new GenericTaskIndicatorAction("taskToggle", getModel(), true);
      // The task toggle shares the item's model, like every other child control.
      add(task);
    }
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(char accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(IModel<String> accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(String accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the label.
   * 
   * @param actionLabel the label to set
   */
  public void setLabel(IModel<String> actionLabel) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the label.
   * 
   * @param actionLabel the label to set
   */
  @Override
  public void setLabel(String actionLabel) {
    throw new UnsupportedOperationException();
  }

  /**
   * Utility to get content manager.
   * 
   * @return the content manager
   */
  private IContentManager<?, ?> getContentManager() {
    // The content manager is fetched from the application on each call; nothing is cached here.
    return DatenlaborApplication.get().getContentManager();
  }

  /**
   * Modifies marker values.
   */
  private void setModifiedMarker() {
    // On any page that is not a DatenlaborPage, no marker is set.
    if (getPage() instanceof DatenlaborPage) {
      ((DatenlaborPage) getPage()).setMarkerIdentifier(getModelObject().getContentId());
    }
  }

}
