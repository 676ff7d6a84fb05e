/*
 * Renders a Kanban board as a Wicket panel: a stage header row, a stage limits row, then one row
 * of stage cells per aggregation, with each cell listing entry panels. An aggregation is a
 * fast-lane priority, a swim lane, a responsible person or the single all-entries row. Aggregator
 * derives these rows from the content provider's entries. Each Aggregation is itself a data
 * provider that filters the provider's stages for its row, and both rebuild lazily after detach.
 * Detail level, sort, aggregation option and per-column expansion are loaded from profile settings
 * in onInitialize and stored again whenever a toggle changes them. Row expansion lives only in
 * rowsEnhanced, and the toggles refresh the page by broadcasting a RefreshAjaxTargetEvent.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentProvider;
import dlab.api.util.SortOrder;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.content.tagging.Tagging;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.kanban.css.KanbanCssReference;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.data.KanbanStage;
import dlab.memyak.kanban.data.KanbanStageContent;
import dlab.memyak.kanban.navigation.KanbanRemoveFinalStageLink;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewPanel;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.comparing.GenericComparator;
import dlab.util.comparing.Ordering;
import dlab.util.text.StringUtils;
import dlab.web.actions.ExportActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.expander.AjaxExpandableTextAreaLink;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.util.string.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel that implements a Kanban view.
 */
public class KanbanViewPanel extends ViewPanel implements IVisibilityCalculator
{
  /**
   * One board row: a data provider whose items are all configured stages, each holding only the
   * entries that match this row's type and name. The stage list is built on first use and dropped
   * in detach, so it follows the provider's current content. The shared aggregations list lets a
   * row tell whether it is the last row or one of several.
   */
  private class Aggregation implements IDataProvider<KanbanStageContent>, Serializable
  {
    private static final long serialVersionUID = 1L;
    /**
     * The Aggregator's whole row list, shared by every row it builds; read by hasMany and
     * isLastAggregation.
     */
    private List<Aggregation> aggregations;
    /**
     * Cleared by getList as soon as one entry qualifies for this row. For the ALL type it is
     * cleared by any entry, even a fast-lane entry that is not added.
     */
    private boolean empty = true;

    /**
     * Tag, priority or person that selects the row; null for the catch-all rows ALL, ANY_SWIM_LANE
     * and ANY_RESPONSIBLE.
     */
    private String name;

    private List<KanbanStageContent> stages;

    private AggregationType type;

    /**
     * name may be null, but type and aggregations must not be.
     */
    public Aggregation(String name, AggregationType type, List<Aggregation> aggregations)
    {
      super();
      Arg.notNull(type, "type");
      Arg.notNull(aggregations, "aggregations");
      
      setName(name);
      setType(type);
      this.aggregations = aggregations;
    }

    /**
     * Sums the matching entries over all stage cells of this row, e.g. cells with 2, 0 and 3
     * entries give 5; used as the count in the row title.
     */
    public int contentSize()
    {
      int size = 0;
      for (KanbanStageContent stageContent : getList())
      {
        size += stageContent.size();
      }
      return size;
    }

    /**
     * Drops the cached cells so the next access filters the provider's current entries again.
     */
    public void detach()
    {
      stages = null;
    }

    /**
     * Builds one KanbanStageContent per configured stage, in provider order, so every row has the
     * same columns even where a cell stays empty. Each entry of each stage goes through the type
     * test below. An entry can appear in several SWIM_LANE or RESPONSIBLE rows if it carries
     * several matching tags.
     */
    List<KanbanStageContent> getList()
    {
      if (stages == null)
      {
        stages = new ArrayList<KanbanStageContent>();
        // Columns come from the configured stages, and the entries of each are fetched per status
        // name.
        for (KanbanStage _stage : contentProvider.getKanbanStages())
        {
          KanbanStageContent _content = new KanbanStageContent(_stage);
          stages.add(_content);
          for (ILazyContentMapper<KanbanEntryContent> lazy : contentProvider.getStageContent(_stage
            .getStatusName()).getEntries())
          {
            // ALL row: every entry except fast-lane ones, which the Aggregator places in their own
            // FASTLANE rows.
            if (AggregationType.ALL.equals(getType()))
            {
              empty = false;
              if (!isFastLane(lazy))
              {
                _content.addEntry(lazy);
              }
            }
            else if (StringUtils.isEqual(null, getName())
              && AggregationType.ANY_SWIM_LANE.equals(getType()))
            {
              // Catch-all swim lane: only entries with neither tagging nor clustering that are not
              // in the fast lane, so an untagged entry lands here instead of in a named lane.
              if (StringUtils.isEmpty(lazy.getString("tagging"))
                && StringUtils.isEmpty(lazy.getString("clustering")) && !isFastLane(lazy))
              {
                empty = false;
                _content.addEntry(lazy);
              }
            }
            else if (StringUtils.isEqual(null, getName())
              && AggregationType.ANY_RESPONSIBLE.equals(getType()))
            {
              // Catch-all responsible row: entries without any responsibility that are not in the
              // fast lane.
              if (StringUtils.isEmpty(lazy.getString("responsibility")) && !isFastLane(lazy))
              {
                empty = false;
                _content.addEntry(lazy);
              }
            }
            else if (AggregationType.SWIM_LANE.equals(getType()))
            {
              // A named lane may stand for a tagging tag or a clustering tag, because the
              // Aggregator builds lanes from both sets. The else-if adds an entry once even if the
              // name occurs in both fields. Fast-lane entries are not excluded here.
              if (getTags(lazy, "tagging").contains(getName()))
              {
                empty = false;
                _content.addEntry(lazy);
              }
              else if (getTags(lazy, "clustering").contains(getName()))
              {
                empty = false;
                _content.addEntry(lazy);
              }
            }
            else if (AggregationType.FASTLANE.equals(getType()))
            {
              // Matches the raw priority string exactly, the same value the Aggregator collected
              // into its fastLane set.
              if (StringUtils.isEqual(lazy.getString("priority"), getName()))
              {
                empty = false;
                _content.addEntry(lazy);
              }
            }
            else if (AggregationType.RESPONSIBLE.equals(getType()))
            {
              // Entries whose responsibility tags include this person; fast-lane entries are not
              // excluded.
              if (getTags(lazy, "responsibility").contains(getName()))
              {
                empty = false;
                _content.addEntry(lazy);
              }
            }
          }
        }
      }
      return stages;
    }

    String getName()
    {
      return name;
    }

    AggregationType getType()
    {
      return type;
    }
    
    /**
     * @return true, if the view contains several independent aggregations
     */
    public boolean hasMany()
    {
      // The cell loop in createAggregation adds the aggregation CSS class to a row only when this
      // is true.
      if (aggregations.size() > 1)
      {
        return true;
      }
      return false;
    }

    /**
     * @return true, if the aggregation is empty
     */
    public boolean isEmpty()
    {
      // getList sets the empty flag as a side effect, so it has to run before the flag is read.
      getList();
      return empty;
    }

    /**
     * @return true, if the current aggregation is the last aggregation in the list
     */
    public boolean isLastAggregation()
    {
      // A lone row counts as last. Otherwise the check compares names with the last list element,
      // not identity, so an earlier row that has the same name as the last row also counts as
      // last.
      int _size = aggregations.size();
      if (_size <= 1)
      {
        return true;
      }
      Aggregation _lastElement = aggregations.get(_size - 1);
      if (_lastElement != null && StringUtils.isEqual(_lastElement.getName(), getName()))
      {
        return true;
      }
      return false;
    }

    public Iterator<? extends KanbanStageContent> iterator(long first, long count)
    {
      List<KanbanStageContent> _list = getList();
      // Clamps the window to the list: a negative first becomes 0 and the end stops at the list
      // size, e.g. first 2 and count 10 on 5 stages yield stages 2 to 4.
      int _first = (int) (first < 0 ? 0 : first);
      int _last =
        (int) (_first + count <= _list.size() ? _first + count : _list.size());
      return _list.subList(_first, _last).iterator();
    }

    public IModel<KanbanStageContent> model(KanbanStageContent object)
    {
      // A plain Model around the cell; the row rebuilds its cells on detach, not through the item
      // models.
      return new Model<KanbanStageContent>(object);
    }

    void setName(String name)
    {
      this.name = name;
    }

    void setType(AggregationType type)
    {
      this.type = type;
    }

    public long size()
    {
      // Counts stage columns, not entries; contentSize counts entries.
      return getList().size();
    }
  }

  /**
   * The display options for several contents in an aggregation.
   */
  private enum AggregationOption
  {
    /**
     * Stored by name in profile settings and used as a resource key prefix for the drop-down
     * labels.
     */
    COLLAPSE, CLUSTER, RESPONSIBLE
  }

  /**
   * Choices for the aggregation drop-down, built lazily and rebuilt after detach. COLLAPSE and
   * RESPONSIBLE are always offered. CLUSTER is offered only if clusters or categories exist, and
   * its label depends on which: clusters take precedence over categories.
   */
  private class AggregationOptionsModel extends Model<ArrayList<TextListItem>>
  {
    private static final long serialVersionUID = 1L;
    private ArrayList<TextListItem> options;

    private ArrayList<TextListItem> createOptions()
    {
      ArrayList<TextListItem> aggregationOptions = new ArrayList<TextListItem>();
      // Labels come from resources keyed by the option name plus a suffix, e.g. COLLAPSE followed
      // by aggregationLabel.
      aggregationOptions.add(new TextListItem(AggregationOption.COLLAPSE.name(), getString(
        AggregationOption.COLLAPSE.name() + "aggregationLabel")));
      // hasCluster and hasCategories trigger the Aggregator's lazy build, so the options reflect
      // the current entries.
      if (getAggregator().hasCluster())
      {
        aggregationOptions.add(new TextListItem(AggregationOption.CLUSTER.name(), getString(
          AggregationOption.CLUSTER.name() + "aggregationLabel")));
      }
      else if (getAggregator().hasCategories())
      {
        aggregationOptions.add(new TextListItem(AggregationOption.CLUSTER.name(), getString(
          AggregationOption.CLUSTER.name() + "categoriesAggregationLabel")));
      }
      aggregationOptions.add(new TextListItem(AggregationOption.RESPONSIBLE.name(), getString(
        AggregationOption.RESPONSIBLE.name() + "aggregationLabel")));
      return aggregationOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detach()
    {
      // Clearing the cache makes the next request recompute whether CLUSTER is offered.
      options = null;
      super.detach();
    }

    @Override
    public ArrayList<TextListItem> getObject()
    {
      if (options == null)
      {
        options = createOptions();
      }
      return options;
    }
  }

  /**
   * Current choice of the aggregation drop-down. Reading it can change and persist the option;
   * writing it persists the new one.
   */
  private class AggregationSelectorModel extends Model<TextListItem>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public TextListItem getObject()
    {
      // If CLUSTER is set but the board has neither clusters nor categories, the choice falls back
      // to COLLAPSE and that fallback is stored. The drop-down then shows a choice that its option
      // list contains.
      if (AggregationOption.CLUSTER.equals(getAggregationOption()))
      {
        if (getAggregator().hasCluster())
        {
          return new TextListItem(getAggregationOption().name(), getString(AggregationOption.CLUSTER
            .name()
            + "aggregationLabel"));
        }
        else if (getAggregator().hasCategories())
        {
          return new TextListItem(getAggregationOption().name(), getString(AggregationOption.CLUSTER
            .name()
            + "categoriesAggregationLabel"));
        }
        // setAggregationOption also detaches the Aggregator, so the rows are rebuilt for COLLAPSE.
        setAggregationOption(AggregationOption.COLLAPSE);
        storeViewAggregationOption();
      }
      return new TextListItem(getAggregationOption().name(), getString(getAggregationOption().name()
        + "aggregationLabel"));
    }

    @Override
    public void setObject(TextListItem object)
    {
      // The item's name is the enum name set in createOptions, so valueOf maps it back. The choice
      // is persisted at once.
      setAggregationOption(AggregationOption.valueOf(object.getName()));
      storeViewAggregationOption();
    }
  }

  /**
   * Row title with expand state and entry count, e.g. "[+&nbsp;3] Backend" for a collapsed row
   * named Backend with 3 entries. The count is fixed when the model is built. The name is
   * markup-escaped because the link renders model strings unescaped to keep the non-breaking
   * space.
   */
  private class AggregationTitle extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    private String title;
    private int count;

    public AggregationTitle(String title, int count)
    {
      super();
      this.title = title;
      this.count = count;
    }

    @Override
    public String getObject()
    {
      // Catch-all rows have a null or empty name and show only the toggle sign and the count.
      if (StringUtils.isEmpty(title))
      {
        if (isRowEnhanced(title))
        {
          return "[-&nbsp;" + count + "]";
        }
        else
        {
          return "[+&nbsp;" + count + "]";
        }
      }
      else
      {
        String _escapedTitle = Strings.escapeMarkup(title).toString();
        if (isRowEnhanced(title))
        {
          return "[-&nbsp;" + count + "] " + _escapedTitle;
        }
        else
        {
          return "[+&nbsp;" + count + "] " + _escapedTitle;
        }
      }
    }
  }

  /**
   * CSS classes for a row title link, computed when rendered from the row's key in rowsEnhanced.
   */
  private class AggregationToggleClass extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    private String name;

    /**
     * @param aggregationName
     */
    public AggregationToggleClass(String aggregationName)
    {
      name = aggregationName;
    }

    @Override
    public String getObject()
    {
      if (isRowEnhanced(name))
      {
        return "enhancementToggle aggregationTitle enhanced";
      }
      else
      {
        return "enhancementToggle aggregationTitle collapsed";
      }
    }
  }

  /**
   * How a row selects its entries; see Aggregation.getList. The ANY_ types are catch-all rows for
   * entries that lack the relevant tags.
   */
  private enum AggregationType
  {
    ALL, ANY_SWIM_LANE, ANY_RESPONSIBLE, SWIM_LANE, FASTLANE, RESPONSIBLE
  }

  /**
   * Data provider of board rows. getList collects the distinct cluster, category, person and
   * fast-lane priority values of all entries, each sorted by a locale comparator. It then builds
   * the rows in order: fast-lane rows first, then the swim lanes, the responsible rows or the
   * single ALL row, depending on the option. aggregationNames runs parallel to the rows, with ""
   * for the catch-all row, and supplies the keys that row expansion uses. detach clears everything
   * except the option.
   */
  private class Aggregator implements IDataProvider<Aggregation>
  {
    private static final long serialVersionUID = 1L;
    private List<Aggregation> aggregations;
    private Set<String> categories;
    private Set<String> clusters;
    private Set<String> fastLane;
    private Set<String> people;
    private List<String> aggregationNames;
    /**
     * null reads as COLLAPSE through getAggregationOption.
     */
    private AggregationOption option;

    @Override
    public void detach()
    {
      clusters = null;
      fastLane = null;
      categories = null;
      people = null;
      aggregations = null;
      aggregationNames = null;
    }

    /**
     * Calls getList first because the names are filled only while the rows are built.
     */
    public Collection<String> getAggregationNames()
    {
      getList();
      return aggregationNames;
    }

    public AggregationOption getAggregationOption()
    {
      return option != null ? option : AggregationOption.COLLAPSE;
    }

    private List<Aggregation> getList()
    {
      // Rebuilds if any cache is missing; detach clears them all together.
      if (clusters == null
        || categories == null
        || aggregations == null
        || people == null
        || fastLane == null)
      {
        final Locale locale = getLocale();
        aggregations = new ArrayList<Aggregation>();
        aggregationNames = new ArrayList<String>();
        // The TreeSets drop duplicates and sort with GenericComparator for the current locale, so
        // the lane order is fixed for a given set of values.
        clusters = new TreeSet<String>(new GenericComparator(locale));
        categories = new TreeSet<String>(new GenericComparator(locale));
        people = new TreeSet<String>(new GenericComparator(locale));
        fastLane = new TreeSet<String>(new GenericComparator(locale));
        boolean _fastLane = false;
        for (ILazyContentMapper<KanbanEntryContent> lazy : getKanbanEntries())
        {
          clusters.addAll(getTags(lazy, "clustering"));
          categories.addAll(getTags(lazy, "tagging"));
          people.addAll(getTags(lazy, "responsibility"));
          // Fast-lane entries are grouped by their raw priority string, with one FASTLANE row per
          // distinct value.
          if (isFastLane(lazy))
          {
            _fastLane = true;
            fastLane.add(lazy.getString("priority"));
          }
        }
        // Fast-lane rows come first under every option, COLLAPSE included.
        if (_fastLane)
        {
          for (String _c : fastLane)
          {
            aggregations.add(new Aggregation(_c, AggregationType.FASTLANE, aggregations));
            aggregationNames.add(_c);
          }
        }
        if (isCluster())
        {
          // The catch-all lane, with a null name and the key "", comes first, then cluster lanes,
          // then category lanes. A value found both as a cluster and as a category yields two
          // SWIM_LANE rows of the same name.
          aggregations.add(new Aggregation(null, AggregationType.ANY_SWIM_LANE, aggregations));
          aggregationNames.add("");
          for (String _c : clusters)
          {
            aggregations.add(new Aggregation(_c, AggregationType.SWIM_LANE, aggregations));
            aggregationNames.add(_c);
          }
          for (String _c : categories)
          {
            aggregations.add(new Aggregation(_c, AggregationType.SWIM_LANE, aggregations));
            aggregationNames.add(_c);
          }
        }
        else if (isPeople())
        {
          aggregations.add(new Aggregation(null, AggregationType.ANY_RESPONSIBLE, aggregations));
          aggregationNames.add("");
          for (String _c : people)
          {
            aggregations.add(new Aggregation(_c, AggregationType.RESPONSIBLE, aggregations));
            aggregationNames.add(_c);
          }
        }
        else
        {
          // No grouping: one ALL row holding every entry that is not in the fast lane.
          aggregations.add(new Aggregation(null, AggregationType.ALL, aggregations));
          aggregationNames.add("");
        }
      }
      return aggregations;
    }

    /**
     * @return true, if content is clustered or are people responsible
     */
    public boolean hasAggregations()
    {
      // True if any grouping source exists; the aggregation drop-down is shown only then.
      if (!hasPeople() && !hasCluster() && !hasCategories())
      {
        return false;
      }
      return true;
    }

    /**
     * @return true, if categories exist
     */
    public boolean hasCategories()
    {
      // getList fills the sets regardless of the option, so it is called before the set is read.
      getList();
      if (categories.size() > 0)
      {
        return true;
      }
      return false;
    }

    /**
     * @return true, if cluster exist
     */
    public boolean hasCluster()
    {
      // Same lazy build as hasCategories, reading the clusters set.
      getList();
      if (clusters.size() > 0)
      {
        return true;
      }
      return false;
    }

    /**
     * @return true, if people are responsible
     */
    public boolean hasPeople()
    {
      // Same lazy build, reading the people set.
      getList();
      if (people.size() > 0)
      {
        return true;
      }
      return false;
    }

    /**
     * @return true, if content is clustered
     */
    public boolean isCluster()
    {
      // Compares the raw field, so a null option is neither CLUSTER nor RESPONSIBLE and behaves
      // like COLLAPSE.
      return AggregationOption.CLUSTER.equals(option);
    }

    /**
     * @return true, if people are responsible
     */
    public boolean isPeople()
    {
      return AggregationOption.RESPONSIBLE.equals(option);
    }

    @Override
    public Iterator<Aggregation> iterator(long first, long count)
    {
      List<Aggregation> _list = getList();
      // Same clamping as Aggregation.iterator, applied to rows.
      int _first = (int) (first < 0 ? 0 : first);
      int _last =
        (int) (_first + count <= _list.size() ? _first + count : _list.size());
      return _list.subList(_first, _last).iterator();
    }

    @Override
    public IModel<Aggregation> model(Aggregation object)
    {
      return new Model<Aggregation>(object);
    }

    /**
     * @param option
     *          aggregation option, to be set
     */
    public void setAggregationOption(AggregationOption option)
    {
      // detach drops the cached rows so the next access builds them for the new option.
      this.option = option;
      detach();
    }

    @Override
    public long size()
    {
      return getList().size();
    }
  }

  /**
   * Boolean model telling a stage header whether its column has no entries; evaluated on each
   * getObject.
   */
  private class ColumnAutoReduceModel extends Model<Boolean>
  {
    private static final long serialVersionUID = 1L;
    private String status;

    public ColumnAutoReduceModel(String status)
    {
      super();
      Arg.notEmpty(status, "status");
      this.status = status;
    }

    @Override
    public Boolean getObject()
    {
      return isAutoReduced(status);
    }
  }

  /**
   * Column toggle label, e.g. "[-&nbsp;4]" for an expanded column with 4 entries; the link
   * disables escaping so the entity renders.
   */
  private class ColumnEnhancementLabelModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    /**
     * Keeps the stage content object given when the header was populated, so the count is that
     * cell's entry count.
     */
    private KanbanStageContent stage;

    public ColumnEnhancementLabelModel(KanbanStageContent stage)
    {
      super();
      Arg.notNull(stage, "stage");
      this.stage = stage;
    }

    @Override
    public String getObject()
    {
      // An expanded column shows a minus sign, a collapsed one a plus sign, followed by the entry
      // count.
      if (isEnhanced(stage.getStatusName()))
      {
        return "[-&nbsp;" + stage.size() + "]";
      }
      else
      {
        return "[+&nbsp;" + stage.size() + "]";
      }
    }
  }

  /**
   * Boolean model of whether a column is expanded, read from columnEnhanced on each call.
   */
  private class ColumnEnhancementModel extends Model<Boolean>
  {
    private static final long serialVersionUID = 1L;
    private String status;

    public ColumnEnhancementModel(String status)
    {
      super();
      Arg.notEmpty(status, "status");
      this.status = status;
    }

    @Override
    public Boolean getObject()
    {
      return isEnhanced(status);
    }
  }

  /**
   * CSS class for the column toggle, driven by the same expansion flag as its label.
   */
  private class ColumnToggleClass extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    private String column;

    /**
     * @param column
     */
    public ColumnToggleClass(String column)
    {
      this.column = column;
    }

    @Override
    public String getObject()
    {
      if (isEnhanced(column))
      {
        return "enhancementToggle enhanced";
      }
      else
      {
        return "enhancementToggle collapsed";
      }
    }
  }

  /**
   * Hands the panel's provider to entry panels as their content iterator. load returns the same
   * provider instance each time.
   */
  private class ContentIteratorModel extends LoadableDetachableModel<IContentIterator>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public KanbanContentProvider load()
    {
      return contentProvider;
    }
  }

  /**
   * Status after the stage's own status in its transitions list, or null when that status is the
   * last one or not listed. E.g. transitions A, B, C give C for stage B and null for stage C.
   */
  private class NextStageModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    private IModel<KanbanStageContent> stageModel;

    /**
     * @param stageModel
     */
    public NextStageModel(IModel<KanbanStageContent> stageModel)
    {
      this.stageModel = stageModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detach()
    {
      // Forwards detach to the wrapped stage model before the own model detaches.
      stageModel.detach();
      super.detach();
    }

    @Override
    public String getObject()
    {
      List<String> _transitions =
        stageModel.getObject().getKanbanStage().getTransitions();
      int _currentPosition =
        _transitions.indexOf(stageModel.getObject().getStatusName());
      if (_currentPosition > -1 && _currentPosition < _transitions.size() - 1)
      {
        return _transitions.get(_currentPosition + 1);
      }
      return null;
    }
  }

  /**
   * Status before the stage's own status in its transitions list, or null at position 0 or when
   * the status is not listed (indexOf gives -1).
   */
  private class PrevStageModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;
    private IModel<KanbanStageContent> stageModel;

    /**
     * @param stageModel
     */
    public PrevStageModel(IModel<KanbanStageContent> stageModel)
    {
      this.stageModel = stageModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detach()
    {
      stageModel.detach();
      super.detach();
    }

    @Override
    public String getObject()
    {
      List<String> _transitions =
        stageModel.getObject().getKanbanStage().getTransitions();
      int _currentPosition =
        _transitions.indexOf(stageModel.getObject().getStatusName());
      if (_currentPosition > 0)
      {
        return _transitions.get(_currentPosition - 1);
      }
      return null;
    }
  }

  /**
   * The sort options of a view
   */
  public static enum SortOption
  {
    /**
     * PRIO orders by priority, RANK by backlog rank, both ascending; see setSortOption.
     */
    PRIO, RANK
  }

  /**
   * Selection of the sort drop-down; setting it changes the provider ordering and persists the
   * choice.
   */
  private class SortingSelectorModel extends Model<TextListItem>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public TextListItem getObject()
    {
      return new TextListItem(getSortOption().name(), getString(getSortOption().name()
        + "sortLabel"));
    }

    @Override
    public void setObject(TextListItem object)
    {
      setSortOption(SortOption.valueOf(object.getName()));
      storeViewSortOption();
    }
  }

  /**
   * CSS class for the config submit button: storeAgain after a config submit was rejected,
   * otherwise null.
   */
  class StoreAgainModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getObject()
    {
      if (storeAgain)
      {
        return "storeAgain";
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * Text model of the config editor, seeded with the provider's stage configuration string when
   * the editor expands.
   */
  class KanbanConfigModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    /**
     * @param initialConfig
     */
    public KanbanConfigModel(String initialConfig)
    {
      super();
      setObject(initialConfig);
    }
  }

  /**
   * Used only at debug level, for profile-setting failures that are otherwise ignored.
   */
  private static final Logger logger = LoggerFactory.getLogger(KanbanViewPanel.class);

  private static final long serialVersionUID = 1L;

  /**
   * Row repeater; calculateVisibility hides it when the provider has no entries.
   */
  private DataView<Aggregation> aggregation;

  /**
   * Created lazily and accessed only through getAggregator.
   */
  private Aggregator aggregator;

  /**
   * Column expansion per status in this session; a status missing here counts as expanded. Filled
   * from profile settings in onInitialize and changed by the column toggles.
   */
  private Map<String, Boolean> columnEnhanced = new HashMap<String, Boolean>();

  /**
   * Created in init and shared by the headers, rows, navigator, column queries, export and config
   * editor.
   */
  KanbanContentProvider contentProvider;

  /**
   * Optional; passed to every entry panel and detached with the panel when set.
   */
  private IModel<Integer> currentIteration;

  /**
   * Detail level of the entry panels; a null value reads as MINIMIZED through getEnhancementType.
   */
  private KanbanStageEntry.EnhancementType enhancementType =
    KanbanStageEntry.EnhancementType.MINIMIZED;
  
  /**
   * A null value reads as PRIO through getSortOption.
   */
  private SortOption sortOption = SortOption.PRIO;

  private AjaxExpandableTextAreaLink kanbanConfigLink;

  private DataView<KanbanStageContent> stageHeader;

  private DataView<KanbanStageContent> stageLimits;

  /**
   * Set when a config submit was rejected and cleared when one is accepted; read by
   * StoreAgainModel.
   */
  boolean storeAgain;

  /**
   * Keys of expanded rows, with "" for the catch-all row. It starts empty, so every row starts
   * collapsed.
   */
  private Set<String> rowsEnhanced;

  private StructuralNavigator<KanbanStageContent> structuralNavigator;

  private boolean taggingAllowed = true;

  private ColumnQueries columnQueries;

  /**
   * init builds structuralNavigator, which the workspace, path, scope and query setters use, so
   * those setters work only after construction.
   */
  public KanbanViewPanel(String id)
  {
    super(id);
    init();
  }

  /**
   * Hides the header rows and the board rows when the provider has no entries, and shows the
   * config editor only to administrators. The navigator's search panel is shown only while the
   * column queries are not visible. Called from onConfigure before each render; it returns true,
   * so the panel itself stays visible.
   */
  public boolean calculateVisibility()
  {
    structuralNavigator.setSearchPanelVisible(!getColumnQueries().isVisible());
    stageLimits.setVisibilityAllowed(contentProvider.hasEntries());
    stageHeader.setVisibilityAllowed(contentProvider.hasEntries());
    aggregation.setVisibilityAllowed(contentProvider.hasEntries());
    kanbanConfigLink.setVisibilityAllowed(isAllowedToAdminister());
    return true;
  }

  /**
   * Outer repeater over rows. Each row item holds an inner repeater over that row's stage cells,
   * with the Aggregation itself as the inner data provider.
   */
  private DataView<Aggregation> createAggregation(String id)
  {
    DataView<Aggregation> _entries =
      new DataView<Aggregation>(id, getAggregator())
      {
        private static final long serialVersionUID = 1L;

        @Override
        protected void populateItem(Item<Aggregation> aggregationItem)
        {
          // These values are final so that the anonymous cell repeater below can use them.
          final Aggregation aggregation = aggregationItem.getModelObject();
          final String aggregationName = aggregation.getName();
          boolean isLastAggregationLine = aggregation.isLastAggregation();
          boolean isMoreThanOneAggregation = aggregation.hasMany();
          final boolean isFastLane = AggregationType.FASTLANE.equals(aggregation.getType());
          @SuppressWarnings("serial")
          DataView<KanbanStageContent> stageContent =
            new DataView<KanbanStageContent>("stageContent",
              (IDataProvider<KanbanStageContent>) aggregationItem.getModelObject())
            {
              @Override
              protected void populateItem(Item<KanbanStageContent> item)
              {
                // title only in first column, hide in others
                WebMarkupContainer aggregationToggle = null;
                // Only the first column's cell carries the row title link. Other cells get an
                // invisible placeholder under the same id, so each cell has the same component id.
                if (item.getModelObject().getPosition() != 0)
                {
                  // hide on 2nd, 3rd, 4th.. columns
                  aggregationToggle = new WebMarkupContainer("aggregationTitle");
                  aggregationToggle.setVisibilityAllowed(false);
                }
                else
                {
                  // The count in the title is taken here, from contentSize when the cell is
                  // populated.
                  aggregationToggle =
                    new IndicatingAjaxActionLink("aggregationTitle", new AggregationTitle(
                      aggregationName, aggregation.contentSize()), null)
                    {
                      private static final long serialVersionUID = 1L;

                      @Override
                      public void onClick(AjaxRequestTarget target)
                      {
                        // Flips only this row's key, then refreshes the page through a broadcast
                        // event.
                        setRowEnhancemed(aggregationName, !isRowEnhanced(aggregationName));
                        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
                      }
                    };
                  aggregationToggle.add(new AttributeModifier("class",
                    new AggregationToggleClass(aggregationName)));
                  // The title model yields markup, a non-breaking space entity plus an already
                  // escaped name, so the link must not escape it again.
                  aggregationToggle.setEscapeModelStrings(false);
                }
                
                String _css = "aggregation";
                if (isFastLane)
                {
                  _css += " fastLane";
                }
                // The row item gets the aggregation class, with fastLane for fast-lane rows, only
                // when there are several rows.
                if (isMoreThanOneAggregation)
                {
                  aggregationItem.add(new AttributeModifier("class", _css));
                }
                item.add(aggregationToggle);
                item.add(createStageEntries("stageData", item.getModel(), aggregationName));
                KanbanStageContent stage = item.getModelObject();
                String status = stage.getStatusName();
                // Tooltip of entry count, status and row name, e.g. 3 Doing, a line break, then
                // Backend.
                item.add(new AttributeModifier("title", StringUtils.toString(stage.size(), getLocale())
                  + " " + StringUtils.toString(status) + " \n"
                  + StringUtils.toString(aggregationName)));

                // On non-last rows an expanded cell is a midCell, and a collapsed cell with
                // entries is a reduced midCell marked fastLane or notEmpty. On the last row only
                // collapsed cells get a class. A cell is expanded when its column has entries and
                // both the column and the row are expanded, the same test createStageEntries uses.
                if (!isLastAggregationLine)
                { // not the last line
                  if (!isAutoReduced(status) && isEnhanced(status) && isRowEnhanced(aggregationName))
                  {
                    item.add(new AttributeModifier("class", "midCell"));
                  }
                  else if (!isAutoReduced(status) && stage.size() > 0)
                  {
                    if (stage.size() > 0)
                    {
                      if (isFastLane)
                      {
                        _css = "midCell reduced fastLane";
                      }
                      else
                      {
                        _css = "midCell reduced notEmpty";
                      }
                    }
                    else
                    {
                      _css = "midCell reduced";
                    }
                    item.add(new AttributeModifier("class", _css));
                  }
                }
                else if (isAutoReduced(status) || !isEnhanced(status) || !isRowEnhanced(aggregationName))
                {
                  if (stage.size() > 0)
                  {
                    if (isFastLane)
                    {
                      _css = "reduced fastLane";
                    }
                    else
                    {
                      _css = "reduced notEmpty";
                    }
                  }
                  else
                  {
                    _css = "reduced";
                  }
                  item.add(new AttributeModifier("class",_css));
                }
              }
            };
          aggregationItem.add(stageContent);
          // Rows with no matching entry are hidden; isEmpty runs the row's lazy filter.
          aggregationItem.setVisibilityAllowed(!aggregation.isEmpty());
        }
      };
    return _entries;
  }

  /**
   * @param id
   * @return the drop down to select the aggregation option of the view
   */
  private WebMarkupContainer createAggregationToggle(String id)
  {
    // Drop-down of aggregation options. The selector model persists the choice and resets the
    // Aggregator, and onUpdate then refreshes the page.
    AjaxDropDown<TextListItem> aggregationToggle =
      new AjaxDropDown<TextListItem>(id, new AggregationSelectorModel(),
        new AggregationOptionsModel(), new ChoiceRenderer<TextListItem>("label",
          "name"))
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean calculateVisibility()
        {
          // Hidden when no entry carries cluster, category or responsibility tags.
          setVisibilityAllowed(getAggregator().hasAggregations());
          return isVisibilityAllowed();
        }

        @Override
        protected void onUpdate(AjaxRequestTarget target)
        {
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          super.onUpdate(target);
        }
      };
    // No empty choice is offered; the selector model returns an option on every call.
    aggregationToggle.setNullValid(false);
    return aggregationToggle;
  }

  /**
   * @param stage
   * @return the ajax action link to expand or collapse the stage
   */
  private IndicatingAjaxActionLink createColumnEnhancementToggle(final KanbanStageContent stage)
  {
    // The status must be non-empty because it keys columnEnhanced and the stored profile setting.
    Arg.notNull(stage, "stage");
    Arg.notEmpty(stage.getStatusName(), "statusName");
    IndicatingAjaxActionLink toggle =
      new IndicatingAjaxActionLink(new ColumnEnhancementLabelModel(stage))
      {
        private static final long serialVersionUID = 1L;
  
        @Override
        public boolean calculateVisibility()
        {
          // Empty columns get no toggle, since they always render reduced.
          return !isAutoReduced(stage.getStatusName());
        }
  
        @Override
        public void onClick(AjaxRequestTarget target)
        {
          // Flip, persist, then refresh. The order matters because storeColumnEnhancementStatus
          // reads the new flag from columnEnhanced.
          setEnhanced(stage.getStatusName(), !isEnhanced(stage.getStatusName()));
          storeColumnEnhancementStatus(stage.getStatusName());
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        }
      };
    // The label contains a non-breaking space entity, so escaping is turned off.
    toggle.setEscapeModelStrings(false);
    toggle.add(new AttributeModifier("class", new ColumnToggleClass(stage.getStatusName())));
    return toggle;
  }

  /**
   * @return a data provider without any entries
   */
  private IDataProvider<ILazyContentMapper<KanbanEntryContent>> createEmptyStageContentDataProvider()
  {
    // Provider for reduced cells, reporting zero entries.
    return new IDataProvider<ILazyContentMapper<KanbanEntryContent>>()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void detach()
      {
      }

      @Override
      public Iterator<ILazyContentMapper<KanbanEntryContent>> iterator(
        long first, long count)
      {
        return null;
      }

      @Override
      public IModel<ILazyContentMapper<KanbanEntryContent>> model(
        ILazyContentMapper<KanbanEntryContent> object)
      {
        return null;
      }

      @Override
      public long size()
      {
        return 0;
      }
    };
  }

  /**
   * @param id
   * @return the action link to set the view to enhanced
   */
  private IndicatingAjaxActionLink createEnhancedAction(String id)
  {
    // The four detail-level links differ only in label and in the type they set. Each is hidden
    // without entries and disabled while its own type is active.
    return new IndicatingAjaxActionLink(id, "***", null)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries());
        return isVisibilityAllowed();
      }

      @Override
      protected void onConfigure()
      {
        // Re-evaluated in onConfigure on every request, so the enabled state follows the current
        // type.
        setEnabled(!isEnhanced());
        super.onConfigure();
      }

      @Override
      public void onClick(AjaxRequestTarget target)
      {
        // Sets the type, persists it by enum name, then refreshes the page through a broadcast.
        setEnhancementType(KanbanStageEntry.EnhancementType.ENHANCED);
        storeViewEnhancementStatus();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the link to export contents of the view
   */
  private ExportActionLink createExportLink(String id)
  {
    // Exports every entry of every stage as semicolon-separated text: one caption line, then one
    // line per entry in stage order.
    return new ExportActionLink(id)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries());
        return isVisibilityAllowed();
      }

      @Override
      public String getExportText(IResource.Attributes attributes)
      {
        StringBuilder _export = new StringBuilder();
        _export.append(getString("outlineCaption")).append(";");
        _export.append(getString("identifierCaption")).append(";");
        _export.append(getString("urlCaption")).append(";");
        _export.append(getString("documentTypeCaption")).append(";");
        _export.append(getString("subjectCaption")).append(";");
        _export.append(getString("abstractCaption")).append(";");
        _export.append(getString("bodyCaption")).append(";");
        _export.append(getString("statusCaption")).append(";");
        _export.append(getString("rankCaption")).append(";");
        _export.append(getString("priorityCaption")).append(";");
        _export.append(getString("dueDateCaption")).append(";");
        _export.append(getString("responsibilityCaption")).append(";");
        _export.append(getString("leadStartCaption")).append(";");
        _export.append(getString("cycleStartCaption")).append(";");
        _export.append(getString("cycleEndCaption")).append(";");
        _export.append(getString("cycleTimeCaption")).append(";");
        _export.append(getString("leadTimeCaption")).append(";");
        _export.append(getString("clusterCaption")).append(";");
        _export.append(getString("categoriesCaption")).append(";");
        _export.append(getString("modifiedCaption")).append(";");
        _export.append(getString("modifiedCaption")).append("\n");
        // looping directly over entries to prevent empty stage lines
        for (KanbanStageContent _stage : contentProvider.getList())
        {
          for (ILazyContentMapper<KanbanEntryContent> lazy : _stage.getEntries())
          {
            final KanbanEntryContent content = lazy.getObject();
            // The workspace configuration is set on each entry before its fields are read.
            content.setWorkspaceConfig(getWorkspaceConfig());
            _export.append(prepare(content.getOutline())).append(";");
            _export.append(prepare(content.getIdentifier())).append(";");
            _export.append(prepare(content.getUrl())).append(";");
            _export.append(prepare(content.getDocumentType())).append(";");
            _export.append(prepare(content.getSubject())).append(";");
            _export.append(prepare(content.getAbstract())).append(";");
            _export.append(prepare(content.getBody())).append(";");
            _export.append(prepare(content.getStatus())).append(";");
            _export.append(prepare(content.getBacklogRank())).append(";");
            _export.append(prepare(content.getPriority())).append(";");
            _export.append(prepare(content.getDueDate())).append(";");
            _export.append(prepare(content.getResponsibility().getTagString())).append(";");
            _export.append(prepare(content.getKanbanLeadStartDate())).append(";");
            _export.append(prepare(content.getKanbanCycleStartDate())).append(";");
            _export.append(prepare(content.getKanbanCycleEndDate())).append(";");
            // Cycle and lead times are written in days; see prepareSeconds.
            _export.append(prepareSeconds(content.getKanbanCycleSeconds())).append(";");
            _export.append(prepareSeconds(content.getKanbanLeadSeconds())).append(";");
            _export.append(prepare(content.getClustering().getTagString())).append(";");
            _export.append(prepare(content.getTagging().getTagString())).append(";");
            _export.append(prepare(content.getModifiedDate())).append(";");
            _export.append(prepare(content.getModifiedName())).append("\n");
          }
        }
        return _export.toString();
      }

      // Dates are formatted in the session's time zone and locale, then go through the string
      // cleanup like any text field.
      private String prepare(Calendar c)
      {
        return prepare(CalendarFormatter.formatDate(c, DatenlaborSession.get().getTimeZone(),
          getLocale(), 2));
      }

      private String prepare(Number n)
      {
        // A null number becomes an empty field; other numbers are formatted for the locale.
        return n == null ? "" : StringUtils.toString(n, getLocale());
      }
      
      private String prepare(String s)
      {
        if (s == null)
        {
          return "";
        }
        // Carriage-return pairs are replaced before bare line feeds so that no stray carriage
        // return is left; both become a pilcrow. Semicolons become commas. Together these keep one
        // entry per line and the field count fixed.
        s = s.replaceAll("\r\n", "¶");
        s = s.replaceAll("\n","¶");
        s = s.replaceAll(";",",");
        return s;
      }

      private String prepareSeconds(Long l)
      {
        if (l != null)
        {
          // Seconds to days: 129600 seconds divided by 86400 give 1.5, formatted for the locale.
          Float _f = l / (24f * 3600f);
          return StringUtils.toString(_f, getLocale());
        }
        else
        {
          return "";
        }
      }
    };
  }

  /**
   * @param id
   * @return the action link to set the view to minimized
   */
  private IndicatingAjaxActionLink createMinimizedAction(String id)
  {
    // Same pattern as createEnhancedAction; sets MINIMIZED, which is also the type used when none
    // is stored.
    return new IndicatingAjaxActionLink(id, "*", null)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries());
        return isVisibilityAllowed();
      }

      @Override
      protected void onConfigure()
      {
        setEnabled(!isMinimized());
        super.onConfigure();
      }

      @Override
      public void onClick(AjaxRequestTarget target)
      {
        setEnhancementType(KanbanStageEntry.EnhancementType.MINIMIZED);
        storeViewEnhancementStatus();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the action link to set the view to nano
   */
  private IndicatingAjaxActionLink createNanoAction(String id)
  {
    // Same pattern as createEnhancedAction; sets NANO.
    return new IndicatingAjaxActionLink(id, "nano", null)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries());
        return isVisibilityAllowed();
      }

      @Override
      protected void onConfigure()
      {
        setEnabled(!isNano());
        super.onConfigure();
      }
      
      @Override
      public void onClick(AjaxRequestTarget target)
      {
        setEnhancementType(KanbanStageEntry.EnhancementType.NANO);
        storeViewEnhancementStatus();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the action link to set the view to regular
   */
  private IndicatingAjaxActionLink createRegularAction(String id)
  {
    // Same pattern as createEnhancedAction; sets REGULAR.
    return new IndicatingAjaxActionLink(id, "**", null)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries());
        return isVisibilityAllowed();
      }

      @Override
      protected void onConfigure()
      {
        setEnabled(!isRegular());
        super.onConfigure();
      }

      @Override
      public void onClick(AjaxRequestTarget target)
      {
        setEnhancementType(KanbanStageEntry.EnhancementType.REGULAR);
        storeViewEnhancementStatus();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the link to collapse all rows
   */
  private IndicatingAjaxActionLink createRowCollapseToggle(String id)
  {
    // Visible only while at least one row is expanded; a click empties rowsEnhanced and refreshes
    // the page.
    return new IndicatingAjaxActionLink(id, "-", "")
    {
      private static final long serialVersionUID = 1L;
      
      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries() && !isAllRowsCollapsed());
        return super.calculateVisibility();
      }
      
      @Override
      public void onClick(AjaxRequestTarget target)
      {
        rowsCollapseAll();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the link to expand all rows
   */
  private IndicatingAjaxActionLink createRowEnhancementToggle(String id)
  {
    // Visible unless the number of expanded keys equals the number of row names. A click adds
    // every current row name and refreshes the page.
    return new IndicatingAjaxActionLink(id, "+", "")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean calculateVisibility()
      {
        setVisibilityAllowed(contentProvider.hasEntries() && !isAllRowsExpanded());
        return super.calculateVisibility();
      }
      
      @Override
      public void onClick(AjaxRequestTarget target)
      {
        rowsEnhanceAll();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }
    };
  }

  /**
   * @param id
   * @return the drop down to select backlog sorting
   */
  private WebMarkupContainer createSortingToggle(String id)
  {
    // The option list is fixed to PRIO and RANK, with labels from resources.
    List<TextListItem> sortOptions = new ArrayList<TextListItem>();
    sortOptions.add(new TextListItem(SortOption.PRIO.name(), getString(SortOption.PRIO.name()
      + "sortLabel")));
    sortOptions.add(new TextListItem(SortOption.RANK.name(), getString(SortOption.RANK.name()
      + "sortLabel")));
    AjaxDropDown<TextListItem> sortingToggle =
      new AjaxDropDown<TextListItem>(id, new SortingSelectorModel(), sortOptions,
        new ChoiceRenderer<TextListItem>("label", "name"))
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean calculateVisibility()
        {
          // Shown only if the provider reports backlog ranks.
          setVisibilityAllowed(contentProvider.hasBacklogRank());
          return super.calculateVisibility();
        }

        @Override
        protected void onUpdate(AjaxRequestTarget target)
        {
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          super.onUpdate(target);
        }
      };
    sortingToggle.setNullValid(false);
    return sortingToggle;
  }

  /**
   * @param stageContent
   * @return a data provider that returns the content of a single stage
   */
  private IDataProvider<ILazyContentMapper<KanbanEntryContent>> createStageContentDataProvider(
    final IModel<KanbanStageContent> stageContent)
  {
    // Pages through one cell's entries with the same clamping as Aggregation.iterator, e.g. first
    // 0 and count 20 on 7 entries return all 7.
    final IDataProvider<ILazyContentMapper<KanbanEntryContent>> result =
      new IDataProvider<ILazyContentMapper<KanbanEntryContent>>()
      {
        private static final long serialVersionUID = 1L;

        public void detach()
        {
          // Detaching the provider detaches the cell's stage model.
          stageContent.detach();
        }

        private KanbanStageContent getModelObject()
        {
          return stageContent.getObject();
        }

        public Iterator<ILazyContentMapper<KanbanEntryContent>> iterator(long first,
          long count)
        {
          int _first = (int) (first < 0 ? 0 : first);
          int _last =
            (int) (_first + count <= getModelObject().size() ? _first + count
              : getModelObject().size());

          return getModelObject().getEntries().subList(_first, _last).iterator();
        }

        public IModel<ILazyContentMapper<KanbanEntryContent>> model(
          ILazyContentMapper<KanbanEntryContent> object)
        {
          return Model.of(object);
        }

        public long size()
        {
          return getModelObject().size();
        }
      };
    return result;
  }

  /**
   * This method is responsible for displaying the stage contents. It varies the stage entry
   * panel's enhancement type on the view's enhancement type.
   * 
   * @param id
   * @param stageContent
   * @return the table of stage content
   */
  private DataView<ILazyContentMapper<KanbanEntryContent>> createStageEntries(
    String id, final IModel<KanbanStageContent> stageContent, final String aggregationName)
  {
    // Reduced cells get a repeater over the empty provider, so no entry panels are built. Expanded
    // cells list every entry of the stage. The test matches the one for the cell class in
    // createAggregation.
    String _status = stageContent.getObject().getKanbanStage().getStatusName();
    if (isAutoReduced(_status) || !isEnhanced(_status) || !isRowEnhanced(aggregationName))
    {
      return new DataView<ILazyContentMapper<KanbanEntryContent>>(id,
        createEmptyStageContentDataProvider())
      {
        private static final long serialVersionUID = 1L;
  
        @Override
        protected void populateItem(Item<ILazyContentMapper<KanbanEntryContent>> item)
        {
        }
      };
    }
    return new DataView<ILazyContentMapper<KanbanEntryContent>>(id,
      createStageContentDataProvider(stageContent))
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected void populateItem(Item<ILazyContentMapper<KanbanEntryContent>> item)
      {
        final ILazyContentMapper<KanbanEntryContent> lazy = item.getModelObject();
        final String _anchor = lazy.getContentId();
        KanbanStageEntry _entry = null;
        // Under COLLAPSE each entry panel receives the content iterator model; under the grouped
        // options it receives null instead.
        if (AggregationOption.COLLAPSE.equals(getAggregationOption()))
        {
          _entry = new KanbanStageEntry("stageEntry", getWorkspaceConfig(),
            lazy,
            new PrevStageModel(stageContent), new NextStageModel(stageContent),
            new ContentIteratorModel(), currentIteration, getEnhancementType(), getSortOption());
        }
        else
        {
          _entry = new KanbanStageEntry("stageEntry", getWorkspaceConfig(),
            lazy,
            new PrevStageModel(stageContent), new NextStageModel(stageContent),
            null, currentIteration, getEnhancementType(), getSortOption());
        }
        _entry.setTaggingAllowed(isTaggingAllowed());
        boolean _fastLane = isFastLane(lazy);
        boolean _selected = isMarkerIdentifier(_anchor);
        StringBuilder _css = new StringBuilder();
        // Fast-lane entries never get the recent class; they are marked with fastLane instead.
        if (!_fastLane && isRecentContent(lazy, 5))
        {
          _css.append("recent ");
        }
        if (_selected)
        {
          _css.append("selected ");
        }
        if (_fastLane)
        {
          _css.append("fastLane ");
        }
        // Classes end with a trailing space, and the attribute value is empty when none apply.
        item.add(new AttributeModifier("class", _css.toString()));
        item.add(_entry);
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void detachModels()
  {
    // Detaches the shared provider and, if set, the iteration model before the base class detaches
    // the rest.
    contentProvider.detach();
    if (currentIteration != null)
    {
      currentIteration.detach();
    }
    super.detachModels();
  }

  private AggregationOption getAggregationOption()
  {
    return getAggregator().getAggregationOption();
  }

  /**
   * Lazy creation; also recreates the Aggregator if the field is ever null again.
   */
  private Aggregator getAggregator()
  {
    if (aggregator == null)
    {
      aggregator = new Aggregator();
    }
    return aggregator;
  }

  /**
   * Profile key per workspace and column, e.g. viewEnhanced->ws->KanbanView->Doing for status
   * Doing in workspace ws. It extends the view-level enhancement key with the status.
   */
  private String getColumnEnhancementKey(String status)
  {
    return new StringBuilder().append("viewEnhanced").append("->").append(getWorkspaceName())
      .append("->").append(KanbanView.class.getSimpleName()).append("->").append(status).toString();
  }

  /**
   * @return the structured search panel
   */
  public ColumnQueries getColumnQueries()
  {
    if (columnQueries == null)
    {
      // Created on first use. onAfterSetQuery pushes the query into the provider and resets the
      // page, and setCurrentPage does nothing in this panel.
      columnQueries = new ColumnQueries()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public IContentProvider<?> getContentProvider()
        {
          return contentProvider;
        }

        @Override
        public void onAfterSetQuery()
        {
          getContentProvider().setSearchQuery(KanbanViewPanel.this.getColumnQueries().getQuery());
          KanbanViewPanel.this.setCurrentPage(0);
        }
      };
    }
    return columnQueries;
  }

  public String getContentId()
  {
    return structuralNavigator.getContentId();
  }

  public String getContentPath()
  {
    return structuralNavigator.getContentPath();
  }

  public Scope getContentScope()
  {
    return structuralNavigator.getContentScope();
  }
  
  /**
   * @return the scope that is currently being used ({@link #getContentScope()} returns the
   *    scope that is chosen by the user
   */
  public Scope getCurrentContentScope()
  {
    return structuralNavigator.getCurrentContentScope();
  }

  public Integer getCurrentPage()
  {
    // The board is not paged: both getters return -1, and the page and items setters ignore their
    // input.
    return -1;
  }

  public Scope getDefaultContentScope()
  {
    return structuralNavigator.getDefaultContentScope();
  }

  private KanbanStageEntry.EnhancementType getEnhancementType()
  {
    // Falls back to MINIMIZED while no type is set or a stored type could not be read.
    return enhancementType == null ? KanbanStageEntry.EnhancementType.MINIMIZED : enhancementType;
  }

  public Integer getItemsPerPage()
  {
    return -1;
  }

  /**
   * @return the contents of the kanban entries
   */
  public List<ILazyContentMapper<KanbanEntryContent>> getKanbanEntries()
  {
    // Flattens the entries of all stages, in stage order, into a new list.
    List<KanbanStageContent> _stages = getKanbanStages();
    List<ILazyContentMapper<KanbanEntryContent>> _entries =
      new ArrayList<ILazyContentMapper<KanbanEntryContent>>();
    for (KanbanStageContent _stage : _stages)
    {
      _entries.addAll(_stage.getEntries());
    }
    return _entries;
  }

  /**
   * @param status
   * @return returns the stage with the given status
   */
  public KanbanStageContent getKanbanStage(String status)
  {
    // Linear search by status name; null if no stage matches, which isAutoReduced treats as not
    // reduced.
    List<KanbanStageContent> _stages = getKanbanStages();
    for (KanbanStageContent _stage : _stages)
    {
      if (StringUtils.isEqual(_stage.getStatusName(), status))
      {
        return _stage;
      }
    }
    return null;
  }

  /**
   * @return the stages of the kanban blackboard
   */
  public List<KanbanStageContent> getKanbanStages()
  {
    // The provider itself is the stage list, the same source the header repeaters iterate.
    return contentProvider.getList();
  }

  public String getSearchQueryString()
  {
    return contentProvider.getSearchQueryString();
  }
  
  private SortOption getSortOption()
  {
    return sortOption == null ? SortOption.PRIO : sortOption;
  }
    
  public StructuralNavigator<KanbanStageContent> getStructuralNavigator()
  {
    return structuralNavigator;
  }

  /**
   * @param lazy
   * @param field
   * @return all tags of the given field
   */
  private Set<String> getTags(ILazyContentMapper<KanbanEntryContent> lazy, String field)
  {
    // Reads the raw string of the field from the lazy mapper and passes it to Tagging.getTags.
    return Tagging.getTags(lazy.getString(field));
  }

  /**
   * @return the key where to store and load the aggregation option
   */
  private String getViewAggregationKey()
  {
    // One key per workspace, e.g. viewAggregation->ws->KanbanView for workspace ws.
    return new StringBuilder().append("viewAggregation").append("->").append(getWorkspaceName())
      .append("->").append(KanbanView.class.getSimpleName()).toString();
  }

  /**
   * @return the view aggregation option
   */
  private AggregationOption getViewAggregationOption()
  {
    // A missing setting gives null. A stored name that cannot be read or is no enum constant is
    // logged at debug and also gives null, which setAggregationOption treats as COLLAPSE.
    try
    {
      String _o = ProfileSettings.loadSetting(getViewAggregationKey(), String.class);
      if (_o == null)
      {
        return null;
      }
      return Enum.valueOf(AggregationOption.class, _o);
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure detecting view aggregation option", _t);
      }
    }
    return null;

  }

  /**
   * @return the key where to store and load the enhancement
   */
  private String getViewEnhancementKey()
  {
    // One key per workspace; column keys append the status to it.
    return new StringBuilder().append("viewEnhanced").append("->").append(getWorkspaceName())
      .append("->").append(KanbanView.class.getSimpleName()).toString();
  }

  /**
   * @return the stored enhancement type or null
   */
  private KanbanStageEntry.EnhancementType getViewEnhancementType()
  {
    try
    {
      // Same handling as getViewAggregationOption; null leaves the type at MINIMIZED.
      String _o = ProfileSettings.loadSetting(getViewEnhancementKey(), String.class);
      if (_o == null)
      {
        return null;
      }
      return Enum.valueOf(KanbanStageEntry.EnhancementType.class, _o);
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure detecting view enhancement status", _t);
      }
    }
    return null;

  }

  /**
   * @return the key where to store and load the sorting
   */
  private String getViewSortKey()
  {
    return new StringBuilder().append("viewSorting").append("->").append(getWorkspaceName())
      .append("->").append(KanbanView.class.getSimpleName()).toString();
  }
  
  /**
   * @return the stored option of the view sorting or null
   */
  private SortOption getViewSortOption()
  {
    try
    {
      // Same handling as getViewAggregationOption; null results in priority ordering.
      String _o = ProfileSettings.loadSetting(getViewSortKey(), String.class);
      if (_o == null)
      {
        return null;
      }
      return Enum.valueOf(SortOption.class, _o);
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure detecting view sort option", _t);
      }
    }
    return null;

  }

  public String getWorkspaceName()
  {
    // The workspace name is held by the navigator; the key builders read it from here.
    return structuralNavigator.getWorkspaceName();
  }

  /**
   * Builds the component tree. The provider is created first, since every later component reads
   * it. The header and limits repeaters iterate the provider directly, the row repeater goes
   * through the Aggregator, and the navigator receives stageHeader and the provider.
   */
  @SuppressWarnings({"serial"})
  private void init()
  {
    add(new HeaderCSSContribution(KanbanCssReference.INSTANCE));
    contentProvider = new KanbanContentProvider();
    rowsEnhanced = new HashSet<String>();
    add(createNanoAction("nano"));
    add(createMinimizedAction("minimized"));
    add(createRegularAction("regular"));
    add(createEnhancedAction("enhanced"));
    add(createExportLink("export"));
    add(createSortingToggle("sortingToggle"));
    add(createAggregationToggle("aggregationToggle"));
    add(createRowEnhancementToggle("rowEnhancementToggle"));
    add(createRowCollapseToggle("rowCollapseToggle"));
    stageHeader = new DataView<KanbanStageContent>("stageHeader", contentProvider)
      {
        @Override
        protected void populateItem(Item<KanbanStageContent> item)
        {
          KanbanStageContent content = item.getModelObject();
          String _status = content.getStatusName();
          ColumnEnhancementModel enhancement = new ColumnEnhancementModel(_status);
          ColumnAutoReduceModel reduce = new ColumnAutoReduceModel(_status);
          KanbanStageHeader _header =
            new KanbanStageHeader("headerData", item.getModel(), enhancement, reduce);
          // add last chance links (decline all entries of the last status)
          if (content.getPosition() == contentProvider.getStageCount() - 1)
          {
            final KanbanRemoveFinalStageLink _action =
              new KanbanRemoveFinalStageLink(contentProvider);
            _action.setEscapeModelStrings(false);
            _header.addAction(_action, Integer.MAX_VALUE);
            if (content.size() <= 0)
            {
              _action.setVisibilityAllowed(false);
            }
          }
          // Every column header gets its expand or collapse toggle.
          IndicatingAjaxActionLink _columnAggregation = createColumnEnhancementToggle(content);
          _header.addAction(_columnAggregation);
          item.add(_header);
        }
      };
    add(stageHeader);
    stageLimits = new DataView<KanbanStageContent>("stageHeaderLimits", contentProvider)
      {
        @Override
        protected void populateItem(Item<KanbanStageContent> item)
        {
          KanbanStageContent content = item.getModelObject();
          String _status = content.getStatusName();
          ColumnEnhancementModel enhancement = new ColumnEnhancementModel(_status);
          ColumnAutoReduceModel reduce = new ColumnAutoReduceModel(_status);
          KanbanStageHeaderLimits _header =
            new KanbanStageHeaderLimits("headerDataLimits", item.getModel(), enhancement, reduce);
          item.add(_header);
        }
      };
    add(stageLimits);
    add(aggregation = createAggregation("aggregation"));

    structuralNavigator = new StructuralNavigator<KanbanStageContent>("repeatingViewNavigator",
      false, stageHeader, contentProvider)
    {
      @Override
      public void onAjaxEvent(AjaxRequestTarget target)
      {
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
      }

      @Override
      public void onStructureChange(ContentPath contentPath)
      {
        // A structure change is passed to setContentPath, which hands it back to the navigator.
        KanbanViewPanel.this.setContentPath(contentPath);
      }
    };
    structuralNavigator.setQueryRequired(false);
    add(structuralNavigator);
    add(kanbanConfigLink =
      new AjaxExpandableTextAreaLink("kanbanConfig")
      {
        @Override
        protected Component createSubmitAction(String id)
        {
          Component _submit = super.createSubmitAction(id);
          // Marks the submit button with the storeAgain class after a rejected submit.
          _submit.add(new AttributeModifier("class", new StoreAgainModel()));
          return _submit;
        }

        @SuppressWarnings({"unchecked","rawtypes"})
        @Override
        public IModel<?> getExplanationModel()
        {
          final AjaxExpandableTextAreaLink link = this;
          return new Model<String>()
          {
            @Override
            public String getObject()
            {
              // The explanation text is fetched in the link's locale on each read.
              return contentProvider.getStatusConfigurationExplanation(link.getLocale());
            }
          };
        }

        @Override
        @SuppressWarnings({"unchecked","rawtypes"})
        public void onExpand(AjaxRequestTarget target)
        {
          super.onExpand(target);
          // Each expand loads the provider's current stage configuration into the editor and
          // clears any resubmit label left from before.
          setModel(new KanbanConfigModel(contentProvider.getKanbanStagesString()));
          setSubmitLabel((String) null);
        }

        @Override
        public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form)
        {
          // setting new kanban config
          // setting the kanban config might result in inconsistent data stored on the page
          // roll back when the resulting config is different to the input
          // set the stored value as new model, to a template
          String _backupStages = contentProvider.getKanbanStagesString();
          // The input is applied, then the provider's resulting string and the input are compared
          // with control characters removed. If they differ, the editor gets the provider's
          // resulting text, the previous configuration is restored, the button turns into a
          // resubmit and false is returned. Submitting that text again then matches and is
          // accepted.
          contentProvider.setKanbanStages(getModelObject());
          String _s1 = StringUtils.trimControlCharacters(contentProvider.getKanbanStagesString());
          String _s2 = StringUtils.trimControlCharacters(getModelObject());
          // The refresh is broadcast before the comparison, so it is sent in both outcomes.
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          if (StringUtils.isDifferent(_s1, _s2))
          {
            getModel().setObject(contentProvider.getKanbanStagesString());
            contentProvider.setKanbanStages(_backupStages);
            setSubmitLabel(new StringResourceModel("resubmit", KanbanViewPanel.this, null));
            storeAgain = true;
            return false;
          }
          storeAgain = false;
          return true;
        }
      });
    // Editor labels come from this panel's resources.
    kanbanConfigLink.setExpandableLabel(new StringResourceModel("expandableKanbanConfigLabel",
      this,
      null));
    kanbanConfigLink.setCollapsableLabel(new StringResourceModel("collapsableKanbanConfigLabel",
      this,
      null));
  }

  /**
   * @return true, if the current user is allowed to view the administrative section
   */
  private boolean isAllowedToAdminister()
  {
    // True if the current user holds any of the workspace's admin access roles.
    return getWorkspaceConfig().getWorkspaceAllAdminAccessRoles().containsAny(
      DatenlaborSession.get().getUser().getRoles());
  }

  /**
   * @return true, if all rows are collapsed
   */
  private boolean isAllRowsCollapsed()
  {
    // The row collapse link is visible only while this is false.
    return rowsEnhanced.isEmpty();
  }
  
  /**
   * @return true, if all rows are expanded
   */
  private boolean isAllRowsExpanded()
  {
    // Compares counts only: as many expanded keys as row names counts as all expanded.
    if (rowsEnhanced.size() == getAggregator().getAggregationNames().size())
    {
      return true;
    }
    return false;
  }

  /**
   * @param status
   * @return true, if the stage of the given status has no entries
   */
  private boolean isAutoReduced(String status)
  {
    // A column is reduced when its stage exists and has no entries; a status without a stage is
    // not reduced.
    KanbanStageContent _stage = getKanbanStage(status);
    if (_stage != null && _stage.size() <= 0)
    {
      return true;
    }
    return false;
  }

  /**
   * @param status
   * @return true, if the given status is stored as enhanced
   */
  private boolean isColumnEnhanced(String status)
  {
    // Stored flag for the column: no stored value means expanded, while a failed read is logged at
    // debug and means collapsed.
    Arg.notEmpty(status, "status");
    try
    {
      Boolean _o = ProfileSettings.loadSetting(getColumnEnhancementKey(status), Boolean.class);
      if (_o == null)
      {
        return true;
      }
      return _o;
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure detecting status enhancement status", _t);
      }
    }
    return false;
  }

  /**
   * @return true, if the view has the currently enhanced enhancement type
   */
  private boolean isEnhanced()
  {
    return KanbanStageEntry.EnhancementType.ENHANCED.equals(getEnhancementType());
  }

  /**
   * @param status
   * @return true, if the status has an enhanced view
   */
  private boolean isEnhanced(String status)
  {
    // Session state; statuses not yet in the map count as expanded.
    Arg.notEmpty(status, "status");
    if (columnEnhanced.containsKey(status))
    {
      return columnEnhanced.get(status);
    }
    return true;
  }

  /**
   * @param lazy
   * @return true, if the content is in the fast lane
   */
  private boolean isFastLane(ILazyContentMapper<KanbanEntryContent> lazy)
  {
    // The workspace's priority control decides from the entry's raw priority string.
    return getWorkspaceConfig().getPriorityControl().isFastLane(lazy.getString("priority"));
  }
  
  /**
   * @return true, if the view has the currently minimized enhancement type
   */
  private boolean isMinimized()
  {
    return KanbanStageEntry.EnhancementType.MINIMIZED.equals(getEnhancementType());
  }
  
  /**
   * @return true, if the view has the currently nano enhancement type
   */
  private boolean isNano()
  {
    return KanbanStageEntry.EnhancementType.NANO.equals(getEnhancementType());
  }

  /**
   * @return true, if the view has the currently regular enhancement type
   */
  private boolean isRegular()
  {
    return KanbanStageEntry.EnhancementType.REGULAR.equals(getEnhancementType());
  }

  /**
   * @param row
   * @return true, if the given row is currently enhanced
   */
  private boolean isRowEnhanced(String row)
  {
    // A null row name maps to "", the key aggregationNames uses for catch-all rows.
    return rowsEnhanced.contains(row == null ? "" : row);
  }

  /**
   * @return true, if tags can be edited in this view
   */
  public boolean isTaggingAllowed()
  {
    return taggingAllowed;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onConfigure()
  {
    // Visibility is recomputed before every render.
    super.onConfigure();
    calculateVisibility();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onInitialize()
  {
    // Loads stored settings before the base initialization: detail level, sort (which also sets
    // the provider ordering), aggregation option and each configured column's expansion. Missing
    // or unreadable settings fall back to the defaults.
    setEnhancementType(getViewEnhancementType());
    setSortOption(getViewSortOption());
    setAggregationOption(getViewAggregationOption());
    for (KanbanStage _stage : contentProvider.getKanbanStages())
    {
      setEnhanced(_stage.getStatusName(), isColumnEnhanced(_stage.getStatusName()));
    }
    super.onInitialize();
  }

  private void rowsCollapseAll()
  {
    rowsEnhanced.clear();
  }
  
  private void rowsEnhanceAll()
  {
    // Adds the current row names; rows are rebuilt after detach, and their names are read from the
    // Aggregator at click time.
    rowsEnhanced.addAll(getAggregator().getAggregationNames());
  }

  private void setAggregationOption(AggregationOption option)
  {
    // Delegates so that the Aggregator both holds the option and drops its cached rows.
    getAggregator().setAggregationOption(option);
  }

  /**
   * {@inheritDoc}
   */
  public void setContentId(IContentId contentId)
  {
    structuralNavigator.setContentId(contentId);
  }


  /**
   * {@inheritDoc}
   */
  public void setContentId(String contentId)
  {
    structuralNavigator.setContentId(contentId);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public void setContentPath(IContentPath contentPath)
  {
    structuralNavigator.setContentPath(contentPath);
  }


  /**
   * {@inheritDoc}
   */
  public void setContentPath(String contentPath)
  {
    structuralNavigator.setContentPath(contentPath);
  }
  
  /**
   * {@inheritDoc}
   */
  public void setContentScope(IModel<Scope> scope)
  {
    structuralNavigator.setContentScope(scope);    
  }


  /**
   * {@inheritDoc}
   */
  public void setContentScope(Scope scope)
  {
    structuralNavigator.setContentScope(scope);    
  }

  public void setCurrentIteration(IModel<Integer> currentIteration)
  {
    // Must not be null; it is handed to entry panels built afterwards.
    Arg.notNull(currentIteration, "currentIteration");
    this.currentIteration = currentIteration;
  }

  public void setCurrentPage(Integer page)
  {
  }

  private void setEnhanced(String status, boolean enhanced)
  {
    Arg.notEmpty(status, "status");
    // Session state only; storeColumnEnhancementStatus persists it.
    columnEnhanced.put(status, enhanced);
  }
  
  private void setEnhancementType(KanbanStageEntry.EnhancementType enhanced)
  {
    enhancementType = enhanced;
  }

  public void setItemsPerPage(Integer items)
  {
  }

  private void setRowEnhancemed(String row, boolean enhanced)
  {
    if (enhanced)
    {
      // null is stored as "", matching isRowEnhanced and the catch-all row key.
      rowsEnhanced.add(row == null ? "" : row);
    }
    else
    {
      rowsEnhanced.remove(row == null ? "" : row);
    }
  }

  public void setSearchQuery(IModel<String> query)
  {
    // Passes the query to both the navigator and the column queries; getColumnQueries creates the
    // latter on first use.
    structuralNavigator.setQuery(query);
    if (getColumnQueries() != null)
    {
      // The model's value is read once here, so later changes of the model do not reach the column
      // queries through this call.
      getColumnQueries().setQuery(query.getObject());
    }
  }

  public void setSearchQuery(String query)
  {
    structuralNavigator.setQuery(query);
    if (getColumnQueries() != null)
    {
      getColumnQueries().setQuery(query);
    }
  }
  
  private void setSortOption(SortOption option)
  {
    sortOption = option;
    // RANK orders by backlogRank ascending; any other value, null included, orders by priority
    // ascending.
    if (SortOption.RANK.equals(sortOption))
    {
      contentProvider.setOrdering(new Ordering("backlogRank", SortOrder.ASCENDING));
    }
    else
    {
      contentProvider.setOrdering(new Ordering("priority", SortOrder.ASCENDING));
    }
  }

  /**
   * Determines whether tags can be edited in this view
   * 
   * @param taggingAllowed
   */
  public void setTaggingAllowed(boolean taggingAllowed)
  {
    this.taggingAllowed = taggingAllowed;
  }

  /** 
   * {@inheritDoc}
   */
  public void setWorkspaceName(IWorkspaceName workspaceName)
  {
    structuralNavigator.setWorkspaceName(workspaceName);
    // Runs after the navigator has the new workspace name, which getWorkspaceName reads from the
    // navigator.
    configureTemplateColumnQueries();
  }

  /** 
   * {@inheritDoc}
   */
  public void setWorkspaceName(String workspaceName)
  {
    structuralNavigator.setWorkspaceName(workspaceName);
    configureTemplateColumnQueries();
  }

  /**
   * Stores the given status' enhancement status.
   * 
   * @param status
   */
  private void storeColumnEnhancementStatus(String status)
  {
    // Stores the in-memory flag under the column key. A failure is logged at debug only, and the
    // session flag stays in effect.
    Arg.notEmpty(status, "status");
    try
    {
      ProfileSettings.storeSetting(getColumnEnhancementKey(status), isEnhanced(status));
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure storing column enhancement status", _t);
      }
    }
  }

  /**
   * Stores the view aggregation option.
   */
  private void storeViewAggregationOption()
  {
    try
    {
      // Stores the enum name, which getViewAggregationOption reads back with Enum.valueOf.
      ProfileSettings.storeSetting(getViewAggregationKey(), getAggregationOption().name());
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure storing view aggregation option", _t);
      }
    }
  }

  /**
   * Stores the view enhancement status.
   */
  private void storeViewEnhancementStatus()
  {
    try
    {
      // Stores the enum name, read back by getViewEnhancementType; MINIMIZED is stored when no
      // type is set.
      ProfileSettings.storeSetting(getViewEnhancementKey(), getEnhancementType().name());
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure storing view enhancement status", _t);
      }
    }
  }
  
  /**
   * Stores the view sort option.
   */
  private void storeViewSortOption()
  {
    try
    {
      // Stores the enum name, read back by getViewSortOption; PRIO is stored when no option is
      // set.
      ProfileSettings.storeSetting(getViewSortKey(), getSortOption().name());
    }
    catch (Exception _t)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Failure storing view sort option", _t);
      }
    }
  }
}
