/*
 * Shows one formatter explanation as three labelled rows: the tag, its usage and a sample rendered
 * by FormattedText with edit mode off. Tag and usage use MultiLineLabel, and every value is read
 * from the panel's model through property models.
 */
package dlab.web.text;

import dlab.util.text.StringUtils;
import dlab.web.text.formatters.IFormatterExplanation;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Default implementation to display help for formatting text.
 */
public class ExplanationPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            id
	 * @param model
	 *            model holding the explanation
	 */
	public ExplanationPanel(String id, IModel<IFormatterExplanation> model) {
		super(id, model);
		init();
	}

	/**
	 * Initialization of panel.
	 */
	private void init() {
		add(new Label("tagLabel", new StringResourceModel("tagLabel", ExplanationPanel.this, null)));
		add(new MultiLineLabel("tag", new PropertyModel<String>(getDefaultModel(), "tag")));
		add(new Label("usageLabel", new StringResourceModel("usageLabel", ExplanationPanel.this, null)));
		add(new MultiLineLabel("usage", new PropertyModel<String>(getDefaultModel(), "usage")));
		Label _sampleLabel = new Label("sampleLabel", new StringResourceModel("sampleLabel", ExplanationPanel.this, null));
		add(_sampleLabel);
		FormattedText _sampleText = new FormattedText("sample", new PropertyModel<String>(getDefaultModel(), "sample"), false);
		add(_sampleText);
		// The empty check runs once, in init(). If the sample is empty at construction, the sample
		// row is hidden and is not shown again when the model changes later.
		if (StringUtils.isEmpty(_sampleText.getDefaultModelObjectAsString())) {
			_sampleLabel.setVisibilityAllowed(false);
			_sampleText.setVisibilityAllowed(false);
		}
	}

}
