/*
 * Builds the client-side script for a line chart of average interval cycle times, drawn from the
 * cumulative flow data's statistics with one point per day of the data's interval. visualize()
 * asks getData() for the series, and getData() wraps the single layer that getIntervalCycleTimes()
 * builds. isCycleTimeDayScale() picks one unit for the whole chart, either days or hours, and the
 * layer-building code uses it for both the series label and its y values. The NVD3 script and
 * stylesheet are added as header contributions during initialization so the generated script can
 * call nv and d3.
 */
package dlab.memyak.kanban.view;

import dlab.api.memyak.kanban.ICumulativeFlowMeasurements;
import dlab.memyak.kanban.data.CumulativeFlowData;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.HeaderJavaScriptContribution;
import dlab.web.d3.D3Visualizer;
import dlab.web.d3.NVD3CssReference;
import dlab.web.d3.NVD3JSReference;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.wicket.model.IModel;

/**
 * The cycle time.
 * 
 */
public class CycleTime extends D3Visualizer<CumulativeFlowData>
{
  private static final long serialVersionUID = 1L;

  /** Default height. */
  private static final int HEIGHT = 450;

  /**
   * Default constructor.
   * 
   * @param id
   *          the component id.
   * @param data
   *          the data to visualize.
   */
  public CycleTime(final String id, final IModel<CumulativeFlowData> data)
  {
    super(id, data);
  }

  /**
   * Get the cycle time data.
   * 
   * @return the cycle time data as a JavaScript string.
   */
  private String getData()
  {
    Object[] data = new Object[0];
    // The data is wrapped as a one-element array because the chart datum is a list of series; only
    // the interval cycle time layer is included.
    data = ArrayUtils.add(data, getIntervalCycleTimes());
    return StringUtils.getJavaScript(false, data);
  }

  /**
   * Get the layer with the average day cycle times.
   * 
   * @return the layer.
   */
  private String getDayCycleTimes()
  {
    StringBuilder layer = new StringBuilder();
    boolean dayScale;
    Calendar day;
    int count;
    
    dayScale = isCycleTimeDayScale();
    if (dayScale)
    {
      layer.append(new StringBuilder("{'key':'").append(getString("dayCycleTimeDaysLabel")).append("', ").toString());
    }
    else
    {
      layer.append(new StringBuilder("{'key':'").append(getString("dayCycleTimeHoursLabel")).append("', ").toString());
    }
    layer.append("'color':'lightgray', ");
    layer.append("'bar':true, ");
    layer.append("'values':[");
    day = getModelObject().getIntervalStartClone();
    count = getNumberOfDays();
    for (int index = 0; index < count; index++)
    {
      layer.append(new StringBuilder("{'x':new Date(").append(day.get(Calendar.YEAR)).append(", ").append(day.get(Calendar.MONTH)).append(", ").append(day.get(Calendar.DAY_OF_MONTH)).append(", 0, 0, 0, 0), ").toString());
      if (dayScale)
      {
        layer.append(new StringBuilder("'y':").append(getModelObject().getStatistics().getMeasurements(day).getAverageDayCycleTimeSeconds() / 86400).append("}").toString());
      }
      else
      {
        layer.append(new StringBuilder("'y':").append(getModelObject().getStatistics().getMeasurements(day).getAverageDayCycleTimeSeconds() / 3600).append("}").toString());
      }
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
   * Get the layer with the average interval cycle times.
   * 
   * @return the layer.
   */
  private String getIntervalCycleTimes()
  {
    StringBuilder layer = new StringBuilder();
    boolean dayScale;
    Calendar day;
    int count;
    
    // The unit is decided once, before the loop, so the label and every y value in this layer use
    // the same scale.
    dayScale = isCycleTimeDayScale();
    if (dayScale)
    {
      layer.append(new StringBuilder("{'key':'").append(getString("intervalCycleTimeDaysLabel")).append("', ").toString());
    }
    else
    {
      layer.append(new StringBuilder("{'key':'").append(getString("intervalCycleTimeHoursLabel")).append("', ").toString());
    }
    layer.append("'color':'#92c045', ");
    layer.append("'bar':false, ");
    layer.append("'values':[");
    // The day starts at the interval start and moves forward one day per loop, giving one point
    // for each day that getNumberOfDays() reports.
    day = getModelObject().getIntervalStartClone();
    count = getNumberOfDays();
    for (int index = 0; index < count; index++)
    {
      // Calendar.MONTH is zero-based, as is the month argument of the JavaScript Date constructor,
      // so it is passed through unchanged and the time is fixed at midnight.
      layer.append(new StringBuilder("{'x':new Date(").append(day.get(Calendar.YEAR)).append(", ").append(day.get(Calendar.MONTH)).append(", ").append(day.get(Calendar.DAY_OF_MONTH)).append(", 0, 0, 0, 0), ").toString());
      if (dayScale)
      {
        // The average is an integer number of seconds, so dividing by 86400 keeps only whole days:
        // for example, 200000 seconds becomes 2.
        layer.append(new StringBuilder("'y':").append(getModelObject().getStatistics().getMeasurements(day).getAverageIntervalCycleTimeSeconds() / 86400).append("}").toString());
      }
      else
      {
        // Dividing by 3600 keeps only whole hours: for example, 90000 seconds becomes 25.
        layer.append(new StringBuilder("'y':").append(getModelObject().getStatistics().getMeasurements(day).getAverageIntervalCycleTimeSeconds() / 3600).append("}").toString());
      }
      // A comma goes only between points, so the last point has none after it.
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
   * Get the model.
   * 
   * @return the model.
   */
  public IModel<CumulativeFlowData> getModel()
  {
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
   * Depending on the measurements decide if to use days or hours for the y axis.
   * 
   * @return <code>true</code> for days.
   */
  private boolean isCycleTimeDayScale()
  {
    List<ICumulativeFlowMeasurements> measurements;
    int size;
    long seconds;
    
    // The scale depends only on the last measurement in the list.
    measurements = getModelObject().getStatistics().getMeasurementList();
    size = measurements.size();
    if (size > 0)
    {
      seconds = measurements.get(size - 1).getAverageIntervalCycleTimeSeconds();
      // 172800 seconds is two days. Below that, hours are used: for example, 90000 seconds gives
      // false. An empty list falls through and uses days.
      if (seconds < 172800)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Initialize.
   */
  @Override
  protected void onInitialize()
  {
    // The NVD3 header contributions are added here, before super.onInitialize(), so the page loads
    // nv and d3 ahead of the script built by visualize().
    add(new HeaderJavaScriptContribution(NVD3JSReference.INSTANCE));
    add(new HeaderCSSContribution(NVD3CssReference.INSTANCE));
    super.onInitialize();
  }

  /**
   * Create the JavaScript code for the visualization.
   * 
   * @return the JavaScript code.
   */
  public String visualize()
  {
    StringBuilder code = new StringBuilder();

    // The series is assigned to a script variable and later bound to the chart through datum.
    code.append(new StringBuilder("var cycleData = ").append(getData()).append(";\n").toString());
    code.append("var chart = nv.models.lineChart().margin({right: 100});\n");
    // Each series takes its colour from its own 'color' entry, which is the green set in
    // getIntervalCycleTimes().
    code.append("chart.color(function(d) {return d.color;}).rightAlignYAxis(true);\n");
    // Dates are shown day-first when browserLanguage() returns 'de', and month-first in all other
    // cases.
    code.append("chart.xAxis.tickFormat(function(d) { if (browserLanguage() == 'de') { return d3.time.format('%d.%m.%Y')(new Date(d));} else { return d3.time.format('%m/%d/%Y')(new Date(d));}});\n");
    code.append("chart.yAxis.tickFormat(function(d) { return d3.format('1d')(d);});\n");
    // The chart is drawn into a new svg element of HEIGHT pixels, inside the element whose id is
    // getVisualizationId().
    code.append(new StringBuilder("d3.select('#").append(getVisualizationId()).append("').append('svg').attr('height', ").append(HEIGHT).append(").datum(cycleData).call(chart);\n").toString());
    // The chart is redrawn whenever the browser window is resized.
    code.append("nv.utils.windowResize(chart.update);\n");
    return code.toString();
  }
}
