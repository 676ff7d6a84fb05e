/*
 * Wicket validator, also usable as a behavior, that accepts an empty custom status configuration
 * or JSON text whose top level parses to a list or a map, and rejects anything else.
 */
package dlab.memyak.status;

import dlab.util.json.JSON;
import dlab.util.text.StringUtils;

import java.util.List;
import java.util.Map;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates custom status JSON configuration.
 */
public class CustomStatusConfigValidator extends Behavior implements IValidator<String>
{
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private final static Logger logger = LoggerFactory.getLogger(CustomStatusConfigValidator.class);

   @Override
   public void validate(IValidatable<String> validatable)
   {
      String config = validatable.getValue();
      if (StringUtils.isEmpty(config))
      {
         return;
      }
      
      try
      {
         Object status = JSON.parse(config);
         // A parsed scalar such as a number or bare string is rejected, as is a null result.
         if ((status == null) ||
             (! ((status instanceof List) ||
                 (status instanceof Map))))
         {
            error(validatable, "invalid");
         }
      }
      catch (Throwable t)
      {
         logger.error("Failure validating custom status config", t);
         error(validatable, "invalid");
      }
   }
   
   private void error(IValidatable<String> validatable, String errorKey)
   {
      ValidationError error = new ValidationError();
      // The message key is the runtime class name plus the error key, for example
      // "CustomStatusConfigValidator.invalid".
      error.addKey(getClass().getSimpleName() + "." + errorKey);
      validatable.error(error);
   }
}
