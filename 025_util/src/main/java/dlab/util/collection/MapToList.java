/*
 * Copies each key of a map, with its current value, into a new MapEntry list in the map's key
 * iteration order; a null map returns null.
 */
package dlab.util.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapToList {

	public static List<MapEntry> getList(Map<Object, Object> map) {
		if (map != null) {
			List<MapEntry> _list = new  ArrayList<MapEntry>();

			MapEntry _entry;
			for (Iterator<Object> _it = map.keySet().iterator(); _it.hasNext();) {
				_entry = new MapEntry();
				_entry.setKey(_it.next());
				_entry.setValue(map.get(_entry.getKey()));

				_list.add(_entry);
			}

			return _list;
		} else {
			return null;
		}
	}
	
}
