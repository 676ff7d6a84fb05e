/*
 * Renders an NVD3 line chart of average lead times for each day of the interval held in a
 * CumulativeFlowData model. visualize emits JavaScript that declares the data from getData and
 * then builds, formats and attaches the chart. getData wraps one series, built by
 * getIntervalCycleTimes, and the series text is assembled by hand as a JavaScript object literal.
 * isLeadTimeDayScale picks days or hours as the unit from the last measurement, and the series key
 * label follows that choice.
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

public class LeadTime extends D3Visualizer<CumulativeFlowData>
{
    private static final long serialVersionUID = 1L;

    /**
     * Height of the SVG element in pixels.
     */
    private static final int  HEIGHT           = 450;

    public LeadTime(String id, IModel<CumulativeFlowData> data)
    {
        super(id, data);
    }

    private String getData()
    {
        // Each array element becomes one chart series in the JavaScript produced by
        // StringUtils.getJavaScript.
        Object[] layers = new Object[] {};
        layers = ArrayUtils.add(layers, getIntervalCycleTimes());
        return StringUtils.getJavaScript(false, layers);
    }

    /**
     * Builds a gray bar series of the average day lead time, with the same x values and unit
     * choice as getIntervalCycleTimes.
     */
    private String getDayCycleTimes()
    {
        StringBuilder layer = new StringBuilder();

        boolean dayScale = isLeadTimeDayScale();

        if (dayScale)
        {
            layer.append("{'key':'" + getString("dayLeadTimeDaysLabel") + "', ");
        }
        else
        {
            layer.append("{'key':'" + getString("dayLeadTimeHoursLabel") + "', ");
        }
        layer.append("'color':'lightgray', ");
        layer.append("'bar':true, ");
        layer.append("'values':[");
        Calendar day = getModelObject().getIntervalStartClone();
        int numberOfDays = getNumberOfDays();
        for (int i = 0; i < numberOfDays; i++)
        {
            // JavaScript Date months are zero-based like Calendar.MONTH, so the month value passes
            // through unchanged.
            layer.append("{'x':new Date(" + day.get(Calendar.YEAR) + ", " + day.get(Calendar.MONTH) + ", " + day.get(Calendar.DAY_OF_MONTH) + ", 0, 0, 0, 0), ");
            if (dayScale)
            {
                // Long division truncates toward zero: an average of 190000 seconds plots as 2
                // days.
                layer.append("'y':" + (getModelObject().getStatistics().getMeasurements(day).getAverageDayLeadTimeSeconds() / 86400) + "}");
            }
            else
            {
                layer.append("'y':" + (getModelObject().getStatistics().getMeasurements(day).getAverageDayLeadTimeSeconds() / 3600) + "}");
            }
            // A comma goes between elements only, so the array has no trailing comma.
            if (i < numberOfDays - 1)
            {
                layer.append(", ");
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        layer.append("]}");

        return layer.toString();
    }

    private String getIntervalCycleTimes()
    {
        StringBuilder layer = new StringBuilder();

        boolean dayScale = isLeadTimeDayScale();

        if (dayScale)
        {
            layer.append("{'key':'" + getString("intervalLeadTimeDaysLabel") + "', ");
        }
        else
        {
            layer.append("{'key':'" + getString("intervalLeadTimeHoursLabel") + "', ");
        }
        // Series color, which the chart's color callback reads from each series.
        layer.append("'color':'#92c045', ");

        layer.append("'bar':false, ");
        layer.append("'values':[");
        Calendar day = getModelObject().getIntervalStartClone();
        int numberOfDays = getNumberOfDays();
        for (int i = 0; i < numberOfDays; i++)
        {
            layer.append("{'x':new Date(" + day.get(Calendar.YEAR) + ", " + day.get(Calendar.MONTH) + ", " + day.get(Calendar.DAY_OF_MONTH) + ", 0, 0, 0, 0), ");
            if (dayScale)
            {
                // Whole days by integer division; for example, 300000 seconds gives 3.
                layer.append("'y':" + (getModelObject().getStatistics().getMeasurements(day).getAverageIntervalLeadTimeSeconds() / 86400) + "}");
            }
            else
            {
                // Hours scale: an average of 100000 seconds plots as 27 hours after truncation.
                layer.append("'y':" + (getModelObject().getStatistics().getMeasurements(day).getAverageIntervalLeadTimeSeconds() / 3600) + "}");
            }
            if (i < numberOfDays - 1)
            {
                layer.append(", ");
            }
            // day is advanced in place, one calendar day per sample, for getNumberOfDaysInInterval
            // days.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        layer.append("]}");

        return layer.toString();
    }

    public IModel<CumulativeFlowData> getModel()
    {
        // Unchecked cast; the default model is the one passed to the constructor.
        return (IModel<CumulativeFlowData>) getDefaultModel();
    }

    public CumulativeFlowData getModelObject()
    {
        return (CumulativeFlowData) getDefaultModelObject();
    }

    private int getNumberOfDays()
    {
        return getModelObject().getNumberOfDaysInInterval();
    }

    /**
     * Only the last sample in the measurement list decides the unit: below 172800 seconds, that is
     * two days, the chart uses hours; an empty list or a longer lead time uses days.
     */
    private boolean isLeadTimeDayScale()
    {
        List<ICumulativeFlowMeasurements> list = getModelObject().getStatistics().getMeasurementList();
        int numberOfSamples = list.size();
        if (numberOfSamples > 0)
        {
            long leadTime = list.get(numberOfSamples - 1).getAverageIntervalLeadTimeSeconds();
            if (leadTime < 172800)
            {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onInitialize()
    {
        add(new HeaderJavaScriptContribution(NVD3JSReference.INSTANCE));
        add(new HeaderCSSContribution(NVD3CssReference.INSTANCE));
        super.onInitialize();
    }

    @Override
    public String visualize()
    {
        StringBuilder code = new StringBuilder();
        code.append("var leadData = " + getData() + ";\n");
        // Right margin and a right-aligned y axis; the color callback takes each series' own color
        // field.
        code.append("var chart = nv.models.lineChart().margin({right: 100});\n");
        code.append("chart.color(function(d) {return d.color;}).rightAlignYAxis(true);\n");
        // The x ticks use day.month.year when the page's browserLanguage() returns 'de', and
        // month/day/year otherwise.
        code.append("chart.xAxis.tickFormat(function(d) { if (browserLanguage() == 'de') { return d3.time.format('%d.%m.%Y')(new Date(d));} else { return d3.time.format('%m/%d/%Y')(new Date(d));}});\n");
        // y ticks are formatted as whole numbers.
        code.append("chart.yAxis.tickFormat(function(d) { return d3.format('1d')(d);});\n");
        // Appends the SVG to the element with this component's visualization id and binds the
        // series to it.
        code.append("d3.select('#" + getVisualizationId() + "').append('svg').attr('height', " + HEIGHT + ").datum(leadData).call(chart);\n");
        // Redraws the chart whenever the window is resized.
        code.append("nv.utils.windowResize(chart.update);\n");
        return code.toString();
    }
}
