/*
 * Submits a form by Ajax when a chosen key, with the required Ctrl, Alt and Shift modifiers, is
 * released in the bound component, and sends that component's caret position along.
 * updateAjaxAttributes installs a client-side precondition that filters keyup events by key code
 * and modifiers. onEvent then reads the caret into a field before the submit runs, so subclasses
 * can call getCaret() in their submit handlers. The form is passed in, taken from the enclosing
 * page, or found by the base class, and is cached once resolved. With prevent set, onBind also
 * attaches an OmitKey for the same combination so the browser's default keypress action is
 * cancelled.
 */
package dlab.web.behaviors;

import dlab.web.dialog.AbstractDialogPage;
import dlab.web.javascript.JQueryCaretJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.form.AjaxFormSubmitBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.request.cycle.RequestCycle;

/**
 * Supports key event to fire an AjaxSubmit
 * 
 */
public abstract class KeyEventSubmitBehavior extends AjaxFormSubmitBehavior {
    private static final long serialVersionUID = 1L;

    private int key;
    private boolean ctrl;
    private boolean alt;
    private boolean shift;
    private boolean prevent;
    /**
     * Caret position from the latest matching keyup; it stays 0 until determineCaret has run.
     */
    private int caret = 0;
    /**
     * Form to submit; null means findForm resolves it on first use.
     */
    private Form<?> form;

    public KeyEventSubmitBehavior(int key, boolean ctrl, boolean alt, boolean shift, boolean prevent) {
        this(key, ctrl, alt, shift, prevent, null);
    }

    public KeyEventSubmitBehavior(int key, boolean ctrl, boolean alt, boolean shift, boolean prevent, Form<?> form) {
        super("keyup");
        this.key = key;
        this.ctrl = ctrl;
        this.alt = alt;
        this.shift = shift;
        this.prevent = prevent;
        this.form = form;
    }

    @Override
    protected Form<?> findForm() {
        // The form is resolved only once: first the form of the enclosing page, which must be an
        // AbstractDialogPage for the cast to succeed, then the base class lookup. The placeholder
        // tag forces the form's markup id into the page, and the precondition script needs that id
        // as the target for the hidden caret input.
        if (form == null) {
            AbstractDialogPage page = (AbstractDialogPage) getComponent().getPage();
            form = page.getForm();
            if (form == null) {
                form = super.findForm();
            }
            form.setOutputMarkupPlaceholderTag(true);
        }
        return form;
    }

    public void setForm(Form<?> form) {
        this.form = form;
        if (form != null) {
            form.setOutputMarkupPlaceholderTag(true);
        }
    }

    public String getComponentId() {
        return getComponent().getMarkupId(true);
    }

    protected int determineCaret() {
        final RequestCycle requestCycle = RequestCycle.get();
        // Reads the request parameter KeyEventSubmitBehaviorCaret, which the client scripts send,
        // and falls back to 0 when it is absent.
        caret = requestCycle.getRequest().getRequestParameters()
                .getParameterValue(KeyEventSubmitBehavior.class.getSimpleName() + "Caret")//
                .toInt(0);

        return caret;
    }

    public int getCaret() {
        return caret;
    }

    @Override
    protected void onBind() {
        if (this.prevent) {
            // Cancels the same key combination on keypress, so that, for example, Enter does not
            // also submit the form natively while keyup sends the Ajax submit.
            getComponent().add(new OmitKey(this.key, this.ctrl, this.alt, this.shift));
        }

        super.onBind();
    }

    @Override
    protected void onEvent(AjaxRequestTarget target) {
        // Runs before the submit is processed, so getCaret() holds this request's value while the
        // submit handlers execute.
        determineCaret();
        super.onEvent(target);
    }

    private void precondition(final AjaxRequestAttributes attributes) {

        // adjust precondition
        StringBuilder precondition = new StringBuilder();
        precondition.append(
                "var kc=Wicket.Event.keyCode(attrs.event),alt=attrs.event.altKey,ctrl=attrs.event.ctrlKey,shift=attrs.event.shiftKey,ret=false;");

        // Only the requested modifiers must be held, and extra ones are not checked: with key 13
        // and ctrl alone the script is if (ctrl && kc===13), so Ctrl+Shift+Enter also passes.
        if (this.alt && this.ctrl && this.shift) {
            precondition.append(
                    "if (alt && ctrl && shift && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else if (this.alt && this.ctrl) {
            precondition
                    .append("if (alt && ctrl && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else if (this.alt && this.shift) {
            precondition
                    .append("if (alt && shift && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else if (this.ctrl && this.shift) {
            precondition
                    .append("if (ctrl && shift && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else if (this.alt) {
            precondition
                    .append("if (alt && kc===" + this.key + ") { ret = true; } else { ret = false; };");
        } else if (this.ctrl) {
            precondition
                    .append("if (ctrl && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else if (this.shift) {
            precondition
                    .append("if (shift && kc===" + this.key + ") { ret = true;} else { ret = false; };");
        } else {
            precondition
                    .append("if (kc===" + this.key + ") { ret = true; } else { ret = false; };");
        }

        // On a match, stores the caret of the bound component in one hidden input inside the form.
        // Any earlier input of that name is removed first, so repeated keyups never leave
        // duplicates.
        precondition.append(
                "if (ret) {var caret = $('#" + getComponentId() +
                        "').caret();" +
                        "$('[name=" + KeyEventSubmitBehavior.class.getSimpleName() + "Caret]').remove();" +
                        "$('<input />').attr('type', 'hidden').attr('name', '"
                        + KeyEventSubmitBehavior.class.getSimpleName() + "Caret"
                        + "').attr('value', caret).appendTo('#" +
                        getForm().getMarkupId(true) + "');}");

        // A false result stops Wicket from sending the request for every other key.
        precondition.append("return ret;");

        // adjust parameters

        CharSequence dynamicExtraParameters = "var result = [], caret = $('#" + getComponentId() +
                "').caret();" +
                "result.push( { name: '" + KeyEventSubmitBehavior.class.getSimpleName() + "Caret"
                + "', value: caret } );" +
                "return result;";

        // Also sends the caret as an extra request parameter under the same name that
        // determineCaret reads.
        attributes.getDynamicExtraParameters().add(dynamicExtraParameters);

        AjaxCallListener ajaxCallListener = new AjaxCallListener();
        ajaxCallListener.onPrecondition(precondition);
        attributes.getAjaxCallListeners().add(ajaxCallListener);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        // Loads the jQuery caret plugin that provides the caret() call used in both scripts.
        response.render(JavaScriptHeaderItem.forReference(JQueryCaretJSReference.INSTANCE));
        super.renderHead(component, response);
    }

    /**
     * @see AjaxEventBehavior#updateAjaxAttributes(org.apache.wicket.ajax.attributes.AjaxRequestAttributes)
     */
    @Override
    protected void updateAjaxAttributes(final AjaxRequestAttributes attributes) {
        // The precondition listener and extra parameter are added before the base attributes are
        // filled in. Setting the event names afterwards keeps keyup as the triggering event.
        precondition(attributes);
        super.updateAjaxAttributes(attributes);
        attributes.setEventNames("keyup");
    }

}
