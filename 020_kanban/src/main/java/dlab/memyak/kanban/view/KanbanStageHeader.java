/*
 * Renders the header of one kanban stage column: a label with the stage's status name and an
 * action panel to which callers add actions. Whenever the header is configured, it decides from
 * the enhanced and autoReduced flag models whether to add a temporary "reduced" CSS class. It also
 * exposes the stage's entry count, summed story points and WIP limit, read from the stage model.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.service.ILazyContentMapper;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.data.KanbanStageContent;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.list.ActionPanel;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class KanbanStageHeader extends Panel {

	private static final long serialVersionUID = 1L;
	private IModel<Boolean> enhanced;
	private IModel<Boolean> autoReduced;
	private ActionPanel actionPanel;

	/**
	 * Falls back to the localized "noHeaderLabel" resource when there is no stage or the stage has
	 * no status name.
	 */
	private class StatusLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (
					getModelObject() != null
					&&
					getModelObject().getStatusName() != null
			) {
				return getModelObject().getStatusName();
			} else {
				return getString("noHeaderLabel");
			}
		}

	}

	/**
	 * The two flag models must be non-null, though the values they hold may be null; isEnhanced
	 * handles null values.
	 */
	public KanbanStageHeader(String id, IModel<KanbanStageContent> model, IModel<Boolean> enhanced, IModel<Boolean> autoReduced) {
		super(id, model);
		Arg.notNull(enhanced, "enhanced");
		Arg.notNull(autoReduced, "autoReduced");
		this.enhanced = enhanced;
		this.autoReduced = autoReduced;
		init();
	}

	public void addAction(AbstractAction action) {
		actionPanel.add(action);
	}

	/**
	 * Inserts the action at the given position in the action panel instead of appending it.
	 */
	public void addAction(AbstractAction action, int pos) {
		actionPanel.add(action, pos);
	}

	public int getCurrentEntries() {
		return getModelObject().size();
	}

	private KanbanStageContent getModelObject() {
		return (KanbanStageContent) getDefaultModelObject();
	}

	/**
	 * Entries without story points are skipped, and the result stays null when no entry has any:
	 * points 3, none and 5 give 8.
	 */
	public Float getStoryPoints() {
		Float result = null;
		List<ILazyContentMapper<KanbanEntryContent>> entries = getModelObject().getEntries();
		if (entries != null) {
			for (ILazyContentMapper<KanbanEntryContent> mapper : entries) {
				Float points = mapper.getFloat("storyPoints");
				if (points != null && result != null) {
					result += points;
				} else if (points != null && result == null) {
					result = points;
				}
			}
		}
		return result;
	}

	public int getWipLimit() {
		return getModelObject().getWipLimit();
	}

	private void init() {
		add(new Label("statusLabel", new StatusLabelModel()));
		add(actionPanel = new ActionPanel("actions"));
	}

	/**
	 * Enhanced only when enhanced is true and autoReduced is false; a null flag leaves the
	 * decision to the other one, and both null give true. For example, enhanced true with
	 * autoReduced true gives false.
	 */
	private boolean isEnhanced() {
		if (enhanced.getObject() != null) {
			if (autoReduced.getObject() != null) {
				if (enhanced.getObject() && !autoReduced.getObject()) {
					return true;
				} else {
					return false;
				}
			} else {
				return enhanced.getObject();
			}
		} else if (autoReduced.getObject() != null) {
			return !autoReduced.getObject();
		}
		return true;
	}

	@Override
	protected void onConfigure() {
		// Checked on every configure, so the reduced look follows the current flag values.
		if (!isEnhanced()) {
			/*
			 * do not show extended view of label
			 */
			add(new AttributeModifier("class", "reduced") {

				private static final long serialVersionUID = 1L;

				@Override
				public boolean isTemporary(final Component component) {

					/*
					 * Temporary, so the modifier is dropped after
					 * rendering and not piled up on each configure.
					 */
					return true;
				}

			});
		}

		super.onConfigure();
	}

}
