/*
 * An Ajax link that toggles a condensed or expanded state, keeps that state per user in profile
 * settings and announces each change to the whole page. On initialization it loads the state under
 * a settings key built from the profile key plus the workspace, then broadcasts a CondenseEvent
 * with no Ajax target. Each click flips the state, stores it and broadcasts a CondenseEvent
 * carrying the request target. An inner model rebuilds the link label from the current state on
 * every read, and subclasses supply the extra text shown while condensed, for example through the
 * content summary helper.
 */
package dlab.memyak.condenser;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.view.DocumentTypeLabel;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.AjaxActionLink;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.CondenseEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Condenser extends AjaxActionLink
{
  /**
   * Recomputed on each getObject(), so the label follows the condensed flag without being reset;
   * it emits a plus or minus indicator and, only while condensed and only if non-empty, the
   * subclass info wrapped in a div.
   */
  private class CondenserLabel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    public String getObject()
    {
      StringBuilder _label = new StringBuilder();

      _label.append("<div class=\"condenseIndicator\">");
      _label.append(Condenser.this.isCondensed() ? "+" : "-");
      _label.append("</div>");

      if (Condenser.this.isCondensed())
      {
        String _condenseInfo = Condenser.this.getCondensedInfo();

        if (StringUtils.isNotEmpty(_condenseInfo))
        {
          _label.append("<div class=\"condenseInfo\">");
          _label.append(_condenseInfo);
          _label.append("</div>");
        }
      }

      return _label.toString();
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(Condenser.class);
  private boolean condensed;
  private String profileKey;
  /**
   * Stays null when a constructor without content is used; getGenericContent() then returns null,
   * and so does getGenericContentCondensedInfo().
   */
  private IModel<? extends IGenericContent> content;
  private IModel<String> workspace;

  private static final long serialVersionUID = 1L;

  public Condenser(String id, String profileKey)
  {
    // The String cast picks the workspace-string constructor, which wraps even a null workspace in
    // a Model, so the notNull check on the model passes.
    this(id, profileKey, (String)null);
  }

  public Condenser(String id, String profileKey, String workspace)
  {
    this(id, profileKey, new Model<String>(workspace));
  }

  public Condenser(String id, String profileKey, IModel<String> workspace)
  {
    super(id);

    Arg.notNull(profileKey, "profileKey");
    Arg.notNull(workspace, "workspace");

    this.profileKey = profileKey;
    this.workspace = workspace;
    setLabel(new CondenserLabel());
    // The label is raw HTML, so escaping is switched off; this is why the content-derived text
    // below is passed through escapeMarkup before it is appended.
    setEscapeModelStrings(false);
    add(new AjaxTargetEventSink());
  }

  public Condenser(String id, String profileKey, String workspace, IGenericContent content)
  {
    this(id, profileKey, new Model<String>(workspace), new Model<IGenericContent>(content));
  }

  public Condenser(String id, String profileKey, IModel<String> workspace, IModel<? extends IGenericContent> content)
  {
    super(id);

    Arg.notNull(profileKey, "profileKey");
    Arg.notNull(workspace, "workspace");
    Arg.notNull(content, "content");

    this.profileKey = profileKey;
    this.workspace = workspace;
    this.content = content;
    setLabel(new CondenserLabel());
    setEscapeModelStrings(false);
    add(new AjaxTargetEventSink());
  }

  public abstract String getCondensedInfo();
  public IGenericContent getGenericContent()
  {
    return (content != null)
      ? content.getObject() : null;
  }
  public String getGenericContentCondensedInfo()
  {
    IGenericContent _content = getGenericContent();

    if (_content != null)
    {
      StringBuilder _label = new StringBuilder();
      String _priority = _content.getPriority();
      String _dueDate = CalendarFormatter.formatDate
        (_content.getDueDate(), DatenlaborSession.get().getTimeZone(), getLocale());
      String _responsible = _content.getResponsibility().getTagString();

      // Each part is preceded by a spaced pipe only when something is already in the label. For
      // example, an empty indicator, priority "High", no due date and responsible "team" give
      // "High&nbsp;&nbsp;|&nbsp;&nbsp;team".
      _label.append(DocumentTypeLabel.getStatusAndCompletionIndicator(_content));

      if (StringUtils.isNotEmpty(_priority))
      {
        if (_label.length() > 0)
          _label.append("&nbsp;&nbsp;|&nbsp;&nbsp;");

        _label.append(Strings.escapeMarkup(_priority));
      }

      if (StringUtils.isNotEmpty(_dueDate))
      {
        if (_label.length() > 0)
          _label.append("&nbsp;&nbsp;|&nbsp;&nbsp;");

        _label.append(Strings.escapeMarkup(_dueDate));
      }

      if (StringUtils.isNotEmpty(_responsible))
      {
        if (_label.length() > 0)
          _label.append("&nbsp;&nbsp;|&nbsp;&nbsp;");

        _label.append(Strings.escapeMarkup(_responsible));
      }

      return _label.toString();
    }
    else
      return null;
  }
  /**
   * For example, profile key "tree" with workspace "main" gives "tree->main", while an empty
   * workspace gives just "tree". Separate workspaces therefore keep separate states.
   */
  private String getSettingsKey()
  {
    if (StringUtils.isNotEmpty(getWorkspace()))
      return profileKey + "->" + getWorkspace();
    else
      return profileKey;
  }
  private String getWorkspace()
  {
    return workspace.getObject();
  }
  public boolean isCondensed()
  {
    return condensed;
  }
  /**
   * Returns true (condensed) for anonymous users, when nothing is stored, and when loading throws;
   * a failure is only logged at debug level.
   */
  public boolean loadProfileSetting()
  {
    try
    {
      if (!getUser().isAuthenticated())
        return true;

      Boolean _o = ProfileSettings.loadSetting(getSettingsKey(), Boolean.class);

      return (_o != null) ? _o.booleanValue() : true;
    }
    catch (Throwable _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Failure loading " + TextMessage.message("profileKey", getSettingsKey()));

      return true;
    }
  }
  /**
   * The state is flipped before it is stored and broadcast, so both see the new value. The
   * breadth-first event carries this request's target.
   */
  public void onClick(AjaxRequestTarget target)
  {
    setCondensed(!isCondensed());
    storeProfileSetting();
    send(getPage(), Broadcast.BREADTH, new CondenseEvent(target, isCondensed()));
  }
  /**
   * Loads the stored state and broadcasts it before super.onInitialize(). The target is null
   * because no Ajax request belongs to the first render.
   */
  protected void onInitialize()
  {
    condensed = loadProfileSetting();

    send(getPage(), Broadcast.BREADTH, new CondenseEvent(null, isCondensed()));

    super.onInitialize();
  }
  public void setCondensed(boolean condensed)
  {
    this.condensed = condensed;
  }
  /**
   * Writes only for authenticated users, matching loadProfileSetting. Errors are swallowed after a
   * debug log, so the toggled state still holds for this page.
   */
  public void storeProfileSetting()
  {
    try
    {
      if (getUser().isAuthenticated())
        ProfileSettings.storeSetting(getSettingsKey(), condensed);
    }
    catch (Throwable _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Failure storing " + TextMessage.message("profileKey", getSettingsKey()));
    }
  }
}
