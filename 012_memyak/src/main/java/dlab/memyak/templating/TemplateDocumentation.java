/*
 * Describes a template documentation by a name and a resource found relative to a class; getData
 * opens that resource as a stream on each call. The constructor rejects an empty name or resource
 * name and a null class.
 */
package dlab.memyak.templating;

import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.util.arg.Arg;
import dlab.util.resources.BinaryResource;

import java.io.InputStream;
import java.util.Set;

public class TemplateDocumentation implements ITemplateDocumentation {
    /**
     * The serialization UID.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String resourceName;
    private Class<?> resourceClass;

    /**
     * Creates a documentation backed by the named resource of the given class.
     */
    public TemplateDocumentation(String name, Class<?> resourceClass, String resourceName) {
        Arg.notEmpty(name, "name");
        Arg.notNull(resourceClass, "resourceClass");
        Arg.notEmpty(resourceName, "resourceName");

        this.name = name;
        this.resourceClass = resourceClass;
        this.resourceName = resourceName;
    }

    @Override
    public Set<String> getLanguageSupport() {
        // Always returns null, so no set of languages is reported.
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public InputStream getData() {
        // Each call asks BinaryResource for a new stream from the stored class and resource name.
        return BinaryResource.getStream(this.resourceClass, this.resourceName);
    }

}
