/*
 * Holds a set of named string marks that can be added, tested, iterated, removed or cleared.
 */
package dlab.api.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface IMarkable
{
	boolean mark(String name);

	void clearMarker();

	Set<String> getMarker();

	boolean hasMark(String name);

	boolean hasMarks();

	boolean hasMarks(Collection<String> names);

	Iterator<String> markIterator();

	boolean removeMark(String name);
}
