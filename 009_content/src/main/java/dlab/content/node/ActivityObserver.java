/*
 * Tracks the latest write in each workspace and tells registered listeners about each write.
 * setMostRecentWrite builds a NodeActivity holding the node's path and workspace, read through the
 * node manager that the repository resolver returns at that moment, plus the current UTC time. It
 * stores the activity under its workspace, replacing any earlier entry, then calls each listener
 * in turn on the caller's thread. getMostRecentWrite looks up the entry for the workspace of a
 * context node. The cache and the listener set are static, so all observer instances share them.
 */
package dlab.content.node;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.node.action.IActivityListener;
import dlab.api.content.node.action.IActivityObserver;
import dlab.util.arg.Arg;
import dlab.util.cache.TinyCache;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.collection.ConcurrentHashSet;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class ActivityObserver<N> implements IActivityObserver<N>, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Inner rather than static, so it reads path and workspace through the enclosing observer's node
   * manager.
   */
  protected class NodeActivity implements IActivity {

    private static final long serialVersionUID = 1L;

    private Principal principal;
    private Calendar time;
    private String nodePath;
    private String workspace;

    /**
     * Path and workspace are read once, here, so a later move of the node does not change this
     * activity; only the node and the time are checked for null.
     */
    NodeActivity(N node, Principal principal) throws Exception {
      setNode(node);
      setPrincipal(principal);
      setTime(CalendarNormalizer.getNowUtc());
    }

    public String getContext() {
      return workspace;
    }

    /**
     * The cache key is the workspace, so each write in a workspace replaces the previous one
     * there.
     */
    String getKey() {
      return getContext();
    }

    public String getNodePath() {
      return nodePath;
    }

    public Principal getPrincipal() {
      return principal;
    }

    public Calendar getTime() {
      return time;
    }

    void setNode(N node) throws Exception {
      Arg.notNull(node, "node");
      this.nodePath = getNodeManager().getPath(node);
      this.workspace = getNodeManager().getWorkspace(node);
    }

    void setPrincipal(Principal principal) {
      this.principal = principal;
    }

    void setTime(Calendar time) {
      Arg.notNull(time, "time");
      this.time = time;
    }

    @Override
    public String toString() {
      TextMessageMap log = new TextMessageMap();
      log.add("context", getContext());
      log.add("time", getTime());
      log.add("nodePath", getNodePath());
      log.add("principal", getPrincipal());
      // Includes the whole shared listener set, not only this activity's own data.
      log.add("listener", getActivityListeners());
      return log.toString();
    }

  }

  // Most recent activity per workspace
  private static TinyCache<String, IActivity> cache = new TinyCache<String, IActivity>(0);
  private IRepositoryResolver<?, N> repositoryResolver;
  private static ConcurrentHashSet<IActivityListener> activityListeners = new ConcurrentHashSet<>();

  @SuppressWarnings("unchecked")
  public ActivityObserver(IRepositoryResolver<?, N> repositoryResolver) {
    Arg.notNull(repositoryResolver, "repositoryResolver");
    this.repositoryResolver = (IRepositoryResolver<?, N>) repositoryResolver;
  }

  private INodeManager<?, N> getNodeManager() {
    return (INodeManager<?, N>) repositoryResolver.resolveRepository().getNodeManager();
  }

  public void registerActivityListener(IActivityListener listener) {
    // Stored in a set, so registering the same listener twice keeps one entry.
    Arg.notNull(listener, "listener");
    getActivityListeners().add(listener);
  }

  public Set<IActivityListener> getActivityListeners() {
    return activityListeners;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public IActivity getMostRecentWrite(Object context) throws Exception {
    // A null context gives null without resolving the repository.
    if (null == context) {
      return null;
    }
    return cache.get(((INodeManager) getNodeManager()).getWorkspace(context));
  }

  private void onAfterActivity(IActivity activity) {
    for (IActivityListener listener : getActivityListeners()) {
      listener.onActivity(activity);
    }

  }

  public void setMostRecentWrite(N node, Principal principal) throws Exception {
    NodeActivity activity = new NodeActivity(node, principal);
    // The cache is updated before listeners run, so a listener that throws stops the later
    // listeners and passes the exception to the caller, but the entry stays stored.
    cache.put(activity.getKey(), activity);
    onAfterActivity(activity);
  }

  public void setMostRecentWrite(N node, Date date, Principal principal) throws Exception {
    setMostRecentWrite(node, principal);
  }

}
