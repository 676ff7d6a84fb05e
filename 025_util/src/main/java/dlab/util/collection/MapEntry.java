package dlab.util.collection;

import java.io.Serializable;

/**
 * One key and value of a map, as a bean that can be listed and sorted by its properties.
 */
public class MapEntry implements Serializable {

	/**
	 * Key and value may be of any type and are null until set; nothing here requires equal keys to
	 * be unique.
	 */
	private static final long serialVersionUID = 1L;

	private Object key;

	private Object value;

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
