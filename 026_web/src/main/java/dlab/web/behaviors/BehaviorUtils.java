package dlab.web.behaviors;

import dlab.util.arg.Arg;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;

/**
 * Collection of utility methods for behavior manipulation.
 * 
 */
public class BehaviorUtils {

	/**
	 * Returns the attached behavior instance of the specified type for a given component.
	 * 
	 * @param component
	 *            The component to return the attached behavior instance for
	 * @param behaviorClass
	 *            The type to return the attached behavior instance for
	 * @return The first attached behavior instance of the given type or null, if there is none.
	 */
	public static <B extends Behavior> B get(Component component, Class<B> behaviorClass) {
		Arg.notNull(component, "component");
		Arg.notNull(behaviorClass, "behaviorClass");

		B result = null;
		List<? extends Behavior> behaviors = component.getBehaviors();
		for (Behavior behavior : behaviors) {
			// isAssignableFrom also matches subclasses, so a subclass instance attached earlier
			// can be returned.
			if (behaviorClass.isAssignableFrom(behavior.getClass())) {
				result = behaviorClass.cast(behavior);
				break;
			}
		}
		return result;
	}

	/**
	 * Finds out whether a behavior class has already been attached to a component.
	 * 
	 * @param component
	 *            The component to search the attached behavior for
	 * @param behaviorClass
	 *            The type of the behavior to search
	 * @return True, if an instance of the specified type has already been attached to the component
	 */
	public static boolean hasAttached(Component component, Class<? extends Behavior> behaviorClass) {
		// Null arguments are rejected by get.
		if (get(component, behaviorClass) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the attached behavior instance of the given type from the component.
	 * 
	 * @param component
	 *            The component to remove the attached behavior instance from
	 * @param behaviorClass
	 *            The type of the behavior to remove
	 * @return True, if a behavior instance was found for removal, false otherwise.
	 */
	public static boolean remove(Component component, Class<? extends Behavior> behaviorClass) {
		Arg.notNull(component, "component");
		Arg.notNull(behaviorClass, "behaviorClass");

		boolean removed = false;
		// Only the first match is removed; further instances of the same type stay attached.
		Behavior behavior = get(component, behaviorClass);
		if (behavior != null) {
			component.remove(behavior);
			removed = true;
		}
		return removed;
	}

	/**
	 * Replaces the first matching behavior of the given remove class with another behavior.
	 * 
	 * @param component
	 *            The component to remove and attach behaviors for
	 * @param removeClass
	 *            The class to search for and attach the new behavior instead
	 * @param replacement
	 *            The replacement behavior instance
	 * @return True, if a behavior instance to remove was found, false otherwise.
	 */
	public static boolean replace(Component component, Class<? extends Behavior> removeClass,
			Behavior replacement) {
		Arg.notNull(component, "component");
		Arg.notNull(removeClass, "removeClass");
		Arg.notNull(replacement, "replacement");

		boolean replaced = false;
		// The replacement is added only when something was removed, so with no match the component
		// is left unchanged.
		if (remove(component, removeClass)) {
			// The replacement is appended at the end of the behavior list, not at the removed
			// behavior's position.
			component.add(replacement);
			replaced = true;
		}
		return replaced;
	}
}
