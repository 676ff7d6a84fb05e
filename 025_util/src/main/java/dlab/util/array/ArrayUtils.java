/*
 * Static helpers for object arrays that mostly return a new array instead of changing the one
 * given. They are built on Arrays.copyOf and System.arraycopy, so results keep the runtime
 * component type of the input. The add variants append by calling insert at the current length,
 * and addIfNotThere builds on contains, whose null-aware equals match is shared by containsAll and
 * containsAny. Argument checks go through Arg, so a null array usually fails with
 * IllegalArgumentException. Other helpers convert between arrays, lists, iterables and string
 * lists.
 */
package dlab.util.array;

import dlab.util.arg.Arg;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArrayUtils {

	public static <T> T[] add(T[] array, T entry) {
		Arg.notNull(array, "array");
		return insert(array, array.length, entry);
	}

	public static <T> T[] add(T[] array, T[] add) {
		Arg.notNull(array, "array");
		return insert(array, array.length, add);
	}

	/**
	 * A null array fails inside contains under the name "container"; when the entry is already
	 * present, the same instance is returned.
	 */
	public static <T> T[] addIfNotThere(T[] array, T entry) {
		if (!contains(array, entry)) {
			return add(array, entry);
		}
		return array;
	}

	public static <T> T[] addIfNotThere(T[] array, T[] add) {
		Arg.notNull(array, "array");
		Arg.notNull(add, "add");

		// Entries are checked one at a time against the growing result, so duplicates inside add
		// also collapse: adding [x, x] to an empty array gives [x].
		for (T entry : add) {
			array = addIfNotThere(array, entry);
		}

		return array;
	}

	public static <T> T[] concatToNew(T... a) {
		Arg.notNull(a, "a");
		return a;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] concatToNew(T[] a1, T[] a2) {
		Arg.notNull(a1, "a1");
		Arg.notNull(a2, "a2");
		// copyOf pads the tail with nulls and keeps a1's component type, and a2 is then copied
		// into that tail; for a1 [a] and a2 [b, c] the result is [a, b, c].
		T[] concat = Arrays.copyOf(a1, a1.length + a2.length);

		for (int i = 0; i < a2.length; i++) {
			concat[a1.length + i] = a2[i];
		}

		return concat;
	}

	public static <T> boolean contains(T[] container, T contained) {
		Arg.notNull(container, "container");

		for (T element : container) {
			// A null element matches only a null search value, and equals is only called on
			// non-null elements.
			if (element == null && contained == null) {
				return true;
			} else if (element != null) {
				if (element.equals(contained)) {
					return true;
				}
			}
		}

		return false;
	}

	public static <T> boolean containsAll(T[] container, T[] contained) {
		Arg.notNull(container, "container");
		Arg.notNull(contained, "contained");

		for (T element : contained) {
			if (!contains(container, element)) {
				return false;
			}
		}

		return true;
	}

	public static <T> boolean containsAny(T[] container, T[] contained) {
		Arg.notNull(container, "container");
		Arg.notNull(contained, "contained");

		for (T element : contained) {
			if (contains(container, element)) {
				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] create(Class<T> type, int length) {
		return (T[]) Array.newInstance(type, length);
	}

	public static <T> T get(T[] array, int index) {
		Arg.notNull(array, "array");
		return array[index];
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] insert(T[] array, int index, T entry) {
		Arg.notNull(array, "array");

		// Out-of-range indexes are clamped rather than rejected: with two elements, index 5
		// becomes 2 and the entry is appended, while index -1 becomes 0 and it is prepended.
		if (index < 0) {
			index = 0;
		} else if (index > array.length) {
			index = array.length;
		}

		// copyOf keeps the prefix, arraycopy shifts the rest one slot right, then the gap is
		// filled; [a, b] at index 1 with x gives [a, x, b].
		T[] result = Arrays.copyOf(array, array.length + 1);
		System.arraycopy(array, index, result, index + 1, array.length - index);
		result[index] = entry;
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] insert(T[] array, int index, T[] insert) {
		Arg.notNull(array, "array");
		Arg.notNull(insert, "insert");

		if (index < 0) {
			index = 0;
		} else if (index > array.length) {
			index = array.length;
		}

		T[] result = Arrays.copyOf(array, array.length + insert.length);
		// The tail is moved to index plus insert.length, and the inserted block is then copied
		// into the gap it leaves.
		System.arraycopy(array, index, result, index + insert.length, array.length - index);
		System.arraycopy(insert, 0, result, index, insert.length);
		return result;
	}

	public static boolean isArray(Object o) {
		Arg.notNull(o, "o");
		return o.getClass().isArray();
	}

	/**
	 * An array counts as empty when it is null, has length zero, or holds only nulls; isNotEmpty
	 * returns the exact opposite.
	 */
	public static <T> boolean isEmpty(T[] array) {
		if (array == null) {
			return true;
		} else if (array.length == 0) {
			return true;
		}
		
		for (T item : array) {
			if (item != null) {
				return false;
			}
		}
		
		return true;
	}

	public static <T> boolean isNotEmpty(T[] array) {
		if (array == null || array.length <= 0) {
			return false;
		}

		for (T item : array) {
			if (item != null) {
				return true;
			}
		}

		return false;
	}

	public static <T> int length(T[] array) {
		Arg.notNull(array, "array");
		return array.length;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] remove(T[] array, int index) {
		Arg.notNull(array, "array");
		// Copies first and shifts the tail within the copy, so the caller's array is left as is;
		// the index is not clamped.
		T[] result = Arrays.copyOf(array, array.length - 1);
		System.arraycopy(array, index + 1, result, index, array.length - (index + 1));
		return result;
	}

	public static <T> T[] resize(T[] array, int length) {
		Arg.notNull(array, "array");

		// The same instance is returned when the length is unchanged; otherwise a copy is
		// truncated or padded with nulls.
		if (length != array.length) {
			return Arrays.copyOf(array, length);
		}

		return array;
	}

	public static <T> T[] set(T[] array, int index, T entry) {
		Arg.notNull(array, "array");
		// Writes into the caller's array in place and returns that same array, unlike the copying
		// helpers.
		array[index] = entry;
		return array;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> type, Iterable<T> iterable) {
		Arg.notNull(iterable, "iterable");

		List<T> list = new ArrayList<T>();

		for (T item : iterable) {
			list.add(item);
		}

		// The zero-length array of the given type makes toArray allocate a result with that
		// component type.
		return list.toArray((T[]) Array.newInstance(type, 0));
	}

	public static <T> List<T> toList(T[] array) {
		Arg.notNull(array, "array");
		// Arrays.asList gives a fixed-size list backed by the array, so set writes through, and
		// add or remove throw UnsupportedOperationException.
		return Arrays.asList(array);
	}

	public static List<String> toStringList(Object array) {
		Arg.notNull(array, "array");

		Object[] items = null;

		if (isArray(array)) {
			// Primitive arrays such as int[] are copied into an Object array first.
			items = toObjectArray(array);
		} else {
			// A value that is not an array becomes a one-element list holding its toString.
			items = new Object[] {array};
		}

		List<String> list = new ArrayList<>(items.length);

		for (Object value : items) {
			if (value != null) {
				list.add(value.toString());
			} else {
				// Null elements stay null in the list instead of becoming text.
				list.add(null);
			}
		}

		return list;
	}

	/**
	 * Copies the elements of any array, including primitive arrays, into an Object array
	 */
	public static Object[] toObjectArray(final Object array) {
		// An Object[] is returned itself, not copied, so only primitive arrays get a new Object
		// array filled with boxed values from Array.get.
		if (array instanceof Object[]) {
			return (Object[]) array;
		}
		Object[] result = new Object[Array.getLength(array)];
		for (int i = 0; i < result.length; i++) {
			result[i] = Array.get(array, i);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] unifyToNew(T[] a) {
		Arg.notNull(a, "a");

		// Duplicates are removed by equals and hashCode, and at most one null is kept. HashSet
		// iteration order means the output order is not the input order; [a, b, a] gives a
		// two-element array.
		Set<T> set = new HashSet<T>();

		for (int i = 0; i < a.length; i++) {
			set.add(a[i]);
		}

		T[] copy = Arrays.copyOf(a, set.size());
		int i = 0;

		for (T entry : set) {
			copy[i] = entry;
			i++;
		}

		return copy;
	}

}
