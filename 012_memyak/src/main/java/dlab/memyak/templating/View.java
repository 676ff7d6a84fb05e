/*
 * Supplies default behaviour for workspace views: a localized label, a class-based name, a sort
 * index and a cached message count. getMessageCount caches per workspace and view class in two
 * static maps, so all instances of one view class in one workspace share one count and one refresh
 * time. The count is reloaded from the content provider on first use, in each new hour, or when
 * isContentModified sees a new latest user action. setWorkspaceName must be called first, since
 * getWorkspaceName throws until a model is set.
 */
package dlab.memyak.templating;

import dlab.api.content.node.action.IActivity;
import dlab.api.content.service.IContentManager;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.view.IView;
import dlab.memyak.view.ViewPanel;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.wicket.model.IModel;

public abstract class View implements IView
{
  /**
   * Time of the last refresh per key "workspaceName-className", shared by all View instances.
   */
  private static final ConcurrentHashMap<String, Calendar> lastNewsUpdate = new ConcurrentHashMap<String, Calendar>();
  /**
   * Last count read from the content provider, stored under the same keys.
   */
  private static final ConcurrentHashMap<String, Integer> newsCounter = new ConcurrentHashMap<String, Integer>();

  // Einfache Views sind standardmaessig immer sichtbar
  public boolean calculateVisibility()
  {
    return true;
  }

  public IBaseContentProvider< ? > getContentIndicationProvider()
  {
    // Null makes getMessageCount return -1 and hasContent return false.
    return null;
  }

  private IContentManager< ? , ? > getContentManager()
  {
    return DatenlaborApplication.get().getContentManager();
  }

  @Override
  public abstract Class< ? extends ViewPanel> getDisplayClass();

  @Override
  public String getLabel(Locale locale)
  {
    // Falls back to the simple class name when no "viewLabel" property exists for the locale.
    final String _label = PropertyResource.getString(getClass(), locale, "viewLabel");
    return _label != null ? _label : getClass().getSimpleName();
  }

  public int getMessageCount()
  {
    final IBaseContentProvider< ? > _contentProvider = getContentIndicationProvider();
    if (_contentProvider != null)
    {
      boolean _update = false;
      final String _key = getWorkspaceName() + "-" + getName();
      final Calendar _now = CalendarNormalizer.getNowUtc();
      final Calendar _lastUpdate = lastNewsUpdate.get(_key);
      // A refresh is due on first use, when the stored time lies in another hour of the day, or
      // when it is over 3600000 ms old: stored 10:59, now 11:00 refreshes after one minute; stored
      // 10:20 yesterday, now 10:40 refreshes as well.
      if (_lastUpdate == null)
      {
        lastNewsUpdate.put(_key, _now);
        _update = true;
      }
      else if (_lastUpdate.get(Calendar.HOUR_OF_DAY) != _now.get(Calendar.HOUR_OF_DAY) || (_lastUpdate.getTimeInMillis() + 1000 * 60 * 60 < _now.getTimeInMillis()))
      {
        lastNewsUpdate.put(_key, _now);
        _update = true;
      }
      Integer _messageIndicator = newsCounter.get(_key);
      // With no cached count isContentModified is skipped, so the remembered action is not updated
      // on that call.
      if (_messageIndicator == null || isContentModified() || _update)
      {
        _contentProvider.setWorkspaceName(getWorkspaceName());
        _messageIndicator = _contentProvider.getMessageCount();
        newsCounter.put(_key, _messageIndicator);
      }
      return _messageIndicator;
    }
    else
      return -1;
  }

  public IActivity getMostRecentUserAction()
  {
    IActivity _action = null;
    try
    {
      _action = getContentManager().getMostRecentUserAction(getWorkspaceName());
    }
    catch (@SuppressWarnings("unused") final Throwable _t)
    {}
    return _action;
  }

  @Override
  public String getName()
  {
    return getClass().getName();
  }

  private IActivity mostRecentUserAction;

  private int sortIndex;

  private IModel< String > workspaceName;

  private static final long serialVersionUID = 1L;

  public String getWorkspaceName()
  {
    if (workspaceName == null)
      throw new IllegalArgumentException("the model for the workspace name has not been set for this view.");
    else
      return workspaceName != null ? workspaceName.getObject() : null;
  }

  @Override
  public int getSortIndex()
  {
    return sortIndex;
  }

  @Override
  public boolean hasContent()
  {
    final IBaseContentProvider< ? > _contentProvider = getContentIndicationProvider();
    if (_contentProvider != null)
      return _contentProvider.hasContent();
    else
      return false;
  }

  public boolean indicateContent()
  {
    return false;
  }

  public boolean isAjaxActivationAllowed()
  {
    return true;
  }

  public boolean isContentModified()
  {
    // Compares the workspace's latest action with the one remembered from the previous call and
    // then keeps the new one, so a change is reported once per instance.
    final IActivity _action = getMostRecentUserAction();
    if (_action != null)
    {
      if (mostRecentUserAction == null)
      {
        mostRecentUserAction = _action;
        return true;
      }

      if (CalendarNormalizer.isDifferent(_action.getTime(), mostRecentUserAction.getTime()))
      {
        mostRecentUserAction = _action;
        return true;
      }

      // A missing principal on either side always counts as a change.
      if (mostRecentUserAction.getPrincipal() == null || _action.getPrincipal() == null)
      {
        mostRecentUserAction = _action;
        return true;
      }

      if (StringUtils.isDifferent(mostRecentUserAction.getPrincipal().getName(), _action.getPrincipal().getName()))
      {
        mostRecentUserAction = _action;
        return true;
      }
    }

    // A null action also clears the memory, so the next non-null action counts as new.
    mostRecentUserAction = _action;
    return false;
  }

  public IView setSortIndex(final int index)
  {
    sortIndex = index;
    return this;
  }

  @Override
  public void setWorkspaceName(final IModel<String> workspaceName)
  {
    this.workspaceName = workspaceName;
  }
}
