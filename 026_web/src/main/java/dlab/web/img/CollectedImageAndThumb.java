/*
 * Points at one shared position in two parallel arrays, full images and thumbnails, so both can be
 * read or replaced together through one serializable object. The arrays are held by reference and
 * not copied: setImage and setThumb write into the caller's arrays, and every other holder of
 * those arrays sees the change. The index is not checked, so a position outside either array fails
 * on access.
 */
package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;

import java.io.Serializable;

public class CollectedImageAndThumb implements Serializable {
    // Attributes ************************************************************************************
    private static final long serialVersionUID = 1L;

    // Attributes ************************************************************************************************
    private int index;
    private IImage images[];
    private IImage imageThumbs[];

    // Constructor ***********************************************************************************************
    public CollectedImageAndThumb(IImage images[], IImage imageThumbs[], int index) {
        Arg.notNull(images, "images");
        Arg.notNull(imageThumbs, "imageThumbs");

        this.images = images;
        this.imageThumbs = imageThumbs;
        this.index = index;
    }

    // Methods ***************************************************************************************************
    public IImage getImage() {
        return images[index];
    }

    public IImage[] getImages() {
        return images;
    }

    public IImage[] getImageThumbs() {
        return imageThumbs;
    }

    public int getIndex() {
        return index;
    }

    public IImage getThumb() {
        return imageThumbs[index];
    }

    public void setImage(IImage image) {
        images[index] = image;
    }

    public void setThumb(IImage thumb) {
        imageThumbs[index] = thumb;
    }
}
