/*
 * Turns a raw password into an encoded string; unlike most contracts here, it is not Serializable.
 */
package dlab.api.security;

public interface IPasswordEncoder {

	public String encode(String rawPassword);

}
