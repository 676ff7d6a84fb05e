/*
 * Holds the per-entry kanban data for content on a board: backlog rank, cycle start and end dates,
 * and flags for statistics, burndown, burndown schedule and clustering. Cycle and lead durations
 * are derived on demand by KanbanEntry.getKanbanSeconds; the lead span runs from the creation date
 * to the cycle end date. The three tagging getters create their Tagging lazily and reset its
 * locale and decorator on every call. The two sprint taggings also rebuild their tag string from
 * the cached sprint strings on every call. Boolean setters turn null into false, and onClone
 * clears the cycle dates before delegating.
 */
package dlab.memyak.kanban.data;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.ocm.TransientContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.api.memyak.content.IClusterEnabledContent;
import dlab.api.memyak.content.IClusterableContent;
import dlab.api.memyak.content.ITaggingContent;
import dlab.api.memyak.kanban.IKanbanEntry;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.kanban.burndown.SprintOrderValidator;
import dlab.util.resources.PropertyResource;

import java.util.Calendar;
import java.util.Locale;

/**
 * Marks the content so it can be taken centrally into account when gathering the kanban data.
 *
 */
public class KanbanEntryContent
																		extends GenericTaggingAttachmentContent
																		implements IKanbanEntry,
																								IClusterableContent,
																								ITaggingContent {

	private boolean kanbanStatistics;
	private Calendar kanbanCycleStartDate, kanbanCycleEndDate;
	private boolean burndownEnabled;
	private boolean burndownSchedule;

	private boolean clusterEnabled;

	private Float rank;
	/**
	 * Raw sprint values are the source of truth: sprint numbers are parsed from them on each call,
	 * and the sprint taggings copy those numbers into their tag strings.
	 */
	private String scheduledForSprint, presentInSprint; // this is some kind of cache of the tagging items

	/**
	 * The three tagging fields are null until their getter first runs, which then creates them.
	 */
	private ITagging clustering;
	private ITagging scheduledForSprintTagging;
	private ITagging presentInSprintTagging;

	private static final long serialVersionUID = 1L;

	public KanbanEntryContent() {
	}

	@Override
	public Float getBacklogRank() {
		return this.rank;
	}

	@Override
	public ITagging getClustering() {
		if (clustering == null) {
			clustering = new Tagging();
		}
		// The locale is applied on every call, not only on creation, so a tagging passed in
		// through setClustering also follows the current workspace locale.
		clustering.setLocale(getWorkspaceLocale());
		// A new decorator is attached on each call: cluster tags get a localized prefix and no
		// postfix.
		clustering.setTaggingDecorator(new TaggingDecorator() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getTaggingPostfix(Locale locale) {
				return null;
			}

			@Override
			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IClusterEnabledContent.class, locale, "clusterTaggingPrefix");
			}

		});
		return this.clustering;
	}

	@Override
	@TransientContent
	public Calendar getKanbanCycleEndDate() {
		return this.kanbanCycleEndDate;
	}

	@Override
	@TransientContent
	public long getKanbanCycleSeconds() {
		// Depends on both cycle dates, which onClone sets to null on a cloned entry.
		return KanbanEntry.getKanbanSeconds(getKanbanCycleStartDate(), getKanbanCycleEndDate());
	}

	@Override
	@TransientContent
	public Calendar getKanbanCycleStartDate() {
		return this.kanbanCycleStartDate;
	}

	@Override
	@TransientContent
	public Calendar getKanbanLeadEndDate() {
		return getKanbanCycleEndDate();
	}

	@Override
	@TransientContent
	public long getKanbanLeadSeconds() {
		// The lead time starts at the creation date instead of the cycle start date, so it covers
		// the whole span from creation until the cycle ended.
		return KanbanEntry.getKanbanSeconds(getKanbanLeadStartDate(), getKanbanLeadEndDate());
	}

	@Override
	@TransientContent
	public Calendar getKanbanLeadStartDate() {
		return getCreatedDate();
	}

	public String getPresentInSprint() {
		return presentInSprint;
	}

	public Integer getPresentInSprintNumber() {
		// Can yield null, which getPresentInSprintTagging treats as "no sprint".
		return SprintOrderValidator.extractSprintNumber(presentInSprint);
	}

	@Override
	@IgnoreForHistory
	public ITagging getPresentInSprintTagging() {
		if (presentInSprintTagging == null) {
			presentInSprintTagging = new Tagging();
		}

		presentInSprintTagging.setLocale(getWorkspaceLocale());
		presentInSprintTagging.setTaggingDecorator(new TaggingDecorator() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(IBurndownScheduleContent.class, locale, "presentInSprintTaggingPostfix");
			}

			@Override
			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownScheduleContent.class, locale, "sprintTaggingPrefix");
			}

		});
		// Overwrites any tag string set earlier: with a parsed number the tag becomes the
		// formatted sprint number, otherwise it is cleared to null.
		Integer _number = getPresentInSprintNumber();
		if (_number != null) {
			presentInSprintTagging.setTagString(SprintNumber.formatSprintNumber(_number));
		} else {
			presentInSprintTagging.setTagString(null);
		}

		return presentInSprintTagging;
	}

	public String getScheduledForSprint() {
		return scheduledForSprint;
	}

	public Integer getScheduledForSprintNumber() {
		return SprintOrderValidator.extractSprintNumber(scheduledForSprint);
	}

	@Override
	@IgnoreForHistory
	public ITagging getScheduledForSprintTagging() {
		if (scheduledForSprintTagging == null) {
			scheduledForSprintTagging = new Tagging();
		}

		scheduledForSprintTagging.setLocale(getWorkspaceLocale());
		scheduledForSprintTagging.setTaggingDecorator(new TaggingDecorator() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(IBurndownScheduleContent.class, locale, "scheduledForSprintTaggingPostfix");
			}

			@Override
			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownScheduleContent.class, locale, "sprintTaggingPrefix");
			}

		});
		// Same rule as for the present sprint: the tag string always reflects scheduledForSprint
		// at the time of the call.
		Integer _number = getScheduledForSprintNumber();
		if (_number != null) {
			scheduledForSprintTagging.setTagString(SprintNumber.formatSprintNumber(_number));
		} else {
			scheduledForSprintTagging.setTagString(null);
		}

		return scheduledForSprintTagging;
	}

	@IgnoredContent
	public boolean isFinalStatus() {
		// Whether a status is final is decided by the entry's status control, not stored on the
		// entry.
		return getStatusControl().isFinalStatus(getStatus());
	}

	public boolean isBurndownEnabled() {
		return burndownEnabled;
	}

	public boolean isBurndownSchedule() {
		return burndownSchedule;
	}

	@Override
	public boolean isClusterEnabled() {
		return this.clusterEnabled;
	}

	public boolean isKanbanStatistics() {
		return this.kanbanStatistics;
	}

	@Override
	public void onClone() {
		// Cycle dates are cleared before the superclass clone handling so that the copy starts
		// without cycle timing inherited from the original.
		setKanbanCycleStartDate(null);
		setKanbanCycleEndDate(null);
		super.onClone();
	}

	@Override
	public void setBacklogRank(Float rank) {
		this.rank = rank;
	}

	public void setBurndownEnabled(Boolean burndownEnabled) {
		// A missing value, for example an unset stored property, is read as false rather than
		// failing on unboxing.
		if (burndownEnabled != null) {
			this.burndownEnabled = burndownEnabled;
		} else {
			this.burndownEnabled = false;
		}
	}

	public void setBurndownSchedule(Boolean burndownSchedule) {
		if (burndownSchedule != null) {
			this.burndownSchedule = burndownSchedule;
		} else {
			this.burndownSchedule = false;
		}
	}

	@Override
	public void setClusterEnabled(Boolean clusterEnabled) {
		if (clusterEnabled != null) {
			this.clusterEnabled = clusterEnabled.booleanValue();
		} else {
			this.clusterEnabled = false;
		}
	}

	@Override
	public void setClustering(ITagging clustering) {
		this.clustering = clustering;
	}

	public void setKanbanCycleEndDate(Calendar kanbanCycleEndDate) {
		this.kanbanCycleEndDate = kanbanCycleEndDate;
	}

	public void setKanbanCycleStartDate(Calendar kanbanCycleStartDate) {
		this.kanbanCycleStartDate = kanbanCycleStartDate;
	}

	public void setKanbanStatistics(Boolean kanbanStatistics) {
		// Same null rule as the other Boolean setters: null means false.
		this.kanbanStatistics = kanbanStatistics != null ? kanbanStatistics.booleanValue() : false;
	}

	/**
	 * Only the raw string is stored; the tagging picks up the new sprint on its next getter call.
	 */
	public void setPresentInSprint(String sprint) {
		this.presentInSprint = sprint;
	}

	public void setScheduledForSprint(String sprint) {
		this.scheduledForSprint = sprint;
	}

}
