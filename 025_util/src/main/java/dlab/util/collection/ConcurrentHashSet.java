/*
 * A thread-safe Set backed by the keys of a ConcurrentHashMap, where each key maps to one shared
 * placeholder object. AbstractSet builds its remaining set operations on the overridden add,
 * remove, contains, size and iterator.
 */
package dlab.util.collection;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<T> extends AbstractSet<T> {

	private Object PLACEHOLDER = new Object();
	private ConcurrentHashMap<T, Object> backingMap;
	
	public ConcurrentHashSet() {
		backingMap = new ConcurrentHashMap<T, Object>();
	}


	/**
	 * @param c
	 * 
	 * @post Throws a {@link NullPointerException} if the collections is
	 *       <code>null</code>
	 */
	public ConcurrentHashSet(Collection<? extends T> c) {
		// Sizes the map so that c fits under the default 0.75 load factor, with a floor of 16. For
		// example, 30 elements give 30/.75+1 = 41.
		backingMap = new ConcurrentHashMap<T, Object>(Math.max((int) (c.size() / .75f) + 1, 16));
		addAll(c);
	}


	public ConcurrentHashSet(int initialCapacity, float loadFactor) {
		backingMap = new ConcurrentHashMap<T, Object>(initialCapacity, loadFactor, 16);
	}


	public ConcurrentHashSet(int initialCapacity) {
		backingMap = new ConcurrentHashMap<T, Object>(initialCapacity);
	}


	@Override
	public Iterator<T> iterator() {
		return backingMap.keySet().iterator();
	}


	@Override
	public int size() {
		return backingMap.size();
	}


	@Override
	public boolean isEmpty() {
		return backingMap.isEmpty();
	}


	@Override
	public boolean contains(Object o) {
		return backingMap.containsKey(o);
	}


	@Override
	public boolean add(T o) {
		// put returns null only when the key was absent, so true means newly added.
		// ConcurrentHashMap rejects null keys, so add(null) throws NullPointerException.
		if (backingMap.put(o, PLACEHOLDER) == null) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean remove(Object o) {
		if (backingMap.remove(o) == PLACEHOLDER) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void clear() {
		backingMap.clear();
	}

}
