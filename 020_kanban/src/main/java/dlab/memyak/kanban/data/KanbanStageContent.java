package dlab.memyak.kanban.data;

import dlab.api.content.service.ILazyContentMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the data for one stage in the Kanban board.
 *
 */
public class KanbanStageContent
																			implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ILazyContentMapper<KanbanEntryContent>> entries;
	private KanbanStage kanbanStage;

	/**
	 * Constructs a new instance with the Kanban stage.
	 * @param kanbanStage the Kanban stage.
	 */
	public KanbanStageContent(KanbanStage kanbanStage) {
		setKanbanStage(kanbanStage);
	}

	/**
	 * Adds an entry.
	 * @param entry the entry that must not be <code>null</code>.
	 */
	public void addEntry(ILazyContentMapper<KanbanEntryContent> entry) {
		// Adds to the lazily created list, or to the list given to setEntries, which is stored
		// without copying.
		getEntries().add(entry);
	}

	/**
	 * Gets a list of the entries.
	 * @return list with entries, never <code>null</code>.
	 */
	public List<ILazyContentMapper<KanbanEntryContent>> getEntries() {
		// After setEntries(null) the next access creates a fresh empty list.
		if (this.entries == null) {
			this.entries = new ArrayList<ILazyContentMapper<KanbanEntryContent>>();
		}
		return this.entries;
	}

	/**
	 * Gets the Kanban stage information.
	 * @return the Kanban stage. Do not change status names here or the status lookup will fail.
	 */
	public KanbanStage getKanbanStage() {
		return this.kanbanStage;
	}

	/**
	 * Gets the position of the stage.
	 * @return the position
	 */
	public int getPosition() {
		// The delegating getters need a non-null stage. The constructor and the setter accept null
		// without a check.
		return getKanbanStage().getPosition();
	}

	/**
	 * Returns the status name that identifies this stage.
	 * @return the status name
	 */
	public String getStatusName() {
		return getKanbanStage().getStatusName();
	}

	/**
	 * Gets the WIP limit.
	 * @return the WIP limit.
	 */
	public int getWipLimit() {
		return getKanbanStage().getWipLimit();
	}

	/**
	 * Sets the entries.
	 * @param entries the entries that can be <code>null</code>.
	 */
	public void setEntries(List<ILazyContentMapper<KanbanEntryContent>> entries) {
		this.entries = entries;
	}

	/**
	 * Sets the Kanban stage.
	 * @param kanbanStage the Kanban stage.
	 */
	public void setKanbanStage(KanbanStage kanbanStage) {
		this.kanbanStage = kanbanStage;
	}

	/**
	 * Gets the size of the entries.
	 * @return the size of the entries and 0 in the worst case.
	 */
	public int size() {
		return getEntries().size();
	}

	/**
	 * Determines, if there is still capacity left.
	 * @return true, if capacity is left and false if no more entries fit in.
	 */
	public boolean hasCapacity() {
		// A WIP limit of 3 with 3 entries gives false, and with 2 entries gives true. With
		// NO_WIP_LIMIT the result is always true. A limit of 0 always gives false.
		if (getWipLimit() != KanbanStage.NO_WIP_LIMIT && size() >= getWipLimit()) {
			return false;
		}
		return true;
	}

}
