/*
 * Collects daily cumulative-flow measurements for one interval in a map keyed by date string,
 * sorted so that iteration follows calendar order. Callers fill it day by day through
 * getMeasurements or setMeasurements. The summary getters then read one of two things: the single
 * measurement stored for the interval end date (backlog, delivered, work in progress), or a sum
 * over every stored day (new entries and points). Date keys and calendars convert both ways using
 * the current session's time zone and locale. The interval start date is only stored and reported,
 * never used to pick measurements.
 */
package dlab.memyak.kanban.data;

import dlab.api.memyak.kanban.ICumulativeFlowIntervalData;
import dlab.api.memyak.kanban.ICumulativeFlowMeasurements;
import dlab.util.number.Numbers;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CumulativeFlowIntervalData implements ICumulativeFlowIntervalData {

	private static final long serialVersionUID = 1L;

	private Calendar intervalEndDate;

	/**
	 * TreeMap created lazily by getIntervalMeasurements; clear sets it to null, so the next access
	 * starts from an empty map.
	 */
	private Map<String, ICumulativeFlowMeasurements> intervalMeasurements;

	private Calendar intervalStartDate;

	public void clear() {
		intervalMeasurements = null;
	}

	/**
	 * Snapshot at the interval end rather than a sum: only the end day's entry counts, and 0 comes
	 * back when that day has no measurement. The end date must be set first, because the lookup
	 * key is built from it. The other end-day getters below follow the same pattern.
	 */
	public int getBacklogEntryCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getBacklogEntryCount() : 0;
	}

	public float getBacklogPointCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getBacklogPointCount() : 0f;
	}

	/**
	 * Inverse of getKeyFromCalendar. Characters 0 to 3 are the year, 4 to 5 the zero-based month,
	 * set directly into MONTH so "02" means March, and the rest is the day. Hour, minute and
	 * second keep the values of the moment of the call, because the calendar starts at now.
	 */
	public Calendar getCalendarFromKey(String key) {
		Calendar _cal = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
		_cal.set(Calendar.YEAR, Integer.valueOf(key.substring(0, 4)));
		_cal.set(Calendar.MONTH, Integer.valueOf(key.substring(4, 6)));
		_cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(key.substring(6)));
		return _cal;

	}

	/**
	 * Returned in key order, which the sorted map makes chronological; each call builds new
	 * Calendar objects.
	 */
	public List<Calendar> getDateList() {
		Set<String> _keys = getIntervalMeasurements().keySet();
		ArrayList<Calendar> _list = new ArrayList<>();
		for (String _key : _keys) {
			_list.add(getCalendarFromKey(_key));
		}
		return _list;
	}

	public int getDeliveredEntryCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getDeliveredEntryCount() : 0;
	}

	public float getDeliveredPointCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getDeliveredPointCount() : 0f;
	}

	public Calendar getIntervalEndDate() {
		return intervalEndDate;
	}

	public Map<String, ICumulativeFlowMeasurements> getIntervalMeasurements() {
		if (intervalMeasurements == null) {
			intervalMeasurements = new TreeMap<>();
		}
		return intervalMeasurements;
	}

	public Calendar getIntervalStartDate() {
		return intervalStartDate;
	}

	// Key is year, zero-based month and day of month as digits, so keys sort by date
	public String getKeyFromCalendar(Calendar calendar) {
		StringBuilder _key = new StringBuilder();
		DecimalFormat _fourDigit = new DecimalFormat("0000");
		// Fixed widths keep the sort order right: MONTH 2 and day 5 become "02" and "05". A bare
		// "2" would sort after "10".
		DecimalFormat _twoDigit = new DecimalFormat("00");
		_key.append(_fourDigit.format(calendar.get(Calendar.YEAR)));
		_key.append(_twoDigit.format(calendar.get(Calendar.MONTH)));
		_key.append(_twoDigit.format(calendar.get(Calendar.DAY_OF_MONTH)));
		return _key.toString();
	}

	@Override
	public List<ICumulativeFlowMeasurements> getMeasurementList() {
		Set<String> _keys = getIntervalMeasurements().keySet();
		ArrayList<ICumulativeFlowMeasurements> _list = new ArrayList<>();
		for (String _key : _keys) {
			_list.add(getIntervalMeasurements().get(_key));
		}
		return _list;
	}

	@Override
	public ICumulativeFlowMeasurements getMeasurements(Calendar day) {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(day));
		if (_measurements == null) {
			_measurements = new CumulativeFlowMeasurements();
			setMeasurements(day, _measurements);
		}
		return _measurements;
	}

	/**
	 * Flow value rather than snapshot: sums new entries over every stored day, e.g. days with 2, 0
	 * and 3 new entries give 5; an empty interval gives 0.
	 */
	public int getNewEntryCount() {
		Set<String> _keys = getIntervalMeasurements().keySet();
		int _newEntryCount = 0;
		for (String _key : _keys) {
			_newEntryCount += getIntervalMeasurements().get(_key).getNewEntryCount();
		}
		return _newEntryCount;
	}

	/**
	 * Same sum as getNewEntryCount, but for points, accumulated through Numbers.sum.
	 */
	public float getNewPointCount() {
		Set<String> _keys = getIntervalMeasurements().keySet();
		float newPointCount = 0;
		for (String _key : _keys) {
			newPointCount = Numbers.sum(newPointCount, getIntervalMeasurements().get(_key).getNewPointCount());
		}
		return newPointCount;
	}

	public int getWorkInProgressEntryCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getWorkInProgressEntryCount() : 0;
	}

	public float getWorkInProgressPointCount() {
		ICumulativeFlowMeasurements _measurements = getIntervalMeasurements().get(getKeyFromCalendar(getIntervalEndDate()));
		return _measurements != null ? _measurements.getWorkInProgressPointCount() : 0f;
	}

	@Override
	public boolean hasPoints() {
		if ((getBacklogPointCount() != 0f))
			return true;
		if ((getDeliveredPointCount() != 0f))
			return true;
		if ((getNewPointCount() != 0f))
			return true;
		if ((getWorkInProgressPointCount() != 0f))
			return true;
		return false;
	}

	public void setIntervalEndDate(Calendar intervalEndDate) {
		this.intervalEndDate = intervalEndDate;
	}

	public void setIntervalStartDate(Calendar intervalStartDate) {
		this.intervalStartDate = intervalStartDate;
	}

	/**
	 * Replaces any measurement already stored for the same day, whatever time of day the calendar
	 * carries.
	 */
	public void setMeasurements(Calendar day, ICumulativeFlowMeasurements measurement) {
		getIntervalMeasurements().put(getKeyFromCalendar(day), measurement);
	}

	@Override
	public String toString() {
		TextMessageMap _log = new TextMessageMap();
		_log.add("intervalStartDate", getIntervalStartDate());
		_log.add("intervalEndDate", getIntervalEndDate());
		_log.add("newEntryCount", getNewEntryCount());
		_log.add("deliveredEntryCount", getDeliveredEntryCount());
		_log.add("workInProgressEntryCount", getWorkInProgressEntryCount());
		_log.add("backlogEntryCount", getBacklogEntryCount());
		return _log.toString();
	}
}
