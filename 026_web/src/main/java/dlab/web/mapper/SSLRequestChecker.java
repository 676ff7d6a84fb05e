package dlab.web.mapper;

import dlab.util.reflection.Reflector;
import dlab.web.application.WebConfig;
import dlab.web.login.AbstractLoginPage;
import dlab.web.security.EnforcePublic;
import dlab.web.security.EnforceSSL;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.core.request.handler.IPageClassRequestHandler;
import org.apache.wicket.protocol.https.RequireHttps;
import org.apache.wicket.request.IRequestHandler;

/**
 * Decides per page class whether HTTPS or HTTP is required, from WebConfig and the EnforceSSL,
 * RequireHttps and EnforcePublic annotations.
 */
public class SSLRequestChecker {

    /**
     * Gets a request handler that either forces the request to HTTP or HTTPS,
     * according to the current configuration, or passes on the delegate if
     * protocol is already as required.
     * @param requestHandler The handler to be checked. Must not be null.
     * @param webConfig The web configuration.
     * @return The (new) request handler.
     */
    public IRequestHandler checkIncoming(IRequestHandler requestHandler, WebConfig webConfig) {
        // A ProtocolHandler already is a redirect; checking it again could redirect a redirect.
        if (requestHandler instanceof ProtocolHandler) {
            //A ProtocolHandler is passed on unchanged.
            return requestHandler;
        } else {
            IRequestHandler redirect = null;
            Class<?> _pageClass = getPageClass(requestHandler);
            // Secure rules are checked before public ones, so a global secure setting overrides
            // EnforcePublic on incoming requests.
            if (hasSecureConfiguration(_pageClass, webConfig)) {
                redirect = ProtocolHandler.requireProtocol(HttpProtocol.HTTPS, webConfig);
            } else if (_pageClass != null && hasPublicConfiguration(_pageClass, webConfig)) {
                redirect = ProtocolHandler.requireProtocol(HttpProtocol.HTTP, webConfig);
            }

            if (redirect != null)
                return redirect;
            else
                return requestHandler;
        }
    }

    /**
     * Checks if the given pageClass is required to be handled via HTTPS, according to the {@link WebConfig} and used annotations.
     * @param pageClass The page to be checked.
     * @param webConfig The web configuration.
     * @return True if processing of the given page class requires HTTPS, false otherwise.
     */
    private boolean hasSecureConfiguration(Class<?> pageClass, WebConfig webConfig) {
        // The order matters: global secure, then authenticated session, then annotation, then
        // login page. The first rule that matches wins.
        if (webConfig.isSecure()) {
            return true;
        } else if (webConfig.isSecureAuthenticatedSession() && DatenlaborSession.get().isAuthenticated()) {
            return true;
        } else if (hasSecureAnnotation(pageClass)) {
            return true;
        } else if (pageClass != null && AbstractLoginPage.class.isAssignableFrom(pageClass) && webConfig.isSecureAuthenticatedSession()) {
            //Login pages are secured when authenticated sessions must be secure.
            return true;
        } else {
            //No secure configuration
            return false;
        }
    }
    
    /**
     * Checks if the given pageClass is NOT required to be handled via HTTPS, according to the {@link WebConfig} and used annotations.
     * Beware that the annotations on the given pageClass are precedent to the {@link WebConfig} settings.
     * @param pageClass The page to be checked.
     * @param webConfig The web configuration.
     * @return True if processing of the given page class requires HTTP, false otherwise.
     */
        private boolean hasPublicConfiguration(Class<?> pageClass, WebConfig webConfig) {
        // A secure annotation excludes public handling even if EnforcePublic is present too.
        boolean _secureAnnotation = hasSecureAnnotation(pageClass);
        
        if (_secureAnnotation) {
            return false;
        } else {
            //Not secured by annotation, so look if it is allowed to be public
            if (hasPublicAnnotation(pageClass)) {
                return true;
            } else {
                //Not explicitly public by annotation, so let us look at the WebConfig settings,
                //which must not secure, otherwise we return false.
                if (webConfig.isSecure()) {
                    return false;
                } else if (webConfig.isSecureAuthenticatedSession() && DatenlaborSession.get().isAuthenticated()) {
                    return false;
                } else if (pageClass != null && AbstractLoginPage.class.isAssignableFrom(pageClass) && webConfig.isSecureAuthenticatedSession()) {
                    return false;
                } else {
                    //No secure configuration, so it is public
                    return true;
                }
            }
        }
    }
    
    /**
     * Gets the required protocol for the given handler, according {@link WebConfig}.
     * @param requestHandler The handler to be checked.
     * @param webConfig The web configuration.
     * @return The protocol required for calling the given handler.
     */
    public HttpProtocol getProtocol(IRequestHandler requestHandler, WebConfig webConfig) {
        Class<?> pageClass = getPageClass(requestHandler);
        // Non-page handlers have no class, so they keep the current protocol.
        if (pageClass != null) {
            if (hasSecureConfiguration(pageClass, webConfig))
                return HttpProtocol.HTTPS;
            else if (hasPublicConfiguration(pageClass, webConfig))
                return HttpProtocol.HTTP;
        }

        return HttpProtocol.PRESERVE_CURRENT;
    }
    
    /**
     * Checks if the given class requires HTTPS, decided by {@link RequireHttps}/{@link EnforceSSL} annotations.
     * @param clazz The class to be checked.
     * @return True, if the given class is annotated with {@link RequireHttps} or {@link EnforceSSL}.
     */
    private boolean hasSecureAnnotation(Class<?> clazz) {
        if (Reflector.isInheritedAnnotationPresent(clazz, RequireHttps.class) || Reflector.isInheritedAnnotationPresent(clazz, EnforceSSL.class)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks if the given class has been marked with {@link EnforcePublic} annotation.
     * @param clazz The class to be checked.
     * @return True, if the given class is annotated with {@link EnforcePublic}.
     */
    private boolean hasPublicAnnotation(Class<?> clazz) {
        return Reflector.isInheritedAnnotationPresent(clazz, EnforcePublic.class);
    }

    /**
     * Gets the class of the handled page, if any.
     * @param handler The request handler.
     * @return The page class, or null if {@link IPageClassRequestHandler} is not implemented.
     */
    private Class<?> getPageClass(IRequestHandler handler) {
        // A null result makes the annotation checks depend on how Reflector handles null.
        if (handler instanceof IPageClassRequestHandler)
            return ((IPageClassRequestHandler)handler).getPageClass();
        else
            return null;
    }
}
