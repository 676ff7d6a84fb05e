/*
 * Shows the checklist items that belong to a parent content node as a Wicket editable list, backed
 * by a ChecklistModel that supplies the item class, the parent and the ChecklistService. Storing
 * and removing an item go through that service with a request built from the parent and the
 * session user. After each call the model is detached and TopLineSignal and RefreshAjaxTargetEvent
 * are broadcast across the page. Hour figures are computed by the service from the current list on
 * every call and cannot be set. Whether hour columns are shown is loaded from profile settings,
 * cached for one request and cleared in onDetach.
 */
package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.checklist.IHourTracking;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.profile.ProfileSettings;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.events.TopLineSignal;
import dlab.web.list.editable.EditableList;
import dlab.web.session.DatenlaborSession;

import java.text.NumberFormat;
import java.util.Collection;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Checklist<T extends IChecklistItem, P extends IGenericContent> extends EditableList<T> implements IHourTracking {
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(Checklist.class);

  /**
   * Whether this list offers hour tracking at all; the header and its toggle show hour columns
   * only when this and hourTrackingVisible are both true.
   */
  private boolean useHourTracking;

  /**
   * Request-scoped cache of the user's profile setting, where null means not loaded yet; onDetach
   * resets it so the next request reads the setting again.
   */
  private Boolean hourTrackingVisible;

  /**
   * Assigned only in createClosedListHeaderComponent, and calculateVisibility dereferences it, so
   * that header must exist before visibility is calculated.
   */
  private ChecklistHeaderPanel<T> closedListHeader;

  private boolean editMode;
  
  
  public Checklist(String id, Class<T> itemClass, IModel<P> parent) {
    super(id, new ChecklistModel<T, P>(itemClass, parent));
    // Moves items into the closed section, which isClosed defines as done items.
    setUseClosedList(true);

  }

  /**
   * Hour totals in the closed-list header stay hidden while any item is still open, so they appear
   * only once every item is done.
   */
  @Override
  public boolean calculateVisibility() {
    // hide the hour totals while items are open
    closedListHeader.hideHourTotals(hasOpenItems());
    return super.calculateVisibility();
  }


  protected Component createClosedListHeaderComponent(String id, EditableList<T> list) {
    return closedListHeader = new ChecklistHeaderPanel<T>(id, (Checklist<T, ?>) list);
  }


  protected Component createEditItemComponent(String id, final IModel<T> item, EditableList<T> list) {
    return new ChecklistItemPanel<T>(id, item, (Checklist<T, ?>) list);
  }


  protected Component createHeaderComponent(String id, EditableList<T> list) {
    return new ChecklistHeaderPanel<T>(id, (Checklist<T, ?>) list);
  }



  protected Component createNewItemComponent(String id, final IModel<T> item, EditableList<T> list) {
    return new ChecklistNewItemPanel<T>(id, item, list);
  }


  /**
   * Each load builds a new item by reflection, so the item class needs a no-argument constructor
   * and must be a ChecklistItem subtype for the cast. The item takes the parent's workspace name
   * and locale. Any failure is logged and yields a null model object.
   */
  protected IModel<T> createNewItemModel() {
    IModel<T> model = new LoadableDetachableModel<T>() {
      private static final long serialVersionUID = 1L;

      @Override
      @SuppressWarnings("unchecked")
      protected T load() {
        try {
          ChecklistItem object = (ChecklistItem) getItemClass().newInstance();
          object.setWorkspaceName(getModel().getParent().getWorkspaceName());
          object.setWorkspaceLocale(getModel().getParent().getWorkspaceLocale());
          return (T) object;
        } catch (Throwable e) {
          logger.error("Failure creating item object", e);
          return null;
        }
      }
    };
    return model;
  }

  /**
   * Subclasses override this to give read-only item panels their actions; the base list supplies
   * none.
   */
  protected Collection<AbstractAction> createReadItemActions(IModel<T> item) {
    return null;
  }

  protected Component createReadItemComponent(String id, final IModel<T> item, EditableList<T> list) {
    return new ChecklistItemPanel<T>(id, item, (Checklist<T, ?>) list) {

      private static final long serialVersionUID = 1L;

      @Override
      protected Collection<AbstractAction> createItemActions() {
        return createReadItemActions(item);
      }

    };
  }


  /**
   * The item may be null, as isNewItemPanelVisible passes when it only checks permission. Path and
   * workspace come from the parent, and user, locale and time zone come from the current session.
   */
  protected IContentNodeRequest<T> createRequest(T item) {
    DatenlaborSession session = DatenlaborSession.get();
    IContentNodeRequest<T> request = (IContentNodeRequest<T>) new ContentNodeRequest();
    request.setContentPath(getModel().getParent().getContentPath());
    request.setWorkspaceName(getModel().getParent().getWorkspaceName());
    request.setContentClass(getItemClass());
    request.setContent(item);
    request.setUser(session.getUser());
    request.setUserLocale(session.getLocale());
    request.setUserTimeZone(session.getTimeZone());
    request.setUtilityScope(true);
    return request;
  }


  @Override
  public void detachModels() {
    // Drops the item being edited before the models detach, so no edit state carries into the next
    // request.
    setEditItem(null);
    super.detachModels();
  }


  public ChecklistService<T, P> getChecklistService() {
    return getModel().getChecklistService();
  }


  public Integer getDoneCount() {
    int done = 0;
    for (T i : getList()) {
      if (i.isDone()) {
        done++;
      }
    }
    return done;
  }

  /**
   * The service may return null, for example when it has nothing to measure; that case is shown as
   * 0.
   */
  public float getDonePercent() {
    Float completion = getChecklistService().getCompletion(getList());
    if (completion == null) {
      return 0f;
    }

    return completion.floatValue();

  }


  /**
   * Each hour getter asks the service to total the whole list again, so reading all four figures
   * computes the totals four times.
   */
  @Override
  public Float getHours() {
    IHourTracking hours = getChecklistService().getHours(getList());
    return hours.getHours();
  }


  @Override
  public Float getHoursRemaining() {
    IHourTracking hours = getChecklistService().getHours(getList());
    return hours.getHoursRemaining();
  }


  @Override
  public Float getHoursSpent() {
    IHourTracking hours = getChecklistService().getHours(getList());
    return hours.getHoursSpent();
  }
  
  @Override
  public Float getHoursTotal() {
    IHourTracking hours = getChecklistService().getHours(getList());
    return hours.getHoursTotal();
  }
  

  /**
   * For workspace "team" the key is "checklistHourTracking->team", so the toggle applies to every
   * checklist in that workspace rather than to one list.
   */
  private String getHourTrackingEnhancementKey() {
    return new StringBuilder("checklistHourTracking->").append(getModel().getParent().getWorkspaceName()).toString();
  }


  protected Class<T> getItemClass() {
    return getModel().getItemClass();
  }


  @Override
  public ChecklistModel<T, P> getModel() {
    return (ChecklistModel<T, P>) super.getModel();
  }


  @Override
  protected boolean isCancelControlVisible(T item) {
    return false;
  }



  @Override
  public boolean isClosed(T item) {
    return item.isDone();
  }


  @Override
  protected boolean isEditControlVisible(T item) {
    return false;
  }


  public boolean isEditMode() {
    return editMode;
  }


  /**
   * A missing setting and a failed load both become FALSE, and that FALSE is cached too, so the
   * profile is read at most once per request.
   */
  public boolean isHourTrackingVisible() {
    if (hourTrackingVisible != null) {
      return hourTrackingVisible;
    }

    try {
      hourTrackingVisible = ProfileSettings.loadSetting(getHourTrackingEnhancementKey(), Boolean.class);
      if (hourTrackingVisible != null) {
        return hourTrackingVisible;
      }

      return hourTrackingVisible = Boolean.FALSE;
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failure detecting view enhancement status", e);
      }
      return hourTrackingVisible = Boolean.FALSE;
    }
  }

  protected boolean isNewItemPanelVisible() {
    return getChecklistService().isAllowedToDecorate(createRequest(null), getModel().getParent());
  }

  @Override
  protected boolean isStoreControlVisible(T item) {
    return false;
  }


  public boolean isUseHourTracking() {
    return useHourTracking;
  }


  @Override
  protected void onConfigure() {
    calculateVisibility();
    // The list is enabled only when the parent allows commenting.
    setEnabled(getModel().getParent().isAllowedToComment());
    super.onConfigure();
  }


  @Override
  protected void onDetach() {
    hourTrackingVisible = null;
    super.onDetach();
  }



  @Override
  public void onRemove(T item, AjaxRequestTarget target) {
    getChecklistService().remove(createRequest(item), getModel().getParent());
    getModel().detach();

    send(getPage(), Broadcast.BREADTH, new TopLineSignal(target));
    send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
  }



  /**
   * An item counts as new until it has a content id.
   */
  private boolean isNew(T item) {
    return StringUtils.isEmpty(item.getContentId());
  }



  /**
   * For new items only, a leading number becomes the sort order. With an English locale, "2.5 Buy
   * milk" stores order 2.5 and the text "Buy milk". If parsing fails, the text is kept unchanged
   * and the failure is logged only at debug level.
   */
  @Override
  public void onStore(T item, AjaxRequestTarget target) {
    // check for manual order
    if (isNew(item)) {
      String firstWord = StringUtils.firstWords(item.getWhat(), 1, false);
      if (StringUtils.isNotEmpty(firstWord)) {
        if (StringUtils.isNumeric(firstWord, true)) {
          NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
          try {
            Number number = nf.parse(firstWord);
            item.setOrder(number.floatValue());
            // Cuts the number off the start of the text and trims the whitespace that followed it.
            item.setWhat(StringUtils.leftTrimWhiteSpace(item.getWhat().substring(firstWord.length())));

          } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
              logger.debug("Failure parsing order number from checklist item", t);
            }
          }
        }
      }

    }

    getChecklistService().store(createRequest(item), getModel().getParent());
    // Detaching forces the list to reload, so the stored item shows up on the next render.
    getModel().detach();

    // Breadth broadcasts let other page components refresh their summary and add themselves to the
    // Ajax target.
    send(getPage(), Broadcast.BREADTH, new TopLineSignal(target));
    send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
  }
  

  /**
   * Hours are always derived from the items, so every hour setter throws.
   */
  @Override
  public void setHours(Float hours) {
    throw new UnsupportedOperationException();
  }


  @Override
  public void setHoursRemaining(Float hours) {
    throw new UnsupportedOperationException();
  }


  @Override
  public void setHoursSpent(Float hours) {
    throw new UnsupportedOperationException();
  }


  /**
   * Updates the cache first, so the new state holds for this request even if saving to the profile
   * fails; that failure is logged only at debug level.
   */
  public void setHourTrackingVisible(boolean hourTrackingVisible) {
    this.hourTrackingVisible = Boolean.valueOf(hourTrackingVisible);
    try {
      ProfileSettings.storeSetting(getHourTrackingEnhancementKey(), Boolean.valueOf(hourTrackingVisible));
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failure storing view enhancement status", e);
      }
    }
  }


  public void setUseHourTracking(boolean hourTracking) {
    this.useHourTracking = hourTracking;
  }


  public int size() {
    return getList().size();
  }


}
