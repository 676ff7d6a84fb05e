/*
 * Wicket validator, attachable as a behavior, that checks a document preset configuration string.
 * An empty value passes, a value that parses as JSON to a Map passes, and anything else records
 * the "invalid" error.
 */
package dlab.memyak.workspace.administration;

import dlab.util.json.JSON;
import dlab.util.text.StringUtils;

import java.util.Map;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentPresetsValidator extends Behavior implements IValidator<String> {
    
    private static final long serialVersionUID = 1L;
    
    private static Logger logger = LoggerFactory.getLogger(DocumentPresetsValidator.class);
    
    @Override
    public void validate(IValidatable<String> validatable) {
        String config = validatable.getValue();
        
        // Empty input counts as valid, so the field stays optional unless it is marked required
        // elsewhere.
        if (StringUtils.isEmpty(config)) {
            return;
        }
        
        try {
            Object status = JSON.parse(config);
            // Only a Map result is accepted; a null result or any other parsed value falls through
            // to the error.
            if (status != null && status instanceof Map) {
                return;
            }
            error(validatable, "invalid");
        } catch (Throwable t) {
            logger.error("Failure validating document preset config", t);
            error(validatable, "invalid");
        }
    }
    
    private void error(IValidatable<String> validatable, String errorKey) {
        ValidationError error = new ValidationError();
        // The resource key is the runtime class's simple name plus the error key, e.g.
        // "DocumentPresetsValidator.invalid".
        error.addKey(new StringBuilder(this.getClass().getSimpleName()).append(".").append(errorKey).toString());
        validatable.error(error);
    }

}
