/*
 * Renders the limits row of a kanban stage header: a WIP limit label whose CSS class shows whether
 * the stage has reached its limit, and a label with the stage's summed story points. Both labels
 * read the stage model through this panel's getters and hide themselves whenever their model
 * yields an empty string. The enhanced and autoReduced flag models are stored and checked by the
 * same rule as in the stage header.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.service.ILazyContentMapper;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.data.KanbanStage;
import dlab.memyak.kanban.data.KanbanStageContent;
import dlab.util.arg.Arg;
import dlab.util.number.Numbers;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class KanbanStageHeaderLimits extends Panel {

	private static final long serialVersionUID = 1L;
	private IModel<Boolean> enhanced;
	private IModel<Boolean> autoReduced;
	private Label wipLimitLabel;

	/**
	 * Returns an empty string when no entry has story points, which hides the label; otherwise it
	 * fills the localized "storyPointsLabel" pattern with the locale-formatted sum.
	 */
	private class StoryPointsLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			final Float points = getStoryPoints();
			if (points != null) {
				final String storyPoints = StringUtils.toString(points, 1, 0, false, getLocale());
				return PropertyResource.getFormattedString(KanbanStageHeaderLimits.class, getLocale(), "storyPointsLabel", new Object[]{storyPoints});
			} else {
				return "";
			}
		}

	}

	/**
	 * With a WIP limit of 3, two entries give "wipLimitNotReached" and three or more give
	 * "wipLimitReached"; a stage with NO_WIP_LIMIT gets the plain "wipLimit" class.
	 */
	private class WipLimitClass extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (getWipLimit() != KanbanStage.NO_WIP_LIMIT && getCurrentEntries() < getWipLimit()) {
				return "wipLimitNotReached";
			} else if (getWipLimit() != KanbanStage.NO_WIP_LIMIT && getCurrentEntries() >= getWipLimit()) {
				return "wipLimitReached";
			}
			return "wipLimit";
		}

	}

	private class WipLimitLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Only a positive limit produces text. This panel is passed as the model, so the
			// "wipLimitLabel" resource can interpolate its properties such as wipLimit and
			// currentEntries.
			if (getModelObject().getWipLimit() > 0) {
				return getString("wipLimitLabel", new Model<KanbanStageHeaderLimits>(KanbanStageHeaderLimits.this));
			} else {
				return "";
			}
		}

	}

	public KanbanStageHeaderLimits(String id, IModel<KanbanStageContent> model, IModel<Boolean> enhanced, IModel<Boolean> autoReduced) {
		super(id, model);
		Arg.notNull(enhanced, "enhanced");
		Arg.notNull(autoReduced, "autoReduced");
		this.enhanced = enhanced;
		this.autoReduced = autoReduced;
		init();
	}

	public int getCurrentEntries() {
		return getModelObject().size();
	}

	private KanbanStageContent getModelObject() {
		return (KanbanStageContent) getDefaultModelObject();
	}

	/**
	 * Starts from null and folds each entry's story points in with Numbers.sum, so entries without
	 * points do not need a separate check here.
	 */
	public Float getStoryPoints() {
		Float result = null;
		List<ILazyContentMapper<KanbanEntryContent>> entries = getModelObject().getEntries();
		if (entries != null) {
			for (ILazyContentMapper<KanbanEntryContent> mapper : entries) {
				Float points = mapper.getFloat("storyPoints");
				result = Numbers.sum(result, points);
			}
		}
		return result;
	}

	public int getWipLimit() {
		return getModelObject().getWipLimit();
	}

	private void init() {
		add(wipLimitLabel = new Label("wipLimitLabel", new WipLimitLabelModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onConfigure() {
				// Visibility is recomputed on each configure, so the label appears or disappears
				// as the stage's limit changes.
				setVisible(StringUtils.isNotEmpty(getDefaultModelObjectAsString()));
				super.onConfigure();
			}

		});
		// The class model is evaluated on each render, so the label's class follows the current
		// entry count.
		wipLimitLabel.add(new AttributeModifier("class", new WipLimitClass()));

		add(new Label("storyPointsLabel", new StoryPointsLabelModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onConfigure() {
				setVisible(StringUtils.isNotEmpty(getDefaultModelObjectAsString()));
				super.onConfigure();
			}

		});
	}

	/**
	 * Same rule as in the stage header: true only when enhanced is true and autoReduced is false,
	 * with a null flag deferring to the other and both null giving true.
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

}
