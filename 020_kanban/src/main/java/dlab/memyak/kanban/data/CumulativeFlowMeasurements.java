/*
 * Holds one day's cumulative-flow figures: entry and point counts for backlog, delivered, work in
 * progress and newly added backlog items, four average times in seconds, and per-stage counts.
 * Scalar values are plain set-and-get fields. The per-stage maps instead accumulate through the
 * add methods, answer 0 for stages never added, and are created on first access.
 */
package dlab.memyak.kanban.data;

import dlab.api.memyak.kanban.ICumulativeFlowMeasurements;
import dlab.util.number.Numbers;

import java.util.HashMap;
import java.util.Map;

public class CumulativeFlowMeasurements implements ICumulativeFlowMeasurements {

	private static final long serialVersionUID = 1L;

	/**
	 * The four average time fields are stored exactly as set; nothing in this class computes them.
	 */
	private long averageDayCycleTimeSeconds;

	private long averageDayLeadTimeSeconds;

	private long averageIntervalCycleTimeSeconds;

	private long averageIntervalLeadTimeSeconds;

	private int backlogEntryCount;

	private float backlogPointCount;

	private int deliveredEntryCount;

	private float deliveredPointCount;

	/**
	 * Backs getNewEntryCount and setNewEntryCount despite its different name; the point field
	 * below pairs the same way with getNewPointCount.
	 */
	private int newBacklogEntryCount;

	private float newBacklogPointCount;

	/**
	 * Stage name to accumulated entry count, created lazily by getStageEntryCount().
	 */
	private Map<String, Integer> stageEntryCount;

	private Map<String, Float> stagePointCount;

	private int workInProgressEntryCount;

	private float workInProgressPointCount;

	@Override
	public void addStageEntryCount(String stage, int count) {
		if (!getStageEntryCount().containsKey(stage)) {
			getStageEntryCount().put(stage, count);
		}
		else {
			Integer _count = getStageEntryCount().get(stage);
			_count = Numbers.sum(_count, count);
			getStageEntryCount().put(stage, _count);
		}
	}

	@Override
	public void addStagePointCount(String stage, float points) {
		if (!getStagePointCount().containsKey(stage)) {
			getStagePointCount().put(stage, points);
		}
		else {
			Float p = getStagePointCount().get(stage);
			p = Numbers.sum(p, points);
			getStagePointCount().put(stage, p);
		}
	}

	@Override
	public long getAverageDayCycleTimeSeconds() {
		return averageDayCycleTimeSeconds;
	}

	@Override
	public long getAverageDayLeadTimeSeconds() {
		return averageDayLeadTimeSeconds;
	}

	@Override
	public long getAverageIntervalCycleTimeSeconds() {
		return averageIntervalCycleTimeSeconds;
	}

	@Override
	public long getAverageIntervalLeadTimeSeconds() {
		return averageIntervalLeadTimeSeconds;
	}

	@Override
	public int getBacklogEntryCount() {
		return backlogEntryCount;
	}

	@Override
	public float getBacklogPointCount() {
		return backlogPointCount;
	}

	@Override
	public int getDeliveredEntryCount() {
		return deliveredEntryCount;
	}

	@Override
	public float getDeliveredPointCount() {
		return deliveredPointCount;
	}

	@Override
	public int getNewEntryCount() {
		return newBacklogEntryCount;
	}

	@Override
	public float getNewPointCount() {
		return newBacklogPointCount;
	}

	/**
	 * Exposes the live map, so changes made through it show up in later per-stage lookups.
	 */
	public Map<String, Integer> getStageEntryCount() {
		if (stageEntryCount == null) {
			stageEntryCount = new HashMap<>();
		}
		return stageEntryCount;
	}

	@Override
	public int getStageEntryCount(String stage) {
		Integer _count = getStageEntryCount().get(stage);
		return _count != null ? _count : 0;
	}

	public Map<String, Float> getStagePointCount() {
		if (stagePointCount == null) {
			stagePointCount = new HashMap<>();
		}
		return stagePointCount;
	}

	@Override
	public float getStagePointCount(String stage) {
		Float points = getStagePointCount().get(stage);
		return points != null ? points : 0f;
	}

	@Override
	public int getWorkInProgressEntryCount() {
		return workInProgressEntryCount;
	}

	@Override
	public float getWorkInProgressPointCount() {
		return workInProgressPointCount;
	}

	/**
	 * True when any of the four point counts is non-zero. This is the same test as the interval's
	 * hasPoints, limited to this day's values; per-stage points are not considered.
	 */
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

	@Override
	public void setAverageDayCycleTimeSeconds(long seconds) {
		averageDayCycleTimeSeconds = seconds;
	}

	@Override
	public void setAverageDayLeadTimeSeconds(long seconds) {
		averageDayLeadTimeSeconds = seconds;
	}

	@Override
	public void setAverageIntervalCycleTimeSeconds(long seconds) {
		averageIntervalCycleTimeSeconds = seconds;
	}

	@Override
	public void setAverageIntervalLeadTimeSeconds(long seconds) {
		averageIntervalLeadTimeSeconds = seconds;
	}

	@Override
	public void setBacklogEntryCount(int count) {
		backlogEntryCount = count;
	}

	@Override
	public void setBacklogPointCount(float points) {
		backlogPointCount = points;
	}

	@Override
	public void setDeliveredEntryCount(int count) {
		deliveredEntryCount = count;
	}

	@Override
	public void setDeliveredPointCount(float points) {
		deliveredPointCount = points;
	}

	@Override
	public void setNewEntryCount(int count) {
		newBacklogEntryCount = count;
	}

	@Override
	public void setNewPointCount(float points) {
		newBacklogPointCount = points;
	}

	@Override
	public void setWorkInProgressEntryCount(int count) {
		workInProgressEntryCount = count;
	}

	@Override
	public void setWorkInProgressPointCount(float points) {
		workInProgressPointCount = points;
	}

}
