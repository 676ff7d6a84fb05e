package dlab.memyak.kanban.data;

import dlab.memyak.templating.StatusExtensions;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;

/**
 * Represents a stage in the kanban process. Stages have a position one
 * after another, a name, and a rule for the maximal number of entries.
 *
 */
public class KanbanStage
																	extends StatusExtensions
																	implements Comparable<KanbanStage>, Serializable {

	/**
	 * Sentinel for a stage without a limit. hasCapacity compares it by value.
	 */
	public static int NO_WIP_LIMIT = -1;

	private static final long serialVersionUID = 1L;

	private int position;
	private String statusName;
	private int wipLimit = NO_WIP_LIMIT;

	/**
	 * Constructs an empty instance.
	 */
	public KanbanStage() {
	}

	/**
	 * Constructs a new instance.
	 * @param name status name referring to this Kanban stage.
	 */
	public KanbanStage(String name) {
		// The name must be non-empty. It is the identity used by equals and hashCode.
		Arg.notEmpty(name, "name");
		setStatusName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(KanbanStage kanbanStage) {
		// Stages with equal names compare as 0 whatever their positions. Other stages are ordered
		// by position. Two differently named stages at the same position also give 0, so a sorted
		// set keeps only one of them. A null argument throws IllegalArgumentException.
		if (kanbanStage != null) {
			if (this.equals(kanbanStage)) {
				return 0;
			}
			if (getPosition() < kanbanStage.getPosition()) {
				return -1;
			}

			if (getPosition() == kanbanStage.getPosition()) {
				return 0;
			}

			return 1;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		// Status names are compared ignoring case. Objects that are not a KanbanStage fall back to
		// the inherited equals.
		if (o != null && o instanceof KanbanStage) {
			KanbanStage _other = (KanbanStage) o;
			return getStatusName().equalsIgnoreCase(_other.getStatusName());
		}
		return super.equals(o);
	}

	/**
	 * Returns the position.
	 * @return the position.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Return the status name.
	 * @return the status name.
	 */
	public String getStatusName() {
		return statusName;
	}

	/**
	 * Returns the WIP limit.
	 * @return the WIP limit or {@link #NO_WIP_LIMIT} if no limit is defined.
	 */
	public int getWipLimit() {
		return wipLimit;
	}

	public int hashCode() {
		return getStatusName().hashCode();
	}

	/**
	 * Sets the position.
	 * @param position the position.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Sets the property representation of {@link #getPosition()}. The position is set to 0 if null is given.
	 * @param position the position.
	 */
	public void setPositon(Integer position) {
		if (position != null) {
			this.position = position.intValue();
		} else {
			this.position = 0;
		}
	}

	/**
	 * Sets the status name.
	 * @param statusName the status name.
	 */
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	/**
	 * Sets the WIP limit
	 * @param wipLimit either > 0 if number of entries considered as limit or {@link #NO_WIP_LIMIT}.
	 */
	public void setWipLimit(int wipLimit) {
		this.wipLimit = wipLimit;
	}

	/**
	 * Sets the property representation of {@link #getWipLimit()}. The wip limit is set to {@link #NO_WIP_LIMIT} if null is given.
	 * @param wipLimit the WIP limit
	 */
	public void setWipLimit(Integer wipLimit) {
		if (wipLimit != null) {
			this.wipLimit = wipLimit.intValue();
		} else {
			this.wipLimit = NO_WIP_LIMIT;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		TextMessageMap _map = new TextMessageMap();
		_map.add("statusName", getStatusName());
		_map.add("wipLimit", getWipLimit());
		_map.add("position", getPosition());
		// This object's fields come first, then the inherited representation after a semicolon.
		return _map.toString() + ";" + super.toString();
	}
}
