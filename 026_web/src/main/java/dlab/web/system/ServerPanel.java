/*
 * Builds a Wicket panel showing server facts from an IServerInfo: name, active session count,
 * address, locale, current time, time zone, and Java version and vendor. Each fact sits in a
 * wrapper holding a localized caption, found by resource key on this panel, and a value label, so
 * a row can be hidden as a unit. Only the name row is ever hidden. Locale, time and time zone are
 * formatted for the locale of the current DatenlaborSession. All values are read once at
 * construction.
 */
package dlab.web.system;

import dlab.web.session.ActiveSessionsLabel;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.StringResourceModel;

public class ServerPanel extends Panel {

    private static final long serialVersionUID = 1L;

    Label   title;

    WebMarkupContainer  serverAddressWrapper;

    Label   serverAddressLabel;

    Label   serverAddress;

    WebMarkupContainer  serverNameWrapper;

    Label   serverNameLabel;

    Label   serverName;

    WebMarkupContainer  serverSessionsWrapper;

    /**
     * The sessions row holds only this one component, with no separate caption label or value
     * label.
     */
    ActiveSessionsLabel serverSessionsLabel;

    WebMarkupContainer  serverLocaleWrapper;

    Label   serverLocaleLabel;

    Label   serverLocale;

    WebMarkupContainer  serverTimeWrapper;

    Label   serverTimeLabel;

    Label   serverTime;

    WebMarkupContainer  serverTimeZoneWrapper;

    Label   serverTimeZoneLabel;

    Label   serverTimeZone;

    WebMarkupContainer  serverJavaVersionWrapper;

    Label   serverJavaVersionLabel;

    Label   serverJavaVersion;

    WebMarkupContainer  serverJavaVendorWrapper;

    Label   serverJavaVendorLabel;

    Label   serverJavaVendor;

    /**
     * Create this panel.
     *
     * @param   id          Wicket component identifier of this panel.
     * @param   serverInfo  The server information to show. Must not be <b>null</b>.
     */
    public ServerPanel(final String id, final IServerInfo serverInfo) {
        super(id);

        init(serverInfo);
    }
    private ServerPanel init(final IServerInfo serverInfo) {
        // Rejects null before any getter is used, so the failure names the argument instead of
        // surfacing as a NullPointerException.
        if (serverInfo == null) {
            throw(new IllegalArgumentException("serverInfo must not be null"));
        }

        // init display
        title = new Label("title", new StringResourceModel("serverInfoTitle", this, null));
        add(title);

        serverNameWrapper = new WebMarkupContainer("serverNameWrapper");

        serverNameLabel = new Label("serverNameLabel", new StringResourceModel("serverNameLabel",
                this, null));

        // getServerName is called several times in this method; with ServerInfo, each call
        // resolves the host again, so the displayed value and the visibility check can see
        // different results.
        serverName = new Label("serverName", serverInfo.getServerName());

        add(serverNameWrapper.add(serverNameLabel).add(serverName));

        // Hides the name row for a null or blank name; for example "  " trims to "" and hides the
        // row.
        if ((serverInfo.getServerName() == null)
                    || ((serverInfo.getServerName() != null) && serverInfo.getServerName().trim().equals(""))) {
            serverNameWrapper.setVisibilityAllowed(false);
        }

        serverSessionsWrapper = new WebMarkupContainer("serverSessionsWrapper");

        serverSessionsLabel = new ActiveSessionsLabel("serverSessionsLabel");

        add(serverSessionsWrapper.add(serverSessionsLabel));

        serverAddressWrapper = new WebMarkupContainer("serverAddressWrapper");

        serverAddressLabel = new Label("serverAddressLabel", new StringResourceModel(
                "serverAddressLabel", this, null));

        // A null address, which ServerInfo returns when the lookup fails, still leaves the row
        // visible, unlike a missing name.
        serverAddress = new Label("serverAddress", serverInfo.getServerAddress());

        add(serverAddressWrapper.add(serverAddressLabel).add(serverAddress));

        serverLocaleWrapper = new WebMarkupContainer("serverLocaleWrapper");

        serverLocaleLabel = new Label("serverLocaleLabel", new StringResourceModel(
                "serverLocaleLabel", this, null));

        // The server locale's name is written in the session's locale, so a German server viewed
        // from an English session shows "German".
        serverLocale = new Label("serverLocale", serverInfo.getServerLocale().getDisplayName(
                DatenlaborSession.get().getLocale()));

        add(serverLocaleWrapper.add(serverLocaleLabel).add(serverLocale));

        serverTimeWrapper = new WebMarkupContainer("serverTimeWrapper");

        serverTimeLabel = new Label("serverTimeLabel", new StringResourceModel("serverTimeLabel",
                this, null));

        // Date and time are both in LONG style for the session locale; the formatter uses the
        // JVM's default time zone.
        serverTime = new Label("serverTime", DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.LONG, DatenlaborSession.get().getLocale()).format(serverInfo.getServerTime()));

        add(serverTimeWrapper.add(serverTimeLabel).add(serverTime));

        serverTimeZoneWrapper = new WebMarkupContainer("serverTimeZoneWrapper");

        serverTimeZoneLabel = new Label("serverTimeZoneLabel", new StringResourceModel(
                "serverTimeZoneLabel", this, null));

        // Gives the zone's long standard name in the session locale, for example "Central European
        // Time" even while daylight saving time is in effect.
        serverTimeZone = new Label("serverTimeZone",
                serverInfo.getServerTimeZone().getDisplayName(DatenlaborSession.get().getLocale()));

        add(serverTimeZoneWrapper.add(serverTimeZoneLabel).add(serverTimeZone));

        serverJavaVersionWrapper = new WebMarkupContainer("serverJavaVersionWrapper");

        serverJavaVersionLabel = new Label("serverJavaVersionLabel", new StringResourceModel(
                "serverJavaVersionLabel", this, null));

        // Like the vendor below, this value comes straight from the info object and is shown even
        // when it is null.
        serverJavaVersion = new Label("serverJavaVersion", serverInfo.getServerJavaVersion());

        add(serverJavaVersionWrapper.add(serverJavaVersionLabel).add(serverJavaVersion));

        serverJavaVendorWrapper = new WebMarkupContainer("serverJavaVendorWrapper");

        serverJavaVendorLabel = new Label("serverJavaVendorLabel", new StringResourceModel(
                "serverJavaVendorLabel", this, null));

        serverJavaVendor = new Label("serverJavaVendor", serverInfo.getServerJavaVendor());

        add(serverJavaVendorWrapper.add(serverJavaVendorLabel).add(serverJavaVendor));

        return(this);
    }
}
