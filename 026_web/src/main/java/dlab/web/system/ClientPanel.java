/*
 * Builds a Wicket panel that shows who the client is: authentication state, user id, roles,
 * browser, address and locale, all read once from an IClientInfo at construction. Each item is a
 * wrapper container holding a localized caption, looked up by resource key on this panel, and a
 * value label. The wrappers for the user id and the roles are hidden when there is nothing
 * meaningful to show. The constructor needs a non-null info object because init reads from it at
 * once.
 */
package dlab.web.system;

import dlab.api.user.IPerson;
import dlab.api.user.IRoles;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.StringResourceModel;

public class ClientPanel extends Panel {

    private static final long serialVersionUID = 1L;

    Label   title;

    /**
     * Each wrapper groups a caption label and a value label, so hiding the wrapper hides the whole
     * row together.
     */
    WebMarkupContainer  isAuthenticatedWrapper;

    Label   isAuthenticatedLabel;

    Label   isAuthenticated;

    WebMarkupContainer  userIdWrapper;

    Label   userIdLabel;

    Label   userId;

    WebMarkupContainer  userRolesWrapper;

    Label   userRolesLabel;

    Label   userRoles;

    WebMarkupContainer  clientBrowserWrapper;

    Label   clientBrowserLabel;

    Label   clientBrowser;

    WebMarkupContainer  clientAddressWrapper;

    Label   clientAddressLabel;

    Label   clientAddress;

    WebMarkupContainer  clientLocaleWrapper;

    Label   clientLocaleLabel;

    Label   clientLocale;

    /**
     * Create this panel.
     *
     * @param   id          Wicket component identifier of this panel.
     * @param   clientInfo  The client information to show. Must not be <b>null</b>.
     */
    public ClientPanel(final String id, final IClientInfo clientInfo) {
        super(id);

        init(clientInfo);
    }
    private ClientPanel init(final IClientInfo clientInfo) {
        // Rejects null before any getter is called; without this check the first getUser call
        // would fail with a NullPointerException instead of a clear message.
        if (clientInfo == null) {
            throw(new IllegalArgumentException("clientInfo must not be null"));
        }

        // The user may be null; each use of it below checks for that first.
        IPerson _person = clientInfo.getUser();

        // init display
        title = new Label("title", new StringResourceModel("clientInfoTitle", this, null));
        add(title);

        isAuthenticatedWrapper = new WebMarkupContainer("isAuthenticatedWrapper");

        isAuthenticatedLabel = new Label("isAuthenticatedLabel", new StringResourceModel(
                "userIsAuthenticatedLabel", this, null));

        // Shows the localized "yes" only for a non-null, authenticated person; a null person and
        // an unauthenticated one both show "no".
        isAuthenticated = new Label("isAuthenticated",
                ((_person != null) && _person.isAuthenticated()
                ? new StringResourceModel("yes", this, null)
                : new StringResourceModel("no", this, null)));

        add(isAuthenticatedWrapper.add(isAuthenticatedLabel).add(isAuthenticated));

        userIdWrapper = new WebMarkupContainer("userIdWrapper");

        userIdLabel = new Label("userIdLabel", new StringResourceModel("userIdLabel", this, null));

        // A null user gives the label a null value, but the row is hidden below in that case.
        userId = new Label("userId", ((_person != null) ? _person.getUserId() : null));

        add(userIdWrapper.add(userIdLabel).add(userId));

        // The user id row is rendered only when the person exists and is authenticated, so an
        // unauthenticated user's id is not displayed.
        if ((_person == null) || ((_person != null) && !_person.isAuthenticated())) {
            userIdWrapper.setVisibilityAllowed(false);
        }

        IRoles _userRoles = ((_person != null) ? _person.getRoles() : null);

        userRolesWrapper = new WebMarkupContainer("userRolesWrapper");

        userRolesLabel = new Label("userRolesLabel", new StringResourceModel("userRolesLabel", this,
                null));

        // The roles are displayed through their toString form.
        userRoles = new Label("userRoles", ((_userRoles != null) ? _userRoles.toString() : null));

        add(userRolesWrapper.add(userRolesLabel).add(userRoles));

        // Hides the roles row when there is no person, no roles object, or a roles object of size
        // zero.
        if ((_userRoles == null) || ((_userRoles != null) && (_userRoles.size() == 0))) {
            userRolesWrapper.setVisibilityAllowed(false);
        }

        clientBrowserWrapper = new WebMarkupContainer("clientBrowserWrapper");

        clientBrowserLabel = new Label("clientBrowserLabel", new StringResourceModel(
                "clientBrowserLabel", this, null));

        clientBrowser = new Label("clientBrowser", clientInfo.getClientBrowser());

        add(clientBrowserWrapper.add(clientBrowserLabel).add(clientBrowser));

        clientAddressWrapper = new WebMarkupContainer("clientAddressWrapper");

        clientAddressLabel = new Label("clientAddressLabel", new StringResourceModel(
                "clientAddressLabel", this, null));

        clientAddress = new Label("clientAddress", clientInfo.getClientAddress());

        add(clientAddressWrapper.add(clientAddressLabel).add(clientAddress));

        clientLocaleWrapper = new WebMarkupContainer("clientLocaleWrapper");

        clientLocaleLabel = new Label("clientLocaleLabel", new StringResourceModel(
                "clientLocaleLabel", this, null));

        // The locale's name is written in that same locale, so a German client sees "Deutsch"
        // rather than "German"; getClientLocale must not return null here.
        clientLocale = new Label("clientLocale",
                clientInfo.getClientLocale().getDisplayName(clientInfo.getClientLocale()));

        add(clientLocaleWrapper.add(clientLocaleLabel).add(clientLocale));

        return(this);
    }
}
