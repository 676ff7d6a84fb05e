package dlab.web.label;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * The ajax form component interface defines a likewise behavior for all ajax enabled components,
 * especially for {@link EditorAjaxBehavior}.
 *
 * @param <T> the object type who the component is responsible for
 */
public interface IAjaxFormComponent<T> {

	/**
	 * Gets the modelObject. The modelObject is normally obtained from the model.
	 * 
	 * <p>
	 * The modelObject is often the type of the generic type parameter of subclasses
	 * but not necessarily so. There are situations where the model may provide a more
	 * transactional version or a type better suited for display than the domain
	 * object/type.
	 * 
	 * @return The modelObject
	 */
	T getModelObject();

	/**
	 * Tells if this component should be updated via AJAX.
	 * 
	 * @return <code>true</code>, if ajax should be used
	 */
	boolean isAjaxUpdate();

	/**
	 * Checks if the two objects are differ at business view.
	 * 
	 * @param value1 the first value
	 * @param value2 the second value
	 * @return <code>true</code>, if value1 is different to value2
	 */
	boolean isDifference(T value1, T value2);

	/**
	 * Called after the action is cancelled with a matched shortcut.
	 * 
	 * @param target the corresponding AJAX request target
	 */
	void onCancel(AjaxRequestTarget target);

	/**
	 * Called after the action failed, because an invalid value was entered.
	 * 
	 * @param target the corresponding AJAX request target
	 */
	void onError(AjaxRequestTarget target);

	/**
	 * Called when the component gets the focus in order to save
	 * the current value of the model for later comparison.
	 * 
	 * @param target the corresponding AJAX request target
	 */
	void onFocus(AjaxRequestTarget target);

	/**
	 * Test if the text of the component should be selected on focus.
	 * 
	 * @return <code>true</code>, if the text should be selected on focus
	 */
	boolean onFocusSelect();

	/**
	 * Called when an ajax save action was successful without change of the model object.
	 * 
	 * @param target the corresponding AJAX request target
	 */
	void onRefresh(AjaxRequestTarget target);

	/**
	 * Called after an ajax save action when the model object was changed.
	 * 
	 * @param target the corresponding AJAX request target
	 */
	void onSubmit(AjaxRequestTarget target);

	/**
	 * Sets the modelObject. The modelObject is normally stored in the model.
	 * 
	 * @param object the new modelObject
	 * @see #getModelObject()
	 */
	void setModelObject(T object);
}
