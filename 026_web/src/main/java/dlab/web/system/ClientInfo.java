package dlab.web.system;

import dlab.api.user.IPerson;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

/**
 * Information about the client as dynamic value.
 *
 */
public class ClientInfo implements IClientInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Get the information about the client.
     *
     * @return           The information about the client.
     */
    public static IClientInfo get() {
        // Each call returns a new instance; every getter reads the current session at call time,
        // so the values follow whichever session is active on the calling thread.
        return(new ClientInfo());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IClientInfo#getClientAddress()
     */
    @Override
    public String getClientAddress() {
        return(DatenlaborSession.get().getRemoteAddress());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IClientInfo#getClientBrowser()
     */
    @Override
    public String getClientBrowser() {
        return(DatenlaborSession.get().getUserAgent());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IClientInfo#getClientLocale()
     */
    @Override
    public Locale getClientLocale() {
        return(DatenlaborSession.get().getLocale());
    }

    /* (non-Javadoc)
     * @see dlab.web.system.IClientInfo#getUser()
     */
    @Override
    public IPerson getUser() {
        return(DatenlaborSession.get().getUser());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        TextMessageMap _messages = new TextMessageMap();

        _messages.add("clientAddress", getClientAddress());
        _messages.add("clientBrowser", getClientBrowser());
        // The locale is named in English here, independent of the client's own locale, so the text
        // form reads the same for every client.
        _messages.add("clientLocale", getClientLocale().getDisplayName(Locale.ENGLISH));
        _messages.add("user", getUser());

        return(_messages.toString());
    }
}
