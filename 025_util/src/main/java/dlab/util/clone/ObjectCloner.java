/*
 * Static null-tolerant wrappers around one shared Cloner instance: a null argument yields null,
 * and any other argument is deep- or shallow-copied by that cloner.
 */
package dlab.util.clone;

import com.rits.cloning.Cloner;

public class ObjectCloner {
	
	private static final Cloner cloner = new Cloner();
	
	
	private ObjectCloner() { }

	public static <T> T deepClone(T object) {
		if (object == null) {
			return null;
		} else {
			return cloner.deepClone(object);
		}
	}

	
	public static <T> T shallowClone(T object) {
		if (object == null) {
			return null;
		} else {
			return cloner.shallowClone(object);
		}
	}
	
}
