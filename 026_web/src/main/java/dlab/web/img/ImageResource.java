package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.web.binary.BinaryResource;

import org.apache.wicket.model.IModel;

/**
 * Image resource.
 *
 */
public class ImageResource extends BinaryResource {

    private static final long serialVersionUID = 1L;

    /**
     * Construction.
     *
     * @param image Image.
     */
    public ImageResource(IImage image) {
        super(image);
    }

    /**
     * Construction.
     *
     * @param image Image model.
     */
    public ImageResource(IModel<? extends IImage> image) {
        super(image);
    }

    /**
     * Returns image.
     *
     * @return  Image.
     */
    public IImage getImage() {
        // The cast assumes the binary passed to the constructors was an IImage, which both
        // constructors enforce.
        return (IImage) getBinary();
    }
}
