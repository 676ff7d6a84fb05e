package dlab.memyak.kanban.burndown;

import dlab.util.text.StringUtils;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.StringValidator;

/**
 * Validates, if a string contains a string, that can be converted to a sprint number (Integer)
 */
public class SprintValidator extends StringValidator {

    private static final long serialVersionUID = 1L;


    public void validate(IValidatable<String> validatable) {
        String _value = StringUtils.trimWhiteSpace(validatable.getValue());

        Integer _sprintNumber = null;
        // One error object is shared by both checks, so its keys accumulate rather than being
        // replaced.
        ValidationError _error = new ValidationError(this, getMode().getVariation());

        try {
            _sprintNumber = SprintNumber.extractSprintNumber(_value);
        } catch(Throwable _t) {
            _error.addKey("validationFailure");
            validatable.error(decorate(_error, validatable));
        }

        // A null result passes, since only a parsed negative number is rejected; after a parse
        // failure both checks can add keys to the same error.
        if (_sprintNumber != null && _sprintNumber < 0) {
            _error.addKey("noNegativeValueAllowed");
            validatable.error(decorate(_error, validatable));
        }
    }


    /**
     * Checks, if a given string represents a sprint number
     * @param value Sting to check
     * @return If, the string is a valid sprint number
     */
    public static boolean isSprintNumber(String value) {
        String _value = StringUtils.trimWhiteSpace(value);

        Integer _sprintNumber = null;

        try {
            _sprintNumber = SprintNumber.extractSprintNumber(_value);
        } catch(Throwable _t) {
            return false;
        }

        // Mirrors validate: null counts as a valid sprint number, negatives do not.
        if (_sprintNumber != null && _sprintNumber < 0) {
            return false;
        }

        return true;
    }

}
