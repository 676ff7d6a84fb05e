package dlab.web.mapper;

import dlab.api.user.IPerson;
import dlab.util.arg.Arg;
import dlab.util.codec.Base64Codec;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.WebConfig;
import dlab.web.session.DatenlaborSession;

import javax.servlet.http.HttpServletRequest;

import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.IRequestMapper;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Url;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request mapper that wraps a delegate and requires HTTP Basic credentials for the requests chosen
 * by isBasicAuthenticationRequired. Requests that need no authentication, or come from an already
 * authenticated session, go straight to the delegate.
 */
public abstract class AbstractBasicAuthenticationMapper implements IRequestMapper {

    private static final Logger logger = LoggerFactory.getLogger(AbstractBasicAuthenticationMapper.class);
    private IRequestMapper delegate;
    private WebConfig webConfig;

    /**
     * Authenticates the current session with HTTP Basic authentication. If authentication
     * via authorization header fails, or if none is attached to the request, null is returned.
     * <br/><br/>
     * If the session is already authenticated, the method just returns the current user
     * without further processing.
     * @param session The session to be authenticated. Must not be null.
     * @param request The request that may contain the authentication header. Must not be null.
     * @return The current user.
     */
    public static IPerson authenticate(DatenlaborSession session, Request request) {
        Arg.notNull(session, "session");
        Arg.notNull(request, "request");

        IPerson _person = null;

        if (!session.isAuthenticated()) {
            if (logger.isDebugEnabled())
                logger.debug("Check for basic authentication.");

            // The cast assumes a servlet container; a request from another container would throw
            // ClassCastException here.
            HttpServletRequest _httpServletRequest = (HttpServletRequest) request.getContainerRequest();

            String _authorizationHeader = _httpServletRequest.getHeader("Authorization");
            _person = authenticateFromAuthorizationHeader(session, _authorizationHeader);

            // A non-null person that is not authenticated is logged separately from a missing or
            // unusable header, which helps tell bad credentials from absent ones in the log.
            if (_person != null && _person.isAuthenticated()) {
                if (logger.isDebugEnabled())
                    logger.debug(new StringBuilder().append(TextMessage.uidMessage(_person.getUserId())).append(" has been authenticated via authorization header.").toString());
            } else if (_person != null) {
                if (logger.isDebugEnabled())
                    logger.debug(new StringBuilder()
                                    .append(TextMessage.uidMessage(_person.getUserId()))
                                    .append(" could not be authenticated via authorization header. It is likely that either user id or password are not valid.")
                                    .toString()
                    );
            } else {
                if (logger.isDebugEnabled())
                    logger.debug("The user could not be authenticated via authorization header.");
            }
        } else {
            // An authenticated session skips header parsing; its current user is returned as it
            // stands.
            _person = session.getUser();
        }

        return _person;
    }

    /**
     * Authenticates a given session via authorization header.
     * If authentication fails, or if no credentials are attached to the authorization header, 
     * null is returned.<br/><br/>
     * This method does not check of the given request requires authentication,
     * therefore it should only be called if it actually should.
     * @param session The session to be authenticated.
     * @param authorizationHeader The check the header from.
     * @return The current user.
     */
    public static IPerson authenticateFromAuthorizationHeader(DatenlaborSession session, String authorizationHeader) {
        Arg.notNull(session, "session");

        IPerson _person = null;

        // A null or empty header and an already authenticated session both end up in the else
        // branch, whose log message only mentions the empty header.
        if (!session.isAuthenticated() &&  StringUtils.isNotEmpty(authorizationHeader)) {
            // The scheme prefix is case sensitive and must start the header; "basic " or a leading
            // space is ignored without a log entry.
            if (authorizationHeader.indexOf("Basic ") == 0) {
                //Basic Auth
                String _base64Credentials = authorizationHeader.substring("Basic ".length());
                String _credentials = Base64Codec.decodeToString(_base64Credentials);

                if (StringUtils.isNotEmpty(_credentials)) {

                    // The first colon splits user from password, so the password itself may
                    // contain colons. Example: "bob:a:b" gives user "bob" and password "a:b".
                    int _delimiter = _credentials.indexOf(':');

                    // A colon at index 0 means an empty user id, which is rejected the same way as
                    // a missing colon.
                    if (_delimiter > 0) {
                        String _user = _credentials.substring(0, _delimiter);
                        String _password = _credentials.substring(_delimiter + 1);

                        if (logger.isDebugEnabled())
                            logger.debug(new StringBuilder().append("Trying authentication with ").append(TextMessage.uidMessage(_user)).append(" and ").append(TextMessage.passwordMessage(_password)).toString());

                        // A person is returned only when session.authenticate reports success;
                        // otherwise the result stays null.
                        if (session.authenticate(_user, _password)) {
                            _person = session.getUser();
                        }
                    } else {
                        if (logger.isDebugEnabled())
                            logger.debug("Delimiter : was not found in credentials");
                    }
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug("Credentials are empty");
                }
            }
        } else {
            if (logger.isDebugEnabled())
                logger.debug("Authorization header is empty");
        }

        return _person;
    }

    /**
     * Both arguments are required and are kept for the lifetime of the mapper.
     */
    public AbstractBasicAuthenticationMapper(IRequestMapper delegate, WebConfig webConfig) {
        Arg.notNull(delegate, "delegate");
        Arg.notNull(webConfig, "webConfig");
        this.delegate = delegate;
        this.webConfig = webConfig;
    }

    // From IRequestMapper
    @Override
    public int getCompatibilityScore(Request request) {
        // The maximum score makes this mapper win over all others, so every request passes through
        // the authentication check before the delegate sees it.
        return Integer.MAX_VALUE;
    }

    /**
     * Override this method in concrete implementations and decide which page
     * requires basic authentication. If requested to true, either the user
     * is already authenticated, or the authentication header is checked.
     * If both fails, the user is prompted to login, otherwise access
     * to the page is granted.<br/><br/>
     * Pages that do not require authentication, will be passed on to
     * the delegate.
     * @param request The request to be checked.
     * @return If set to true, the mapper strictly requires authentication and will reply
     * with status 401 in case of authentication problems. If false, the request is passed
     * on to the delegate without checking credentials.
     */
    public abstract boolean isBasicAuthenticationRequired(Request request);

    // From IRequestMapper
    @Override
    public Url mapHandler(IRequestHandler requestHandler) {
        // Building URLs needs no authentication, so it is left entirely to the delegate.
        return delegate.mapHandler(requestHandler);
    }

    // From IRequestMapper
    @Override
    public IRequestHandler mapRequest(Request request) {
        DatenlaborSession _session = DatenlaborSession.get();
        // The session check comes first, so an authenticated session never calls
        // isBasicAuthenticationRequired and never parses the header again.
        if (!_session.isAuthenticated() && isBasicAuthenticationRequired(request)) {
            IPerson _person = authenticate(_session, request);
            // A null person means no usable header or failed credentials; the handler answers with
            // 401 and a challenge, or with a redirect to HTTPS when the config requires it.
            if (_person == null)
                return new BasicAuthenticationHandler(webConfig);
        }
        return delegate.mapRequest(request);
    }
}
