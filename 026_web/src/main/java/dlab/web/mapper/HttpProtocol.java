package dlab.web.mapper;

/**
 * Available HTTP protocols.
 */
public enum HttpProtocol {
    /**
     * Redirects request to a HTTP connection on the port defined by {@link dlab.web.application.WebConfig#getPublicPort()}.
     */
    HTTP,
    /**
     * Redirects request to a HTTPS connection on the port defined by {@link dlab.web.application.WebConfig#getSSLPort()}.
     */
    HTTPS,
    /**
     * No {@link ProtocolHandler} needed, preserve current protocol.
     */
    PRESERVE_CURRENT
}
