/*
 * Image component showing file.png from this class's package. Each instance sets its own package
 * resource reference, so callers give only the wicket id.
 */
package dlab.web.img;

import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.request.resource.PackageResourceReference;

public class FileIcon extends Image {
    // Properties ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Constructor ***********************************************************************************************
    public FileIcon(String id) {
        super(id);
        setImageResourceReference(new PackageResourceReference(FileIcon.class, "file.png"));
    }
}
