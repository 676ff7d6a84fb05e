package dlab.web.label;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Hint;

import java.util.Iterator;

import org.apache.wicket.Component;
import org.apache.wicket.feedback.FeedbackCollector;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * A smart label component which is associated with a non-label-component like a textfield and can add four different
 * calls to a label's text automatically to indicate certain states of the associated component:
 * <ul>
 * <li>A * to indicate that the associated component is required</li>
 * <li>A F to indicate that the associated component contains an invalid value and a list of such values in the
 * tooltip.</li>
 * <li>An i to indicate that the associated component has a hint attached (which will always be added to the tags 'title'
 * attribute).</li>
 * <li>Something like [V] indicating the component's accesskey (if available, which will always be added to the tags
 * 'title' attribute).</li>
 * </ul>
 * 
 */
public class SmartLabel extends Label implements IVisibilityCalculator
{
    public static final String  ACCESSKEY_CSS_CLASS = "accessKeyIndicator";
    public static final String  HINT_CSS_CLASS      = "hintIndicator";
    private static final String INVALID_CSS_CLASS   = "invalidIndicator";
    private static final String REQUIRED_CSS_CLASS  = "requiredIndicator";
   

    public static final String  HINT_INDICATOR      = "&nbsp;" + "i" + "&nbsp;";
    
    private static final String INVALID_INDICATOR      = "&nbsp;" + "F" + "&nbsp;";
    
    
    private static final long   serialVersionUID    = 1L;

    
    /**
     * Tooltip text, chosen by priority: feedback messages first, then the attached hint, then the
     * access key explanation. Returns an empty string when none of them has text.
     */
    private class TitleModel extends Model<String>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            String _feedback = getFeedbackHintString();
            String _hint = getHintString();
            String _accessHint = getAccessKeyHintString();
            if (StringUtils.isNotEmpty(_feedback))
            {
                return _feedback;
            }
            else if (StringUtils.isNotEmpty(_hint))
            {
                return _hint;
            }
            else if (StringUtils.isNotEmpty(_accessHint))
            {
                return _accessHint;
            }
            return "";
        }
        
    }

    private Component associatedComponent;

    /**
     * Read once when the label is constructed. A later change to the navigation config does not
     * affect labels that already exist.
     */
    private boolean   accessKeyVisible = DatenlaborApplication.get().getNavigationConfig().isAccessKeyInitialVisible();
    private boolean   hintIndicatorVisible = true;

    /**
     * Constructs a label object with an empty content as wrapper of another component
     * 
     * @param id
     *            The component id
     * @param associatedComponent
     *            The associated component
     */
    public SmartLabel(final String id, final Component associatedComponent)
    {
        this(id, (String) null, associatedComponent);
    }

    /**
     * Constructs a label object with the given content model as wrapper of another component
     * 
     * @param id
     *            The component id
     * @param model
     *            The model for this label
     * @param associatedComponent
     *            The associated component
     */
    public SmartLabel(final String id, final IModel<String> model, final Component associatedComponent)
    {
        super(id, model);
        // Keeps a placeholder tag in the markup while the label is hidden, so an Ajax update can
        // show it again.
        setOutputMarkupPlaceholderTag(true);
        setAssociatedComponent(associatedComponent);
        // The title follows the current state of the associated component at render time, because
        // TitleModel computes it on each getObject() call.
        add(new Hint(new TitleModel()));
    }

    /**
     * Constructs a label object as wrapper of another component
     * 
     * @param id
     *            The component id
     * @param label
     *            The label
     * @param associatedComponent
     *            The associated component
     */
    public SmartLabel(final String id, final String label, final Component associatedComponent)
    {
        this(id, new Model<String>(label), associatedComponent);
    }

    /**
     * Returns the visibility allowed by Wicket and changes no component state.
     */
    public boolean calculateVisibility()
    {
        return isVisibilityAllowed();        
    }

    /**
     * Gets the component's accesskey if available.
     * 
     * @return component's accesskey if available or zero;
     */
    public char getAccessKey()
    {
        AccessKey _key = AccessKey.getAccessKey(associatedComponent);
        // A char value of 0 means "no access key". Every caller checks for 0, not for null.
        return (_key != null) ? _key.getAccessKey() : (char) 0;
    }

    
    private String getAccessKeyHintString()
    {
        if (getAccessKey() != (char) 0)
        {
            return getString("accessKeyExplanation", new Model<SmartLabel>(this));            
        }
        return null;
    }

    /**
     * Form components show the key in brackets, as "[V]". Other components show it as "- V". An
     * empty string is returned when there is no key.
     */
    private String getAccessKeyHtml()
    {
        StringBuilder _html = new StringBuilder();
        char _key = getAccessKey();
        if (_key != (char) 0)
        {
            _html.append("<span class=\"");
            _html.append(ACCESSKEY_CSS_CLASS);
            _html.append("\" ");
            _html.append(" title=\"");
            _html.append(getString("accessKeyExplanation", new Model<SmartLabel>(this)));
            _html.append("\">");
            if (! (associatedComponent instanceof FormComponent<?>))
            {
                _html.append("- ");    
            }
            else
            {
                _html.append("[");    
            }
            _html.append(_key);
            if ((associatedComponent instanceof FormComponent<?>))
            {
                _html.append("]");    
            }
            _html.append("</span>");
        }
        return _html.toString();
    }

    /**
     * Returns an empty string, never null. It only has content for form components that have
     * feedback messages. Messages are joined with " \n", without a trailing separator: "A" and "B"
     * give "A \nB".
     */
    private String getFeedbackHintString()
    {
        StringBuilder _message = new StringBuilder();
        if (associatedComponent instanceof FormComponent<?> && associatedComponent.hasFeedbackMessage())
        {
            FeedbackCollector _collector = new FeedbackCollector(associatedComponent);
            Iterator<FeedbackMessage> _messages = _collector.collect().iterator();
            while (_messages.hasNext())
            {
                _message.append(_messages.next().getMessage());
                if (_messages.hasNext())
                {
                    _message.append(" \n");
                }
            }
        }
        return _message.toString();
    }

    /**
     * Gets the hint implemented as a Component's behavior.
     * 
     * @return hint implemented as a Component's behavior.
     */
    private Hint getHint()
    {
        return Hint.getHint(associatedComponent);
    }

    /**
     * Returns an empty string when there is no hint or the hint is empty.
     */
    private String getHintIndicatorHtml()
    {
        StringBuilder _html = new StringBuilder();
        String _hint = getHintString();
        if (_hint != null && _hint.length() > 0)
        {
            _html.append("<span class=\"");
            _html.append(HINT_CSS_CLASS);
            _html.append("\" title=\"");
            _html.append(_hint);
            _html.append("\">");
            _html.append(HINT_INDICATOR);
            _html.append("</span>");
        }
        return _html.toString();
    }

    private String getHintString()
    {
        Hint _hint = getHint();
        if (_hint != null)
        {
            return _hint.getHintString();
        }
        return null;
    }

    /**
     * Returns an empty string unless the associated component is a form component that failed
     * validation. The title attribute is left out when there are no messages.
     */
    private String getInvalidIndicatorHtml()
    {
        StringBuilder _html = new StringBuilder();
        if (associatedComponent instanceof FormComponent<?>)
        {
            FormComponent<?> _formComponent = (FormComponent<?>) associatedComponent;
            if (! _formComponent.isValid())
            {
                String _message = getFeedbackHintString();
                _html.append("<span class=\"");
                _html.append(INVALID_CSS_CLASS);
                _html.append("\"");
                if (_message != null && _message.length() > 0)
                {
                    _html.append(" title=\"");
                    // feedback messages may echo user input, so quotes must not end the attribute
                    _html.append(_message.replace("\"", "&quot;"));
                    _html.append("\"");
                }
                _html.append(">");
                _html.append(INVALID_INDICATOR);
                _html.append("</span>");
            }
        }
        return _html.toString();
    }

    /**
     * The model was set in the constructor through Label(id, model), so it holds a String.
     */
    private IModel<String> getModel()
    {
        return (IModel<String>) getDefaultModel();
    }

    /**
     * Default returns HTML {@link RequiredExplanationLabel#REQUIRED_INDICATOR}.
     * 
     * @return required indicator.
     */
    public String getRequiredIndicator()
    {
        return RequiredExplanationLabel.REQUIRED_INDICATOR;
    }

    /**
     * Returns an empty string unless the associated component is a required form component.
     */
    private String getRequiredIndicatorHtml()
    {
        StringBuilder _html = new StringBuilder();
        if (associatedComponent instanceof FormComponent<?>)
        {
            FormComponent<?> _formComponent = (FormComponent<?>) associatedComponent;
            if (_formComponent.isRequired())
            {
                _html.append("<span class=\"");
                _html.append(REQUIRED_CSS_CLASS);
                _html.append("\" title=\"");
                _html.append(new StringResourceModel("requiredExplanation", this, new Model<SmartLabel>(this)).getString());
                _html.append("\">");
                // html that corresponds to a '*' sign
                _html.append(getRequiredIndicator());
                _html.append("</span>");
            }
        }
        return _html.toString();
    }


    /**
     * Returns if the smart label is modified to show the component's access key if available. Default is
     * {@link INavigationConfig#isAccessKeyInitialVisible()}.
     * 
     * @return true if the smart label is modified to show the component's access key if available.
     */
    public boolean isAccessKeyVisible()
    {
        return accessKeyVisible;
    }


    /**
     * Returns if an i indicator should be added if a hint is attached to the associated component. Default is true.
     * 
     * @return true if an i indicator should be added if a hint is attached to the associated component.
     */
    public boolean isHintIndicatorVisible()
    {
        return hintIndicatorVisible;
    }

    
    /**
     * @see org.apache.wicket.Component#onComponentTagBody(org.apache.wicket.markup.MarkupStream,
     *      org.apache.wicket.markup.ComponentTag)
     */
    @Override
    public void onComponentTagBody(final MarkupStream markupStream, final ComponentTag openTag)
    {
        // Order of the body: model text, then the access key, then the state markers. For example,
        // a valid required field with a hint and key V gives text, [V], i, *.
        StringBuilder _body = new StringBuilder(getDefaultModelObjectAsString());
        if (accessKeyVisible)
        {
            _body.append(getAccessKeyHtml());
        }

        // invalid feedback message is more important than hints or required and should replace them.
        if (associatedComponent instanceof FormComponent<?>)
        {
            FormComponent<?> _formComponent = (FormComponent<?>) associatedComponent;
            if (! _formComponent.isValid())
            {
                _body.append(getInvalidIndicatorHtml());  
            }
            else
            {
                if (hintIndicatorVisible)
                {
                    _body.append(getHintIndicatorHtml());
                }
                _body.append(getRequiredIndicatorHtml());
            }            
        }
        else
        {
            // Components that are not form components have no required or invalid state, so only
            // the hint can be shown.
            if (hintIndicatorVisible)
            {
                _body.append(getHintIndicatorHtml());
            }
        }
        super.replaceComponentTagBody(markupStream, openTag, _body);
    }


    /**
     * @see org.apache.wicket.markup.html.WebComponent#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        // The returned value is not used here.
        calculateVisibility();
        super.onConfigure();
    }


    /**
     * set if the smart label is modified to show the component's access key if available.
     * 
     * @param accessKeyVisible
     *            set if the smart label is modified to show the component's access key if available.
     */
    public void setAccessKeyVisible(final boolean accessKeyVisible)
    {
        this.accessKeyVisible = accessKeyVisible;
    }

    /**
     * Sets the associated component. A form component without label gets this label's model as its label.
     * 
     * @param component
     *            the associated component
     */
    public void setAssociatedComponent(final Component component)
    {
        // The associated component must not be null. Every indicator method relies on this.
        Arg.notNull(component, "associatedComponent");
        FormComponent<?> _formComponent = null;

        associatedComponent = component;

        if (associatedComponent instanceof FormComponent<?>)
        {
            _formComponent = (FormComponent<?>) associatedComponent;
        }

        // An explicit label on the form component is kept. Otherwise its feedback messages use
        // this label's text.
        if (_formComponent != null && _formComponent.getLabel() == null)
        {
            _formComponent.setLabel(new FeedbackLabelModel(getModel()));
        }
    }

    /**
     * Set if an i indicator should be added if a hint is attached to the associated component.
     * 
     * @param hintIndicatorVisible
     *            true if an i indicator should be added if a hint is attached to the associated component.
     */
    public void setHintIndicatorVisible(boolean hintIndicatorVisible)
    {
        this.hintIndicatorVisible = hintIndicatorVisible;
    }    
    
    /**
     * @see org.apache.wicket.Component#setDefaultModel(org.apache.wicket.model.IModel)
     */
    public void setLabel(final IModel<String> newModel)
    {
        super.setDefaultModel(newModel);
    }

    /**
     * @see org.apache.wicket.Component#setDefaultModel(org.apache.wicket.model.IModel)
     */
    public void setLabel(final String newTitle)
    {
        super.setDefaultModel(new Model<String>(newTitle));
    }


}
