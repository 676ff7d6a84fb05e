/*
 * Keeps a set of string marks for one object that is created on the first mark and set back to
 * null once it is found empty, so every query checks for null first. While no marks exist,
 * getMarker and markIterator return null instead of an empty set or iterator.
 */
package dlab.util.marker;

import dlab.api.util.IMarkable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of the marker interface
 * 
 */
public class Marker implements IMarkable {

	/**
	 * Null stands for "no marks"; every method reads or replaces this one reference.
	 */
	Set<String> marker;

	/**
	 * @see dlab.api.util.IMarkable#clearMarker()
	 */
	public final void clearMarker() {
		marker = null;
	}

	/**
	 * @see dlab.api.util.IMarkable#getMarker()
	 */
	public final Set<String> getMarker() {
		return marker;
	}

	/**
	 * @see dlab.api.util.IMarkable#hasMark(java.lang.String)
	 */
	public final boolean hasMark(String mark) {
		if (marker != null) {
			return marker.contains(mark);
		}
		return false;
	}

	/**
	 * @see dlab.api.util.IMarkable#hasMarks()
	 */
	public final boolean hasMarks() {
		boolean _hasMarks = false;
		if (marker != null) {
			_hasMarks = marker.size() > 0;
			if (!_hasMarks) {
				// getMarker hands out this very set, so a caller can empty it; this check then
				// drops it back to null.
				marker = null;
			}
		}
		return _hasMarks;
	}

	/**
	 * @see dlab.api.util.IMarkable#hasMarks(java.util.Collection)
	 */
	public final boolean hasMarks(Collection<String> marks) {
		if (marker != null) {
			// An empty argument returns true only while marks exist, because a null set gives
			// false first.
			return marker.containsAll(marks);
		}
		return false;
	}

	/**
	 * @see dlab.api.util.IMarkable#mark(java.lang.String)
	 */
	public final boolean mark(String mark) {
		if (marker == null) {
			marker = new HashSet<String>();
		}
		// Returns false when the mark is already present, since the set holds it once.
		return marker.add(mark);
	}

	/**
	 * @see dlab.api.util.IMarkable#markIterator()
	 */
	public final Iterator<String> markIterator() {
		if (marker != null) {
			return marker.iterator();
		}
		return null;
	}

	/**
	 * @see dlab.api.util.IMarkable#removeMark(java.lang.String)
	 */
	public final boolean removeMark(String mark) {
		boolean _result = false;
		if (marker != null) {
			_result = marker.remove(mark);
			if (marker.size() == 0) {
				marker = null;
			}
		}
		return _result;
	}

}
