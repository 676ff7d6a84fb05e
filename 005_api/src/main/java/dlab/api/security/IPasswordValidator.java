/*
 * Validates and generates passwords, with a settable minimum length and a locale-dependent
 * explanation of the rules.
 */
package dlab.api.security;

import java.util.Locale;

public interface IPasswordValidator {

	public String generatePassword();
	
	public int getMinPasswordLength();
	
	public String getValidationExplanation(Locale locale);

	public boolean validatePassord(String password);

	public void setMinPasswordLength(int minPasswordLength);

}
