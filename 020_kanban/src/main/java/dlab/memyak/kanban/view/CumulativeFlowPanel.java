package dlab.memyak.kanban.view;

import dlab.memyak.kanban.data.CumulativeFlowData;
import dlab.memyak.profile.ProfileSettings;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormChoiceComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.RadioChoice;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel with the cumulative flow and functionality for using story points.
 * 
 */
public class CumulativeFlowPanel extends Panel
{

  /**
   * Model which is used to keep track of entries or points.
   * 
   */
  private class EntriesOrPointsModel implements IModel<TextListItem>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void detach()
    {}

    @Override
    public TextListItem getObject()
    {
      // The selected item comes from the flow's effective state, so with no points the choice
      // shows "entries" even if points were stored.
      String key = (flow.isUseStoryPoints()) ? "points" : "entries";
      return new TextListItem(key, PropertyResource.getString(CumulativeFlowPanel.class, getLocale(), key));
    }

    @Override
    public void setObject(final TextListItem object)
    {
      // Any name other than "points" turns story points off.
      flow.setUseStoryPoints(StringUtils.isEqual(object.getName(), "points"));
      // The preference is saved each time the user picks a value, using a key per workspace.
      storeUsePoints();
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(CumulativeFlowPanel.class);

  private static final long serialVersionUID = 1L;

  /** Chooser for entries or points. */
  private RadioChoice<TextListItem> entriesOrPoints;

  /** The flow visualization. */
  private CumulativeFlow flow;

  /**
   * Default constructor.
   * 
   * @param id
   *          the component id.
   * @param data
   *          the data to visualize.
   */
  public CumulativeFlowPanel(final String id, final IModel<CumulativeFlowData> data)
  {
    super(id);
    init(data);
  }

  /**
   * Get entries or points.
   * 
   * @param locale
   *          the locale for which to get the descriptions.
   * @return the list of entries or points.
   */
  private List<TextListItem> getEntriesOrPoints(final Locale locale)
  {
    ArrayList<TextListItem> entriesOrPoints;
    entriesOrPoints = new ArrayList<TextListItem>(2);
    // These names must stay "entries" and "points"; the model maps them to the flag and the
    // renderer uses the name as the choice id.
    entriesOrPoints.add(new TextListItem("entries", PropertyResource.getString(CumulativeFlowPanel.class, getLocale(), "entries")));
    entriesOrPoints.add(new TextListItem("points", PropertyResource.getString(CumulativeFlowPanel.class, getLocale(), "points")));
    return entriesOrPoints;
  }

  /**
   * Get the key used for the storage of whether points are used by default.
   * 
   * @return the store key.
   */
  private String getUsePointsKey()
  {
    // The key depends on the workspace name, e.g. "usePoints->ws1->CumulativeFlowPanel", so each
    // workspace remembers its own choice.
    return new StringBuilder("usePoints->").append(flow.getModelObject().getWorkspaceName()).append("->").append(CumulativeFlowPanel.class.getSimpleName()).toString();
  }

  /**
   * Initialize.
   * 
   * @param data
   *          the data to visualize.
   */
  private void init(final IModel<CumulativeFlowData> data)
  {
    // A placeholder tag is needed because the Ajax update re-renders this panel, and the panel has
    // to be found even when it is hidden.
    setOutputMarkupPlaceholderTag(true);
    entriesOrPoints = new RadioChoice<TextListItem>("entriesOrPoints", new EntriesOrPointsModel(), getEntriesOrPoints(DatenlaborSession.get().getLocale()), new ChoiceRenderer<TextListItem>("label", "name"));
    entriesOrPoints.setSuffix("&nbsp;&nbsp;");
    entriesOrPoints.add(new AjaxFormChoiceComponentUpdatingBehavior()
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected void onUpdate(final AjaxRequestTarget target)
      {
        // The whole panel is re-rendered, so the chart script is regenerated with the new mode.
        target.add(CumulativeFlowPanel.this);
      }
    });
    add(entriesOrPoints);
    add(flow = new CumulativeFlow("flow", data));
  }

  /**
   * Show the chooser only if there are points.
   */
  @Override
  protected void onConfigure()
  {
    // This is reevaluated on every render, so the chooser shows up once the data has points.
    entriesOrPoints.setVisibilityAllowed(flow.hasPoints());
    super.onConfigure();
  }

  /**
   * Load the use points.
   * 
   * @return the value of the use points before this run.
   */
  private boolean loadUsePoints()
  {
    try
    {
      // A missing or unloadable setting ends up in the catch block and falls back to entries;
      // unboxing a null result also lands there.
      return ProfileSettings.loadSetting(getUsePointsKey(), Boolean.class);
    }
    catch (Exception e)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure loading story points option", e);
      }
      return false;
    }
  }

  /**
   * Initialize the component.
   */
  @Override
  protected void onInitialize()
  {
    // The saved choice is applied before the base initialization, so the first render already uses
    // it.
    flow.setUseStoryPoints(loadUsePoints());
    super.onInitialize();
  }

  /**
   * Store whether points should be used by default.
   */
  private void storeUsePoints()
  {
    try
    {
      ProfileSettings.storeSetting(getUsePointsKey(), Boolean.valueOf(flow.isUseStoryPoints()));
    }
    catch (Exception e)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure storing story points option", e);
      }
    }
  }
}
