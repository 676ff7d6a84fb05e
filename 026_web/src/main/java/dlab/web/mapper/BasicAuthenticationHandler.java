/*
 * Answers a request that needs credentials with status 401 and a WWW-Authenticate challenge whose
 * realm is the application title, so the client asks for a Basic login. If the request came over
 * plain HTTP and the configuration wants HTTPS for everything or for authenticated sessions, it
 * redirects to the same URL over HTTPS instead, using the URL built by ProtocolHandler.getUrl. The
 * basic-authentication mapper returns this handler when it finds no authenticated user.
 */
package dlab.web.mapper;

import dlab.util.arg.Arg;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.application.WebConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.http.WebResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initiates HTTP Basic authentication.
 */
public class BasicAuthenticationHandler implements IRequestHandler {

    private static final Logger logger = LoggerFactory.getLogger(BasicAuthenticationHandler.class);

    /**
     * Only the secure and secure-authenticated-session flags and the port settings used to build
     * the HTTPS URL are read here.
     */
    private WebConfig webConfig;

    /**
     * Constructor.
     * @param webConfig The web configuration (must not be null)
     */
    public BasicAuthenticationHandler(WebConfig webConfig) {
        Arg.notNull(webConfig,"webConfig");
        this.webConfig = webConfig;
    }

    // From IRequestHandler
    @Override
    public void respond(IRequestCycle requestCycle) {
        // Casting to the servlet request assumes a servlet container, and it is needed for
        // isSecure and for getUrl.
        HttpServletRequest _httpRequest = (HttpServletRequest) requestCycle.getRequest().getContainerRequest();
        WebResponse _webResponse = (WebResponse) requestCycle.getResponse();

        // Default
        _webResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // The realm is quoted and taken from the running application, so an application titled Lab
        // gives BASIC realm="Lab".
        _webResponse.setHeader(
                "WWW-Authenticate",
                new StringBuilder()
                        .append("BASIC realm=\"")
                        .append(DatenlaborApplication.get().getApplicationTitle())
                        .append("\"").toString()
        );

        if (logger.isDebugEnabled())
            logger.debug("Initiating basic authentication");

        // Check for SSL
        if (!_httpRequest.isSecure()) {
            // Either flag is enough to force HTTPS before prompting; when both are off, a plain
            // HTTP request keeps the 401 challenge.
            if (webConfig.isSecure() || webConfig.isSecureAuthenticatedSession()) {
                String _url = ProtocolHandler.getUrl(HttpProtocol.HTTPS, webConfig, _httpRequest);

                if (logger.isDebugEnabled())
                    logger.debug(new StringBuilder().append("Redirecting to ").append(HttpProtocol.HTTPS).append(" with ").append(TextMessage.message("url", _url)).toString());

                // The client follows the redirect, and the repeated request, now secure, skips
                // this branch and receives the challenge.
                _webResponse.sendRedirect(_url);
                return;
            }
        }
    }

    // From IRequestHandler
    @Override
    public void detach(IRequestCycle requestCycle) { }

}
