/*
 * Builds ids as "id" followed by System.nanoTime() in base 36.
 */
package dlab.util.uid;

public class UID {

	public static String createUid() {

		StringBuilder _buffer = new StringBuilder("id").append(Long.toString(System.nanoTime(), 36));

		return _buffer.toString();
	}
}
