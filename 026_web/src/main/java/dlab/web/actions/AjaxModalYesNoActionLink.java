/*
 * Yes/no modal link whose dialog body is a multi-line label showing the "explanation" string
 * resource, resolved relative to this component. setExplanation replaces that text with any other
 * model, and subclasses must implement onYes.
 */
package dlab.web.actions;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public abstract class AjaxModalYesNoActionLink extends AbstractAjaxModalYesNoActionLink<IModel<String>> {
	private static final long serialVersionUID = 1L;

	public AjaxModalYesNoActionLink() {
		super(false, false, null);
	}

	public AjaxModalYesNoActionLink(boolean indicateYes, boolean indicateNo) {
		super(indicateYes, indicateNo);
	}

	public AjaxModalYesNoActionLink(String id) {
		this(id, false, false);
	}

	public AjaxModalYesNoActionLink(String id, boolean indicateYes, boolean indicateNo) {
		super(id, indicateYes, indicateNo);
	}

	@Override
	protected Component createContent(String id, IModel<String> model) {
		// The model parameter is ignored; the text always starts as the "explanation" resource
		// until setExplanation is called.
		return new MultiLineLabel(id, new StringResourceModel("explanation", this, null));
	}

	@Override
	public abstract void onYes(AjaxRequestTarget target);

	public void setExplanation(IModel<String> explanation) {
		Arg.notNull(explanation, "explanation");
		// Arg.notNull rejects a null model, and the new model replaces the one on the content
		// component.
		getContent().setDefaultModel(explanation);
	}
}
