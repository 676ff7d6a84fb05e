package dlab.memyak.burndown;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.kanban.burndown.BacklogRankingAction;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Common panel to show the ranking of a backlog item
 */
public class BacklogRankingPanel
    extends Panel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            wicket id
	 * @param model
	 *            model to content to edit
	 */
	@SuppressWarnings("unchecked")
	public BacklogRankingPanel(String id, IModel<? extends IGenericContent> model) {
		// The model is stored as the default model and read back through getModel, so no separate
		// field is kept.
		super(id, (IModel<?>) model);
		init();
	}

	/**
	 * @return model to content being edited
	 */
	private IModel<? extends IGenericContent> getModel() {

		return (IModel<IGenericContent>) getDefaultModel();
	}

	/**
	 * Initializes components
	 */
	private void init() {

		// The final false is passed to BacklogRankingAction; this panel only shows the ranking and
		// is the read-only counterpart of BacklogRankingEditablePanel.
		BacklogRankingAction rank = new BacklogRankingAction("rank", getModel(), false);
		add(rank);

		add(new SmartLabel("rankLabel", (IModel<String>) new StringResourceModel("rankLabel", this, null), rank));
	}

}
