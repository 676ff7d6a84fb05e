package dlab.web.label;

import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.BehaviorUtils;
import dlab.web.behaviors.KeepAlive;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.request.cycle.RequestCycle;

/**
 * An ajax standards behavior for all form components controlled {@link IAjaxFormComponent} class.
 *
 * @param <T> the object type who the component is responsible for
 */
public class EditorAjaxBehavior<T> extends AbstractDefaultAjaxBehavior {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** the form component where the behavior is attached */
	private FormComponent<T> bindComponent;

	/** the flag indicates whether the enter key includes a submit action */
	private boolean enterSubmits = true;

	/** the characters which are removed from a string model value after saving */
	private String charactersToFilter;

	/**
	 * Creates a new instance.
	 * 
	 * @param enterSubmits flag indicates if the enter key submits the value
	 */
	public EditorAjaxBehavior(boolean enterSubmits) {
		this(enterSubmits, null);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param enterSubmits flag indicates if the enter key submits the value
	 * @param charactersToFilter the characters of pressed keys to filter out from the model text value
	 */
	public EditorAjaxBehavior(boolean enterSubmits, String charactersToFilter) {
		this.enterSubmits = enterSubmits;
		this.charactersToFilter = charactersToFilter;
	}

	/**
	 * Gets the Ajax component interface of the behavior component.
	 * 
	 * @return a casted instance of the Ajax bindComponent
	 */
	private IAjaxFormComponent<T> getAjaxFormComponent() {
		return (IAjaxFormComponent<T>) bindComponent;
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.ajax.AbstractAjaxBehavior#onBind()
	 */
	@Override
	protected void onBind() {
		// The behavior only works on form components that also implement the ajax interface;
		// otherwise a cast fails here or later.
		bindComponent = (FormComponent<T>) getComponent();
		// A placeholder tag keeps the component replaceable by ajax even while it is hidden.
		bindComponent.setOutputMarkupPlaceholderTag(true);
		// KeepAlive is added at most once even when several such behaviors are bound to one
		// component.
		if(!BehaviorUtils.hasAttached(bindComponent, KeepAlive.class)) {
			bindComponent.add(new KeepAlive());
		}
		super.onBind();
	}

	/**
	 * Process the filtering based on forbidden characters.
	 * 
	 * @param input the input of the model for the form component
	 * @return the input without the filtered characters
	 */
	protected String filter(String input) {
		// Every single character is removed wherever it occurs; for example "a-b_c" with filter
		// "-_" becomes "abc".
		if ((input != null) && (charactersToFilter != null)) {
			for (int i = 0; i < charactersToFilter.length(); i++)
				input = input.replace(charactersToFilter.substring(i, i + 1), "");
			return input;
		} else
			return input;
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.ajax.AbstractDefaultAjaxBehavior#renderHead(org.apache.wicket.Component, org.apache.wicket.markup.head.IHeaderResponse)
	 */
	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);

		// During an ajax render the handler binding is appended to the response; on a full page
		// load it runs on DOM ready.
		AjaxRequestTarget target = component.getRequestCycle().find(AjaxRequestTarget.class);
		CharSequence callbackScript = getCallbackScript(component);
		if (target != null)
			target.appendJavaScript(callbackScript);
		else
			response.render(OnDomReadyHeaderItem.forScript(callbackScript.toString()));
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.ajax.AbstractDefaultAjaxBehavior#respond(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	@Override
	protected void respond(AjaxRequestTarget target) {
		RequestCycle requestCycle = RequestCycle.get();
		// The client sends focus, save=true, or save=false; a missing parameter reads as false.
		boolean save = requestCycle.getRequest().getRequestParameters().getParameterValue("save").toBoolean(false);
		boolean focus = requestCycle.getRequest().getRequestParameters().getParameterValue("focus").toBoolean(false);
		// Captured before processing input so the comparison and the cancel path both see the
		// prior value.
		T oldObject = getAjaxFormComponent().getModelObject();

		if (focus) {
			getAjaxFormComponent().onFocus(target);
		} else if (save) {
			bindComponent.processInput();

			if (bindComponent.isValid()) {
				T newObject = getAjaxFormComponent().getModelObject();
				// Filtering only applies to string models and is written back before comparing, so
				// removed characters alone do not count as a change.
				if ((charactersToFilter != null) && (newObject != null) && newObject instanceof String) {
					newObject = (T) filter((String) newObject);
					getAjaxFormComponent().setModelObject(newObject);
				}

				if (getAjaxFormComponent().isDifference(oldObject, newObject)) {
					target.add(bindComponent);
					target.focusComponent(null);
					getAjaxFormComponent().onSubmit(target);
				} else {
					target.add(bindComponent);
					target.focusComponent(null);
					getAjaxFormComponent().onRefresh(target);
				}
			} else {
				target.add(bindComponent);
				target.focusComponent(null);
				getAjaxFormComponent().onError(target);

				// Messages are dropped after the error callback so they do not pile up on the
				// component.
				bindComponent.getFeedbackMessages().clear();
			}
		} else {
			// Escape, and blur when Enter submits, restore the old value and rerender the field.
			getAjaxFormComponent().setModelObject(oldObject);
			target.add(bindComponent);
			target.focusComponent(null);
			getAjaxFormComponent().onCancel(target);
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.ajax.AbstractDefaultAjaxBehavior#updateAjaxAttributes(org.apache.wicket.ajax.attributes.AjaxRequestAttributes)
	 */
	@Override
	protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
		super.updateAjaxAttributes(attributes);

		// Focus records the old value, keyup catches Escape and Enter, and blur either cancels or
		// saves depending on the flag.
		attributes.setEventNames("focus", "blur", "keyup");

		// builds the request parameters depending on the event type and the pressed key
		String id = bindComponent.getMarkupId(true);

		AjaxMaskDecorator mask = new AjaxMaskDecorator(id, true);

		String dynamicExtraParameters = "var result = [], kc=Wicket.Event.keyCode(attrs.event),evtType=attrs.event.type;" +
				"if (evtType == 'focus') { result.push( { name: 'focus', value: true } ); }" +
				"else if (evtType == 'keyup') { " +
				"if (kc==27) { result.push( { name: 'save', value: false } ); }";
		// When Enter submits, blur cancels; otherwise blur saves and Enter is not treated
		// specially.
		if (enterSubmits) {
			dynamicExtraParameters += "else if (kc==13) { document.getElementById('" + id + "').blur(); " +
					mask.createMask() +
					" result = Wicket.Form.serializeElement(attrs.c); result.push( { name: 'save', value: true } ); }";
			dynamicExtraParameters += "} else if (evtType == 'blur') { result.push( { name: 'save', value: false } ); }";
		} else {
			dynamicExtraParameters += "} else if (evtType == 'blur') { document.getElementById('" + id + "').blur(); " +
					mask.createMask() +
					" result = Wicket.Form.serializeElement(attrs.c); result.push( { name: 'save', value: true } ); }";
		}
		dynamicExtraParameters += "return result;";

		attributes.getDynamicExtraParameters().add(dynamicExtraParameters);

		// Checks the pre condition which must become true for the event to be sent
		String precondition = "var kc=Wicket.Event.keyCode(attrs.event),evtType=attrs.event.type,ret=false;";

		if (getAjaxFormComponent().onFocusSelect())
			precondition += "if(evtType=='focus') { document.getElementById('" + id + "').select();}";
		precondition += "var acc = document.getElementById('" + id + "-autocomplete-container');";
		// A visible, hovered autocomplete list blocks the request so clicking a suggestion does
		// not fire blur first.
		precondition += "if (acc != null && acc.style.display != 'none' && $('#" + id + "-autocomplete-container:hover').length > 0) { ret = false;}";
		// Only focus, blur, Escape and Enter reach the server; ordinary keystrokes are filtered on
		// the client.
		precondition += "else if(evtType=='focus' || evtType=='blur' || (evtType=='keyup' && (kc==27 || kc==13))) {ret = true;}";
		precondition += "return ret;";

		AjaxCallListener ajaxCallListener = new AjaxCallListener();
		ajaxCallListener.onPrecondition(precondition);

		// remove the autocomplete container, it is a js element always added
		// directly to the body, but we never remove it!
		CharSequence afterScript = "var toRemove = document.getElementById('"
				+ id
				+ "-autocomplete-container');"
				+ "if (toRemove != null) { toRemove.parentNode.removeChild(toRemove); }";
		ajaxCallListener.onAfter(afterScript);
		// The mask created in the Enter or blur script is removed once the request completes,
		// whatever the outcome.
		ajaxCallListener.onComplete(mask.removeMask());
		attributes.getAjaxCallListeners().add(ajaxCallListener);

		// adds a mask decorator for the bound component
		attributes.getAjaxCallListeners().add(new AjaxMaskDecorator(bindComponent.getMarkupId(true), false));
	}
}
