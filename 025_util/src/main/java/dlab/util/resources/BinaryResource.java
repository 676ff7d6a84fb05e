/*
 * Finds a classpath resource by trying Class.getResourceAsStream on the given class, then on each
 * superclass up to Object, then on the interfaces the given class declares directly, and returns
 * the first stream found. Lookup errors are logged at debug level and the search moves on. If
 * nothing is found, a warning is logged and null is returned, so callers must check for null and
 * close any stream they get.
 */
package dlab.util.resources;

import dlab.util.text.TextMessage;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads resources from classloader.
 */
public class BinaryResource
{
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(BinaryResource.class);

    /**
     * Returns resource as binary stream.
     * @param resourceClass Class to start searching the resources.
     * @param resourceName Name of resource to load.
     * @return Resource as binary stream.
     */
    public static InputStream getStream(Class<?> resourceClass, String resourceName)
    {
        InputStream resource = null;
        Class<?> searchClass = resourceClass;
        while (searchClass != null)
        {
            try
            {
                // A name without a leading slash resolves against each searched class's package,
                // so the same relative name can hit different paths as the walk reaches
                // superclasses in other packages.
                resource = searchClass.getResourceAsStream(resourceName);
                if (resource != null)
                {
                    return resource;
                }
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Failure loading resource as stream", t);
                }
            }
            searchClass = searchClass.getSuperclass();
        }
        if (resource == null)
        {
            // Only interfaces declared directly by resourceClass are tried, not those of its
            // superclasses or super-interfaces.
            for (Class<?> iface : resourceClass.getInterfaces())
            {
                try
                {
                    resource = iface.getResourceAsStream(resourceName);
                    if (resource != null)
                    {
                        return resource;
                    }
                }
                catch (Throwable t)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Failure loading resource as stream", t);
                    }
                }
            }
        }
        if (resource == null)
        {
            logger.warn(new StringBuilder("Can not load ")
                .append(TextMessage.message("resource", resourceName))
                .append(" for ")
                .append(TextMessage.message("class", resourceClass))
                .append(".")
                .toString());
        }
        return resource;
    }
}
