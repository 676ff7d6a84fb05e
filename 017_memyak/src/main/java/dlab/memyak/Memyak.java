/*
 * Starts an embedded Jetty server on port 8081 that serves the web application from src/webapp
 * under the /memyak path, using web.xml as its descriptor. The main thread then blocks until the
 * server stops. If any step fails, it prints the stack trace and tries to stop the server.
 */
package dlab.memyak;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * To run the application directly, but still be able to debug it, run this class.
 *
 */
public class Memyak {

    Memyak() {
    }

    public static void main(String[] args) {
        Server jettyServer = null;
        try {
            jettyServer = new Server(8081);
            WebAppContext context = new WebAppContext();
            context.setDescriptor("web.xml");
            context.setResourceBase("src/webapp");
            context.setContextPath("/memyak");
            // Parent-first class loading makes the webapp use the launcher's classpath classes
            // before its own.
            context.setParentLoaderPriority(true);
            jettyServer.setHandler(context);

            if (jettyServer.isStarted())
                jettyServer.stop();

            jettyServer.start();

            Handler h = jettyServer.getHandler();
            if (h instanceof WebAppContext) {
            }
            // Blocks the main thread until the server's threads finish.
            jettyServer.join();
        } catch (Exception e) {
            e.printStackTrace();
            // The server is still null when the Server constructor itself threw.
            if (jettyServer != null) {
                try {
                    jettyServer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
