/*
 * Static argument checks that throw IllegalArgumentException with a message built by
 * TextMessage.message from the argument's name and the offending values. Most checks first run
 * notNull on their inputs, so a null input fails with the "must not be null" message before the
 * real test runs. The checks that pass return their input, so a call can be used inline in an
 * assignment.
 */
package dlab.util.arg;

import static dlab.util.text.TextMessage.message;

import dlab.util.array.ArrayUtils;
import dlab.util.text.StringUtils;

public class Arg {

	/**
	 * Membership uses ArrayUtils.contains, so entries match by equals, and a null entry passes
	 * when the array holds a null.
	 */
	public static <T> T contained(T[] array, T entry) {
		Arg.notNull(array, "array");

		if (!ArrayUtils.contains(array, entry)) {
			throw new IllegalArgumentException("The " + message("entry", entry) + " is not contained by " + message("array", message(array)));
		}

		return entry;
	}

	/**
	 * Both sides must be non-null; the test is value.equals(compare), and name appears only in the
	 * message.
	 */
	public static <T> void equal(T value, T compare, String name) {
		notNull(value, "value");
		notNull(compare, "compare");

		if (!value.equals(compare)) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be equal to " + message("compare", compare));
		}
	}

	/**
	 * Bounds are inclusive: with min 1.0 and max 5.0, the value 5.0 passes and 5.1 fails with the
	 * "less or equal" message. The overloads differ only in the boxed type, so mixing types, such
	 * as an Integer number with Long bounds, does not compile.
	 */
	public static Number inRange(Double number, Double min, Double max, String name) {
		Arg.notNull(number, "number");
		Arg.notNull(min, "min");
		Arg.notNull(max, "max");

		if (number < min) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be greater or equal to " + message("min", min));
		} else if (number > max) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be less or equal to " + message("max", max));
		}

		return number;
	}

	public static Number inRange(Integer number, Integer min, Integer max, String name) {
		Arg.notNull(number, "number");
		Arg.notNull(min, "min");
		Arg.notNull(max, "max");

		if (number < min) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be greater or equal to " + message("min", min));
		} else if (number > max) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be less or equal to " + message("max", max));
		}

		return number;
	}

	public static Number inRange(Long number, Long min, Long max, String name) {
		Arg.notNull(number, "number");
		Arg.notNull(min, "min");
		Arg.notNull(max, "max");

		if (number < min) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be greater or equal to " + message("min", min));
		} else if (number > max) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be less or equal to " + message("max", max));
		}

		return number;
	}

	public static <T> T isArray(T object, String name) {
		// A null object is reported under the caller's name rather than as "object".
		Arg.notNull(object, name);

		if (!object.getClass().isArray()) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must be an array.");
		}

		return object;
	}

	public static void isInstanceOf(Object object, Class<?> type) {
		Arg.notNull(object, "object");
		Arg.notNull(type, "type");

		// isAssignableFrom is checked against the runtime class, so subclasses and implementations
		// of an interface type pass.
		if (!type.isAssignableFrom(object.getClass())) {
			throw new IllegalArgumentException("The " + message("object", object) + " is not an instance of " + message("class", type));
		}
	}

	public static String notEmpty(String s, String name) {
		if (StringUtils.isEmpty(s)) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must not be empty.");
		}
		return s;
	}

	public static <T> T notNull(T object, String name) {
		if (object == null) {
			throw new IllegalArgumentException("The " + message("argument", name) + " must not be null.");
		}
		return object;
	}

}
