package dlab.memyak.burndown;

import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Edit version of backlog ranking panel
 */
public class BacklogRankingEditablePanel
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
	public BacklogRankingEditablePanel(String id, IModel<? extends IBurndownScheduleContent> model) {
		// The model is stored as the default model and read back through getModel, so no separate
		// field is kept.
		super(id, (IModel<?>) model);
		init();
	}

	/**
	 * @return model to content being edited
	 */
	private IModel<? extends IBurndownScheduleContent> getModel() {

		return (IModel<IBurndownScheduleContent>) getDefaultModel();
	}

	/**
	 * Initializes components
	 */
	private void init() {

		// The text field binds through the "backlogRank" property, so the content must expose that
		// property as an Integer.
		TextField<Integer> rank = new TextField<Integer>("rank", new PropertyModel<Integer>(getModel(), "backlogRank"));
		add(rank);
		rank.add(new Hint((IModel<String>) new StringResourceModel("rankHint", this, null)));
		// The label is tied to the rank field it names.
		add(new SmartLabel("rankLabel", (IModel<String>) new StringResourceModel("rankLabel", this, null), rank));
	}

}
