/*
 * Collects facts about the JVM's host at the moment each getter is called: network address and
 * host name, operating system, Java runtime, processor count, current time, default locale and
 * time zone. No value is cached; every call queries InetAddress, system properties, Runtime or the
 * JVM defaults anew, so two calls can give different results. toString gathers all of them into a
 * TextMessageMap.
 */
package dlab.web.system;

import dlab.util.text.TextMessageMap;

import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Information about the server as dynamic value.
 *
 */
public class ServerInfo implements IServerInfo {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ServerInfo.class);

    /**
     * Get the information about the server.
     *
     * @return           The information about the server.
     */
    public static IServerInfo get() {
        // Returns a new instance on each call; the class has no instance state, so all instances
        // behave the same.
        return(new ServerInfo());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerAddress()
     */
    @Override
    public String getServerAddress() {
        // Any failure while resolving the local host is logged and turned into null instead of
        // being thrown, so callers must accept a null address.
        try {
            InetAddress _address = InetAddress.getLocalHost();

            return(_address.getHostAddress());
        } catch (Exception _e) {
            logger.error("IP address of server could not be determined", _e);

            return(null);
        }
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerJavaVendor()
     */
    @Override
    public String getServerJavaVendor() {
        return(System.getProperty("java.vendor"));
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerJavaVersion()
     */
    @Override
    public String getServerJavaVersion() {
        return(System.getProperty("java.version"));
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerLocale()
     */
    @Override
    public Locale getServerLocale() {
        return(Locale.getDefault());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerName()
     */
    @Override
    public String getServerName() {
        // On failure, falls back to the numeric address; if that lookup fails too, both errors are
        // logged and null is returned.
        try {
            InetAddress _address = InetAddress.getLocalHost();

            return(_address.getHostName());
        } catch (Exception _e) {
            logger.error("Name of server could not be determined", _e);

            return(getServerAddress());
        }
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerOs()
     */
    @Override
    public String getServerOs() {
        return(System.getProperty("os.name"));
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerOsArchitecture()
     */
    @Override
    public String getServerOsArchitecture() {
        return(System.getProperty("os.arch"));
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerOsVersion()
     */
    @Override
    public String getServerOsVersion() {
        return(System.getProperty("os.version"));
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerProcessors()
     */
    @Override
    public int getServerProcessors() {
        // Counts processors available to this JVM at the time of the call, a number that can
        // change while the JVM runs.
        return(Runtime.getRuntime().availableProcessors());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerTime()
     */
    @Override
    public Date getServerTime() {
        // A new Date on each call, so the value is the time of the call, not the time this object
        // was created.
        return(new Date());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IServerInfo#getServerTimeZone()
     */
    @Override
    public TimeZone getServerTimeZone() {
        return(TimeZone.getDefault());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        TextMessageMap _messages = new TextMessageMap();

        // A failing host lookup can log up to three errors here: one from the address, then two
        // from the name together with its address fallback.
        _messages.add("serverAddress", getServerAddress());
        _messages.add("serverName", getServerName());
        _messages.add("serverOs", getServerOs());
        _messages.add("serverOsVersion", getServerOsVersion());
        _messages.add("serverOsArchitecture", getServerOsArchitecture());
        _messages.add("processors", getServerProcessors());
        _messages.add("serverTime", getServerTime());
        // Takes the zone directly from TimeZone.getDefault with an English long name, for example
        // "Central European Time".
        _messages.add("serverTimeZone", TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
        // The locale is written in its code form, such as "de_DE", not as a display name.
        _messages.add("serverLocale", getServerLocale().toString());
        _messages.add("serverJavaVersion", getServerJavaVersion());
        _messages.add("serverJavaVendor", getServerJavaVendor());

        return(_messages.toString());
    }
}
