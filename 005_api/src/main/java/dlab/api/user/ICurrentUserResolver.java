package dlab.api.user;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Resolves who is acting on the current thread, with locale and timezone; serializable so it can
 * be held by serialized components.
 */
public interface ICurrentUserResolver extends Serializable
{
	/**
	 * Gets the principal which is responsible for the current thread of execution.
	 * 
	 * @return Returns the principal.
	 */
	Principal resolveCurrentUser();

	/**
	 * Gets the users locale for the current thread of execution.
	 * 
	 * @return Returns the users locale.
	 */
	Locale resolveUserLocale();

	/**
	 * Gets the users timezone for the current thread of execution.
	 * 
	 * @return Returns the users timezone.
	 */
	TimeZone resolverUserTimeZone();
}
