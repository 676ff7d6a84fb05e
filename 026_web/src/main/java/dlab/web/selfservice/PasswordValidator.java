package dlab.web.selfservice;

import dlab.api.security.IPasswordService;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

/**
 * The validator checks the validity of passwords using external services.
 * If the string model of a password field is not empty, then this validator
 * calls {@link IPasswordService#validatePassword(String)} to ensure the
 * password entered is valid from a security point of view.
 */
public class PasswordValidator extends Behavior implements IValidator<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Looked up on each call, so no reference to the service is held by this serializable
	 * behavior.
	 */
	private IPasswordService getPasswordService() {
		return DatenlaborApplication.get().getPasswordService();
	}


	@Override
	public void validate(IValidatable<String> validatable) {
		// a) empty means that the password won't be changed
		// b) a password accepted by the password service raises no error
		String password	= validatable.getValue();

		// Empty input passes, because an empty value means the password stays unchanged. The input
		// also passes when no password service is configured.
		if (StringUtils.isNotEmpty(password)) {
			if (getPasswordService() != null) {
				if (!getPasswordService().validatePassword(password)) {
					ValidationError error = new ValidationError(this);
					error.addKey("invalid");

					validatable.error(error);
				}
			}
		}
	}
}
