package dlab.web.system;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Interface for classes that provide information about the server.
 *
 */
public interface IServerInfo extends Serializable {

    /**
     * Get the current server's IP address.
     *
     * @return      The current server's IP address.
     */
    String getServerAddress();

    /**
     * Get the current server's Java version vendor.
     *
     * @return      The current server's Java version vendor.
     */
    String getServerJavaVendor();

    /**
     * Get the current server's Java version information.
     *
     * @return      The current server's Java version information.
     */
    String getServerJavaVersion();

    /**
     * Get the current server's {@link Locale}.
     *
     * @return      The current server's {@link Locale}.
     */
    Locale getServerLocale();

    /**
     * Get the current server's name.
     *
     * @return      The current server's name.
     */
    String getServerName();

    /**
     * Get the current server's operating system.
     *
     * @return      The current server's operating system.
     */
    String getServerOs();

    /**
     * Get the current server's operating system architecture.
     *
     * @return      The current server's operating system architecture.
     */
    String getServerOsArchitecture();

    /**
     * Get the current server's operating system version information.
     *
     * @return      The current server's operating system version information.
     */
    String getServerOsVersion();

    /**
     * Get the number of processors available.
     *
     * @return      The number of processors available.
     */
    int getServerProcessors();

    /**
     * Get the current server time.
     *
     * @return      The current server time.
     */
    Date getServerTime();

    /**
     * Get the server {@link TimeZone}.
     *
     * @return      The server {@link TimeZone}.
     */
    TimeZone getServerTimeZone();
}
