package dlab.memyak.burndown;

import dlab.util.text.TextMessageMap;

import java.io.Serializable;

/**
 * BurndownSprint is class which stores information related to particular sprint.
 * 
 */
public class BurndownSprint implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The points delivered in this sprint */
  private float pointsDeliveredInSprint;

  /** The points raised in this sprint. */
  private float pointsRaisedInSprint;

  /** The points scheduled for this sprint. */
  private float pointsScheduledForSprint;

  /** The points scheduled to be delivered before the sprint */
  private float pointsScheduledToDeliverBeforeSprint;

  /** The points to be delivered before the sprint */
  private float pointsToDeliverBeforeSprint;

  /** The number of this sprint. */
  private int sprintNumber;

  /**
   * Constructor
   * 
   * @param sprintNumber -- the number of the sprint to contain.
   */
  public BurndownSprint(int sprintNumber) {
    // Goes through the setter so a number below 1 is rejected here as well.
    setSprintNumber(sprintNumber);
  }

  /**
   * Adds up
   * 
   * @param points itemPoints to add.
   */
  public void addPointsDeliveredInSprint(Float points) {
    // A null value adds nothing; the totals start at 0.
    if (points != null) {
      pointsDeliveredInSprint += points;
    }
  }

  /**
   * Adds up
   * 
   * @param points itemPoints to add.
   */
  public void addPointsRaisedInSprint(Float points) {
    if (points != null) {
      pointsRaisedInSprint += points;
    }
  }

  /**
   * Adds up
   * 
   * @param points itemPoints to add.
   */
  public void addPointsScheduledForSprint(Float points) {
    if (points != null) {
      pointsScheduledForSprint += points;
    }
  }

  /**
   * Gets the field value.
   * 
   * @return the pointsDeliveredInSprint field value.
   */
  public float getPointsDeliveredInSprint() {
    return pointsDeliveredInSprint;
  }

  /**
   * Gets the field value.
   * 
   * @return the pointsRaisedInSprint field value.
   */
  public float getPointsRaisedInSprint() {
    return pointsRaisedInSprint;
  }

  /**
   * Gets the field value.
   * 
   * @return the pointsScheduledForSprint field value.
   */
  public float getPointsScheduledForSprint() {
    return pointsScheduledForSprint;
  }

  /**
   * Returns the value of the schedule line after the sprint is finished.
   * 
   * @return the value of the schedule line after the sprint
   */
  public float getPointsScheduledToDeliverAfterSprint() {
    // Planned line after the sprint: e.g. 40 scheduled before + 5 raised - 12 scheduled for the
    // sprint = 33.
    return pointsScheduledToDeliverBeforeSprint + getPointsRaisedInSprint()
        - getPointsScheduledForSprint();
  }

  /**
   * Gets the field value.
   * 
   * @return the pointsScheduledToDeliverBeforeSprint field value.
   */
  public float getPointsScheduledToDeliverBeforeSprint() {
    return pointsScheduledToDeliverBeforeSprint;
  }

  /**
   * Returns how many points remain to be delivered after the sprint.
   * 
   * @return the points to deliver before the sprint plus the points raised minus the points
   *         delivered in the sprint.
   */
  public float getPointsToDeliverAfterSprint() {
    // Actual remaining after the sprint: e.g. 40 before + 5 raised - 10 delivered = 35.
    return pointsToDeliverBeforeSprint + getPointsRaisedInSprint() - getPointsDeliveredInSprint();
  }

  /**
   * Gets the field value.
   * 
   * @return the pointsToDeliverBeforeSprint field value.
   */
  public float getPointsToDeliverBeforeSprint() {
    return pointsToDeliverBeforeSprint;
  }

  /**
   * Gets the field value.
   * 
   * @return the sprintNumber field value.
   */
  public int getSprintNumber() {
    return sprintNumber;
  }

  /**
   * Sets the field.
   * 
   * @param pointsScheduledToDeliverBeforeSprint the pointsScheduledToDeliverBeforeSprint to set
   */
  public void setPointsScheduledToDeliverBeforeSprint(float pointsScheduledToDeliverBeforeSprint) {
    this.pointsScheduledToDeliverBeforeSprint = pointsScheduledToDeliverBeforeSprint;
  }

  /**
   * Sets the field.
   * 
   * @param pointsToDeliverBeforeSprint the pointsToDeliverBeforeSprint to set
   */
  public void setPointsToDeliverBeforeSprint(float pointsToDeliverBeforeSprint) {
    this.pointsToDeliverBeforeSprint = pointsToDeliverBeforeSprint;
  }

  /**
   * Sets the field.
   * 
   * @param sprintNumber the sprintNumber to set
   */
  public void setSprintNumber(int sprintNumber) {
    // Sprints count from 1; zero and negatives throw.
    if (sprintNumber <= 0) {
      throw new IllegalArgumentException("Sprint number can not be less that 1.");
    }
    this.sprintNumber = sprintNumber;
  }

  /**
   * @return toString
   */
  @Override
  public String toString() {
    TextMessageMap log = new TextMessageMap();
    log.add("pointsToDeliverBeforeSprint", getPointsToDeliverBeforeSprint());
    // The log key differs in spelling from the field name; anything parsing this output must use
    // the key as written.
    log.add("pontsScheduledToDeliverBeforeSprint", getPointsScheduledToDeliverBeforeSprint());
    log.add("pointsDeliveredInSprint", getPointsDeliveredInSprint());
    log.add("pointsRaisedInSprint", getPointsRaisedInSprint());
    log.add("pointsScheduledForSprint", getPointsScheduledForSprint());
    log.add("pointsToDeliverAfterSprint", getPointsToDeliverAfterSprint());
    log.add("pointsScheduledToDeliverAfterSprint", getPointsScheduledToDeliverAfterSprint());
    return log.toString();
  }

}
