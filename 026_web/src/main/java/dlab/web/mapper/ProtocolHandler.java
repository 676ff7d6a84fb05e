package dlab.web.mapper;

import dlab.web.application.WebConfig;

import javax.servlet.http.HttpServletRequest;

import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.http.WebResponse;
import org.apache.wicket.util.lang.Args;

/**
 * Request handler that redirects to HTTP or HTTPS.
 */
public class ProtocolHandler implements IRequestHandler {

    private final HttpProtocol protocol;
    private final WebConfig webConfig;

    /**
     * Constructor.
     * @param protocol The HTTP protocol (must be either {@link HttpProtocol#HTTP} or {@link HttpProtocol#HTTPS}).
     * @param webConfig The web configuration (must not be null).
     */
    public ProtocolHandler(HttpProtocol protocol, WebConfig webConfig) {
        Args.notNull(protocol, "protocol");
        Args.notNull(webConfig, "webConfig");
        // PRESERVE_CURRENT has no target scheme, so this handler only accepts HTTP or HTTPS.
        if (protocol == HttpProtocol.PRESERVE_CURRENT)
            throw new IllegalArgumentException(new StringBuilder().append("Argument 'protocol' may not have value '").append(HttpProtocol.PRESERVE_CURRENT.toString()).append("'.").toString());

        this.protocol = protocol;
        this.webConfig = webConfig;
    }

    /**
     * Gets the full url of the given HTTP request, but with a different
     * protocol according to the {@link WebConfig}.
     *
     * @param protocol The HTTP protocol (must be either {@link HttpProtocol#HTTP} or {@link HttpProtocol#HTTPS}).
     * @param webConfig The web configuration (must not be null).
     * @param request The current request (must not be null).
     * @return The url for the given protocol.
     */
    public static String getUrl(HttpProtocol protocol, WebConfig webConfig, HttpServletRequest request) {

        Integer _port = null;
        if (protocol == HttpProtocol.HTTP) {
            if (webConfig.getPublicPort() != null && webConfig.getPublicPort() != 80)
                _port = webConfig.getPublicPort();
        } else if (protocol == HttpProtocol.HTTPS) {
            if (webConfig.getSSLPort() != null && webConfig.getSSLPort() != 443)
                _port = webConfig.getSSLPort();
        }

        StringBuilder _result = new StringBuilder();
        // The enum name in lower case doubles as the URL scheme, "http" or "https";
        // PRESERVE_CURRENT would yield an invalid scheme.
        _result.append(protocol.name().toLowerCase());
        _result.append("://");
        // The server name comes from the incoming request, so the redirect keeps the host the
        // client used.
        _result.append(request.getServerName());
        if (_port != null) {
            _result.append(":");
            _result.append(_port);
        }

        // Path and query are copied unchanged from the request, so only the scheme and port differ
        // from the original URL.
        _result.append(request.getRequestURI());
        if (request.getQueryString() != null) {
            _result.append("?");
            _result.append(request.getQueryString());
        }

        return _result.toString();
    }

    // From IRequestHandler
    @Override
    public void respond(IRequestCycle requestCycle) {

        WebRequest _webRequest = (WebRequest) requestCycle.getRequest();
        HttpServletRequest _httpRequest = (HttpServletRequest) _webRequest.getContainerRequest();
        String url = getUrl(protocol, webConfig, _httpRequest);
        WebResponse _response = (WebResponse) requestCycle.getResponse();

        _response.sendRedirect(url);
    }

    // From IRequestHandler
    @Override
    public void detach(IRequestCycle requestCycle) { }

    /**
     * Redirects to the required protocol.
     * @param protocol The protocol to be required.
     * @param webConfig The web configuration.
     * @return A new {@link ProtocolHandler}, or null if the current protocol already matches the required protocol.
     */
    public static IRequestHandler requireProtocol(HttpProtocol protocol, WebConfig webConfig) {
        // Passes null as the handler, since the three-argument form ignores it.
        return requireProtocol(protocol, null, webConfig);
    }

    /**
     * Redirects to the required protocol.
     * @param protocol The protocol to be required.
     * @param handler Not used.
     * @param webConfig The web configuration.
     * @return A new {@link ProtocolHandler}, or null if the current protocol already matches the required protocol.
     */
    public static IRequestHandler requireProtocol(HttpProtocol protocol, IRequestHandler handler, WebConfig webConfig) {
        IRequestCycle _requestCycle = RequestCycle.get();
        WebRequest _webRequest = (WebRequest) _requestCycle.getRequest();
        HttpServletRequest _httpRequest = (HttpServletRequest) _webRequest.getContainerRequest();

        // The scheme comparison is exact and lower case; a null protocol or PRESERVE_CURRENT never
        // redirects.
        if (protocol != null && protocol != HttpProtocol.PRESERVE_CURRENT && !_httpRequest.getScheme().equals(protocol.toString().toLowerCase()))
            return new ProtocolHandler(protocol, webConfig);
        else
            return null;
    }
}
