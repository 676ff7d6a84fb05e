/*
 * Image component showing close.png from this class's package. Each instance builds its own
 * package resource reference, so callers supply only the wicket id.
 */
package dlab.web.img;

import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.request.resource.PackageResourceReference;

public class CloseIcon extends Image {
    // Properties ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Constructor ***********************************************************************************************
    public CloseIcon(String id) {
        super(id);
        setImageResourceReference(new PackageResourceReference(CloseIcon.class, "close.png"));
    }
}
