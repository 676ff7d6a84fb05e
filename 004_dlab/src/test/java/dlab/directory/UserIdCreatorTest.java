/*
 * Checks the user ids UserIdCreator derives from given name and surname, and that it also stores
 * the id on the person.
 */
package dlab.directory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserIdCreatorTest {

	private static String uid(String givenName, String surname) {
		Person _person = new Person();
		_person.setGivenName(givenName);
		_person.setSurname(surname);
		String _uid = new UserIdCreator().createUidForPerson(_person);
		assertEquals(_uid, _person.getUserId());
		return _uid;
	}

	@Test
	public void createsUidFromNames() {
		// Blanks, hyphens and digits are expected to drop out and the result to be lower-cased.
		assertEquals("j.vandyk", uid("Jan", "Van Dyk"));
		assertEquals("ö.müller", uid("Özlem", "Müller-2"));
		assertEquals("annemarie", uid("Anne-Marie 2", null));
		assertEquals("vandyk", uid(null, "Van Dyk"));
	}
}
