/*
 * Shows the session's signal message at the top of the page and clears it from the session after a
 * render that displayed it. The label model reads the text from the session each time it is asked,
 * so the component keeps no copy of the message. On each request, onConfigure sets visibility from
 * the session, onBeforeRender marks that a signal is being shown, and onAfterRender then clears
 * it. The padding style follows that visibility, and the group-based methods pass straight through
 * to the session.
 */
package dlab.web.dialog;

import dlab.api.web.page.ISignalSink;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.TopLineEventSink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.Model;

/**
 * Shows the signal message of the session on top of the page.
 */
public class TopLineSignal extends MultiLineLabel implements IVisibilityCalculator, ISignalSink
{

    private static final long serialVersionUID = 1L;

    /**
     * True only between a render that had a signal and the following clearSignal call, so the
     * session signal is removed only after it was shown.
     */
    private boolean isRendered;

    /**
     * @param id
     *            - {@link org.apache.wicket.MarkupContainer} id
     */
    public TopLineSignal(String id)
    {
        super(id, new Model<String>(){

            private static final long serialVersionUID = 1L;

            @Override
            public String getObject()
            {
                return DatenlaborSession.get().getSignal();
            }

        });
        init();
    }

    /**
     * @param id
     *            - {@link org.apache.wicket.MarkupContainer} id
     * @param signal
     *            - the message for the signal
     */
    public TopLineSignal(String id, String signal)
    {
        super(id, new Model<String>()
        {

            private static final long serialVersionUID = 1L;

            @Override
            public String getObject()
            {
                return DatenlaborSession.get().getSignal();
            }

        });
        // The text goes into the session, not the component; the model above reads it back from
        // there.
        setSignal(signal);
        init();
    }

    /** {@inheritDoc} */
    @Override
    public boolean calculateVisibility()
    {
        // Recomputed on every configure, so when the session holds no signal the label is hidden
        // and PaddingModel yields null.
        setVisibilityAllowed(isSignal());
        return isVisibilityAllowed();
    }

    /**
     * Clears the signal in the session once it has been rendered.
     */
    public void clearSignal()
    {
        // Calling this before any render showed the signal does nothing, so an unseen signal stays
        // in the session.
        if (isRendered)
        {
            DatenlaborSession.get().clearSignal();
            isRendered = false;
        }
    }

    public String getSignal()
    {
        return DatenlaborSession.get().getSignal();
    }

    private void init()
    {
        add(new AjaxTargetEventSink());
        add(new TopLineEventSink());

        // Modify Style-Attribute
        AttributeModifier attr = new AttributeModifier("style", new PaddingModel());
        add(attr);

    }

    public boolean isSignal()
    {
        return DatenlaborSession.get().isSignal();

    }

    /** {@inheritDoc} */
    @Override
    protected void onAfterRender()
    {
        // Runs after the markup is written, so the message appears once and is then removed from
        // the session.
        clearSignal();

        super.onAfterRender();
    }

    /** {@inheritDoc} */
    @Override
    protected void onBeforeRender()
    {
        if (isSignal())
        {
            isRendered = true;
        }

        super.onBeforeRender();

    }

    /** {@inheritDoc} */
    @Override
    protected void onConfigure()
    {
        calculateVisibility();

        super.onConfigure();

    }

    /** {@inheritDoc} */
    @Override
    public void setSignal(String signal)
    {
        DatenlaborSession.get().setSignal(signal);
    }

    // ===========================================================================
    // Model-Classes
    // ===========================================================================

    private class PaddingModel extends Model<String>
    {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            // Returns null while hidden, so no padding style is set on the element.
            if (isVisibilityAllowed())
            {
                return "padding-top:5px;padding-bottom:5px;";
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Group variants do not touch isRendered, so they are never cleared automatically after
     * rendering.
     */
    public void clearSignal(String group)
    {
        DatenlaborSession.get().clearSignal(group);

    }

    public void clearSignals()
    {
        DatenlaborSession.get().clearSignals();

    }

    public String getSignal(String group)
    {
        return DatenlaborSession.get().getSignal(group);
    }

    public boolean isSignal(String group)
    {
        return DatenlaborSession.get().isSignal(group);
    }

    public void setSignal(String group, String signal)
    {
        DatenlaborSession.get().setSignal(group, signal);
    }

}
