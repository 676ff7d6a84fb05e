package dlab.rs.online.awareness.resource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * Subclass to publish the service {@link WhoIsHereResource} as core project resource.
 * 
 */
public class WhoIsHereService extends javax.ws.rs.core.Application {
	
    public WhoIsHereService() {
        super();
    }
    
    /**
     * Registers only WhoIsHereResource. Its state is static, so it persists across resource
     * instances.
     */
    public Set<Class<?>> getClasses() {
        Set<Class<?>> s = new HashSet<Class<?>>();
        s.add(WhoIsHereResource.class);
       return s;
    }

}
