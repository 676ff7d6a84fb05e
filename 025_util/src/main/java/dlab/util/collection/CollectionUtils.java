package dlab.util.collection;

import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helper class for Collections.
 */
public class CollectionUtils {

	public static final List<String>	EMPTY_STRING_LIST	= Collections.emptyList();
	public static final String			DEFAULT_DELIMITER	= ",";


	/**
	 * Searches the collection for the given object entry. If found the method
	 * returns true; otherwise false is returned.
	 * <p>
	 * This method does not need any sorted collection.
	 * 
	 * @param col
	 * @param value
	 * @return true if the given object entry is found otherwise false
	 * 
	 * @pre The collection must not be <code>null</code>.
	 */
	public static <T> boolean contains(Collection<T> col, T value)  {
		// A null entry matches only a null value, so equals() is never called on null; the scan is
		// linear, so any collection order works.
		Arg.notNull(col, "col");

		for (T o : col) {
			if (o != null && o.equals(value)) {
				return true;
			}
			if (o == null && value == null) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns the first entry of the {@link Collection} or <code>null</code>
	 * if the collection is empty.
	 *
	 * @param c {@link Collection} to process.
	 * @return first entry of the {@link Collection}.
	 * @pre The collection must not be <code>null</code>.
	 */
	public static <T> T first(Collection<T> c) {
		Arg.notNull(c, "c");

		// For unordered collections "first" is whatever the iterator yields first; an empty
		// collection and a leading null entry both give null.
		Iterator<T> it = c.iterator();
		if (it.hasNext()) {
			return it.next();
		} else {
			return null;
		}
	}


	/**
	 * This helper method returns the given delimiter or the default delimiter
	 * {@link CollectionUtils#DEFAULT_DELIMITER} if the given delimiter is
	 * <code>null</code> or empty.
	 * 
	 * @param delimiter
	 * @return the given delimiter or a default delimiter
	 */
	public static String getDelimiter(String delimiter) {
		if (StringUtils.isEmpty(delimiter)) {
			return DEFAULT_DELIMITER;
		} else {
			return delimiter;
		}
	}


	/**
	 * @param col
	 * @return all double items in given collection
	 * 
	 * @pre The collection must not be <code>null</code>.
	 */
	public static <T> Set<T> getDoubles(Collection<T> col) {
		Arg.notNull(col, "col");

		// Each pair is compared once, so the cost is quadratic; an item present three times is
		// still reported once because the result is a set. A null entry at any position but the
		// last throws NullPointerException on equals().
		Set<T> _doubleItems = new HashSet<T>();
		List<T> _list = new ArrayList<T>(col);

		for (int _i = 0; _i < _list.size(); _i++) {
			for (int _k = _i + 1; _k < _list.size(); _k++) {
				if (_list.get(_i).equals(_list.get(_k))) {
					_doubleItems.add(_list.get(_k));
				}
			}
		}

		return _doubleItems;
	}


	/**
	 * <p>Helper method to get intersection of two {@link Collection}s just like
	 * 
	 * <code>Collection&lt;Object&gt; intersection = col1.retainAll(col2)</code>
	 * 
	 * <p>
	 * but without changing the original {@link Collection} 
	 * (here neither col1 nor col2).
	 * 
	 * <p>
	 * Remark: The method applies the equals() operator for intersection calculation.
	 * 
	 * @param col1
	 * @param col2
	 * @param intersection
	 *            are the elements that are part of two collections, must be an
	 *            empty collection, to get the intersection result.
	 * @param limit
	 *            stop intersection calculation, if limit is reached.
	 * <br>
	 *            - if limit is zero or smaller, the limit is set to
	 *            integers' maxint
	 * @return Collection including the intersection items
	 * 
	 * @pre All collections must not be <code>null</code>.
	 */
	public static <T> Collection<T> intersection(Collection<T> col1, Collection<T> col2,
			Collection<T> intersection, int limit) {
		return intersection(col1, col2, intersection, limit, null);
	}


	/**
	 * <p>Helper method to get intersection of two {@link Collection}s just like
	 * 
	 * <code>Collection&lt;Object&gt; intersection = col1.retainAll(col2)</code>
	 * 
	 * <p>
	 * but without changing the original {@link Collection} 
	 * (here neither col1 nor col2).
	 * 
	 * <p>
	 * Remark: The method applies a given {@link Comparator} for intersection calculation.
	 * 
	 * @param col1
	 * @param col2
	 * @param intersection
	 *            are the elements that are part of two collections, must be an
	 *            empty collection, to get the intersection result.
	 * @param limit
	 *            stop intersection calculation, if limit is reached.
	 * <br>
	 *            - if limit is zero or smaller, the limit is set to
	 *            integers' maxint
	 * @param comparator
	 *            comparator to use for intersection calculation.
	 * <br>
	 *            - if comparator is null, the equals operator is applied
	 *            instead.
	 * @return Collection including the intersection items
	 * 
	 * @pre All collections must not be <code>null</code>.
	 */
	public static <T> Collection<T> intersection(Collection<T> col1, Collection<T> col2,
			Collection<T> intersection, int limit, Comparator<T> comparator) {
		Arg.notNull(col1, "col1");
		Arg.notNull(col2, "col2");
		Arg.notNull(intersection, "intersection");

		// A limit of zero or less means no limit. Example: limit 2 on two lists sharing five items
		// stops after two additions.
		limit = ((limit <= 0) ? Integer.MAX_VALUE : limit);

		Collection<T> _larger = null;
		Collection<T> _smaller = null;
		
		// Iterating the larger collection and probing the smaller keeps the result made of
		// elements from the larger one; with equal sizes col2 is iterated.
		if (col1.size() > col2.size()) {
			_larger = col1;
			_smaller = col2;
		} else {
			_larger = col2;
			_smaller = col1;
		}
		
		for (Iterator<T> _largerIterator = _larger.iterator(); _largerIterator.hasNext()
				&& intersection.size() < limit;) {
			T _l = _largerIterator.next();
			if (comparator != null) {
				for (Iterator<T> _smallerIterator = _smaller.iterator(); _smallerIterator.hasNext();) {
					T _s = _smallerIterator.next();
					// The first match in the smaller collection adds the larger-side element once;
					// duplicates on the larger side are each added again.
					if (comparator.compare(_l, _s) == 0) {
						intersection.add(_l);
						break;
					}
				}
			} else {
				if (_smaller.contains(_l)) {
					intersection.add(_l);
				}
			}
		}
		
		return intersection;
	}


	/**
	 * @param one
	 * @param two
	 * @return true if both {@link Collection}s are different.
	 */
	public static <T> boolean isDifferent(Collection<T> one, Collection<T> two) {
		if (one == null && two == null) {
			return false;
		} else if (one != null && two == null || one == null && two != null) {
			return true;
		} else {
			// Comparison is positional, so two sets with equal contents but different iteration
			// order count as different.
			if (one.size() != two.size()) {
				return true;
			} else {
				Iterator<T> oneIt = one.iterator();
				Iterator<T> twoIt = two.iterator();
				while (oneIt.hasNext() && twoIt.hasNext()) {
					T o = oneIt.next();
					T t = twoIt.next();

					if (o == null && t != null || o != null && t == null) {
						return true;
					} else if (o != null && t != null) {
						if (!o.equals(t)) {
							return true;
						}
					}
				}
				return false;
			}
		}
	}


	/**
	 * Returns the last entry of the {@link Collection} or <code>null</code>
	 * if the collection is empty. For {@link List}s the list's implementation
	 * is accessed which might be faster. For other {@link Collection} a
	 * {@link Iterator} is applied.
	 * 
	 * @param c {@link Collection} to process.
	 * @return last entry of the {@link Collection}.
	 * @pre The collection must not be <code>null</code>.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T last(Collection<T> c) {
		Arg.notNull(c, "c");

		// The empty check keeps get(size() - 1) from being called with index -1; an empty List
		// falls through to the iterator and yields null.
		if (c instanceof List && !c.isEmpty()) {
			return ((List<T>)c).get(((List<T>)c).size() - 1);
		} else {
			Iterator<T> it = c.iterator();
			T t = null;
			while (it.hasNext()) {
				t = it.next();
			}
			return t;
		}
	}


	/**
	 * Removes an object from the given collection that matches the given type.
	 * If an object could be removed it is returned otherwise <code>null</code> is
	 * returned.
	 * <p>
	 * Attention: The given collection is changed by removing the object.
	 * 
	 * @param col
	 * @param type
	 * @return removed object 
	 * 
	 * @pre Collection and type must not be <code>null</code>.
	 */
	public static <T> T removeType(Collection<T> col, Class<? extends T> type) {
		Arg.notNull(col, "collection");
		Arg.notNull(type, "type");

		for (Iterator<T> _it = col.iterator(); _it.hasNext();) {
			T _o = _it.next();
			// A null entry throws NullPointerException here; subclasses of type also match.
			if (type.isAssignableFrom(_o.getClass())) {
				_it.remove();
				return _o;
			}
		}

		return null;
	}


	/**
	 * Removes all objects from the given collection that matches the given type.
	 * The removed objects are collected and returned in a separate collection.
	 * <p>
	 * Attention: The given collection is changed by removing the object.
	 * 
	 * @param col collection
	 * @param type class type
	 * @return collection with the removed object of the given collection 
	 * 
	 * @pre Collection and type must not be <code>null</code>.
	 */
	public static <T> Collection<T> removeTypes(Collection<T> col, Class<? extends T> type) {
		Arg.notNull(col, "collection");
		Arg.notNull(type, "type");

		// The shallow clone gives a result of the same collection class as the input; clearing it
		// drops the copied entries before collecting removed ones.
		Collection<T> _removedItems = ObjectCloner.shallowClone(col);
		_removedItems.clear();
		T _removedItem = null;
		// Each pass restarts removeType from the beginning, so removing n matches costs n scans.
		do {
			_removedItem = removeType(col, type);
			if (_removedItem != null) {
				_removedItems.add(_removedItem);
			}
		} while (_removedItem != null);

		return _removedItems;
	}


	/**
	 * Joins the message representations of the collection's items,
	 * separated by the given delimiter.
	 * 
	 * @param col
	 * @param delimiter
	 * @return string representation of the collection
	 * 
	 * @pre Collection must not be <code>null</code>.
	 */
	public static <T> String toString(Collection<T> col, String delimiter) {
		Arg.notNull(col, "col");
		StringBuilder _s = new StringBuilder();
		for (Iterator<T> _it = col.iterator(); _it.hasNext();) {
			_s.append(TextMessage.message(_it.next()));
			// The delimiter goes only between items, so one item gives no delimiter and an empty
			// collection gives an empty string; a null or empty delimiter becomes a comma.
			if (_it.hasNext()) {
				_s.append(getDelimiter(delimiter));
			}
		}
		return _s.toString();
	}


	/**
	 * A method that takes a collection of objects 
	 * and extends a given collection with the string representations 
	 * of the objects in the original collection.
	 * 
	 * @param col
	 * @param resultCollection
	 * @param locale
	 *            look up locale for string serialization.
	 * 
	 * @return given resultcollection
	 * 
	 * @pre Result collection must not be <code>null</code>.
	 */
	public static Collection<String> toStringCollection(Collection<?> col, Collection<String> resultCollection,
		Locale locale) {
		
		// A null source returns null without checking resultCollection; a null locale falls back
		// to the default locale.
		if (col != null) {
			Arg.notNull(resultCollection, "resultCollection");
			locale = ((locale != null) ? locale : Locale.getDefault());
			for (Object o : col) {
				resultCollection.add(StringUtils.toString(o, locale));
			}
			
			return resultCollection;
		} else {
			return null;
		}
	}


	/**
	 * Method allows you to unify a {@link List} of many things. All entries
	 * that exist more than once in a list are removed from their latter
	 * occurrences.
	 * <p>
	 * Attention: The given list is changed by removing the "double" objects.
	 * 
	 *
	 * @param list collection
	 * @return list unified
	 * 
	 * @pre List must not be <code>null</code>.
	 * @post The entries from the latter position have been removed.
	 * 
	 */
	public static <T> List<T> unify(List<T> list) {
		Arg.notNull(list, "list");

		int _i = 0;
		while (_i < list.size()) {
			T _t = list.get(_i);
			// indexOf finds the first equal entry; if it lies before _i this one is a later
			// duplicate and is removed without advancing. Example: [a,b,a,c] becomes [a,b,c]. Cost
			// is quadratic.
			int _idx = list.indexOf(_t);
			if (_idx >= 0 && _idx < _i) {
				list.remove(_i);
			} else {
				_i++;
			}
		}
		return list;
	}


	/**
	 * <p>Helper method to get union of two {@link Collection}s just like
	 * <code>Collection&lt;Object&gt; union = col1.addAll(col2)</code>
	 * but without changing col1. Attention: The union collection is
	 * a {@link java.util.HashSet} that is why the order in which objects are
	 * collected is undefined.
	 * <p>
	 * In col1 and col1 is no deep cloning applied.
	 *
	 * @param col1 collection 1
	 * @param col2 collection 2
	 * @return union of both collections
	 * 
	 * @pre Collections must not be <code>null</code>.
	 */
	public static <T> Collection<T> union(Collection<T> col1, Collection<T> col2) {
		Arg.notNull(col1, "col1");
		Arg.notNull(col2, "col2");

		// Duplicates across and within both inputs collapse to one entry by equals().
		Collection<T> _union = new HashSet<T>();
		for (T _t : col1) {
			_union.add(_t);
		}
		for (T _t : col2) {
			_union.add(_t);
		}

		return _union;
	}

}
