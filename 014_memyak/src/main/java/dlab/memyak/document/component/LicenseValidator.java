package dlab.memyak.document.component;

import dlab.util.text.StringUtils;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

/**
 * Form validator for the license of a component: a non-empty license name is
 * valid only if {@link #hasLicense(String)} finds a license of that name. It
 * validates form input only (message key {@code LicenseValidator}).
 */
public abstract class LicenseValidator extends Behavior implements IValidator<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return true if a license document with the given name exists
	 */
	public abstract boolean hasLicense(String license);

	@Override
	public void validate(IValidatable<String> validatable) {
		String license = validatable.getValue();

		// Null or empty input passes without any lookup; only a named license must exist.
		if (StringUtils.isNotEmpty(license) && !hasLicense(license)) {
			ValidationError error = new ValidationError();
			error.addKey("LicenseValidator");
			// Offers the rejected name to the message of key LicenseValidator under the variable
			// license.
			error.setVariable("license", license);

			validatable.error(error);
		}
	}
}
