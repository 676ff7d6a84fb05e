/*
 * Null-tolerant Base64 encoding and decoding through commons-codec. Every method returns null for
 * null input; otherwise it hands the bytes straight to Base64.encodeBase64 or decodeBase64 and
 * converts strings at the edges.
 */
package dlab.util.codec;

import org.apache.commons.codec.binary.Base64;

public class Base64Codec {

	public static byte[] decodeToBytes(byte[] encoded) {
		if (encoded != null) {
			return Base64.decodeBase64(encoded);
		} else {
			return null;
		}
	}
	
	
	/**
	 * The decoded bytes become text through the platform default charset, so the result depends on
	 * the JVM's configured encoding.
	 */
	public static String decodeToString(byte[] encoded) {
		if (encoded != null) {
			return new String(Base64.decodeBase64(encoded));
		} else {
			return null;
		}
	}

	
	public static String decodeToString(String encoded) {
		if (encoded != null) {
			return new String(Base64.decodeBase64(encoded));
		} else {
			return null;
		}
	}
	
	
	public static byte[] decodeTyBytes(String encoded) {
		if (encoded != null) {
			return Base64.decodeBase64(encoded);
		} else {
			return null;
		}
	}
	
	
	public static byte[] encodeToBytes(byte[] dataBytes) {
		if (dataBytes != null) {
			return Base64.encodeBase64(dataBytes);
		} else {
			return null;
		}
	}


	/**
	 * The string is turned into bytes with the platform default charset before encoding, and the
	 * output is unchunked Base64 with no line breaks.
	 */
	public static byte[] encodeToBytes(String dataString) {
		if (dataString != null) {
			return Base64.encodeBase64(dataString.getBytes());
		} else {
			return null;
		}
	}
	

	public static String encodeToString(byte[] dataBytes) {
		if (dataBytes != null) {
			return new String(Base64.encodeBase64(dataBytes));
		} else {
			return null;
		}
	}


	public static String encodeToString(String dataString) {
		if (dataString != null) {
			return new String(Base64.encodeBase64(dataString.getBytes()));
		} else {
			return null;
		}
	}
	
}
