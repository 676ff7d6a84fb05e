/*
 * Offers a single shared Wicket package resource reference to the line.png file stored beside this
 * class.
 */
package dlab.web.img;

import org.apache.wicket.request.resource.PackageResourceReference;

/**
 * Line image.
 *
 */
public class LineImageResourceReference extends PackageResourceReference {

    private static final long serialVersionUID = 1L;
    public static final LineImageResourceReference INSTANCE =
            new LineImageResourceReference();

    /**
     * Private, so INSTANCE is the only instance this class ever creates.
     */
    private LineImageResourceReference() {
        super(LineImageResourceReference.class, "line.png");
    }
}
