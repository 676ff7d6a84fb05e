package dlab.web.expander;

import dlab.web.behaviors.BehaviorUtils;
import dlab.web.behaviors.ExpandingTextAreaBehavior;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.TextArea;

/**
 * Expandable input link whose input component is a text area.
 */
public abstract class AjaxExpandableTextAreaLink extends AbstractAjaxExpandableInputLink<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * New instance with model wrapped null String with no id (required for inheritance)
	 */
	public AjaxExpandableTextAreaLink() {
		super();
	}

	/**
	 * New instance with id and model wrapped null String
	 *
	 * @param id
	 *            the component id
	 */
	public AjaxExpandableTextAreaLink(String id) {
		super(id);
	}

	/**
	 * Attaches or removes the {@link ExpandingTextAreaBehavior} on the input component
	 *
	 * @param use true to attach the {@link ExpandingTextAreaBehavior}, false to remove it
	 *
	 * @see ExpandingTextAreaBehavior
	 */
	public void setUseExpandingTextArea(boolean use) {
		if (use) {
			// The check keeps the behavior from being attached twice.
			if (!BehaviorUtils.hasAttached(getInputComponent(), ExpandingTextAreaBehavior.class)) {
				getInputComponent().add(new ExpandingTextAreaBehavior());
			}
		} else {
			BehaviorUtils.remove(getInputComponent(), ExpandingTextAreaBehavior.class);
		}
	}

	@Override
	public Component createInputComponent(String id) {
		// The text area is rebound to the outer model by init after creation.
		TextArea<String> _area = new TextArea<>(id, getModel());
		// The behavior is attached by default; setUseExpandingTextArea(false) removes it.
		_area.add(new ExpandingTextAreaBehavior());

		return _area;
	}
}
