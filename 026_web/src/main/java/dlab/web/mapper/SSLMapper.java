/*
 * Wraps another mapper and moves pages between HTTP and HTTPS. The delegate resolves each incoming
 * request first, and SSLRequestChecker may then replace the result with a ProtocolHandler redirect
 * when the page needs a different scheme. URLs built by the delegate take the scheme and port of
 * the protocol the target page needs. When no protocol is required, the delegate's URL is left as
 * it was.
 */
package dlab.web.mapper;

import dlab.util.arg.Arg;
import dlab.web.application.WebConfig;

import org.apache.wicket.Session;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.IRequestMapper;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Url;

public class SSLMapper implements IRequestMapper {

    private IRequestMapper delegate;
    private WebConfig webConfig;
    private SSLRequestChecker checker;

    public SSLMapper(IRequestMapper delegate, WebConfig webConfig) {
        Arg.notNull(delegate, "delegate");
        Arg.notNull(webConfig,"webConfig");
        this.delegate = delegate;
        this.webConfig = webConfig;
        this.checker = new SSLRequestChecker();
    }
    
    // From IRequestMapper
    @Override
    public IRequestHandler mapRequest(Request request) {
        IRequestHandler requestHandler = delegate.mapRequest(request);
        // A null handler means the delegate cannot map the request, and it is returned unchanged.
        if (requestHandler != null) {
            IRequestHandler httpsHandler = checker.checkIncoming(requestHandler, webConfig);
            // The Wicket session is made persistent whenever the delegate resolves a request,
            // whether or not a redirect follows.
            Session.get().bind();
            requestHandler = httpsHandler;
        }
        
        return requestHandler;
    }
    
    // From IRequestMapper
    @Override
        public int getCompatibilityScore(Request request) {
        // Passing the delegate's score through lets this wrapper compete exactly like the mapper
        // it wraps.
        return delegate.getCompatibilityScore(request);
    }
    
    // From IRequestMapper
    @Override
    public Url mapHandler(IRequestHandler requestHandler) {
        Url url = delegate.mapHandler(requestHandler);
        if (url == null) {
            return null;
        }
        // PRESERVE_CURRENT has no case, so those URLs keep the delegate's scheme and port. For
        // example, with SSL port 8443 an HTTPS page gets https and port 8443.
        switch (checker.getProtocol(requestHandler, webConfig)) {
            case HTTP:
                url.setProtocol(HttpProtocol.HTTP.toString().toLowerCase());
                url.setPort(webConfig.getPublicPort());
                break;
            case HTTPS:
                url.setProtocol(HttpProtocol.HTTPS.toString().toLowerCase());
                url.setPort(webConfig.getSSLPort());
                break;
        }
        
        return url;
    }
}
