/*
 * Builds a help panel: a multi-line label from the helpSubject resource, followed by one
 * ExplanationPanel for each explanation that FormattedText.defaultExplanations returns for the
 * given content locator and the panel's locale.
 */
package dlab.web.text;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.web.text.formatters.IFormatterExplanation;

import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class TextHelpPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private IDirectAccessInfo contentLocator;
	
	private RepeatingView formattedTextTagHelp;

	public TextHelpPanel(String id, IDirectAccessInfo contentLocator) {
		super(id);
		this.contentLocator = contentLocator;
		init();
	}

	private void init() {
		MultiLineLabel helpSubject = new MultiLineLabel("helpSubject", new StringResourceModel("helpSubject", this, null));
		add(helpSubject);

		formattedTextTagHelp = new RepeatingView("formattedTextTagHelp");

		// The other two arguments are passed as null. Each explanation gets a fresh child id, so
		// the repeater renders one entry per item.
		for (IFormatterExplanation explanation : FormattedText.defaultExplanations(null, contentLocator, null, getLocale())) {
			formattedTextTagHelp.add(new ExplanationPanel(formattedTextTagHelp.newChildId(), new Model<IFormatterExplanation>(explanation)));
		}
		add(formattedTextTagHelp);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}
	
}
