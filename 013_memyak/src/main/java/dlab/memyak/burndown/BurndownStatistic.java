/*
 * Holds the aggregate figures of a burndown: sprint bounds for delivery, scheduling and raising of
 * points, point totals, the current sprint, an optional configured sprint range and the per-sprint
 * list. The constructor calls reset and then stores the current sprint and range, and setters fill
 * the rest. Apart from reset, its own methods only read the fields to derive average velocity,
 * linear velocity and the completed fraction. getLinearVelocity also reads the sprint list, so
 * setSprintList must have been called first.
 */
package dlab.memyak.burndown;

import dlab.util.number.Numbers;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.util.List;

public class BurndownStatistic implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * After reset, firstDelivery, firstScheduled and firstRaised hold Integer.MAX_VALUE and
	 * lastDelivery and lastScheduled hold Integer.MIN_VALUE as sentinels until a setter stores a
	 * real sprint number.
	 */
	private int firstDeliverySprint;
	private float initialPointsToDeliver;
	private int lastDeliverySprint;
	private int firstScheduledSprint;
	private int firstRaisedSprint;
	private int lastRaisedSprint;	
	private int lastScheduledSprint;
	private float maxPointsToDeliverInSprint;
	private float totalPointsDelivered;
	private float totalPointsDeliveredInInterval;
	private float totalPointsToDeliver;
	private float totalPointsRaisedInInterval;
	private float totalPointsDeliveredInCompletedSprints;
	private int currentSprint;
	/**
	 * Null means no bound is configured; getAvgVelocity and getLastConfiguredSprint test for null
	 * before using these.
	 */
	private Integer firstConfiguredSprint;
	private Integer lastConfiguredSprint; 
	/**
	 * getLinearVelocity indexes this list with the sprint number minus one, so entry 0 stands for
	 * sprint 1.
	 */
	private List<BurndownSprint> sprintList;
	
	/**
	 * reset runs first so the zero totals and sentinels are in place before the current sprint and
	 * the nullable range are stored as given.
	 */
	public BurndownStatistic(int currentSprint, Integer firstConfiguredSprind, Integer lastConfiguredSprint){
		reset();
		setCurrentSprint(currentSprint);
		setFirstConfiguredSprind(firstConfiguredSprind);
		setLastConfiguredSprint(lastConfiguredSprint);
	}
	
	/**
	 * Divides points delivered in completed sprints by a sprint count. With a positive current
	 * sprint and a configured first sprint not after it, the count is current minus configured
	 * first: current 6 and first 2 give 4 sprints, so 20 points yield 5. Otherwise the count runs
	 * from the value Numbers.minInt returns for the first delivery, scheduled, current and raised
	 * sprints. It runs up to the current sprint, or up to the last delivery sprint when the
	 * current sprint is not positive.
	 */
	public float getAvgVelocity(){
		int sprints = 0;
		if (getCurrentSprint() > 0) {
			Integer firstConfigured = getFirstConfiguredSprint();
			if (firstConfigured != null && firstConfigured <= getCurrentSprint()) {
				sprints = getCurrentSprint() - firstConfigured;
			} else {
				sprints = getCurrentSprint()
						- Numbers.minInt(new Integer[] { getFirstDeliverySprint(), getFirstScheduledSprint(),
								getCurrentSprint(), getFirstRaisedSprint() });		
			}	
		} else {
			sprints = getLastDeliverySprint() - Numbers.minInt(new Integer[]{getFirstDeliverySprint(), 
					getFirstScheduledSprint(), getCurrentSprint(), getFirstRaisedSprint() });		
		}
		// A count of zero or less, for example a current sprint equal to the configured first,
		// becomes 1, so there is no division by zero and the result is the completed total itself.
		if (sprints <= 0) {
			sprints = 1;
		}
		return getTotalPointsDeliveredInCompletedSprints() / sprints;
	}
	
	public int getCurrentSprint() {
		return currentSprint;
	}

	public Integer getFirstConfiguredSprint() {
		return firstConfiguredSprint;
	}
	
	public int getFirstDeliverySprint() {
		return firstDeliverySprint;
	}

	public int getFirstRaisedSprint() {
		return firstRaisedSprint;
	}

	public int getFirstScheduledSprint() {
		return firstScheduledSprint;
	}

	public float getInitialPointsToDeliver() {
		return initialPointsToDeliver;
	}
	
	/**
	 * Yields the configured last sprint only when it leaves a range. It gives null when that
	 * sprint is not after the configured first (first 3 and last 3 give null), or, with no first
	 * configured, when it is 1 or less. The field itself keeps the raw value.
	 */
	public Integer getLastConfiguredSprint(){
		if(lastConfiguredSprint != null){
			if(firstConfiguredSprint!=null){
				if(firstConfiguredSprint.intValue() >= lastConfiguredSprint.intValue()){
					return null;
				}
			}else{
				if(lastConfiguredSprint.intValue() <= 1){
					return null;
				}
			}
		}
		return lastConfiguredSprint;
	}
	
	public int getLastDeliverySprint() {
		return lastDeliverySprint;
	}

	public int getLastRaisedSprint() {
		return lastRaisedSprint;
	}

	public int getLastScheduledSprint() {
		return lastScheduledSprint;
	}
	
	/**
	 * Spreads the points open at startSprint evenly over the sprints from it up to the configured
	 * last sprint, inclusive. It gives null unless startSprint is positive, a valid last sprint
	 * exists and is not before it, and the current sprint is before that last sprint. Example:
	 * start 3 and last 6, with 20 points before sprint 3 plus 4 raised in it, give 24 / 4 = 6.
	 */
	public Float getLinearVelocity(int startSprint){
		Integer currentSprint = getCurrentSprint(), 
				configuredLastSprint = getLastConfiguredSprint();
		if (startSprint>0 && configuredLastSprint!=null 
				&& configuredLastSprint >= startSprint
				&& currentSprint!=null && currentSprint < configuredLastSprint) {			
			// The list must hold at least startSprint entries, or List.get throws
			// IndexOutOfBoundsException.
			int currentSprintIndex = startSprint - 1;
			Float pointsAtCurrentSprint = getSprintList().get(currentSprintIndex).getPointsToDeliverBeforeSprint()
					+ getSprintList().get(currentSprintIndex).getPointsRaisedInSprint();
			if(pointsAtCurrentSprint != null){
				return pointsAtCurrentSprint/(configuredLastSprint-startSprint+1);
			}
		}
		return null;
	}

	public float getMaxPointsToDeliverInSprint() {
		return maxPointsToDeliverInSprint;
	}

	public List<BurndownSprint> getSprintList() {
		return sprintList;
	}
	
	public float getTotalPointsDelivered() {
		return totalPointsDelivered;
	}

	public float getTotalPointsDeliveredInCompletedSprints() {
		return totalPointsDeliveredInCompletedSprints;
	}

	public float getTotalPointsDeliveredInInterval() {
		return totalPointsDeliveredInInterval;
	}

	public float getTotalPointsRaisedInInterval() {
		return totalPointsRaisedInInterval;
	}

	public float getTotalPointsToDeliver() {
		return totalPointsToDeliver;
	}
	
	/**
	 * The share of all known points that is delivered: 30 delivered and 10 still to deliver give
	 * 30 / 40 = 0.75. When both totals are zero it reports 1 instead of dividing by zero.
	 */
	public float getWorkCompletedFraction(){
		if(getTotalPointsToDeliver()+getTotalPointsDelivered() == 0){
			return 1;
		}
		return getTotalPointsDelivered(  )/(getTotalPointsToDeliver()+getTotalPointsDelivered());
	} 
	
	/**
	 * Fields not assigned here, such as the configured range, the current sprint and the sprint
	 * list, keep their values.
	 */
	public void reset() {
		this.totalPointsDelivered = 0;
		this.totalPointsToDeliver = 0;
		this.totalPointsRaisedInInterval = 0; 
		this.initialPointsToDeliver = 0;
		this.maxPointsToDeliverInSprint = 0;
		this.firstDeliverySprint = Integer.MAX_VALUE;
		this.lastDeliverySprint = Integer.MIN_VALUE;
		this.firstScheduledSprint = Integer.MAX_VALUE;
		this.lastScheduledSprint = Integer.MIN_VALUE;
		this.firstRaisedSprint = Integer.MAX_VALUE;
	}
	
	public void setCurrentSprint(int sprint) {
		this.currentSprint = sprint;
	}
	
	public void setFirstConfiguredSprind(Integer configuredFirstSprint) {
		this.firstConfiguredSprint = configuredFirstSprint;
	}
	
	public void setFirstDeliverySprint(int sprint) {
		this.firstDeliverySprint = sprint;
	}

	public void setFirstRaisedSprint(int firstRaisedSprint) {
		this.firstRaisedSprint = firstRaisedSprint;
	}

	public void setFirstScheduledSprint(int firstScheduledSprint) {
		this.firstScheduledSprint = firstScheduledSprint;
	}

	public void setInitialPointsToDeliver(float points) {
		this.initialPointsToDeliver = points;
	}
	
	public void setLastConfiguredSprint(Integer configuredLastSprint) {
		this.lastConfiguredSprint = configuredLastSprint;
	}	
	
	public void setLastDeliverySprint(int sprint) {
		this.lastDeliverySprint = sprint;
	}

	public void setLastRaisedSprint(int lastRaisedSprint) {
		this.lastRaisedSprint = lastRaisedSprint;
	}

	public void setLastScheduledSprint(int sprint) {
		this.lastScheduledSprint = sprint;
	}
	
	public void setMaxPointsToDeliverInSprint(float points) {
		this.maxPointsToDeliverInSprint = points;
	}

	public void setSprintList(List<BurndownSprint> sprintList) {
		this.sprintList = sprintList;
	}

	public void setTotalPointsDelivered(float points) {
		this.totalPointsDelivered = points;
	}
	
	public void setTotalPointsDeliveredInCompletedSprints(float points){
		this.totalPointsDeliveredInCompletedSprints = points; 
	}

	public void setTotalPointsDeliveredInInterval(float points) {
		this.totalPointsDeliveredInInterval = points;
	}

	public void setTotalPointsRaisedInInterval(float points) {
		this.totalPointsRaisedInInterval = points;
	}

	public void setTotalPointsToDeliver(float points) {
		this.totalPointsToDeliver = points;
	}

	/**
	 * Besides the stored fields, the listing calls getAvgVelocity and getWorkCompletedFraction, so
	 * it shows their derived values at the time of the call.
	 */
	@Override
	public String toString(){
		TextMessageMap log = new TextMessageMap(); 
		log.add("currentSprint", getCurrentSprint());
		log.add("totalPointsDelivered", getTotalPointsDelivered());
		log.add("totalPointsDeliveredInInterval", getTotalPointsDeliveredInInterval());
		log.add("totalPointsToDeliver", getTotalPointsToDeliver());
		log.add("totalPointsRaisedInInterval", getTotalPointsRaisedInInterval());
		log.add("averageVelocity", getAvgVelocity());
		log.add("timeFraction", getWorkCompletedFraction());
		log.add("firstDeliverySprint", getFirstDeliverySprint());
		log.add("lastDeliverySprint", getLastDeliverySprint());
		log.add("firstScheduledSprint", getFirstScheduledSprint());
		log.add("firstRaisedSprint", getFirstRaisedSprint());
		log.add("lastScheduledSprint", getLastScheduledSprint());
		log.add("maxPointsToDeliverInSprint", getMaxPointsToDeliverInSprint());
		log.add("initialPointsToDeliver", getInitialPointsToDeliver());
		return log.toString();
	}
	
}
