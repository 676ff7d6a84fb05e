/*
 * Checks that the SHA password encoder salts its output: two encodings of one password differ, and
 * each {SSHA} value decodes to a 20-byte SHA-1 digest followed by salt bytes, which the test
 * recomputes with MessageDigest and compares.
 */
package dlab.directory.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class PasswordEncoderSHATest {

	@Test
	public void encodesSaltedSoTheSamePasswordGivesDifferentValues() throws Exception {
		PasswordEncoderSHA _encoder = new PasswordEncoderSHA();
		String _encoded = _encoder.encode("bert-pw");
		assertNotEquals(_encoded, _encoder.encode("bert-pw"));

		// {SSHA}: the SHA-1 digest of password and salt, followed by the salt, as LDAP servers read it
		assertTrue(_encoded, _encoded.startsWith("{SSHA}"));
		byte[] _value = Base64.getDecoder().decode(_encoded.substring("{SSHA}".length()));
		MessageDigest _md = MessageDigest.getInstance("SHA");
		_md.update("bert-pw".getBytes());
		// Bytes from index 20 on are the salt, fed to the digest after the password bytes.
		_md.update(Arrays.copyOfRange(_value, 20, _value.length));
		assertArrayEquals(_md.digest(), Arrays.copyOf(_value, 20));
	}
}
