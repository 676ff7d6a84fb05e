package dlab.memyak.kanban.data;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.kanban.ICumulativeFlowIntervalData;
import dlab.api.memyak.kanban.ICumulativeFlowMeasurements;
import dlab.content.query.Query;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.view.ContentProvider;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Provides the kanban entries of a workspace (the entries of the kanban board) together with their cumulative flow,
 * cycle time and lead time per day of an interval.
 * <p>
 * On a day an entry is in the first stage from its creation date on, in a work in progress stage from its kanban cycle
 * start date on and in the last stage from its kanban cycle end date on. A work in progress entry counts for its
 * current stage, or for the work in progress stage next to it if it has moved on to the last stage or back to the
 * first one since. With auto expansion the interval runs from the earliest creation date up to today, otherwise from
 * the set start to the set end, each defaulting to that.
 */
public class CumulativeFlowData extends ContentProvider<KanbanEntry> {

	private static final long serialVersionUID = 1L;

	private boolean autoExpandInterval = true;

	private Calendar intervalEnd;

	private Calendar intervalStart;

	private CumulativeFlowIntervalData statistics;

	public CumulativeFlowData() {
		super(KanbanEntry.class);
		// The same entries as on the kanban board, all of them.
		setSelectQuery(new Query("toDoEnabled", Boolean.TRUE));
		setSearchQueryLimit(-1);
		setSelectQueryLimit(-1);
	}

	/**
	 * Average of the given seconds, 0 without any.
	 */
	private long average(long sum, int count) {
		// Integer division truncates: a sum of 7 over 2 gives 3.
		return count > 0 ? sum / count : 0;
	}

	/**
	 * Builds the measurements of every day of the interval from the entries.
	 */
	private CumulativeFlowIntervalData createStatistics() {
		// The dates, stage and points are read once per entry so the daily loop does not read the
		// entries again.
		List<ILazyContentMapper<KanbanEntry>> _entries = getLazyList();
		List<String> _stages = getStages();
		int _size = _entries.size();
		long[] _created = new long[_size];
		long[] _cycleStart = new long[_size];
		long[] _cycleEnd = new long[_size];
		int[] _position = new int[_size];
		float[] _points = new float[_size];
		long _earliest = Long.MAX_VALUE;
		for (int _i = 0; _i < _size; _i++) {
			ILazyContentMapper<KanbanEntry> _lazy = _entries.get(_i);
			// A missing creation date becomes Long.MIN_VALUE, so the entry counts on every day but
			// never as new. Missing cycle dates become Long.MAX_VALUE, so they are never reached.
			_created[_i] = getMillis(KanbanEntry.getKanbanLeadStartDate(_lazy), Long.MIN_VALUE);
			_cycleStart[_i] = getMillis(KanbanEntry.getKanbanCycleStartDate(_lazy), Long.MAX_VALUE);
			_cycleEnd[_i] = getMillis(KanbanEntry.getKanbanCycleEndDate(_lazy), Long.MAX_VALUE);
			_position[_i] = getEntryStagePosition(_stages, _lazy.getString("status"));
			Float _storyPoints = _lazy.getFloat("storyPoints");
			_points[_i] = _storyPoints != null ? _storyPoints : 0f;
			// Entries without a creation date do not move the interval start. Without any dated
			// entry, _earliest stays Long.MAX_VALUE.
			if (_created[_i] != Long.MIN_VALUE) {
				_earliest = Math.min(_earliest, _created[_i]);
			}
		}
		Calendar _today = getDay(null);
		// With auto expansion this is today. It is replaced below by the earliest creation day if
		// there is one.
		Calendar _start = getDay(isAutoExpandInterval() ? null : intervalStart);
		Calendar _end = isAutoExpandInterval() || intervalEnd == null ? _today : getDay(intervalEnd);
		if ((isAutoExpandInterval() || intervalStart == null) && _earliest != Long.MAX_VALUE) {
			_start.setTimeInMillis(_earliest);
			// Truncated again, because the earliest creation date has a time of day.
			_start = getDay(_start);
		}
		CumulativeFlowIntervalData _data = new CumulativeFlowIntervalData();
		_data.setIntervalStartDate(_start);
		_data.setIntervalEndDate(_end);
		int _last = _stages.size() - 1;
		long _cycleSum = 0, _leadSum = 0;
		int _deliveryDays = 0;
		Calendar _day = (Calendar) _start.clone();
		// The end day is included. Days advance by calendar day, so a day with a daylight saving
		// change is 23 or 25 hours long.
		while (!_day.after(_end)) {
			Calendar _next = (Calendar) _day.clone();
			_next.add(Calendar.DAY_OF_MONTH, 1);
			long _from = _day.getTimeInMillis();
			long _to = _next.getTimeInMillis();
			ICumulativeFlowMeasurements _m = _data.getMeasurements(_day);
			long _dayCycle = 0, _dayLead = 0;
			int _delivered = 0;
			for (int _i = 0; _i < _size; _i++) {
				// Entries created after this day do not count yet.
				if (_created[_i] >= _to) {
					continue;
				}
				if (_created[_i] >= _from) {
					_m.setNewEntryCount(_m.getNewEntryCount() + 1);
					_m.setNewPointCount(_m.getNewPointCount() + _points[_i]);
				}
				int _stage;
				// Delivery is checked first, so a delivered entry counts for the last stage
				// whatever its start date or status.
				if (_cycleEnd[_i] < _to) {
					_stage = _last;
					_m.setDeliveredEntryCount(_m.getDeliveredEntryCount() + 1);
					_m.setDeliveredPointCount(_m.getDeliveredPointCount() + _points[_i]);
					if (_cycleEnd[_i] >= _from) {
						// Delivered on this day; a missing start date counts as the delivery itself.
						long _leadStart = _created[_i] != Long.MIN_VALUE ? _created[_i] : _cycleEnd[_i];
						_delivered++;
						// The times are in seconds. For example, a start at 09:00 on day 1 and an
						// end at 09:00 on day 3 give 172800.
						_dayCycle += (_cycleEnd[_i] - (_cycleStart[_i] != Long.MAX_VALUE ? _cycleStart[_i] : _leadStart)) / 1000;
						_dayLead += (_cycleEnd[_i] - _leadStart) / 1000;
					}
				}
				else if (_cycleStart[_i] < _to) {
					// With only a first and a last stage there is no work in progress stage.
					_stage = _last > 1 ? Math.max(1, Math.min(_position[_i], _last - 1)) : -1;
					_m.setWorkInProgressEntryCount(_m.getWorkInProgressEntryCount() + 1);
					_m.setWorkInProgressPointCount(_m.getWorkInProgressPointCount() + _points[_i]);
				}
				else {
					_stage = 0;
					_m.setBacklogEntryCount(_m.getBacklogEntryCount() + 1);
					_m.setBacklogPointCount(_m.getBacklogPointCount() + _points[_i]);
				}
				// -1 skips only the per-stage counts; the work in progress totals above are still
				// counted.
				if (_stage >= 0) {
					_m.addStageEntryCount(_stages.get(_stage), 1);
					_m.addStagePointCount(_stages.get(_stage), _points[_i]);
				}
			}
			if (_delivered > 0) {
				_m.setAverageDayCycleTimeSeconds(_dayCycle / _delivered);
				_m.setAverageDayLeadTimeSeconds(_dayLead / _delivered);
				// The sums add daily averages, not single entries. One day with one delivery of 10
				// s and one with three of 20 s give an interval average of 15 s.
				_cycleSum += _m.getAverageDayCycleTimeSeconds();
				_leadSum += _m.getAverageDayLeadTimeSeconds();
				_deliveryDays++;
			}
			// The interval averages run over the daily averages from the interval start up to this day.
			_m.setAverageIntervalCycleTimeSeconds(average(_cycleSum, _deliveryDays));
			_m.setAverageIntervalLeadTimeSeconds(average(_leadSum, _deliveryDays));
			_day = _next;
		}
		return _data;
	}

	public int getBacklogEntryCount(Calendar day) {
		return getStatistics().getMeasurements(day).getBacklogEntryCount();
	}

	public float getBacklogPointCount(Calendar day) {
		return getStatistics().getMeasurements(day).getBacklogPointCount();
	}

	/**
	 * The start of the given day in the session's time zone; today for <code>null</code>.
	 */
	private Calendar getDay(Calendar day) {
		// Midnight is taken in the session's time zone, so day boundaries follow the user and not
		// the server.
		Calendar _day = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
		if (day != null) {
			_day.setTimeInMillis(day.getTimeInMillis());
		}
		_day.set(Calendar.HOUR_OF_DAY, 0);
		_day.set(Calendar.MINUTE, 0);
		_day.set(Calendar.SECOND, 0);
		_day.set(Calendar.MILLISECOND, 0);
		return _day;
	}

	public int getDeliveredEntryCount(Calendar day) {
		return getStatistics().getMeasurements(day).getDeliveredEntryCount();
	}

	public float getDeliveredPointCount(Calendar day) {
		return getStatistics().getMeasurements(day).getDeliveredPointCount();
	}

	/**
	 * Position of the entry's status among the stages; like on the kanban board, an unknown status is the first stage.
	 */
	private int getEntryStagePosition(List<String> stages, String status) {
		String _status = StringUtils.trimWhiteSpace(status);
		// A null status, or one matching no stage, gives 0. The match ignores case and surrounding
		// white space.
		for (int _i = 0; _status != null && _i < stages.size(); _i++) {
			if (_status.equalsIgnoreCase(StringUtils.trimWhiteSpace(stages.get(_i)))) {
				return _i;
			}
		}
		return 0;
	}

	public Calendar getIntervalEndClone() {
		// A clone is returned so callers cannot shift the cached interval.
		return (Calendar) getStatistics().getIntervalEndDate().clone();
	}

	public Calendar getIntervalStartClone() {
		return (Calendar) getStatistics().getIntervalStartDate().clone();
	}

	private long getMillis(Calendar calendar, long missing) {
		return calendar != null ? calendar.getTimeInMillis() : missing;
	}

	public int getNumberOfDaysInInterval() {
		return getStatistics().getIntervalMeasurements().size();
	}

	/**
	 * The stage names from the last to the first.
	 */
	public List<String> getReverseStages() {
		List<String> _stages = new ArrayList<String>(getStages());
		Collections.reverse(_stages);
		return _stages;
	}

	public int getStageEntryCount(Calendar day, String stage) {
		return getStatistics().getMeasurements(day).getStageEntryCount(stage);
	}

	public float getStagePointCount(Calendar day, String stage) {
		return getStatistics().getMeasurements(day).getStagePointCount(stage);
	}

	/**
	 * Position of the stage, -1 if there is no such stage.
	 */
	public int getStagePosition(String stage) {
		return getStages().indexOf(stage);
	}

	/**
	 * The stage names of the workspace's kanban configuration in their order.
	 */
	private List<String> getStages() {
		List<String> _stages = new ArrayList<String>();
		// The workspace's status control must be a KanbanStatusControl, otherwise the cast throws.
		for (KanbanStage _stage : ((KanbanStatusControl) getWorkspaceConfig().getStatusControl()).getKanbanStages()) {
			_stages.add(_stage.getStatusName());
		}
		return _stages;
	}

	/**
	 * The measurements per day of the interval, built on first use after a detach.
	 */
	public ICumulativeFlowIntervalData getStatistics() {
		// The cache is cleared by manualDetach and by every interval setter, so the next call
		// rebuilds it.
		if (statistics == null) {
			statistics = createStatistics();
		}
		return statistics;
	}

	public boolean hasPoints() {
		for (ICumulativeFlowMeasurements _m : getStatistics().getMeasurementList()) {
			if (_m.hasPoints()) {
				return true;
			}
		}
		return false;
	}

	public boolean isAutoExpandInterval() {
		return autoExpandInterval;
	}

	public boolean isFirstStage(String stage) {
		return getStagePosition(stage) == 0;
	}

	public boolean isLastStage(String stage) {
		return getStagePosition(stage) == getStages().size() - 1;
	}

	@Override
	public void manualDetach() {
		statistics = null;
		super.manualDetach();
	}

	public void setAutoExpandInterval(boolean autoExpandInterval) {
		this.autoExpandInterval = autoExpandInterval;
		statistics = null;
	}

	public void setIntervalEnd(Calendar intervalEnd) {
		this.intervalEnd = intervalEnd;
		statistics = null;
	}

	public void setIntervalStart(Calendar intervalStart) {
		this.intervalStart = intervalStart;
		statistics = null;
	}
}
