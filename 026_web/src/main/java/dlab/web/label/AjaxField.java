package dlab.web.label;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.DisableBrowserAutocomplete;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;

/**
 * A text field whose value is saved via ajax.
 *
 * @param <T> the model object type of the ajax field
 */
public class AjaxField<T> extends TextField<T> implements IAjaxFormComponent<T>, IVisibilityCalculator {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** the Model object which is valid while the component focused */
	private T onFocusModelObject;

	/**
	 * Constructor.
	 * 
	 * @param id The component identifier
	 * @see org.apache.wicket.markup.html.form.TextField#TextField(java.lang.String)
	 */
	public AjaxField(String id) {
		super(id);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id The component identifier
	 * @param model The component model
	 * @see org.apache.wicket.markup.html.form.TextField#TextField(java.lang.String, IModel)
	 */
	public AjaxField(String id, IModel<T> model) {
		super(id, model);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id The component identifier
	 * @param model The component model
	 * @param type The type for this component, serves as hint for converters
	 * @see org.apache.wicket.markup.html.form.TextField#TextField(java.lang.String, IModel, Class)
	 */
	public AjaxField(String id, IModel<T> model, Class<T> type) {
		super(id, model, type);
		init();
	}

	/* (non-Javadoc)
	 * @see dlab.api.web.page.IVisibilityCalculator#calculateVisibility()
	 */
	@Override
	public boolean calculateVisibility() {
		return isVisibilityAllowed();
	}

	/**
	 * Creates the mask decorator for ajax calls of this component.
	 *
	 * @return the ajax call listener
	 */
	protected IAjaxCallListener getAjaxCallDecorator() {
		return new AjaxMaskDecorator(getMarkupId(true), false);
	}

	/**
	 * Gets the model object stored when the component got the focus.
	 *
	 * @return the model object at focus time
	 */
	public T getOnFocusModelObject() {
		return onFocusModelObject;
	}

	/**
	 * Called from every constructor, so the flag is read before a subclass finishes construction;
	 * an override must not depend on subclass fields.
	 */
	private void init() {
		if (isAjaxUpdate())
			add(new EditorAjaxBehavior<T>(true));

		add(new DisableBrowserAutocomplete());
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#isAjaxUpdate()
	 */
	public boolean isAjaxUpdate() {
		return true;
	}

	/**
	 * Checks if the user is authenticated.
	 * 
	 * @return <code>true</code>, if <code>DatenlaborSession.isAuthenticated()</code>,
	 * <code>false</code> otherwise
	 */
	protected boolean isAuthenticated() {
		return DatenlaborSession.get().isAuthenticated();
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#isDifference(java.lang.Object, java.lang.Object)
	 */
	public boolean isDifference(T value1, T value2) {
		// Two nulls count as equal and null against a value as a change; otherwise equals of the
		// first value decides.
		if (value1 == null && value2 != null)
			return true;
		else if (value1 != null && value2 == null)
			return true;
		else if (value1 == null && value2 == null)
			return false;
		else
			return !value1.equals(value2);
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onCancel(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onCancel(AjaxRequestTarget target) {
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.markup.html.form.FormComponent#onComponentTag(org.apache.wicket.markup.ComponentTag)
	 */
	@Override
	protected void onComponentTag(ComponentTag tag) {
		// Disabled fields get "disabled" or "ajax disabled"; enabled ones "ajax" or an empty
		// modifier, appended after any class already in the markup.
		String classModifier = null;
		if (!isEnabled()) {
			if (isAjaxUpdate())
				classModifier = "ajax disabled";
			else
				classModifier = "disabled";
		} else {
			if (isAjaxUpdate())
				classModifier = "ajax";
			else
				classModifier = "";
		}
		// With an existing class "x" and an enabled ajax field the result is "x ajax"; an empty
		// modifier leaves a trailing space.
		String classAttribute = tag.getAttribute("class");
		if (StringUtils.isNotEmpty(classAttribute))
			classAttribute = new StringBuilder(classAttribute).append(" ").append(classModifier).toString();
		else
			classAttribute = classModifier;
		tag.put("class", classAttribute);

		super.onComponentTag(tag);
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#onConfigure()
	 */
	@Override
	protected void onConfigure() {
		super.onConfigure();

		// The returned value is not used here; visibility itself comes from the standard
		// visibility flag.
		calculateVisibility();
		// Editing is allowed only for authenticated sessions and is re-evaluated on every render.
		setEnabled(isAuthenticated());
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onError(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onError(AjaxRequestTarget target) {
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onFocus(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onFocus(AjaxRequestTarget target) {
		// This snapshot is the fallback for unparsable input in subclasses such as the calendar
		// field.
		onFocusModelObject = getModelObject();
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onFocusSelect()
	 */
	public boolean onFocusSelect() {
		return false;
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onRefresh(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onRefresh(AjaxRequestTarget target) {
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onSubmit(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onSubmit(AjaxRequestTarget target) {
	}
}
