/*
 * Renders a product backlog as a paged, sortable table of burndown documents, with a burndown
 * chart, a semicolon-separated export, a result count and per-column query fields above the rows.
 * One ProductBacklogContentProvider holds the list, ordering, search query and story point limit;
 * the caption links, column queries and story point field write into it, and the DataView builds
 * one row of cells per entry from it. Enhancement flags, toggled by caption links and stored in
 * profile settings, combine with the visible-column set to decide which column groups and query
 * fields appear; onConfigure moves paging toward the marked row and then recalculates all of this.
 * Edits in a cell record that row as the jump target and broadcast a RefreshAjaxTargetEvent so the
 * page redraws around it, while workspace, path, scope, paging and the alternative search panel
 * are delegated to the structural navigator.
 */
package dlab.memyak.view.productbacklog;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IClusterableContent;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.util.SortOrder;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.actions.GenericIdentifierAction;
import dlab.memyak.actions.GenericPriorityAction;
import dlab.memyak.actions.GenericResponsibilityAction;
import dlab.memyak.actions.GenericStatusAction;
import dlab.memyak.actions.GenericTaggingAction;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.BurndownData;
import dlab.memyak.burndown.BurndownStatistic;
import dlab.memyak.burndown.ProductBurndownPanel;
import dlab.memyak.checklist.HoursTotal;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.filter.ViewColumnCaption;
import dlab.memyak.kanban.burndown.BacklogRankingAction;
import dlab.memyak.kanban.burndown.GenericClusterAction;
import dlab.memyak.kanban.burndown.GenericSprintNumberAction;
import dlab.memyak.locking.LockingInfoPanel;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.DocumentTypeLabel;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewActionCaption;
import dlab.memyak.view.ViewPanel;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.comparing.Ordering;
import dlab.util.number.Numbers;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.ExportActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.d3.D3Visualizer;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.view.OpenActionLink;
import dlab.web.navigation.view.PagingNavigator;
import dlab.web.navigation.view.SortableCaptionLink;
import dlab.web.page.DatenlaborPage;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.resource.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel whose calculateVisibility decides, from the enhancement flags, the visible-column set and
 * a scan of the loaded content, which captions, query fields and helper links are shown. Each row
 * cell repeats the same column and flag test on its own, so a caption and its cells appear or
 * vanish together.
 */
@SuppressWarnings("serial")
public class ProductBacklogViewPanel extends ViewPanel implements IVisibilityCalculator
{
   /**
    * Used both as the resource key for the tagging toggle link's text and as the last part of its
    * profile setting key, so renaming it changes the label lookup and orphans stored settings.
    */
   private static final String TAGGING_ENHANCEMENT = "taggingEnhancement";
   /**
    * Serves as the resource key of the cluster toggle text and as the suffix of the cluster
    * profile key built in getClusterEnhancementKey.
    */
   private static final String CLUSTER_ENHANCEMENT = "clusterEnhancement";

   /**
    * Feeds the burndown chart; load goes through getBurndownData, which caches in the burndownData
    * field, and detachModels clears that cache so the chart is rebuilt from the provider's current
    * content on every request.
    */
   private class BurndownModel extends LoadableDetachableModel<BurndownData>
   {
      private static final long serialVersionUID = 1L;

      @Override
      protected BurndownData load()
      {
         return getBurndownData();
      }
   }

   /**
    * Text of the cluster toggle link in one of three states: "- " when the column group is
    * expanded, a filter indicator span when it is collapsed but a cluster query is still active,
    * and "+ " otherwise. The span is raw HTML, which is why createClusterEnhancement turns off
    * escaping.
    */
   public class ClusterEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (clusterEnhancement)
         {
            return "- " + getString(CLUSTER_ENHANCEMENT);
         }
         else
         {
            // The collapsed state still shows the indicator so a user can see that a hidden
            // cluster query keeps narrowing the list.
            if (getColumnQueries().hasQuery(ORDER_BY_CLUSTER_PROPERTY))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(CLUSTER_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(CLUSTER_ENHANCEMENT);
            }
         }
      }
   }

   /**
    * Column keys the visible-column set is made of; a cell or caption appears only if its key is
    * in getColumnsVisible and, for most groups, its enhancement flag is on. TASK_INDICATOR and
    * RANK depend on the set alone.
    */
   public enum Columns
   {
      ATTACHMENT_INDICATOR, TAGGING, CLUSTER, DONE_IN_SPRINT, IDENTIFIER, MODIFIED, PRESENT_IN_SPRINT, PRIORITY, RAISED_IN_SPRINT, RELEASE_OR_VERSION, RESPONSIBILITY, SCHEDULED_FOR_SPRINT, SCHEDULED_RELEASE_OR_VERSION, STATUS, STORY_POINTS, HOURS, HOURS_SPENT, HOURS_REMAINING, HOURS_TOTAL, SUBJECT, TASK_INDICATOR, RANK
   }

   /**
    * Result count text drawn from contentProvider.size(): more than one picks the formatted
    * "documentCount" message with the number, exactly one the singular message, and zero or
    * anything lower the no-result message. The keys are read from GenericContentViewPanel's
    * resources, not this panel's.
    */
   private class DocumentCountModel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         long size = contentProvider.size();
         if (size > 1)
            return PropertyResource.getFormattedString(GenericContentViewPanel.class, getLocale(), "documentCount", size);
         else if (size == 1)
            return PropertyResource.getString(GenericContentViewPanel.class, getLocale(), "documentCountOneResult");
         else
            return PropertyResource.getString(GenericContentViewPanel.class, getLocale(), "documentCountNoResult");
      }
   }

   /**
    * Toggle text for the hour column group; unlike the other toggles it only switches between "- "
    * and "+ " and never shows the filter indicator.
    */
   public class HourEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (hourEnhancement)
         {
            return "- " + getString(HOUR_ENHANCEMENT);
         }
         else
         {

            return "+ " + getString(HOUR_ENHANCEMENT);

         }
      }
   }

   /**
    * Toggle text for the identifier column; the indicator state is shown when the group is
    * collapsed and the column queries still hold an identifier query.
    */
   public class IdentifierEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (identifierEnhancement)
         {
            return "- " + getString(IDENTIFIER_ENHANCEMENT);
         }
         else
         {
            if (getColumnQueries().hasQuery(ORDER_BY_IDENTIFIER_PROPERTY))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(IDENTIFIER_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(IDENTIFIER_ENHANCEMENT);
            }
         }
      }
   }

   /**
    * Toggle text for the sprint column group; the indicator test uses the query names
    * "raisedInSprint", "scheduledForSprint", "presentInSprint" and "doneInSprint" given to the
    * sprint captions, which differ from the "...Tagging" sort properties.
    */
   public class IterationEnhancementLabel extends Model<String>
   {

      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (iterationEnhancement)
         {
            return "- " + getString(ITERATION_ENHANCEMENT);
         }
         else
         {
            // Any one of the four sprint queries is enough to show the indicator.
            if (getColumnQueries().hasAnyQuery("raisedInSprint", "scheduledForSprint", "presentInSprint", "doneInSprint"))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(ITERATION_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(ITERATION_ENHANCEMENT);
            }
         }
      }
   }

   /**
    * Toggle text for story points; the indicator depends on the sub-total limit model rather than
    * on the column queries, because the story points caption's query field is bound to that model.
    */
   public class StoryPointsEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (storyPointsEnhancement)
         {
            return "- " + getString(STORY_POINTS_ENHANCEMENT);
         }
         else
         {
            if (StringUtils.isNotEmpty(subTotalStoryPoints.getObject()))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(STORY_POINTS_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(STORY_POINTS_ENHANCEMENT);
            }
         }
      }

   }

   /**
    * Backs the story points query field; entering text parses it as a locale-dependent float,
    * stores the number formatted back as text so the field shows the normalised value, and hands
    * the parsed limit to the provider, which applies it to the list.
    */
   private class SubTotalStoryPointsModel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         return super.getObject();
      }

      @Override
      public void setObject(String object)
      {
         // Parsing goes through toNumberSilent, and whatever it returns, including for blank
         // input, is also what reaches setSubTotalStoryPointLimit.
         Float limit = StringUtils.toNumberSilent(object, Float.class, getLocale());
         super.setObject(StringUtils.toString(limit, getLocale()));
         // The provider is updated on every setObject, so clearQueries and setGenericParameter
         // affect the list simply by setting this model.
         contentProvider.setSubTotalStoryPointLimit(limit);
      }
   }

   /**
    * Toggle text for the tagging column; the indicator appears when it is collapsed while a
    * tagging query is still set.
    */
   public class TaggingEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (taggingEnhancement)
         {
            return "- " + getString(TAGGING_ENHANCEMENT);
         }
         else
         {
            if (getColumnQueries().hasQuery(ORDER_BY_TAGGING_PROPERTY))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(TAGGING_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(TAGGING_ENHANCEMENT);
            }
         }
      }
   }

   /**
    * Toggle text for the task group, which covers status, priority and responsibility; a query on
    * any of those three shows the indicator while the group is collapsed.
    */
   public class TaskEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (taskEnhancement)
         {
            return "- " + getString(TASK_ENHANCEMENT);
         }
         else
         {
            if (getColumnQueries().hasAnyQuery(ORDER_BY_STATUS_PROPERTY, ORDER_BY_PRIORITY_PROPERTY, ORDER_BY_RESPONSIBILITY_PROPERTY))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(TASK_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(TASK_ENHANCEMENT);
            }
         }
      }
   }

   /**
    * Toggle text for the version group; either a scheduled-release or a release query shows the
    * indicator while the group is collapsed.
    */
   public class VersionEnhancementLabel extends Model<String>
   {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
         if (versionEnhancement)
         {
            return "- " + getString(VERSION_ENHANCEMENT);
         }
         else
         {
            if (getColumnQueries().hasAnyQuery(ORDER_BY_SCHEDULED_RELEASE_PROPERTY, ORDER_BY_RELEASE_PROPERTY))
            {
               return "<span class=\"toggle filterIndicator\">\u2261</span> " + getString(VERSION_ENHANCEMENT);
            }
            else
            {
               return "+ " + getString(VERSION_ENHANCEMENT);
            }
         }
      }
   }

   private static final Logger logger = LoggerFactory.getLogger(ProductBacklogViewPanel.class);
   /**
    * Almost every sortable caption lists this property first in its sort keys, and the rank
    * caption sorts by it alone; ORDER_BY_RANK_PROPERTY below holds the same string.
    */
   public final static String ORDER_BY_BACKLOG_RANK_PROPERTY = "backlogRank";
   public final static String ORDER_BY_CLUSTER_PROPERTY = "clustering";
   public final static String ORDER_BY_TAGGING_PROPERTY = "tagging";
   /**
    * The "...Tagging" names are sort properties for the sprint columns; their query fields use the
    * plain names such as "doneInSprint" instead.
    */
   public final static String ORDER_BY_DONE_IN_SPRINT_PROPERTY = "doneInSprintTagging";
   public final static String ORDER_BY_PRESENT_IN_SPRINT_PROPERTY = "presentInSprintTagging";
   public final static String ORDER_BY_IDENTIFIER_PROPERTY = "identifier";
   public final static String ORDER_BY_RANK_PROPERTY = "backlogRank";

   public final static String ORDER_BY_MODIFICATION_PROPERTY = "modifiedDate";
   public final static String ORDER_BY_PRIORITY_PROPERTY = "priority";
   public final static String ORDER_BY_RAISED_IN_SPRINT_PROPERTY = "raisedInSprintTagging";
   public final static String ORDER_BY_RELEASE_PROPERTY = "releaseOrVersion";
   public final static String ORDER_BY_RESPONSIBILITY_PROPERTY = "responsibility";
   public final static String ORDER_BY_SCHEDULED_FOR_SPRINT_PROPERTY = "scheduledForSprintTagging";
   public final static String ORDER_BY_SCHEDULED_RELEASE_PROPERTY = "scheduledReleaseOrVersion";
   public final static String ORDER_BY_STATUS_PROPERTY = "status";
   public final static String ORDER_BY_STORY_POINTS_PROPERTY = "storyPoints";
   public final static String ORDER_BY_SUBJECT_PROPERTY = "subject";
   /**
    * Sort key of the task indicator column; createTaskCaption pairs it with "completionPercent"
    * when it switches to this ordering.
    */
   public final static String ORDER_BY_TASK_PROPERTY = "toDoEnabled";
   public final static String ORDER_BY_HOURS_PROPERTY = "hours";
   public final static String ORDER_BY_HOURS_SPENT_PROPERTY = "hoursSpent";
   public final static String ORDER_BY_HOURS_REMAINING_PROPERTY = "hoursRemaining";
   public final static String ORDER_BY_HOURS_TOTAL_PROPERTY = "hoursTotal";

   private static final long serialVersionUID = 1L;

   private final static String TASK_ENHANCEMENT = "taskEnhancement";
   private final static String VERSION_ENHANCEMENT = "versionEnhancement";
   private final static String IDENTIFIER_ENHANCEMENT = "identifierEnhancement";
   private static final String STORY_POINTS_ENHANCEMENT = "storyPointsEnhancement";
   private static final String ITERATION_ENHANCEMENT = "iterationEnhancement";
   private static final String HOUR_ENHANCEMENT = "hourEnhancement";

   private ViewActionCaption actionCaption;
   private SortableCaptionLink attachmentCaption;
   /**
    * Set by calculateVisibility and read by createAttachmentCell for every row, so rows and
    * caption agree on whether the attachment column exists.
    */
   private boolean attachmentDynamicColumnDisplay;
   private BurndownData burndownData;
   private ViewColumnCaption clusterCaption;
   private boolean clusterEnhancement;
   private ViewColumnCaption taggingCaption;
   private boolean taggingEnhancement;
   private ColumnQueries columnQueries;
   /**
    * Starts as true, which makes the setColumnSearch(true) call at the end of init a no-op; column
    * search is therefore on from construction.
    */
   private Boolean columnSearch = true;
   private WebMarkupContainer contentCaption;
   /**
    * The one provider shared by the data view, structural navigator, bottom paging, every sortable
    * caption, the export, the reorder link and the burndown data.
    */
   private ProductBacklogContentProvider contentProvider = new ProductBacklogContentProvider();
   /**
    * Needed by adaptPaging to read the number of items per page when turning an item index into a
    * page number.
    */
   private DataView<ILazyContentMapper<BurndownContent>> contentRow;
   private Label documentCount;
   private ViewColumnCaption doneInSprintCaption;
   private ExportActionLink export;
   private ViewColumnCaption identifierCaption;
   private boolean iterationEnhancement;
   private boolean storyPointsEnhancement;
   private boolean hourEnhancement;
   private ViewColumnCaption modifiedCaption;
   /**
    * Computed in calculateVisibility from the content and the column set, then read by
    * createModifiedCell for each row.
    */
   private boolean modifiedDynamicColumnDisplay;
   private ViewColumnCaption priorityCaption;
   private ViewColumnCaption raisedInSprintCaption;
   private ViewColumnCaption releaseCaption;
   private ViewColumnCaption responsibilityCaption;
   private ViewColumnCaption scheduledForSprintCaption;
   private ViewColumnCaption presentInSprintCaption;
   private ViewColumnCaption scheduledReleaseCaption;
   private ViewColumnCaption hoursCaption;
   private SortableCaptionLink hoursSpentCaption;
   private SortableCaptionLink hoursRemainingCaption;
   private SortableCaptionLink hoursTotalCaption;
   private ViewColumnCaption statusCaption;
   private ViewColumnCaption storyPointsCaption;
   private StructuralNavigator<BurndownContent> structuralNavigator;
   private PagingNavigator bottomPaging;
   private ViewColumnCaption subjectCaption;
   /**
    * Computed in calculateVisibility and read by createSubjectCell, so both must run in that
    * order, which onConfigure guarantees before rows are built.
    */
   private boolean subjectDynamicColumnDisplay;
   private SortableCaptionLink taskCaption;
   private boolean taskEnhancement;
   private boolean identifierEnhancement;
   private boolean versionEnhancement;

   /**
    * Assigned only inside createStoryPointsCaption, so it stays null until init has built the
    * content caption; the reset link, getGenericParameter, setGenericParameter and the story
    * points toggle label all rely on it.
    */
   private IModel<String> subTotalStoryPoints;
   /**
    * Null means every column is visible; getColumnsVisible fills it in on first use, and the rank
    * caption and reorder link read the field directly, relying on calculateVisibility having
    * called getColumnsVisible first.
    */
   private Set<ProductBacklogViewPanel.Columns> visibleColumns;

   /**
    * The component tree is built at once in init, but the enhancement flags are only restored in
    * onInitialize, after the workspace name has been set on the navigator.
    */
   public ProductBacklogViewPanel(String id)
   {
      super(id);
      init();
   }

   /**
    * When jump-to-anchor paging is on, switches to the page holding the given content id. With 25
    * items per page and the item at index 57, the page becomes 57 / 25 = 2, the third page showing
    * items 50 to 74; an empty id or an index below zero leaves the page unchanged.
    */
   private void adaptPaging(String contentId)
   {
      if (isJumpToAnchorPaging() && StringUtils.isNotEmpty(contentId))
      {
         int index = getContentProvider().getIndexOf(contentId);
         if (index >= 0)
         {
            setCurrentPage(index / (int) contentRow.getItemsPerPage());
         }
      }
   }

   /**
    * Runs on each onConfigure: it sets query field visibility from the column search flag and the
    * enhancement flags, derives the subject, attachment and modified columns from the content
    * itself, then allows each caption, the content caption, the count and the export.
    */
   public boolean calculateVisibility()
   {
      Iterator<ILazyContentMapper<BurndownContent>> iterator = contentProvider.iterator();

      // Query fields below are shown only in column search mode, and for grouped columns only when
      // their group is expanded.
      actionCaption.setActionsVisible(isColumnSearch());

      identifierCaption.setQueryVisible(isColumnSearch() && isIdentifierEnhancement());
      subjectCaption.setQueryVisible(isColumnSearch());
      responsibilityCaption.setQueryVisible(isColumnSearch() && isTaskEnhancement());
      statusCaption.setQueryVisible(isColumnSearch() && isTaskEnhancement());
      modifiedCaption.setQueryVisible(isColumnSearch());
      priorityCaption.setQueryVisible(isColumnSearch() && isTaskEnhancement());

      raisedInSprintCaption.setQueryVisible(isColumnSearch() && isIterationEnhancement());
      scheduledForSprintCaption.setQueryVisible(isColumnSearch() && isIterationEnhancement());
      presentInSprintCaption.setQueryVisible(isColumnSearch() && isIterationEnhancement());
      doneInSprintCaption.setQueryVisible(isColumnSearch() && isIterationEnhancement());

      taggingCaption.setQueryVisible(isColumnSearch() && isTaggingEnhancement());
      clusterCaption.setQueryVisible(isColumnSearch() && isClusterEnhancement());
      releaseCaption.setQueryVisible(isColumnSearch() && isVersionEnhancement());
      scheduledReleaseCaption.setQueryVisible(isColumnSearch() && isVersionEnhancement());

      // The navigator's own search panel appears only when column search is off, so exactly one
      // search interface is offered at a time.
      structuralNavigator.setSearchPanelVisible(!isColumnSearch());
      // In column search mode subject and modified start out true so their query fields stay
      // reachable even when the current query yields no rows; attachment always starts false and
      // needs content to turn on.
      subjectDynamicColumnDisplay = isColumnSearch();
      attachmentDynamicColumnDisplay = false;
      modifiedDynamicColumnDisplay = isColumnSearch();
      // Stops as soon as all three flags are true; if the first entry has a subject, attachment
      // names and a modified date, only that entry is read.
      while (iterator.hasNext() && (!attachmentDynamicColumnDisplay || !subjectDynamicColumnDisplay || !modifiedDynamicColumnDisplay))
      {
         ILazyContentMapper<BurndownContent> lazy = iterator.next();
         // A subject or an abstract, through the lazy mapper's attributes, is enough to show the
         // subject column.
         if (lazy.getAttribute("subject") != null || lazy.getAttribute("abstract") != null)
         {
            subjectDynamicColumnDisplay = true;
         }
         if (lazy.hasAttribute("attachmentNames") || lazy.hasAttribute("imageNames"))
         {
            attachmentDynamicColumnDisplay = true;
         }
         if (lazy.getAttribute("modifiedDate") != null || lazy.getAttribute("modifiedName") != null || lazy.getAttribute("modifiedUid") != null)
         {
            modifiedDynamicColumnDisplay = true;
         }
      }

      // Whatever the content shows, a column the caller removed from the visible set stays hidden.
      subjectDynamicColumnDisplay = subjectDynamicColumnDisplay && getColumnsVisible().contains(Columns.SUBJECT);
      attachmentDynamicColumnDisplay = attachmentDynamicColumnDisplay && getColumnsVisible().contains(Columns.ATTACHMENT_INDICATOR);
      modifiedDynamicColumnDisplay = modifiedDynamicColumnDisplay && getColumnsVisible().contains(Columns.MODIFIED);

      identifierCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.IDENTIFIER) && isIdentifierEnhancement());
      subjectCaption.setVisibilityAllowed(subjectDynamicColumnDisplay);
      taggingCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.TAGGING) && isTaggingEnhancement());
      clusterCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.CLUSTER) && isClusterEnhancement());
      scheduledReleaseCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.SCHEDULED_RELEASE_OR_VERSION) && isVersionEnhancement());
      releaseCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.RELEASE_OR_VERSION) && isVersionEnhancement());
      attachmentCaption.setVisibilityAllowed(attachmentDynamicColumnDisplay);
      taskCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.TASK_INDICATOR));
      statusCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.STATUS) && isTaskEnhancement());
      priorityCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.PRIORITY) && isTaskEnhancement());
      responsibilityCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.RESPONSIBILITY) && isTaskEnhancement());
      storyPointsCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.STORY_POINTS) && isStoryPointsEnhancement());
      hoursCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS) && isHourEnhancement());
      hoursSpentCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_SPENT) && isHourEnhancement());
      hoursRemainingCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_REMAINING) && isHourEnhancement());
      hoursTotalCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_TOTAL) && isHourEnhancement());
      raisedInSprintCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.RAISED_IN_SPRINT) && isIterationEnhancement());
      scheduledForSprintCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.SCHEDULED_FOR_SPRINT) && isIterationEnhancement());
      presentInSprintCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.PRESENT_IN_SPRINT) && isIterationEnhancement());
      doneInSprintCaption.setVisibilityAllowed(getColumnsVisible().contains(Columns.DONE_IN_SPRINT) && isIterationEnhancement());

      modifiedCaption.setVisibilityAllowed(modifiedDynamicColumnDisplay);
      // With no results the table header is hidden only outside column search; in column search
      // mode it stays so the user can change the query that emptied the list.
      if (contentProvider.size() <= 0)
      {
         if (!isColumnSearch())
         {
            contentCaption.setVisibilityAllowed(false);
         }
         else
         {
            contentCaption.setVisibilityAllowed(true);
         }
      }
      else
      {
         contentCaption.setVisibilityAllowed(true);
      }

      // The count is shown when there are results, or when a column query has been entered, so an
      // empty result still reports zero hits.
      documentCount.setVisibilityAllowed((isColumnSearch() && StringUtils.isNotEmpty(getColumnQueries().getQuery())) || getContentProvider().size() > 0);
      // Export is offered only while the provider's lazy list holds at least one entry.
      export.setVisibilityAllowed(!contentProvider.getLazyList().isEmpty());

      // The panel itself is always visible; only its parts are switched above.
      return true;
   }

   /**
    * Clears every query source in turn: the column queries, the navigator's query, the story point
    * limit (which also updates the provider through its model) and finally the provider's search.
    */
   private void clearQueries()
   {
      getColumnQueries().clearQuery();
      structuralNavigator.setQuery((String) null);
      subTotalStoryPoints.setObject(null);
      getContentProvider().resetSearch();
   }

   /**
    * Header cell holding the search submit link; submitting copies the combined column query into
    * the provider, returns to the first page and broadcasts a refresh so all parts of the page
    * redraw.
    */
   private ViewActionCaption createActionCaption(Form<?> form)
   {
      Label title = new Label("title", new StringResourceModel("actionCaption", this, null));
      ActionPanel actions = new ActionPanel("actions");

      IndicatingAjaxSubmitActionLink submit = new IndicatingAjaxSubmitActionLink(DatenlaborApplication.get().getNavigationConfig().getLabelSearch())
      {
         private static final long serialVersionUID = 1L;

         public boolean calculateVisibility()
         {
            // The submit link exists only in column search mode, matching the query fields it
            // submits.
            setVisibilityAllowed(isColumnSearch());
            return isVisibilityAllowed();
         }

         public void onSubmit(AjaxRequestTarget target, Form<?> form)
         {
            getContentProvider().setSearchQuery(getColumnQueries().getQuery());
            setCurrentPage(0);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      // Enter in any query field submits through this link.
      submit.setOnEnterSubmit(true);
      actions.add(submit);

      return new ViewActionCaption("actionCaption", title, actions);
   }

   /**
    * Wraps the row actions built by createActions in the "actionCell" container expected by the
    * row markup.
    */
   private WebMarkupContainer createActionCell(IGenericContent content, final String anchor)
   {
      WebMarkupContainer actionCell = new WebMarkupContainer("actionCell");
      ActionPanel actionPanel = new ActionPanel("viewActions");
      actionCell.add(actionPanel);
      actionPanel.addAll(createActions(content, anchor));
      return actionCell;
   }

   /**
    * Protected so subclasses can change the per-row actions; the default list holds an open link
    * that keeps the row anchor, followed by a remove link.
    */
   protected List<AbstractAction> createActions(IGenericContent content, String anchor)
   {
      List<AbstractAction> actions = new ArrayList<AbstractAction>();
      actions.add(createOpenLink(content, anchor));
      RemoveDocumentActionLink removeLink = createRemoveLink(content);
      actions.add(removeLink);
      return actions;
   }

   /**
    * Attachment column header sorting by the combined "attachmentNames::imageNames" key after
    * backlog rank.
    */
   private SortableCaptionLink createAttachmentCaption()
   {
      return new SortableCaptionLink("attachmentCaption", new StringResourceModel("attachmentCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, "attachmentNames::imageNames" })
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void onClick(AjaxRequestTarget target)
         {
            // With no ordering yet, or when attachments already drive the ordering, the normal
            // toggle of the caption link runs; otherwise the first click installs an ordering by
            // backlog rank with the attachment key ascending and refreshes the page itself.
            if (contentProvider.getOrdering() == null || contentProvider.getOrdering().containsKey("attachmentNames::imageNames"))
            {
               super.onClick(target);
            }
            else
            {
               contentProvider.setOrdering(new Ordering(ORDER_BY_BACKLOG_RANK_PROPERTY).attribute("attachmentNames::imageNames", SortOrder.ASCENDING));
               send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }
         }

      };
   }

   /**
    * The cell exists whenever the attachment column is shown, but its indicator label is hidden
    * for content without attachments, so columns stay aligned across rows.
    */
   private WebMarkupContainer createAttachmentCell(final IGenericContent content)
   {
      WebMarkupContainer attachmentCell = new WebMarkupContainer("attachmentCell");
      Label attachmentIndicator = new Label("attachmentIndicator", new StringResourceModel("attachmentIndicatorLabel", this, null));
      attachmentCell.add(attachmentIndicator);
      attachmentCell.setVisibilityAllowed(attachmentDynamicColumnDisplay);
      if (!content.isAttachmentAvailable())
      {
         attachmentIndicator.setVisibilityAllowed(false);
      }
      return attachmentCell;
   }

   /**
    * Cluster header: sorts by backlog rank and clustering, and registers a "clustering" query
    * field with the shared column queries.
    */
   private ViewColumnCaption createClusterCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("clusterCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_CLUSTER_PROPERTY });
      return new ViewColumnCaption("clusterCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_CLUSTER_PROPERTY, true, true);
   }

   /**
    * Cluster editor per row; its visibility depends on the content allowing clustering, while the
    * cell's visibility follows the column set and the cluster flag.
    */
   private WebMarkupContainer createClusterCell(final IClusterableContent content)
   {
      WebMarkupContainer clusterCell = new WebMarkupContainer("clusterCell");
      GenericClusterAction clusterField = new GenericClusterAction("cluster", (IModel<IClusterableContent>) new Model<IClusterableContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            // Records this row as the jump target before the broadcast, so the redrawn page
            // scrolls back to the edited row; the parent submit runs after the refresh event is
            // sent.
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      clusterField.setVisibilityAllowed(content.isClusterEnabled());
      clusterCell.add(clusterField);
      clusterCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.CLUSTER) && isClusterEnhancement());
      return clusterCell;
   }

   /**
    * Toggle link for the cluster column group: flips the flag, stores it in the profile and
    * refreshes the page so captions and cells follow the new flag.
    */
   private IndicatingAjaxActionLink createClusterEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new ClusterEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setClusterEnhancement(!isClusterEnhancement());
            storeClusterEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      // Escaping is off because the label model can return the filter indicator span.
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Link that clears all column queries and the story point limit; it is visible only in column
    * search mode and only while a query or a limit is actually set.
    */
   private AbstractAction createColumnQueryResetButton()
   {
      IndicatingAjaxActionLink reset = new IndicatingAjaxActionLink("resetColumnQueries", DatenlaborApplication.get().getNavigationConfig().getLabelReset())
      {
         private static final long serialVersionUID = 1L;

         @Override
         public boolean calculateVisibility()
         {
            setVisibilityAllowed(isColumnSearch() && (StringUtils.isNotEmpty(getColumnQueries().getQuery()) || StringUtils.isNotEmpty(subTotalStoryPoints.getObject())));
            return isVisibilityAllowed();
         }

         public void onClick(AjaxRequestTarget target)
         {
            clearQueries();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      return reset;
   }

   /**
    * Builds the table header: the eight group toggle links first, then a form holding the search
    * caption and one caption per column, in the order the markup expects.
    */
   private WebMarkupContainer createContentCaption(String id)
   {
      WebMarkupContainer contentCaption = new WebMarkupContainer(id);
      // A placeholder tag lets Ajax refreshes show the header again after calculateVisibility has
      // hidden it.
      contentCaption.setOutputMarkupPlaceholderTag(true);

      contentCaption.add(createIdentifierEnhancement("identifierEnhancement"));
      contentCaption.add(createTaggingEnhancement("taggingEnhancement"));
      contentCaption.add(createClusterEnhancement("clusterEnhancement"));
      contentCaption.add(createVersionEnhancement("versionEnhancement"));
      contentCaption.add(createTaskEnhancement("taskEnhancement"));
      contentCaption.add(createStoryPointsEnhancement("storyPointsEnhancement"));
      contentCaption.add(createHourEnhancement("hourEnhancement"));
      contentCaption.add(createIterationEnhancement("iterationEnhancement"));

      Form<?> captionForm = new Form<Void>("captionForm");
      contentCaption.add(captionForm);

      // The assignments keep references for calculateVisibility; the rank caption and reorder link
      // are not kept because they compute their own visibility.
      captionForm.add(actionCaption = createActionCaption(captionForm));
      captionForm.add(identifierCaption = createIdentifierCaption());
      captionForm.add(taggingCaption = createTaggingCaption());
      captionForm.add(clusterCaption = createClusterCaption());
      captionForm.add(releaseCaption = createReleaseCaption());
      captionForm.add(scheduledReleaseCaption = createScheduledReleaseCaption());
      captionForm.add(subjectCaption = createSubjectCaption());
      captionForm.add(attachmentCaption = createAttachmentCaption());
      captionForm.add(createRankCaption());
      captionForm.add(createReOrderActionLink());
      captionForm.add(taskCaption = createTaskCaption());
      captionForm.add(statusCaption = createStatusCaption());
      captionForm.add(priorityCaption = createPriorityCaption());
      captionForm.add(responsibilityCaption = createResponsibilityCaption());
      captionForm.add(storyPointsCaption = createStoryPointsCaption());
      captionForm.add(hoursCaption = createHoursCaption());
      captionForm.add(hoursSpentCaption = createHoursSpentCaption());
      captionForm.add(hoursRemainingCaption = createHoursRemainingCaption());
      captionForm.add(hoursTotalCaption = createHoursTotalCaption());
      captionForm.add(raisedInSprintCaption = createRaisedInSprintCaption());
      captionForm.add(scheduledForSprintCaption = createScheduledForSprintCaption());
      captionForm.add(presentInSprintCaption = createPresentInSprintCaption());
      captionForm.add(doneInSprintCaption = createDoneInSprintCaption());
      captionForm.add(modifiedCaption = createModifiedCaption());

      return contentCaption;
   }

   /**
    * Done-in-sprint header: sorts by the "doneInSprintTagging" property but queries
    * "doneInSprint", with numeric sorting switched on for sprint numbers.
    */
   private ViewColumnCaption createDoneInSprintCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("doneInSprintCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_DONE_IN_SPRINT_PROPERTY });
      ViewColumnCaption caption = new ViewColumnCaption("doneInSprintCaption", title, title.getLabel(), getColumnQueries(), "doneInSprint", true, true);
      caption.setNumericSorting(true);
      return caption;
   }

   /**
    * Sprint number editor of type DONE; the editor is shown only for burndown-enabled content, and
    * the cell follows the column set and the iteration flag.
    */
   private WebMarkupContainer createDoneInSprintCell(final IBurndownContent content)
   {
      WebMarkupContainer doneInSprintCell = new WebMarkupContainer("doneInSprintCell");
      GenericSprintNumberAction doneInSprint = new GenericSprintNumberAction("doneInSprintLabel", new Model<IBurndownContent>(content), GenericSprintNumberAction.SprintType.DONE, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      doneInSprint.setVisibilityAllowed(content.isBurndownEnabled());
      doneInSprintCell.add(doneInSprint);
      doneInSprintCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.DONE_IN_SPRINT) && isIterationEnhancement());
      return doneInSprintCell;
   }

   /**
    * Builds the export as plain text: a header of localized captions separated by semicolons, then
    * one line per entry of the provider's lazy list, each field passed through one of the prepare
    * overloads.
    */
   private ExportActionLink createExportLink(String id)
   {
      return new ExportActionLink(id)
      {
         private static final long serialVersionUID = 1L;

         public String getExportText(IResource.Attributes attributes)
         {
            StringBuilder text = new StringBuilder();
            text.append(getString("identifierCaption"));
            text.append(";");
            text.append(getString("urlCaption"));
            text.append(";");
            text.append(getString("documentTypeCaption"));
            text.append(";");
            text.append(getString("subjectCaption"));
            text.append(";");
            text.append(getString("abstractCaption"));
            text.append(";");
            text.append(getString("statusCaption"));
            text.append(";");
            text.append(getString("rankCaption"));
            text.append(";");
            text.append(getString("priorityCaption"));
            text.append(";");
            text.append(getString("dueDateCaption"));
            text.append(";");
            text.append(getString("responsibilityCaption"));
            text.append(";");
            text.append(getString("clusterCaption"));
            text.append(";");
            text.append(getString("taggingCaption"));
            text.append(";");
            text.append(getString("scheduledReleaseCaption"));
            text.append(";");
            text.append(getString("releaseCaption"));
            text.append(";");
            text.append(getString("storyPointsCaption"));
            text.append(";");
            text.append(getString("hoursCaption"));
            text.append(";");
            text.append(getString("hoursSpentCaption"));
            text.append(";");
            text.append(getString("hoursRemainingCaption"));
            text.append(";");
            text.append(getString("hoursTotalCaptionExport"));
            text.append(";");
            text.append(getString("raisedInSprintCaption"));
            text.append(";");
            text.append(getString("scheduledForSprintCaption"));
            text.append(";");
            text.append(getString("doneInSprintCaption"));
            text.append(";");
            text.append(getString("modifiedCaption"));
            text.append(";");
            text.append(getString("modifiedCaption"));
            text.append("\n");

            for (ILazyContentMapper<BurndownContent> lazy : ProductBacklogViewPanel.this.getContentProvider().getLazyList())
            {
               BurndownContent content = lazy.getObject();
               // Each loaded object gets the panel's workspace configuration before its values are
               // read, as populateItem does for rows.
               content.setWorkspaceConfig(getWorkspaceConfig());

               text.append(prepare(content.getIdentifier()));
               text.append(";");
               text.append(prepare(content.getUrl()));
               text.append(";");
               text.append(prepare(content.getDocumentType()));
               text.append(";");
               text.append(prepare(content.getSubject()));
               text.append(";");
               text.append(prepare(content.getAbstract()));
               text.append(";");
               text.append(prepare(content.getStatus()));
               text.append(";");
               text.append(prepare(content.getBacklogRank()));
               text.append(";");
               text.append(prepare(content.getPriority()));
               text.append(";");
               text.append(prepare(content.getDueDate()));
               text.append(";");
               // Tag-valued fields are written as their tag strings.
               text.append(prepare(content.getResponsibility().getTagString()));
               text.append(";");
               text.append(prepare(content.getClustering().getTagString()));
               text.append(";");
               text.append(prepare(content.getTagging().getTagString()));
               text.append(";");
               text.append(prepare(content.getScheduledReleaseOrVersion().getTagString()));
               text.append(";");
               text.append(prepare(content.getReleaseOrVersion().getTagString()));
               text.append(";");
               text.append(prepare(content.getStoryPointsText()));
               text.append(";");
               text.append(prepare(content.getHours()));
               text.append(";");
               text.append(prepare(content.getHoursSpent()));
               text.append(";");
               text.append(prepare(content.getHoursRemaining()));
               text.append(";");
               text.append(prepare(content.getHoursTotal()));
               text.append(";");
               text.append(prepare(content.getRaisedInSprintNumber()));
               text.append(";");
               text.append(prepare(content.getScheduledForSprintNumber()));
               text.append(";");
               text.append(prepare(content.getDoneInSprintNumber()));
               text.append(";");
               text.append(prepare(content.getModifiedDate()));
               text.append(";");
               text.append(prepare(content.getModifiedName()));
               text.append("\n");
            }

            return text.toString();
         }

         private String prepare(Calendar c)
         {
            // Dates are formatted with the session's time zone and the panel locale, then cleaned
            // like any other text.
            return prepare(CalendarFormatter.formatDate(c, DatenlaborSession.get().getTimeZone(), getLocale(), 2));
         }

         private String prepare(Number n)
         {
            // A null number becomes an empty field so the column count of the line is unchanged.
            return n == null ? "" : StringUtils.toString(n, getLocale());
         }

         // Keeps each record on one line with a fixed number of fields: line breaks become a
         // pilcrow and semicolons become commas, so "a;b\r\nc" is written as "a,b¶c". CRLF is
         // replaced before LF so a Windows break yields one pilcrow, not two.
         private String prepare(String s)
         {
            if (s == null)
               return "";
            else
            {
               s = s.replaceAll("\r\n", "\u00b6");
               s = s.replaceAll("\n", "\u00b6");
               s = s.replaceAll(";", ",");
               return s;
            }
         }
      };
   }

   /**
    * Toggle link for the hour column group: flips the flag, stores it and refreshes the page.
    */
   private IndicatingAjaxActionLink createHourEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new HourEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setHourEnhancement(!isHourEnhancement());
            storeHourEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Hours header whose extra label shows the provider's summed hours as days and hours on two
    * lines; a sum of 20 gives 20 / 8 = 2.5 days above 20 hours, and a null sum adds nothing.
    */
   private ViewColumnCaption createHoursCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("hoursCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_HOURS_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         public String getAdditionalLabel()
         {
            Float hours = ProductBacklogViewPanel.this.getContentProvider().sumHours();
            if (hours != null)
            {
               return getDayString(hours) + "<br>" + getHourString(hours);
            }
            return "";
         }
      };
      return new ViewColumnCaption("hoursCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_HOURS_PROPERTY, true);
   }

   /**
    * Shows the row's hours as days only; the cell appears when the column is selected, the hour
    * group is expanded and the content tracks hours.
    */
   private WebMarkupContainer createHoursCell(IBurndownContent content)
   {
      WebMarkupContainer hoursCell = new WebMarkupContainer("hoursCell");
      Label hours = new Label("hoursLabel", getDayString(content.getHours()));
      hoursCell.add(hours);
      hoursCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS) && isHourEnhancement() && content.isHourTrackingEnabled());
      return hoursCell;
   }

   /**
    * Remaining-hours header with the summed remaining hours in days and hours below the caption
    * text; it has no query field.
    */
   private SortableCaptionLink createHoursRemainingCaption()
   {
      return new SortableCaptionLink("hoursRemainingCaption", new StringResourceModel("hoursRemainingCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_HOURS_REMAINING_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         public String getAdditionalLabel()
         {
            Float hours = ProductBacklogViewPanel.this.getContentProvider().sumHoursRemaining();
            if (hours != null)
            {
               return getDayString(hours) + "<br>" + getHourString(hours);
            }
            return "";
         }
      };
   }

   /**
    * Remaining hours as days, shown only for content with hour tracking while the hour group is
    * expanded.
    */
   private WebMarkupContainer createHoursRemainingCell(IBurndownContent content)
   {
      WebMarkupContainer hoursRemainingCell = new WebMarkupContainer("hoursRemainingCell");
      Label hours = new Label("hoursRemainingLabel", getDayString(content.getHoursRemaining()));
      hoursRemainingCell.add(hours);
      hoursRemainingCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_REMAINING) && isHourEnhancement() && content.isHourTrackingEnabled());
      return hoursRemainingCell;
   }

   /**
    * Spent-hours header with the summed spent hours in days and hours below its caption text.
    */
   private SortableCaptionLink createHoursSpentCaption()
   {
      return new SortableCaptionLink("hoursSpentCaption", new StringResourceModel("hoursSpentCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_HOURS_SPENT_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         public String getAdditionalLabel()
         {
            Float hours = ProductBacklogViewPanel.this.getContentProvider().sumHoursSpent();
            if (hours != null)
            {
               return getDayString(hours) + "<br>" + getHourString(hours);
            }
            return "";
         }
      };
   }

   /**
    * Spent hours as days, under the same three visibility conditions as the other hour cells.
    */
   private WebMarkupContainer createHoursSpentCell(IBurndownContent content)
   {
      WebMarkupContainer hoursSpentCell = new WebMarkupContainer("hoursSpentCell");
      Label hours = new Label("hoursSpentLabel", getDayString(content.getHoursSpent()));
      hoursSpentCell.add(hours);
      hoursSpentCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_SPENT) && isHourEnhancement() && content.isHourTrackingEnabled());
      return hoursSpentCell;
   }

   /**
    * Total-hours header showing the provider's summed totals as days and hours.
    */
   private SortableCaptionLink createHoursTotalCaption()
   {
      return new SortableCaptionLink("hoursTotalCaption", new StringResourceModel("hoursTotalCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_HOURS_TOTAL_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         public String getAdditionalLabel()
         {
            Float hours = ProductBacklogViewPanel.this.getContentProvider().sumHoursTotal();
            if (hours != null)
            {
               return getDayString(hours) + "<br>" + getHourString(hours);
            }
            return "";
         }
      };
   }

   /**
    * Total hours through HoursTotal, configured to show days and a label, under the same
    * visibility rules as the other hour cells.
    */
   private WebMarkupContainer createHoursTotalCell(IBurndownContent content)
   {
      WebMarkupContainer hoursTotalCell = new WebMarkupContainer("hoursTotalCell");
      HoursTotal hours = new HoursTotal("hoursTotalLabel", content);
      hours.setUseDays(true);
      hours.setUseLabel(true);
      hoursTotalCell.add(hours);
      hoursTotalCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.HOURS_TOTAL) && isHourEnhancement() && content.isHourTrackingEnabled());
      return hoursTotalCell;
   }

   /**
    * Identifier header with sorting after backlog rank and an "identifier" query field.
    */
   private ViewColumnCaption createIdentifierCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("identifierCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_IDENTIFIER_PROPERTY });
      return new ViewColumnCaption("identifierCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_IDENTIFIER_PROPERTY, true);
   }

   /**
    * Identifier editor per row; on submit it only records this row as jump target and leaves any
    * refresh to the action's own handling.
    */
   private WebMarkupContainer createIdentifierCell(final IBurndownContent content, final String anchor)
   {
      WebMarkupContainer identifierCell = new WebMarkupContainer("identifierCell");
      identifierCell.add(new GenericIdentifierAction("identifierLabel", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onSubmit(target);
         }

      });
      identifierCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.IDENTIFIER) && isIdentifierEnhancement());
      return identifierCell;
   }

   /**
    * Toggle link for the identifier column: flips the flag, stores it in the profile and refreshes
    * the page.
    */
   private IndicatingAjaxActionLink createIdentifierEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new IdentifierEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setIdentifierEnhancement(!isIdentifierEnhancement());
            storeIdentifierEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Toggle link for the sprint column group; it flips, stores and refreshes like the other group
    * toggles.
    */
   private IndicatingAjaxActionLink createIterationEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new IterationEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setIterationEnhancement(!isIterationEnhancement());
            storeIterationEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Modified header: its query field uses "modifiedName", so column search filters by the name of
    * the last modifier.
    */
   private ViewColumnCaption createModifiedCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("modifiedCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_MODIFICATION_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void onClick(AjaxRequestTarget target)
         {
            // Only when the list is unordered or already ordered by modification date does the
            // normal toggle run; from any other ordering the first click jumps straight to
            // newest-first and refreshes.
            if (contentProvider.getOrdering() == null || contentProvider.getOrdering().containsKey(ORDER_BY_MODIFICATION_PROPERTY))
            {
               super.onClick(target);
            }
            else
            {
               contentProvider.setOrdering(new Ordering(ORDER_BY_MODIFICATION_PROPERTY, SortOrder.DESCENDING));
               send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }
         }

      };
      return new ViewColumnCaption("modifiedCaption", title, title.getLabel(), getColumnQueries(), "modifiedName", true, true);
   }

   /**
    * Shows how long ago the content changed and a profile link built from the modifier's name and
    * uid; visibility follows the flag computed in calculateVisibility.
    */
   private WebMarkupContainer createModifiedCell(final IGenericContent content)
   {
      WebMarkupContainer modifiedCell = new WebMarkupContainer("modifiedCell");
      modifiedCell.add(new TimeAndDateIntervalLabel("modifiedDateLabel", content.getModifiedDate()));

      modifiedCell.add(new ProfileActionLink("modifiedLink", new Model<String>(content.getModifiedName()), new Model<String>(content.getModifiedUid())));

      modifiedCell.setVisibilityAllowed(modifiedDynamicColumnDisplay);
      return modifiedCell;
   }

   /**
    * Open link for the row action panel; clicking it opens the document through onOpenDocument and
    * carries the row anchor along.
    */
   private AbstractAction createOpenLink(final IGenericContent content, final String anchor)
   {
      OpenActionLink openLink = new OpenActionLink()
      {

         private static final long serialVersionUID = 1L;

         public void onClick()
         {
            onOpenDocument(content, anchor, null);
         }
      };

      openLink.setAnchorDestination(anchor);
      return openLink;
   }

   /**
    * Variant with a component id, used for the document type and subject labels inside the subject
    * cell.
    */
   private OpenActionLink createOpenLink(String id, final IGenericContent content, final String anchor)
   {
      OpenActionLink openLink = new OpenActionLink(id)
      {
         private static final long serialVersionUID = 1L;

         public void onClick()
         {
            onOpenDocument(content, anchor, null);
         }
      };

      openLink.setAnchorDestination(anchor);
      return openLink;
   }

   /**
    * Present-in-sprint header: sorts by "presentInSprintTagging", queries "presentInSprint" and
    * sorts numerically.
    */
   private ViewColumnCaption createPresentInSprintCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("presentInSprintCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_PRESENT_IN_SPRINT_PROPERTY });
      ViewColumnCaption caption = new ViewColumnCaption("presentInSprintCaption", title, title.getLabel(), getColumnQueries(), "presentInSprint", true, true);
      caption.setNumericSorting(true);
      return caption;
   }

   /**
    * Sprint number editor of type PRESENT; its editor depends on isBurndownSchedule, like the
    * scheduled cell, while the raised and done cells use isBurndownEnabled.
    */
   private WebMarkupContainer createPresentInSprintCell(final IBurndownContent content)
   {
      WebMarkupContainer presentInSprintCell = new WebMarkupContainer("presentInSprintCell");
      GenericSprintNumberAction presentInSprint = new GenericSprintNumberAction("presentInSprintLabel", new Model<IBurndownContent>(content), GenericSprintNumberAction.SprintType.PRESENT, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      presentInSprint.setVisibilityAllowed(content.isBurndownSchedule());
      presentInSprintCell.add(presentInSprint);
      presentInSprintCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.PRESENT_IN_SPRINT) && isIterationEnhancement());
      return presentInSprintCell;
   }

   /**
    * Priority header with sorting after backlog rank and a "priority" query field.
    */
   private ViewColumnCaption createPriorityCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("priorityCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_PRIORITY_PROPERTY });
      return new ViewColumnCaption("priorityCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_PRIORITY_PROPERTY, true, true);
   }

   /**
    * Priority editor; the jump anchor is recorded in onUpdate, which is the hook this editor
    * overrides.
    */
   private WebMarkupContainer createPriorityCell(final IBurndownContent content)
   {
      WebMarkupContainer priorityCell = new WebMarkupContainer("priorityCell");
      GenericPriorityAction priorityField = new GenericPriorityAction("priority", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onUpdate(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onUpdate(target);
         }
      };
      priorityCell.add(priorityField);
      priorityCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.PRIORITY) && isTaskEnhancement());
      return priorityCell;
   }

   /**
    * Raised-in-sprint header: sorts by "raisedInSprintTagging", queries "raisedInSprint" and sorts
    * numerically.
    */
   private ViewColumnCaption createRaisedInSprintCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("raisedInSprintCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_RAISED_IN_SPRINT_PROPERTY });
      ViewColumnCaption caption = new ViewColumnCaption("raisedInSprintCaption", title, title.getLabel(), getColumnQueries(), "raisedInSprint", true, true);
      caption.setNumericSorting(true);
      return caption;
   }

   /**
    * Sprint number editor of type RAISED, shown for burndown-enabled content while the iteration
    * group is expanded.
    */
   private WebMarkupContainer createRaisedInSprintCell(final IBurndownContent content)
   {
      WebMarkupContainer raisedInSprintCell = new WebMarkupContainer("raisedInSprintCell");
      GenericSprintNumberAction raisedInSprint = new GenericSprintNumberAction("raisedInSprintLabel", new Model<IBurndownContent>(content), GenericSprintNumberAction.SprintType.RAISED, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      raisedInSprint.setVisibilityAllowed(content.isBurndownEnabled());
      raisedInSprintCell.add(raisedInSprint);
      raisedInSprintCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.RAISED_IN_SPRINT) && isIterationEnhancement());
      return raisedInSprintCell;
   }

   /**
    * Rank header sorting by backlog rank alone; it needs only the RANK column and ignores every
    * enhancement flag.
    */
   private SortableCaptionLink createRankCaption()
   {
      return new SortableCaptionLink("rankCaption", new StringResourceModel("rankCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         public boolean calculateVisibility()
         {
            setVisibilityAllowed(visibleColumns.contains(Columns.RANK));
            return isVisibilityAllowed();
         }

      };
   }

   /**
    * Rank editor per row; isRankVisible always returns true here, so the cell depends only on the
    * RANK column being selected.
    */
   private WebMarkupContainer createRankCell(final IBurndownContent content, final String anchor)
   {
      WebMarkupContainer rankCell = new WebMarkupContainer("rankCell");

      rankCell.add(new BacklogRankingAction("rankLabel", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onSubmit(target);
         }
      });
      rankCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.RANK) && isRankVisible());
      return rankCell;
   }

   /**
    * Release header with a "releaseOrVersion" query field.
    */
   private ViewColumnCaption createReleaseCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("releaseCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_RELEASE_PROPERTY });
      return new ViewColumnCaption("releaseCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_RELEASE_PROPERTY, true, true);
   }

   /**
    * Release editor of type DONE, shown for burndown-enabled content while the version group is
    * expanded.
    */
   private WebMarkupContainer createReleaseCell(final IBurndownContent content)
   {
      WebMarkupContainer schedReleaseCell = new WebMarkupContainer("releaseCell");
      GenericReleaseAction releaseField = new GenericReleaseAction("releaseOrVersion", new Model<IBurndownContent>(content), GenericReleaseAction.ReleaseType.DONE, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      releaseField.setVisibilityAllowed(content.isBurndownEnabled());
      schedReleaseCell.add(releaseField);
      schedReleaseCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.RELEASE_OR_VERSION) && isVersionEnhancement());
      return schedReleaseCell;
   }

   private RemoveDocumentActionLink createRemoveLink(IGenericContent friendlyContent)
   {
      return new RemoveDocumentActionLink(friendlyContent);
   }

   /**
    * Link that renumbers the backlog ranks of the provider's content; it needs the RANK column,
    * existing ranks and administrate rights on the workspace.
    */
   private ReOrderBacklogRank createReOrderActionLink()
   {
      return new ReOrderBacklogRank("reOrderRank", contentProvider)
      {
         private static final long serialVersionUID = 1L;

         @Override
         public boolean calculateVisibility()
         {
            setVisibilityAllowed(visibleColumns.contains(Columns.RANK) && hasRank() && isAllowedToAdministrate());
            return isVisibilityAllowed();
         }
      };
   }

   /**
    * Responsibility header with sorting after backlog rank and a "responsibility" query field.
    */
   private ViewColumnCaption createResponsibilityCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("responsibilityCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_RESPONSIBILITY_PROPERTY });
      return new ViewColumnCaption("responsibilityCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_RESPONSIBILITY_PROPERTY, true, true);
   }

   /**
    * Responsibility editor per row, shown while the task group is expanded and the column is
    * selected.
    */
   private WebMarkupContainer createResponsibilityCell(final IGenericContent content)
   {
      WebMarkupContainer responsibilityCell = new WebMarkupContainer("responsibilityCell");
      GenericResponsibilityAction responsibilityField = new GenericResponsibilityAction("responsibility", (IModel<IGenericContent>) new Model<IGenericContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onSubmit(target);
         }
      };
      responsibilityCell.add(responsibilityField);
      responsibilityCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.RESPONSIBILITY) && isTaskEnhancement());
      return responsibilityCell;
   }

   /**
    * Scheduled-for-sprint header: sorts by "scheduledForSprintTagging", queries
    * "scheduledForSprint" and sorts numerically.
    */
   private ViewColumnCaption createScheduledForSprintCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("scheduledForSprintCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_SCHEDULED_FOR_SPRINT_PROPERTY });
      ViewColumnCaption caption = new ViewColumnCaption("scheduledForSprintCaption", title, title.getLabel(), getColumnQueries(), "scheduledForSprint", true, true);
      caption.setNumericSorting(true);
      return caption;
   }

   /**
    * Sprint number editor of type SCHEDULED, whose editor depends on isBurndownSchedule.
    */
   private WebMarkupContainer createScheduledForSprintCell(final IBurndownContent content)
   {
      WebMarkupContainer scheduledForSprintCell = new WebMarkupContainer("scheduledForSprintCell");
      GenericSprintNumberAction scheduledForSprint = new GenericSprintNumberAction("scheduledForSprintLabel", new Model<IBurndownContent>(content), GenericSprintNumberAction.SprintType.SCHEDULED, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      scheduledForSprint.setVisibilityAllowed(content.isBurndownSchedule());
      scheduledForSprintCell.add(scheduledForSprint);
      scheduledForSprintCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.SCHEDULED_FOR_SPRINT) && isIterationEnhancement());
      return scheduledForSprintCell;
   }

   /**
    * Scheduled-release header with a "scheduledReleaseOrVersion" query field.
    */
   private ViewColumnCaption createScheduledReleaseCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("scheduledReleaseCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_SCHEDULED_RELEASE_PROPERTY });
      return new ViewColumnCaption("scheduledReleaseCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_SCHEDULED_RELEASE_PROPERTY, true, true);
   }

   /**
    * Release editor of type SCHEDULED, shown for burndown-enabled content while the version group
    * is expanded.
    */
   private WebMarkupContainer createScheduledReleaseCell(final IBurndownContent content)
   {
      WebMarkupContainer schedReleaseCell = new WebMarkupContainer("scheduledReleaseCell");
      GenericReleaseAction releaseField = new GenericReleaseAction("scheduledReleaseOrVersion", new Model<IBurndownContent>(content), GenericReleaseAction.ReleaseType.SCHEDULED, true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      releaseField.setVisibilityAllowed(content.isBurndownEnabled());
      schedReleaseCell.add(releaseField);
      schedReleaseCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.SCHEDULED_RELEASE_OR_VERSION) && isVersionEnhancement());
      return schedReleaseCell;
   }

   /**
    * Status header with sorting after backlog rank and a "status" query field.
    */
   private ViewColumnCaption createStatusCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("statusCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_STATUS_PROPERTY });
      return new ViewColumnCaption("statusCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_STATUS_PROPERTY, true, true);
   }

   /**
    * Status editor; like priority it records the jump anchor in onUpdate.
    */
   private WebMarkupContainer createStatusCell(final IBurndownContent content)
   {
      WebMarkupContainer statusCell = new WebMarkupContainer("statusCell");
      GenericStatusAction statusField = new GenericStatusAction("status", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onUpdate(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onUpdate(target);
         }
      };
      statusCell.add(statusField);
      statusCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.STATUS) && isTaskEnhancement());
      return statusCell;
   }

   /**
    * Story points header: its title shows the provider's summed points with the short caption,
    * such as 13 followed by the short label, or the full caption when the sum is null.
    */
   private ViewColumnCaption createStoryPointsCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new Model<String>()
      {

         private static final long serialVersionUID = 1L;

         @Override
         public String getObject()
         {
            Float points = getContentProvider().sumStoryPoints();

            if (points != null)
            {
               return StringUtils.toString(points, 1, 0, false, getLocale()) + " " + getString("storyPointsCaptionShort");
            }
            return getString("storyPointsCaption");
         }

      }, contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_STORY_POINTS_PROPERTY });

      // The query field is bound to a new SubTotalStoryPointsModel instead of the column queries,
      // so its input becomes the provider's sub-total limit; this is also where the
      // subTotalStoryPoints field is first set.
      ViewColumnCaption caption = new ViewColumnCaption("storyPointsCaption", title, subTotalStoryPoints = new SubTotalStoryPointsModel());
      caption.getQueryField().add(new PlaceholderText(getString("subTotalQueryPlaceholder")));
      return caption;
   }

   /**
    * Story points editor, shown for burndown-enabled content while the story points group is
    * expanded.
    */
   private WebMarkupContainer createStoryPointsCell(final IBurndownContent content)
   {
      WebMarkupContainer storyPointsCell = new WebMarkupContainer("storyPointsCell");
      GenericStoryPointsAction storyPoints = new GenericStoryPointsAction("storyPointsLabel", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      storyPoints.setVisibilityAllowed(content.isBurndownEnabled());
      storyPointsCell.add(storyPoints);
      storyPointsCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.STORY_POINTS) && isStoryPointsEnhancement());
      return storyPointsCell;
   }

   /**
    * Toggle link for the story points group; it flips, stores and refreshes like the other
    * toggles.
    */
   private IndicatingAjaxActionLink createStoryPointsEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new StoryPointsEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setStoryPointsEnhancement(!isStoryPointsEnhancement());
            storeStoryPointsEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Subject header sorting by subject after backlog rank with a "subject" query field.
    */
   private ViewColumnCaption createSubjectCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("subjectCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_SUBJECT_PROPERTY });
      return new ViewColumnCaption("subjectCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_SUBJECT_PROPERTY, false);
   }

   /**
    * Subject cell: a locking panel shown only for locked content, a document type link hidden when
    * the type is empty, the subject as an open link, the formatted abstract and a custom status.
    */
   private WebMarkupContainer createSubjectCell(final IBurndownContent content, final String anchor)
   {
      WebMarkupContainer subjectCell = new WebMarkupContainer("subjectCell");
      LockingInfoPanel lockingStatus = new LockingInfoPanel("lockingStatus", content);
      lockingStatus.setVisibilityAllowed(content.isLocked());
      subjectCell.add(lockingStatus);
      OpenActionLink documentType = createOpenLink("documentTypeLabel", content, anchor);
      documentType.setLabel(new DocumentTypeLabel(content, isTaskEnhancement(), EnumSet.of(DocumentTypeLabel.Elements.STATUS, DocumentTypeLabel.Elements.RESPONSIBLE)));
      documentType.setEscapeModelStrings(false);
      subjectCell.add(documentType);
      if (StringUtils.isEmpty(content.getDocumentType()))
      {
         documentType.setVisibilityAllowed(false);
      }
      AbstractAction subject = createOpenLink("subjectLabel", content, anchor);
      // Content without a subject shows the "noSubjectAvailable" text instead; either text is
      // shortened by firstWords with a limit of 30.
      subject.setLabel(StringUtils.firstWords(StringUtils.isNotEmpty(content.getSubject()) ? content.getSubject() : getString("noSubjectAvailable"), 30, true));
      subjectCell.add(subject);
      FormattedText abstractText = new FormattedText("abstract", content.getAbstract(), false, content);
      abstractText.setContentLocation(content);
      subjectCell.add(abstractText);
      subjectCell.add(new CustomStatus("customStatus", content));
      subjectCell.setVisibilityAllowed(subjectDynamicColumnDisplay);
      return subjectCell;
   }

   /**
    * Tagging header with sorting after backlog rank and a "tagging" query field.
    */
   private ViewColumnCaption createTaggingCaption()
   {
      SortableCaptionLink title = new SortableCaptionLink("title", new StringResourceModel("taggingCaption", this, null), contentProvider, new String[]
      { ORDER_BY_BACKLOG_RANK_PROPERTY, ORDER_BY_TAGGING_PROPERTY });
      return new ViewColumnCaption("taggingCaption", title, title.getLabel(), getColumnQueries(), ORDER_BY_TAGGING_PROPERTY, true, true);
   }

   /**
    * Tagging editor that records the jump anchor and refreshes the page on submit.
    */
   private WebMarkupContainer createTaggingCell(final IBurndownContent content)
   {
      WebMarkupContainer taggingCell = new WebMarkupContainer("taggingCell");
      GenericTaggingAction taggingField = new GenericTaggingAction("tagging", (IModel<IBurndownContent>) new Model<IBurndownContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void onSubmit(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            super.onSubmit(target);
         }
      };
      taggingCell.add(taggingField);
      taggingCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.TAGGING) && isTaggingEnhancement());
      return taggingCell;
   }

   /**
    * Toggle link for the tagging column; it flips, stores and refreshes like the other toggles.
    */
   private IndicatingAjaxActionLink createTaggingEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new TaggingEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setTaggingEnhancement(!isTaggingEnhancement());
            storeTaggingEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   private SortableCaptionLink createTaskCaption()
   {
      return new SortableCaptionLink("taskCaption", new StringResourceModel("taskCaption", this, null), contentProvider, new String[]
      { ORDER_BY_TASK_PROPERTY })
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void onClick(AjaxRequestTarget target)
         {
            if (contentProvider.getOrdering() == null || contentProvider.getOrdering().containsKey(ORDER_BY_TASK_PROPERTY))
            {
               super.onClick(target);
            }
            else
            {
               contentProvider.setOrdering(new Ordering("completionPercent", SortOrder.DESCENDING).attribute(ORDER_BY_TASK_PROPERTY, SortOrder.DESCENDING));
            }
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
   }

   /**
    * Task indicator per row; it depends only on TASK_INDICATOR being in the column set and records
    * the jump anchor before its own click handling.
    */
   private WebMarkupContainer createTaskCell(final IGenericContent content)
   {
      WebMarkupContainer taskCell = new WebMarkupContainer("taskCell");
      GenericTaskIndicatorAction taskIndicator = new GenericTaskIndicatorAction("taskIndicator", (IModel<IGenericContent>) new Model<IGenericContent>(content), true)
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void onClick(AjaxRequestTarget target)
         {
            setJumpToAnchorOnLoad(content.getContentId(), false);
            super.onClick(target);
         }
      };
      taskCell.add(taskIndicator);
      taskCell.setVisibilityAllowed(getColumnsVisible().contains(Columns.TASK_INDICATOR));
      return taskCell;
   }

   /**
    * Toggle link for the task group covering status, priority and responsibility.
    */
   private IndicatingAjaxActionLink createTaskEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new TaskEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setTaskEnhancement(!isTaskEnhancement());
            storeTaskEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Toggle link for the version group covering scheduled release and release.
    */
   private IndicatingAjaxActionLink createVersionEnhancement(String id)
   {
      IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(id, new VersionEnhancementLabel())
      {
         private static final long serialVersionUID = 1L;

         public void onClick(AjaxRequestTarget target)
         {
            setVersionEnhancement(!isVersionEnhancement());
            storeVersionEnhancementStatus();
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      link.setEscapeModelStrings(false);
      return link;
   }

   /**
    * Dropping the cached burndown data at detach makes the next getBurndownData rebuild it from
    * the provider.
    */
   @Override
   public void detachModels()
   {
      burndownData = null;
      super.detachModels();
   }

   /**
    * Builds the burndown data from the provider on first use in a request and returns the cached
    * instance afterwards.
    */
   public BurndownData getBurndownData()
   {
      if (burndownData == null)
         burndownData = new BurndownData(getContentProvider());
      return burndownData;
   }

   public BurndownStatistic getBurndownStatistic()
   {
      return getBurndownData().getBurndownStatistic();
   }

   /**
    * Profile keys follow "viewEnhanced->" + workspace + "->ProductBacklogView->" + flag name, so
    * for a workspace "alpha" this yields
    * "viewEnhanced->alpha->ProductBacklogView->clusterEnhancement" and each workspace keeps its
    * own setting.
    */
   private String getClusterEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + CLUSTER_ENHANCEMENT;
   }

   /**
    * Created on first use; every query change made through it pushes the combined query into the
    * provider and returns to the first page.
    */
   public ColumnQueries getColumnQueries()
   {
      if (columnQueries == null)
      {
         columnQueries = new ColumnQueries()
         {
            private static final long serialVersionUID = 1L;

            @Override
            public IBaseContentProvider<?> getContentProvider()
            {
               return ProductBacklogViewPanel.this.getContentProvider();
            }

            public void onAfterSetQuery()
            {
               getContentProvider().setSearchQuery(getColumnQueries().getQuery());
               setCurrentPage(0);
            }
         };
      }
      return columnQueries;
   }

   /**
    * Defaults to every column the first time it is read; setColumnsVisible can replace it with any
    * set.
    */
   public Set<Columns> getColumnsVisible()
   {
      if (visibleColumns == null)
         visibleColumns = EnumSet.allOf(Columns.class);
      return visibleColumns;
   }

   public String getContentId()
   {
      return structuralNavigator.getContentId();
   }

   public String getContentPath()
   {
      return structuralNavigator.getContentPath();
   }

   public ProductBacklogContentProvider getContentProvider()
   {
      return contentProvider;
   }

   public Scope getContentScope()
   {
      return structuralNavigator.getContentScope();
   }

   public Scope getCurrentContentScope()
   {
      return structuralNavigator.getCurrentContentScope();
   }

   public Integer getCurrentPage()
   {
      return structuralNavigator.getCurrentPage();
   }

   /**
    * A null sum gives null rather than text; otherwise 12 hours becomes 12 / 8 = 1.5 followed by
    * the localized day label.
    */
   private String getDayString(Float hours)
   {
      // 8 hours count as one day
      if (hours != null)
      {
         return StringUtils.toString(Numbers.divide(hours, 8f), 1, 0, false, getLocale()) + " " + getString("dLabel");
      }
      return null;
   }

   public Scope getDefaultContentScope()
   {
      return structuralNavigator.getDefaultContentScope();
   }

   /**
    * Saves the story point limit as a "subTotalLimit" message when one is set, and falls back to
    * the inherited parameter otherwise; setGenericParameter reads it back.
    */
   @Override
   public String getGenericParameter()
   {
      if (StringUtils.isNotEmpty(subTotalStoryPoints.getObject()))
      {
         return TextMessage.message("subTotalLimit", subTotalStoryPoints.getObject());
      }
      return super.getGenericParameter();
   }

   private String getHourEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + HOUR_ENHANCEMENT;
   }

   /**
    * Formats the hour value itself with the localized hour label; null stays null.
    */
   private String getHourString(Float hours)
   {
      if (hours != null)
      {
         return StringUtils.toString(hours, 1, 0, false, getLocale()) + " " + getString("hLabel");
      }
      return null;
   }

   private String getIdentifierEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + IDENTIFIER_ENHANCEMENT;
   }

   public Integer getItemsPerPage()
   {
      return structuralNavigator.getItemsPerPage();
   }

   private String getIterationEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + ITERATION_ENHANCEMENT;
   }

   public String getSearchQueryString()
   {
      return getContentProvider().getSearchQueryString();
   }

   private String getStoryPointsEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + STORY_POINTS_ENHANCEMENT;
   }

   private String getTaggingEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + TAGGING_ENHANCEMENT;
   }

   private String getTaskEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + TASK_ENHANCEMENT;
   }

   private String getVersionEnhancementKey()
   {
      return "viewEnhanced->" + getWorkspaceName() + "->" + ProductBacklogView.class.getSimpleName() + "->" + VERSION_ENHANCEMENT;
   }

   public String getWorkspaceName()
   {
      return structuralNavigator.getWorkspaceName();
   }

   /**
    * Builds the panel in a fixed order: chart and export, reset link and count, the header (which
    * also creates the story point model), the row view, then navigator and bottom paging, which
    * both drive the same row view.
    */
   private void init()
   {
      add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
      D3Visualizer.addHeaderContributions(this);
      add(new ProductBurndownPanel("burndown", new BurndownModel()));
      add(export = createExportLink("export"));
      add(createColumnQueryResetButton());
      add(documentCount = new Label("documentCount", new DocumentCountModel()));
      add(contentCaption = createContentCaption("contentCaption"));

      // Items per page come from the session setting for repeating views.
      contentRow = new DataView<ILazyContentMapper<BurndownContent>>("contentRow", contentProvider, DatenlaborSession.get().getEntriesInRepeatingView())
      {

         private static final long serialVersionUID = 1L;

         // Fills one row: the loaded content gets the workspace configuration, its content id
         // becomes the anchor, and every cell builder runs in the order the row markup expects.
         protected void populateItem(final Item<ILazyContentMapper<BurndownContent>> item)
         {
            IBurndownContent content = item.getModelObject().getObject();

            content.setWorkspaceConfig(getWorkspaceConfig());
            final String anchor = content.getContentId();

            item.add(createActionCell(content, anchor));
            item.add(createIdentifierCell(content, anchor));
            item.add(createSubjectCell(content, anchor));
            item.add(createTaggingCell(content));
            item.add(createClusterCell(content));
            item.add(createScheduledReleaseCell(content));
            item.add(createReleaseCell(content));
            item.add(createAttachmentCell(content));
            item.add(createRankCell(content, anchor));
            item.add(createTaskCell(content));
            item.add(createStatusCell(content));
            item.add(createPriorityCell(content));
            item.add(createResponsibilityCell(content));
            item.add(createStoryPointsCell(content));
            item.add(createHoursCell(content));
            item.add(createHoursSpentCell(content));
            item.add(createHoursRemainingCell(content));
            item.add(createHoursTotalCell(content));
            item.add(createRaisedInSprintCell(content));
            item.add(createScheduledForSprintCell(content));
            item.add(createPresentInSprintCell(content));
            item.add(createDoneInSprintCell(content));
            item.add(createModifiedCell(content));

            // Row classes always start with "row"; "recent" is added for non-fast-lane content
            // passing isRecentContent with 5, then "selected" for the marked row and "fastLane"
            // for fast lane content, so a marked fast lane row gets "row selected fastLane ".
            boolean selected = isMarkerIdentifier(anchor);
            boolean fastLane = content.isFastLane();

            StringBuilder css = new StringBuilder();
            css.append("row ");
            if (!fastLane && isRecentContent(content, 5))
               css.append("recent ");
            if (selected)
               css.append("selected ");
            if (fastLane)
               css.append("fastLane ");

            item.add(new AttributeModifier("class", css.toString()));
         }
      };
      add(contentRow);

      // The navigator shares the row view and provider; Ajax events it raises are turned into
      // page-wide refreshes, and structure changes are passed back through setContentPath.
      structuralNavigator = new StructuralNavigator<BurndownContent>("repeatingViewNavigator", false, contentRow, contentProvider)
      {
         private static final long serialVersionUID = 1L;

         public void onAjaxEvent(AjaxRequestTarget target)
         {
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }

         public void onStructureChange(final ContentPath contentPath)
         {
            ProductBacklogViewPanel.this.setContentPath(contentPath);
         }
      };
      structuralNavigator.setQueryRequired(false);
      add(structuralNavigator);

      // Second pager below the rows, bound to the same row view so both pagers always show the
      // same page.
      bottomPaging = new PagingNavigator("bottomPaging", contentRow)
      {
         private static final long serialVersionUID = 1L;

         public void onAjaxEvent(AjaxRequestTarget target)
         {
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
         }
      };
      add(bottomPaging);

      setColumnSearch(true);

   }

   /**
    * Administrate rights for the provider's workspace and the session user; any exception is
    * logged and treated as no rights, which hides the reorder link.
    */
   private boolean isAllowedToAdministrate()
   {
      try
      {
         return DatenlaborApplication.get().getAccessManager().isAllowedTo(IAccessManager.Operation.ADMINISTRATE, contentProvider.getWorkspaceName(), DatenlaborSession.get().getUser());
      }
      catch (Exception e)
      {
         logger.error("Failure detecting workspace access rights", e);
         return false;
      }
   }

   private boolean isClusterEnhancement()
   {
      return clusterEnhancement;
   }

   public boolean isColumnSearch()
   {
      return columnSearch;
   }

   private boolean isHourEnhancement()
   {
      return hourEnhancement;
   }

   private boolean isIdentifierEnhancement()
   {
      return identifierEnhancement;
   }

   private boolean isIterationEnhancement()
   {
      return iterationEnhancement;
   }

   // Backlog rank is always visible in product backlog view
   private boolean isRankVisible()
   {
      return true;
   }

   private boolean isStoryPointsEnhancement()
   {
      return storyPointsEnhancement;
   }

   public boolean isStructuralChildrenVisible()
   {
      return structuralNavigator.isStructuralChildrenVisible();
   }

   private boolean isTaggingEnhancement()
   {
      return taggingEnhancement;
   }

   private boolean isTaskEnhancement()
   {
      return taskEnhancement;
   }

   private boolean isVersionEnhancement()
   {
      return versionEnhancement;
   }

   /**
    * Reads one flag from the profile settings; a missing setting or any failure gives false, which
    * leaves that column group collapsed.
    */
   private boolean loadEnhanced(String key)
   {
      try
      {
         Boolean value = ProfileSettings.loadSetting(key, Boolean.class);
         if (value == null)
            return false;
         else
            return value.booleanValue();
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure detecting enhancement status", t);
         return false;
      }
   }

   /**
    * Paging moves to the marked row first, then visibility is recalculated, so the rows built
    * afterwards see the current dynamic column flags.
    */
   @Override
   protected void onConfigure()
   {
      adaptPaging(getMarkerIdentifier());
      calculateVisibility();
      super.onConfigure();
   }

   /**
    * Restores the stored flags through loadEnhanced before the parent's initialization, once the
    * workspace name used in the keys is known.
    */
   @Override
   protected void onInitialize()
   {
      setIdentifierEnhancement(loadEnhanced(getIdentifierEnhancementKey()));
      setClusterEnhancement(loadEnhanced(getClusterEnhancementKey()));
      setVersionEnhancement(loadEnhanced(getVersionEnhancementKey()));
      setTaskEnhancement(loadEnhanced(getTaskEnhancementKey()));
      setIterationEnhancement(loadEnhanced(getIterationEnhancementKey()));
      setStoryPointsEnhancement(loadEnhanced(getStoryPointsEnhancementKey()));
      setHourEnhancement(loadEnhanced(getHourEnhancementKey()));
      super.onInitialize();
   }

   /**
    * Opens the document in its template page; a page that can consume a content iterator gets the
    * provider to step through the backlog, and a DatenlaborPage is told the anchor to jump to on
    * its response.
    */
   public void onOpenDocument(IGenericContent content, String anchor, AjaxRequestTarget target)
   {
      Page newPage = (Page) DocumentTemplate.createDocument(getPage(), new WorkspaceName(content.getWorkspaceName()), new ContentId(content.getContentId()), new ContentPath(content.getContentPath()), content
            .getDocumentTemplateClassName());
      if (newPage instanceof IContentIteratorConsumer)
         ((IContentIteratorConsumer) newPage).setContentIterator(getContentProvider());
      if (newPage instanceof DatenlaborPage)
         ((DatenlaborPage) newPage).storeJumpToAnchorOnResponse(anchor);
      setResponsePage(newPage);
   }

   private void setClusterEnhancement(boolean enhanced)
   {
      clusterEnhancement = enhanced;
   }

   /**
    * Switching modes carries the current query over: turning column search on copies the
    * navigator's query into the column queries when its search panel is visible, and turning it
    * off hands the column query to the navigator.
    */
   private void setColumnSearch(boolean columnSearch)
   {
      if (isColumnSearch() != columnSearch)
      {
         if (columnSearch && structuralNavigator.isSearchPanelVisible())
         {
            getColumnQueries().setQuery(structuralNavigator.getQuery());
         }
         else if (!columnSearch)
         {
            structuralNavigator.setQuery(getColumnQueries().getQuery(), false);
         }
         this.columnSearch = columnSearch;
      }
   }

   /**
    * Replaces the column set used by calculateVisibility and by every cell builder.
    */
   public void setColumnsVisible(Set<Columns> visibleColumns)
   {
      this.visibleColumns = visibleColumns;
   }

   public void setContentId(IContentId contentId)
   {
      structuralNavigator.setContentId(contentId);
   }

   public void setContentId(String contentId)
   {
      structuralNavigator.setContentId(contentId);
   }

   public void setContentPath(IContentPath contentPath)
   {
      structuralNavigator.setContentPath(contentPath);
   }

   public void setContentPath(String contentPath)
   {
      structuralNavigator.setContentPath(contentPath);
   }

   public void setContentScope(IModel<Scope> scope)
   {
      structuralNavigator.setContentScope(scope);
   }

   public void setContentScope(Scope scope)
   {
      structuralNavigator.setContentScope(scope);
   }

   /**
    * Null and negative page numbers are ignored.
    */
   public void setCurrentPage(Integer page)
   {
      if (page != null && page >= 0)
         structuralNavigator.setCurrentPage(page);
   }

   /**
    * Reads the "subTotalLimit" entry written by getGenericParameter and sets it through the story
    * point model, which also updates the provider; any failure leaves the previous limit in place.
    */
   @SuppressWarnings("unchecked")
   public void setGenericParameter(String generic)
   {
      TextMessageMap map = TextMessage.parse(generic);
      if (map.get("subTotalLimit") != null)
      {
         try
         {
            subTotalStoryPoints.setObject(map.getString("subTotalLimit"));
         }
         catch (Exception e)
         {
            // Do nothing
         }
      }
   }

   private void setHourEnhancement(boolean enhanced)
   {
      hourEnhancement = enhanced;
   }

   private void setIdentifierEnhancement(boolean enhanced)
   {
      identifierEnhancement = enhanced;
   }

   /**
    * Only positive item counts reach the navigator; null or zero keeps the current size.
    */
   public void setItemsPerPage(Integer items)
   {
      if (items != null && items > 0)
         structuralNavigator.setItemsPerPage(items);
   }

   private void setIterationEnhancement(boolean enhanced)
   {
      iterationEnhancement = enhanced;
   }

   /**
    * Sets the same query on the navigator and the column queries; getColumnQueries creates the
    * object on demand, so both receive it.
    */
   public void setSearchQuery(IModel<String> query)
   {
      structuralNavigator.setQuery(query);
      if (getColumnQueries() != null)
      {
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

   private void setStoryPointsEnhancement(boolean enhanced)
   {
      storyPointsEnhancement = enhanced;
   }

   public void setStructuralChildrenVisible(boolean visible)
   {
      structuralNavigator.setStructuralChildrenVisible(visible);
   }

   private void setTaggingEnhancement(boolean enhanced)
   {
      taggingEnhancement = enhanced;
   }

   private void setTaskEnhancement(boolean enhanced)
   {
      taskEnhancement = enhanced;
   }

   private void setVersionEnhancement(boolean enhanced)
   {
      versionEnhancement = enhanced;
   }

   /**
    * After the navigator switches workspace, the inherited column query setup runs for it.
    */
   public void setWorkspaceName(IWorkspaceName workspaceName)
   {
      structuralNavigator.setWorkspaceName(workspaceName);
      configureTemplateColumnQueries();
   }

   public void setWorkspaceName(String workspaceName)
   {
      structuralNavigator.setWorkspaceName(workspaceName);
      configureTemplateColumnQueries();
   }

   /**
    * Stores the cluster flag under its workspace-specific key; failures are logged at debug level
    * only, so the toggle still holds for the current page.
    */
   private void storeClusterEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getClusterEnhancementKey(), isClusterEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing cluster enhancement status", t);
      }
   }

   /**
    * Stores the hour flag; a failed store leaves the current state in effect and only logs at
    * debug level.
    */
   private void storeHourEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getHourEnhancementKey(), isHourEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing hour enhancement status", t);
      }
   }

   /**
    * Stores the identifier flag under its workspace key, ignoring failures apart from a debug log.
    */
   private void storeIdentifierEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getIdentifierEnhancementKey(), isIdentifierEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing identifier enhancement status", t);
      }
   }

   /**
    * Stores the sprint group flag; failures are logged at debug level only.
    */
   private void storeIterationEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getIterationEnhancementKey(), isIterationEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing iteration enhancement status", t);
      }
   }

   /**
    * Stores the story points flag; failures are logged at debug level only.
    */
   private void storeStoryPointsEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getStoryPointsEnhancementKey(), isStoryPointsEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing story points enhancement status", t);
      }
   }

   /**
    * Stores the tagging flag under its workspace key; failures are logged at debug level only.
    */
   private void storeTaggingEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getTaggingEnhancementKey(), isTaggingEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing tagging enhancement status", t);
      }
   }

   /**
    * Stores the task group flag; failures are logged at debug level only.
    */
   private void storeTaskEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getTaskEnhancementKey(), isTaskEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing task enhancement status", t);
      }
   }

   /**
    * Stores the version group flag; failures are logged at debug level only.
    */
   private void storeVersionEnhancementStatus()
   {
      try
      {
         ProfileSettings.storeSetting(getVersionEnhancementKey(), isVersionEnhancement());
      }
      catch (Exception t)
      {
         if (logger.isDebugEnabled())
            logger.debug("Failure storing version enhancement status", t);
      }
   }
}
