package dlab.directory;

import dlab.api.user.IPerson;
import dlab.api.user.IUserIdCreator;

/**
 * USER ID Creator
 */
public class UserIdCreator implements IUserIdCreator {
	/*########################################################
	 * MEMBERS
	 ######################################################*/
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	
	/*########################################################
	 * CONSTRUCTORS
	 ######################################################*/
	/**
	 * Creates an instance of {@link UserIdCreator} instance.
	 */
	public UserIdCreator() {
		super();
	}
	
	
	/*########################################################
	 * PUBLIC
	 ######################################################*/
	/**
	 * Extracts allowed chars. All chars except a-z and ä, ö, ü and ß will be ignored. Always returns a lowercased version.
	 * 
	 * @param s string to be extracted.
	 * 
	 * @return allowed chars lowercased
	 */
	private String extractAllowedChars(String s) {
		StringBuilder _extractedChars = new StringBuilder();
		if (s != null) {
			String _lowerS = s.toLowerCase();
			// Only a-z and ä, ö, ü, ß of the lower-cased text are kept. Digits, spaces, hyphens
			// and other letters are dropped. For example "Anne-Marie 2" gives "annemarie".
			for (int _i = 0; _i < s.length(); _i++) {
				if (_lowerS.charAt(_i) >= 'a' && _lowerS.charAt(_i) <= 'z') {
					_extractedChars.append(_lowerS.charAt(_i));
				} else if (_lowerS.charAt(_i) == 'ä') {
					_extractedChars.append('ä');
				} else if (_lowerS.charAt(_i) == 'ö') {
					_extractedChars.append('ö');
				} else if (_lowerS.charAt(_i) == 'ü') {
					_extractedChars.append('ü');
				} else if (_lowerS.charAt(_i) == 'ß') {
					_extractedChars.append('ß');
				} else {
					//ignore this character
				}
			}
		}
		return _extractedChars.toString();
	}
	/**
	 * Create uid based upon given name and surname. A uid consists of the firstchar of the given name plus a dot plus
	 * the surname. 
	 * 
	 * @param givenName	given name (forname)
	 * @param surname		surname (last name)
	 * 
	 * @return user id
	 */
	private String createUserId(String givenName, String surname) {
		StringBuilder _characterPart = new StringBuilder();
		String _givenName = extractAllowedChars(givenName);
		String _surname = extractAllowedChars(surname);
		// Both names filled gives the first given-name letter, a dot and the surname. For example
		// ("Jan", "Van Dyk") gives "j.vandyk", surname only gives "vandyk", given name only gives
		// "jan", and neither gives "".
		if (_givenName.length() > 0 && _surname.length() > 0) {
			_characterPart.append(_givenName.charAt(0)).append(".").append(_surname);
		} else if (_surname.length() > 0) {
			_characterPart.append(_surname);
		} else {
			_characterPart.append(_givenName);
		}
		return _characterPart.toString();
	}
	/**
	 * Create a uid for the user <code>person</code>.
	 * Set the uid as user id of the person.
	 * 
	 * @param person	user for which the uid will be created
	 * 
	 * @return user id
	 */
	public String createUidForPerson(IPerson person) {
		// A null person gives null and nothing is changed.
		String _uid = null;
		if (person != null) {
			_uid = createUserId(person.getGivenName(), person.getSurname());
			// The person's user id is overwritten even when the result is empty. No uniqueness
			// check happens here.
			person.setUserId(_uid);
		}
		return _uid;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return new StringBuilder(getClass().getName()).append(" will create uids that consist ")
			.append("of the first character of the givenname, a period and the surname of the user. If only a givenname ")
			.append("was provided, that will be taken. If only a surname was provided, that will be taken. ")
			.append("All characters will be lowercased. and only values from 'a'..'z' will be contained.")
			.toString();
	}
}
