package dlab.memyak.kanban.view;

import dlab.api.content.access.IAccessManager;
import dlab.memyak.kanban.data.CumulativeFlowData;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.HeaderJavaScriptContribution;
import dlab.web.d3.D3Visualizer;
import dlab.web.d3.NVD3CssReference;
import dlab.web.d3.NVD3JSReference;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wicket.model.IModel;

/**
 * The cumulative flow.
 * 
 */
public class CumulativeFlow extends D3Visualizer<CumulativeFlowData>
{
  private static final long serialVersionUID = 1L;

  /** Default height. */
  private static final int HEIGHT = 450;

  /** What to use for display (story points or items). */
  private boolean useStoryPoints = false;

  /**
   * Default constructor.
   * 
   * @param id
   *          the component id.
   * @param data
   *          the data to visualize.
   */
  public CumulativeFlow(final String id, final IModel<CumulativeFlowData> data)
  {
    super(id, data);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dlab.web.d3.D3Visualizer#calculateVisibility()
   */
  @Override
  public boolean calculateVisibility()
  {
    // Visibility needs both the read permission and the base class's own visibility rule; the
    // result is stored on the component, not just returned.
    setVisible(isAllowedToRead() && super.calculateVisibility());
    return isVisible();
  }

  /**
   * Get the backlog count.
   * 
   * @param day
   *          the day to get the count for.
   * @return the backlog count.
   */
  private Float getBacklogCount(final Calendar day)
  {
    if (isUseStoryPoints())
    {
      // Point counts already come back as Float; entry counts below are integers and get boxed to
      // Float so both modes share one return type.
      return getModelObject().getBacklogPointCount(day);
    }
    else
    {
      return new Float(getModelObject().getBacklogEntryCount(day));
    }
  }

  /**
   * Get the delivered count.
   * 
   * @param day
   *          the day to get the count for.
   * @return the delivered count.
   */
  private Float getDeliveredCount(final Calendar day)
  {
    if (isUseStoryPoints())
    {
      return getModelObject().getDeliveredPointCount(day);
    }
    else
    {
      return new Float(getModelObject().getDeliveredEntryCount(day));
    }
  }

  /**
   * Get a visualization layer.
   * 
   * @param stage
   *          the stage to get the layer for.
   * @return the layer.
   */
  private String getLayer(final String stage)
  {
    Calendar day;
    int count;
    Float y;
    StringBuilder layer = new StringBuilder();
    // The stage name is escaped because it ends up inside a single-quoted JavaScript string
    // literal.
    layer.append(new StringBuilder("{'key':'").append(StringEscapeUtils.escapeJavaScript(stage)).append("', ").toString());
    // The first stage (backlog) and the last stage (delivered) get fixed colors; every stage in
    // between cycles through COLORS by its position.
    if (getModelObject().isFirstStage(stage))
    {
      layer.append("'color':'#92dafd', ");
    }
    else if (getModelObject().isLastStage(stage))
    {
      layer.append("'color':'#92c045', ");
    }
    else
    {
      // The modulo wraps the position, so a stage list longer than COLORS reuses colors instead of
      // running past the array.
      layer.append(new StringBuilder("'color':'").append(COLORS[getModelObject().getStagePosition(stage) % COLORS.length]).append("', ").toString());
    }
    layer.append("'values':[");
    // A clone of the start is used because the loop below advances it day by day, and the model's
    // own interval start must stay unchanged.
    day = getModelObject().getIntervalStartClone();
    count = getNumberOfDays();
    for (int index = 0; index < count; index++)
    {
      // Calendar.MONTH is zero-based, like the JavaScript Date month argument, so it is passed
      // through unchanged; 15 March gives new Date(year, 2, 15, ...).
      layer.append(new StringBuilder("{'x':new Date(").append(day.get(Calendar.YEAR)).append(", ").append(day.get(Calendar.MONTH)).append(", ").append(day.get(Calendar.DAY_OF_MONTH)).append(", 0, 0, 0, 0), ").toString());
      // Each branch below overwrites this value; it only provides a starting value.
      y = 0f;
      if (getModelObject().isFirstStage(stage))
      {
        y = getBacklogCount(day);
      }
      else if (getModelObject().isLastStage(stage))
      {
        y = getDeliveredCount(day);
      }
      else
      {
        y = getStageCount(day,stage);
      }
      layer.append(new StringBuilder("'y':").append(y).append("}").toString());
      // Commas go only between entries, so the JavaScript array literal ends without a trailing
      // comma.
      if (index < count - 1)
      {
        layer.append(", ");
      }
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
    layer.append("]}");
    return layer.toString();
  }

  /**
   * Get the layers for rendering.
   * 
   * @return the layers.
   */
  private String getLayers()
  {
    List<String> stages;
    Object[] layers = new Object[0];
    // Stages are added in reverse order so the stacked chart draws the last stage at the bottom of
    // the stack.
    stages = getModelObject().getReverseStages();
    for (String stage : stages)
    {
      layers = ArrayUtils.add(layers, getLayer(stage));
    }
    return StringUtils.getJavaScript(false, layers);
  }

  /**
   * Get the model.
   * 
   * @return the model.
   */
  public IModel<CumulativeFlowData> getModel()
  {
    // This is an unchecked cast; it holds because the constructor passes an IModel of
    // CumulativeFlowData to the superclass.
    return (IModel<CumulativeFlowData>) getDefaultModel();
  }

  /**
   * Get the model object.
   * 
   * @return the model object.
   */
  public CumulativeFlowData getModelObject()
  {
    return (CumulativeFlowData) getDefaultModelObject();
  }

  /**
   * Get the number of days to visualize.
   * 
   * @return the number of days to visualize.
   */
  private int getNumberOfDays()
  {
    return getModelObject().getNumberOfDaysInInterval();
  }

  /**
   * Get the stage count.
   * 
   * @param day
   *          the day to get the count for.
   * @param stage
   *          the stage.
   * @return the stage count.
   */
  private Float getStageCount(final Calendar day, final String stage)
  {
    if (isUseStoryPoints())
    {
      return getModelObject().getStagePointCount(day, stage);
    }
    else
    {
      return new Float(getModelObject().getStageEntryCount(day, stage));
    }
  }

  /**
   * Are there points?
   * 
   * @return <code>true</code> if there are points maintained for this data.
   */
  public boolean hasPoints()
  {
    return getModelObject().hasPoints();
  }

  /**
   * Is the user allowed to read?
   * 
   * @return <code>true</code> if the user is allowed to read.
   */
  private boolean isAllowedToRead()
  {
    IAccessManager accessMgr = DatenlaborApplication.get().getAccessManager();
    try
    {
      return accessMgr.isAllowedTo(IAccessManager.Operation.READ, getModelObject().getWorkspaceName(), DatenlaborSession.get().getUser());
    }
    catch (Exception e)
    {
      // Any failure during the permission check counts as a denial, which hides the chart and
      // leaves visualize() empty.
      return false;
    }
  }

  /**
   * Are story points used?
   * 
   * @return <code>true</code> if story points are used.
   */
  public boolean isUseStoryPoints()
  {
    // The flag only takes effect when the data holds points; without points, entry counts are
    // always used, whatever was set.
    if (useStoryPoints && hasPoints())
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Initialize.
   */
  @Override
  protected void onInitialize()
  {
    super.onInitialize();
    add(new HeaderJavaScriptContribution(NVD3JSReference.INSTANCE));
    add(new HeaderCSSContribution(NVD3CssReference.INSTANCE));
  }

  /**
   * Set whether story points or entries are used for display.
   * 
   * @param useStoryPoints
   *          <code>true</code> to use story points.
   */
  public void setUseStoryPoints(final boolean useStoryPoints)
  {
    this.useStoryPoints = useStoryPoints;
  }

  /**
   * Create the JavaScript code for the visualization.
   * 
   * @return the JavaScript code.
   */
  public String visualize()
  {
    StringBuilder code = new StringBuilder();
    if (isAllowedToRead())
    {
      // The whole script is left empty when reading is not allowed, even if the component is
      // somehow rendered.
      code.append(new StringBuilder("var flowLayers = ").append(getLayers()).append(";\n").toString());
      // Controls are turned off so the user cannot switch the stacking mode; the story point
      // toggle lives in the enclosing panel.
      code.append("var chart = nv.models.stackedAreaChart().x(function(d) {return d.x;}).y(function(d) {return d.y;}).showControls(false).rightAlignYAxis(true).margin({right: 100}).useInteractiveGuideline(true);\n");
      code.append("chart.color(function(d) {return d.color;});\n");
      code.append("chart.xAxis.tickFormat(function(d) { if (browserLanguage() == 'de') { return d3.time.format('%d.%m.%Y')(new Date(d));} else { return d3.time.format('%m/%d/%Y')(new Date(d));}});\n");
      code.append("chart.yAxis.tickFormat(function(d) { return d3.format('1d')(d);});\n");
      // The selector needs getVisualizationId() to match the id of the element this component
      // renders.
      code.append(new StringBuilder("d3.select('#").append(getVisualizationId()).append("').append('svg').attr('height', ").append(HEIGHT).append(").datum(flowLayers).call(chart);\n").toString());
      code.append("nv.utils.windowResize(chart.update);\n");
    }
    return code.toString();
  }
}
