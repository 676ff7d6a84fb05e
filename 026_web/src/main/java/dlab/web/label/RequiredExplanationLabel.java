/*
 * Renders a label whose body is a styled asterisk span followed by the label text, by default a
 * localized explanation of what the asterisk means. When the body is rendered, onComponentTagBody
 * builds the span through getRequiredIndicatorHtml, puts it in front of the model text and
 * replaces the tag body with the result.
 */
package dlab.web.label;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class RequiredExplanationLabel extends Label
{
    private static final long serialVersionUID = 1L;

    /**
     * Public so other labels, such as SmartLabel, show the same marker; the non-breaking spaces
     * keep the asterisk from wrapping apart from its neighbours.
     */
    public static final String REQUIRED_INDICATOR           = "&nbsp;"
                                                            + "*" + "&nbsp;";

    private static final String REQUIRED_CSS_CLASS          = "requiredExplanationIndicator";

    /**
     * Create label with default model giving an explanation Text what an required indicator (*) means.
     * 
     * @param id
     */
    public RequiredExplanationLabel(final String id)
    {
        super(id);
        // The text comes from the resource key "requiredExplanation", so this constructor needs no
        // caller-supplied text.
        setDefaultModel(new StringResourceModel("requiredExplanation", null));
    }
    
    /**
     * Create label
     * 
     * @param id
     * @param label
     */
    public RequiredExplanationLabel(final String id, final IModel<String> label)
    {
        super(id, label);
    }
    
    /**
     * Create label
     * 
     * @param id
     * @param label
     */
    public RequiredExplanationLabel(final String id, final String label)
    {
        super(id, label);
    }
    
    
    /**
     * Gives the same markup for every instance: <span
     * class="requiredExplanationIndicator">&nbsp;*&nbsp;</span>.
     */
    private String getRequiredIndicatorHtml()
    {
        StringBuilder _html = new StringBuilder();
        _html.append("<span class=\"");
        _html.append(REQUIRED_CSS_CLASS);
        _html.append("\"");
        _html.append(">");
        _html.append(REQUIRED_INDICATOR);
        _html.append("</span>");
        return _html.toString();
    }

    /*
     * @see org.apache.wicket.Component#onComponentTagBody(org.apache.wicket.markup.MarkupStream, org.apache.wicket.markup.ComponentTag)
     */
    @Override
    public void onComponentTagBody(final MarkupStream markupStream, final ComponentTag openTag)
    {
        // The indicator goes first, so a model "required fields" renders as the asterisk span and
        // then "required fields".
        String _model = getRequiredIndicatorHtml() + getDefaultModelObjectAsString();
        super.replaceComponentTagBody(markupStream, openTag, _model);
    }
}
