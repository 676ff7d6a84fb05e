/*
 * A Wicket view panel that shows Kanban flow statistics as cumulative flow, cycle time and lead
 * time charts, all drawn from one CumulativeFlowData instance. The DataView renders exactly one
 * item, and the three charts in it share a StatisticsModel that points at that instance. A
 * StructuralNavigator handles content location, scope, workspace and search, and most ViewPanel
 * getters and setters delegate to it. "Enhanced" mode is stored inversely as the provider's
 * auto-expand-interval flag; in enhanced mode the interval panel is shown and writes its dates
 * into the provider. The generic parameter string round-trips the enhanced flag and both interval
 * bounds as yyyy.MM.dd dates.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.kanban.ICumulativeFlowIntervalData;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.kanban.css.KanbanCssReference;
import dlab.memyak.kanban.data.CumulativeFlowData;
import dlab.memyak.kanban.data.KanbanEntry;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewPanel;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.HeaderJavaScriptContribution;
import dlab.web.d3.D3JSReference;
import dlab.web.d3.D3Visualizer;
import dlab.web.d3.NVD3CssReference;
import dlab.web.d3.NVD3JSReference;
import dlab.web.events.RefreshAjaxTargetEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class KanbanStatisticsViewPanel extends ViewPanel implements IVisibilityCalculator
{
    private static final long        serialVersionUID = 1L;

    /**
     * The single data source shared by the charts, the interval models, the column queries and the
     * navigator.
     */
    private CumulativeFlowData             contentProvider;

    private KanbanStatisticsIntervalPanel  intervalPanel;

    private DataView<ICumulativeFlowIntervalData> statistics;

    private ColumnQueries            columnQueries;

    private StructuralNavigator<KanbanEntry> structuralNavigator;

    /**
     * Toggle label: "- " while enhanced, meaning a click collapses the view, and "+ " otherwise.
     */
    private class EnhancementLabelModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            if (isViewEnhanced())
            {
                return "- ";
            }
            else
            {
                return "+ ";
            }
        }
    }

    /**
     * Binds the interval panel's end field to the provider: reads go through getIntervalEndClone
     * and writes go through setIntervalEnd.
     */
    private class IntervalEndModel extends Model<Calendar>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Calendar getObject()
        {
            return contentProvider.getIntervalEndClone();
        }

        @Override
        public void setObject(Calendar object)
        {
            contentProvider.setIntervalEnd(object);
        }
    }

    /**
     * Same binding as IntervalEndModel, for the start bound.
     */
    private class IntervalStartModel extends Model<Calendar>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Calendar getObject()
        {
            return contentProvider.getIntervalStartClone();
        }

        @Override
        public void setObject(Calendar object)
        {
            contentProvider.setIntervalStart(object);
        }
    }

    /**
     * Model shared by the three charts; it returns the panel's provider itself rather than a copy,
     * and detaching the model detaches the provider.
     */
    private class StatisticsModel extends Model<CumulativeFlowData>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void detach()
        {
            contentProvider.detach();
        }

        @Override
        public CumulativeFlowData getObject()
        {
            return contentProvider;
        }
    }

    public KanbanStatisticsViewPanel(String id)
    {
        super(id);
        init();
    }

    @Override
    public boolean calculateVisibility()
    {
        // The search panel is shown only while the column queries are hidden.
        structuralNavigator.setSearchPanelVisible(!getColumnQueries().isVisible());
        // The interval panel may show only in enhanced mode; returning true keeps this panel
        // itself visible in every case.
        intervalPanel.setVisibilityAllowed(isViewEnhanced());
        return true;
    }

    /**
     * One-row provider: size is 1 and the iterator yields a single null element, so populateItem
     * runs exactly once whatever first and count are.
     */
    private IDataProvider<ICumulativeFlowIntervalData> createDataProvider()
    {
        return new IDataProvider<ICumulativeFlowIntervalData>()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void detach()
            {
                contentProvider.detach();
            }

            @Override
            public Iterator<? extends ICumulativeFlowIntervalData> iterator(long first, long count)
            {
                List<ICumulativeFlowIntervalData> page = new ArrayList<ICumulativeFlowIntervalData>();
                // The null element is only a row marker; populateItem never reads the item model
                // and builds the charts on StatisticsModel instead.
                page.add(null);
                return page.iterator();
            }

            @Override
            public long size()
            {
                return 1;
            }

            @Override
            public IModel<ICumulativeFlowIntervalData> model(ICumulativeFlowIntervalData object)
            {
                return new Model<ICumulativeFlowIntervalData>(object);
            }
        };
    }

    private IndicatingAjaxActionLink createViewEnhancementToggle(String id)
    {
        return new IndicatingAjaxActionLink(id, new EnhancementLabelModel())
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean calculateVisibility()
            {
                // The toggle is hidden when D3Visualizer.isIE() is true, which also keeps the view
                // out of enhanced mode from this control.
                setVisibilityAllowed(!D3Visualizer.isIE());
                return isVisibilityAllowed();
            }   
            
            @Override
            public void onClick(AjaxRequestTarget target)
            {
                // Collapsing re-renders the whole panel, charts included; expanding only
                // re-renders the interval panel, which its placeholder tag lets appear in place.
                setViewEnhanced(!isViewEnhanced());
                intervalPanel.setVisibilityAllowed(isViewEnhanced());
                if (!isViewEnhanced())
                {
                    target.add(KanbanStatisticsViewPanel.this);
                }
                else
                {
                    target.add(intervalPanel);
                }
            }
        };
    }

    @Override
    protected void detachModel()
    {
        // Detaches the navigator and the provider before the default model detachment in the
        // superclass.
        structuralNavigator.detach();
        contentProvider.detach();
        super.detachModel();
    }

    public ColumnQueries getColumnQueries()
    {
        // Created lazily on first call and cached, so this getter never returns null.
        if (columnQueries == null)
        {
            columnQueries = new ColumnQueries()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public IBaseContentProvider<?> getContentProvider()
                {
                    return contentProvider;
                }

                @Override
                public void onAfterSetQuery()
                {
                    // Pushes the new query into the provider, then asks for page 0.
                    getContentProvider().setSearchQuery(getColumnQueries().getQuery());
                    KanbanStatisticsViewPanel.this.setCurrentPage(0);
                }
            };
        }
        return columnQueries;
    }

    @Override
    public String getContentId()
    {
        return structuralNavigator.getContentId();
    }

    @Override
    public String getContentPath()
    {
        return structuralNavigator.getContentPath();
    }

    @Override
    public Scope getContentScope()
    {
        return structuralNavigator.getContentScope();
    }

    @Override
    public Scope getCurrentContentScope()
    {
        return structuralNavigator.getCurrentContentScope();
    }

    /**
     * Paging is not used by this view; -1 is returned here and for items per page.
     */
    @Override
    public Integer getCurrentPage()
    {
        return -1;
    }

    @Override
    public Scope getDefaultContentScope()
    {
        return structuralNavigator.getDefaultContentScope();
    }

    @Override
    public String getGenericParameter()
    {
        // Parameters are written only in enhanced mode; otherwise the empty map's string is
        // returned, which setGenericParameter reads as not enhanced and leaves the interval
        // unchanged.
        TextMessageMap params = new TextMessageMap();
        if (isViewEnhanced())
        {
            // Uses the same yyyy.MM.dd pattern as parse, so both bounds round-trip through
            // setGenericParameter.
            params.add("from", CalendarFormatter.format(contentProvider.getIntervalStartClone(), "yyyy.MM.dd"));
            params.add("to", CalendarFormatter.format(contentProvider.getIntervalEndClone(), "yyyy.MM.dd"));
            // Read back by setGenericParameter, which turns enhanced mode on only for the text
            // "true".
            params.add("enhanced", isViewEnhanced());
        }
        return params.toString();
    }

    @Override
    public Integer getItemsPerPage()
    {
        return -1;
    }

    @Override
    public String getSearchQueryString()
    {
        return contentProvider.getSearchQueryString();
    }

    public StructuralNavigator<KanbanEntry> getStructuralNavigator()
    {
        return structuralNavigator;
    }

    @Override
    public String getWorkspaceName()
    {
        return structuralNavigator.getWorkspaceName();
    }

    private void init()
    {
        // Adds the D3 and NVD3 scripts and the NVD3 and Kanban stylesheets to the page header.
        add(new HeaderJavaScriptContribution(D3JSReference.INSTANCE));
        add(new HeaderJavaScriptContribution(NVD3JSReference.INSTANCE));
        add(new HeaderCSSContribution(NVD3CssReference.INSTANCE));
        add(new HeaderCSSContribution(KanbanCssReference.INSTANCE));

        // Created before the navigator, which receives it as a constructor argument; the interval
        // and chart models only reach it later through the field.
        contentProvider = new CumulativeFlowData();
        add(createViewEnhancementToggle("enhancementToggle"));

        // The interval panel's date fields edit the provider's bounds through the two adapter
        // models.
        add((intervalPanel = new KanbanStatisticsIntervalPanel("intervalDefinition", new IntervalStartModel(), new IntervalEndModel())));

        statistics = new DataView<ICumulativeFlowIntervalData>("statistics", createDataProvider())
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(Item<ICumulativeFlowIntervalData> item)
            {
                // One model instance is shared by all three charts, so they render the same
                // provider state.
                StatisticsModel model = new StatisticsModel();

                item.add(new CumulativeFlowPanel("cumulativeFlow", model));
                item.add(new CycleTime("cycleTime", model));
                item.add(new LeadTime("leadTime", model));
            }
        };

        add(statistics);

        // Navigator over the statistics DataView and the provider. It rebroadcasts its Ajax events
        // as page-wide refresh events and hands structure changes back to setContentPath, which
        // delegates to the navigator again.
        structuralNavigator = new StructuralNavigator<KanbanEntry>("repeatingViewNavigator", false, true, statistics, contentProvider)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void onAjaxEvent(AjaxRequestTarget target)
            {
                send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }

            @Override
            public void onStructureChange(ContentPath contentPath)
            {
                KanbanStatisticsViewPanel.this.setContentPath(contentPath);
            }
        };
        // Content is shown without a search query being set.
        structuralNavigator.setQueryRequired(false);
        add(structuralNavigator);

    }

    private boolean isViewEnhanced()
    {
        // Enhanced is the inverse of the provider's auto-expand flag: while the provider expands
        // the interval by itself, the view is in plain mode.
        return !contentProvider.isAutoExpandInterval();
    }

    @Override
    protected void onConfigure()
    {
        // Visibility is recomputed on every configure pass, before each render.
        calculateVisibility();
        super.onConfigure();
    }

    /**
     * Parses a yyyy.MM.dd string into a Calendar in the JVM default time zone and locale; an empty
     * string gives null.
     */
    private Calendar parse(String value)
    {
        if (StringUtils.isNotEmpty(value))
        {
            try
            {
                DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                Date date = formatter.parse(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            }
            catch (Throwable th)
            {
                // Any parse failure also yields null, which setGenericParameter then passes on to
                // the provider.
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setContentId(IContentId contentId)
    {
        structuralNavigator.setContentId(contentId);
    }

    @Override
    public void setContentId(String contentId)
    {
        structuralNavigator.setContentId(contentId);
    }

    @Override
    public void setContentPath(IContentPath contentPath)
    {
        structuralNavigator.setContentPath(contentPath);
    }

    @Override
    public void setContentPath(String contentPath)
    {
        structuralNavigator.setContentPath(contentPath);
    }

    @Override
    public void setContentScope(IModel<Scope> scope)
    {
        structuralNavigator.setContentScope(scope);
    }

    @Override
    public void setContentScope(Scope scope)
    {
        structuralNavigator.setContentScope(scope);
    }

    /**
     * Paging is not used, so the requested page is ignored.
     */
    @Override
    public void setCurrentPage(Integer page)
    {
    }

    @Override
    public void setGenericParameter(String generic)
    {
        TextMessageMap params = TextMessage.parse(generic);
        String from = (String) params.get("from");
        String to = (String) params.get("to");
        String isEnhanced = (String) params.get("enhanced");
        // Any value other than exactly "true", including a missing one, switches enhanced mode
        // off.
        if (StringUtils.isNotEmpty(isEnhanced) && isEnhanced.equals("true"))
        {
            setViewEnhanced(true);
        }
        else
        {
            setViewEnhanced(false);
        }
        // Each bound is changed only when its parameter is present; an absent one keeps the
        // provider's current value.
        if (StringUtils.isNotEmpty(from))
        {
            contentProvider.setIntervalStart(parse(from));
        }
        if (StringUtils.isNotEmpty(to))
        {
            contentProvider.setIntervalEnd(parse(to));
        }
    }

    @Override
    public void setItemsPerPage(Integer items)
    {
    }

    public void setSearchQuery(IModel<String> query)
    {
        structuralNavigator.setQuery(query);
        // getColumnQueries creates the queries on demand, so the query reaches both the navigator
        // and the column queries.
        if (getColumnQueries() != null)
        {
            getColumnQueries().setQuery(query.getObject());
        }
    }

    @Override
    public void setSearchQuery(String query)
    {
        structuralNavigator.setQuery(query);
        if (getColumnQueries() != null)
        {
            getColumnQueries().setQuery(query);
        }
    }

    /**
     * Stored inversely: enhanced means the provider's interval does not expand automatically.
     */
    private void setViewEnhanced(boolean enhanced)
    {
        contentProvider.setAutoExpandInterval(!enhanced);
    }

    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName)
    {
        structuralNavigator.setWorkspaceName(workspaceName);
        // The column queries are reconfigured after each workspace change.
        configureTemplateColumnQueries();
    }

    @Override
    public void setWorkspaceName(String workspaceName)
    {
        structuralNavigator.setWorkspaceName(workspaceName);
        configureTemplateColumnQueries();
    }
}
