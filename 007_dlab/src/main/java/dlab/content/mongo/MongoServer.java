/*
 * Holds one host name and an optional port; MongoRepository turns each instance into a
 * ServerAddress and uses the host alone when the port is null.
 */
package dlab.content.mongo;

import dlab.util.arg.Arg;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;

public class MongoServer		implements Serializable {

	private static final long serialVersionUID = 1;

	private String server;
	private Integer port;

	public MongoServer(String server) {
		setServer(server);
	}

	/**
	 * Unlike the one-argument constructor, this one rejects a null port, so callers that want no
	 * port must use the other constructor.
	 */
	public MongoServer(String server, Integer port) {
		Arg.notNull(port, "port");
		setServer(server);
		setPort(port);
	}

	public Integer getPort() {
		return port;
	}

	public String getServer() {
		return server;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setServer(String server) {
		Arg.notNull(server, "server");
		this.server = server;
	}

	/**
	 * Output as text map.
	 */
	@Override
	public String toString() {
		TextMessageMap _map = new TextMessageMap();
		_map.add("server", getServer());
		// A null port is left out of the text rather than printed.
		if (getPort() != null) {
			_map.add("port", getPort());
		}
		return _map.toString();
	}
}
