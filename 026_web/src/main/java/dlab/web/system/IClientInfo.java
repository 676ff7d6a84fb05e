package dlab.web.system;

import dlab.api.user.IPerson;

import java.io.Serializable;
import java.util.Locale;

/**
 * Interface for classes that provide information about the client.
 *
 */
public interface IClientInfo extends Serializable {

    /**
     * Get the current user's IP address.
     *
     * @return      The current user's IP address.
     */
    String getClientAddress();

    /**
     * Get the current user's web browser.
     *
     * @return      The current user's browser.
     */
    String getClientBrowser();

    /**
     * Get the current user's {@link Locale}.
     *
     * @return      The current user's {@link Locale}.
     */
    Locale getClientLocale();

    /**
     * Get the current user.
     *
     * @return      The current user.
     */
    IPerson getUser();
}
