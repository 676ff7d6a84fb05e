/*
 * Wicket model for one slot of an image array. Reads and writes go straight to images[index] in
 * the array passed in, which is kept by reference, so updates are seen by every holder of that
 * array. Detach does nothing, because the model stores nothing derived.
 */
package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;

import org.apache.wicket.model.IModel;

public class CollectedImageModel implements IModel<IImage> {
    // Properties ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Attributes ************************************************************************************************
    private int imageIndex;
    private IImage images[];

    // Constructor ***********************************************************************************************
    public CollectedImageModel(IImage images[], int index) {
        Arg.notNull(images, "images");
        this.images = images;
        imageIndex = index;
    }

    // Methods ***************************************************************************************************
    public void detach() {
    }

    public IImage getObject() {
        return images[imageIndex];
    }

    public void setObject(IImage object) {
        images[imageIndex] = object;
    }
}
