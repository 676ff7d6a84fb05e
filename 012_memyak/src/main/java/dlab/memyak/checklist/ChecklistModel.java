package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.service.IContentListRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.util.SortOrder;
import dlab.content.manager.ContentListRequest;
import dlab.memyak.MemyakApplication;
import dlab.util.arg.Arg;
import dlab.util.comparing.Ordering;
import dlab.web.session.DatenlaborSession;

import java.util.List;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Model that loads a list of checklist items from the content repository.
 * Instances of this model can be used as the model object for all
 * components related to the list of checklist items for a given piece of
 * content.
 *
 * @param <P>
 *            Parent content manged via the IGenericContent interface.
 * @param <T>
 *            Type of checklist item to load.
 */
public class ChecklistModel<T extends IChecklistItem, P extends IGenericContent> extends LoadableDetachableModel<List<T>>
{

  private static final long serialVersionUID = 1L;

  private IModel<P> parent;

  private Class<T> itemClass;

  /**
   * Constructor
   *
   * @param itemClass
   *          Item class.
   * @param parent
   *          Parent content manged via the IGenericContent interface.
   */
  public ChecklistModel(Class<T> itemClass, IModel<P> parent)
  {
    // Both arguments are required because createRequest and load dereference them without further
    // checks.
    Arg.notNull(parent, "parent");
    Arg.notNull(itemClass, "contentClass");

    this.parent = parent;
    this.itemClass = itemClass;
  }

  /**
   * Builds a fresh request on every load so the parent's current id, path and workspace and the
   * session's user, locale and time zone are always read at load time.
   */
  private IContentListRequest<T> createRequest()
  {
    DatenlaborSession session = DatenlaborSession.get();
    IContentListRequest<T> request = new ContentListRequest<>();
    request.setContentId(getParent().getContentId());
    request.setContentPath(getParent().getContentPath());
    request.setContentClass(getItemClass());
    request.setWorkspaceName(getParent().getWorkspaceName());
    request.setUser(session.getUser());
    request.setUserLocale(session.getLocale());
    request.setUserTimeZone(session.getTimeZone());
    // Restricts the listing to the utility scope, where the checklist items hang below the parent
    // content.
    request.setUtilityScope(true);

    // Sorts by creation date first and by the order attribute second, so items created at the same
    // instant still come back in a stable order.
    request.setOrdering(new Ordering("createdDate", SortOrder.ASCENDING).attribute("order", SortOrder.ASCENDING));

    return request;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void detach()
  {
    // Drops the cached list so the next getObject call reloads it.
    super.detach();

    // The parent model is detached as well; otherwise it would keep its loaded content across
    // requests.
    parent.detach();
  }

  /**
   * Return the checklist service.
   *
   * @return Checklist service.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public ChecklistService<T, P> getChecklistService()
  {
    // The application returns a service without the caller's type arguments, so the double cast
    // through the raw type is what lets it be used as ChecklistService<T, P>.
    return (ChecklistService<T, P>) (ChecklistService) MemyakApplication.get().getChecklistService();
  }

  /**
   * Item class
   *
   * @return Item class.
   */
  public Class<T> getItemClass()
  {
    return itemClass;
  }

  /**
   * Return the parent content managed via the IGenericContent interface.
   *
   * @return Parent content for the checklist.
   */
  public P getParent()
  {
    // Reads through the parent model each time, so a detached parent is loaded again on demand.
    return parent.getObject();
  }

  /**
   * Load and return the list of checklist items.
   *
   * @return List of checklist items.
   *
   * @see org.apache.wicket.model.LoadableDetachableModel#load()
   */
  @Override
  protected List<T> load()
  {
    // Returns whatever the service loads for the request.
    return getChecklistService().loadDecorationContent(createRequest());
  }

}
