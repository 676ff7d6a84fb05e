/*
 * Checks PasswordService: password validation and generation against a minimum length, and
 * password changes that reach the directory only when the request is valid and the acting person
 * may make it.
 */
package dlab.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.directory.Person;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class PasswordServiceTest {

	@Test
	public void validatesAndGeneratesPasswords() {
		PasswordService _service = new PasswordService();
		// 10 replaces the validator's default of 8, so nine characters fail and ten pass.
		_service.setMinPasswordLength(10);
		assertFalse(_service.validatePassword("123456789"));
		assertFalse(_service.validatePassword(null));
		assertTrue(_service.validatePassword("1234567890"));
		String _generated = _service.generatePassword();
		assertEquals(10, _generated.length());
		assertTrue(_service.validatePassword(_generated));
		// The explanation text is expected to have the minimum of 10 filled in.
		assertEquals("The password must have at least 10 characters.", _service.getValidationExplanation(Locale.ENGLISH));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void changesPasswordOnlyByValidRequest() throws Exception {
		// the directory the service sets passwords in
		final Map<String, String> _passwords = new HashMap<String, String>();
		PasswordService _service = new PasswordService();
		// The proxy implements IDirectory and records each setPasswordByUid(uid, password) call in
		// the map, returning true; every other call returns null.
		_service.setDirectoryService((IDirectory<IPerson>) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IDirectory.class }, (proxy, method, args) -> {
				if (method.getName().equals("setPasswordByUid")) {
					_passwords.put((String) args[0], (String) args[1]);
					return true;
				}
				return null;
			}));

		PasswordChangeRequest _request = new PasswordChangeRequest();
		_request.setUserId("j.doe");
		_request.setPassword("short");
		try {
			_service.changePassword(_request);
			// "short" has 5 characters, below 10, so an IllegalArgumentException is expected.
			fail("too short");
		} catch (IllegalArgumentException e) {
			// refused
		}

		_request.setPassword("long enough");
		Person _other = new Person();
		_other.setUserId("m.roe");
		try {
			// The second argument is the person making the change; a different user who is not an
			// admin is refused with NoPasswordSetException.
			_service.changePassword(_request, _other);
			fail("not an admin");
		} catch (NoPasswordSetException e) {
			// refused
		}
		// Neither refused request reached the directory.
		assertTrue(_passwords.isEmpty());

		// Without an acting person, the password of the request's own user is set.
		_service.changePassword(_request);
		assertEquals("long enough", _passwords.get("j.doe"));
		// Once admin, the other person may set the password of j.doe.
		_other.setAdmin(true);
		_request.setPassword("by the admin");
		_service.changePassword(_request, _other);
		assertEquals("by the admin", _passwords.get("j.doe"));
	}
}
