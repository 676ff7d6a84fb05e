package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Behavior that sets a "accesskey" attribute on the tag of a component.
 * 
 */
public class AccessKey extends Behavior {

	private static final long serialVersionUID = 1L;
	private IModel<String> accessKey;

	/**
	 * Returns the access key attached to a component instance, or null, if none has been attached.
	 * 
	 * @param component
	 *            The component to return the attached behavior instance for
	 * @return The access key
	 */
	public static AccessKey getAccessKey(Component component) {
		AccessKey accessKey = null;
		if (component != null) {
			// Only the first attached AccessKey is returned, even if several are attached.
			for (Behavior behavior : component.getBehaviors()) {
				if (behavior instanceof AccessKey) {
					accessKey = (AccessKey) behavior;
					break;
				}
			}
		}
		return accessKey;
	}

	/**
	 * Creates the behavior for a character to be used as an access key.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public AccessKey(char accessKey) {
		setAccessKey(accessKey);
	}

	/**
	 * Creates the behavior for a string whose first character is used as an access key.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public AccessKey(String accessKey) {
		setAccessKey(accessKey);
	}

	/**
	 * Creates the behavior for a model whose first character is used as an access key.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public AccessKey(IModel<String> accessKey) {
		setAccessKey(accessKey);
	}

	/**
	 * Returns the uppercased first character of the currently set access key.
	 * 
	 * @return The first character of the currently set access key
	 */
	public char getAccessKey() {
		// An empty or null model yields '\0', which onComponentTag treats as no key. The key is
		// uppercased, so 'a' and 'A' render the same attribute.
		return Character.toUpperCase(accessKey != null && !StringUtils.isEmpty(accessKey.getObject()) ? accessKey
				.getObject().charAt(0) : '\0');
	}

	@Override
	public void onComponentTag(Component component, ComponentTag tag) {
		super.onComponentTag(component, tag);

		// The attribute is written only for an enabled component with a non-empty key;
		// getAccessKey is evaluated twice, so the model is read twice per render.
		if (isEnabled(component) && getAccessKey() != '\0') {
			tag.getAttributes().put("accesskey", getAccessKey());
		}
	}

	/**
	 * Sets the access key character.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public void setAccessKey(char accessKey) {
		this.accessKey = new Model<String>(Character.toString(accessKey));
	}

	/**
	 * Uses the first character of a string as an access key.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public void setAccessKey(String accessKey) {
		// A null or empty string is accepted and simply disables the attribute at render time.
		this.accessKey = new Model<String>(accessKey);
	}

	/**
	 * Uses the first character of a model string as an access key.
	 * 
	 * @param accessKey
	 *            The character to use
	 */
	public void setAccessKey(IModel<String> accessKey) {
		// The model is held as given and re-read on every render, so later model changes take
		// effect.
		this.accessKey = accessKey;
	}
}
