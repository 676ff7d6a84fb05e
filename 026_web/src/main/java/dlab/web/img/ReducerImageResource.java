package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.util.binary.Image;
import dlab.util.text.TextMessageMap;

import org.apache.wicket.model.IModel;
import org.apache.wicket.request.resource.IResource;

/**
 * Resource for reducer image.
 *
 */
public class ReducerImageResource extends ImageResource {

    private static final long serialVersionUID = 1L;
    private int maxHeight;
    private int maxWidth;

    /**
     * Construction.
     *
     * @param image         Image.
     */
    public ReducerImageResource(IImage image) {
        super(image);
    }

    /**
     * Construction.
     *
     * @param image         Image model.
     */
    public ReducerImageResource(IModel<? extends IImage> image) {
        super(image);
    }

    /**
     * Creates reduced image or works like ImageResource.getImage().
     *
     * @return  Reduced image or works like ImageResource.getImage().
     */
    private IImage reduceImage() {
        // The image is scaled only when a positive bound is exceeded. For example, a 1200x800
        // image with maxWidth 600 and maxHeight 0 is reduced, while a 500 px wide one is served as
        // is.
        if ((maxWidth > 0 && maxWidth < super.getImage().getWidth())
                || (maxHeight > 0 && maxHeight < super.getImage().getHeight())) {
            return Image.scaleDown(super.getImage(), maxWidth, maxHeight);
        } else {
            // When no positive bound is exceeded, the original image is served unchanged.
            return super.getImage();
        }
    }

    /**
     * Returns maximum height of the resource image.
     *
     * @return  Maximum height of the resource image.
     * <ul>
     * <li>Ignored if value is less then or equal to zero.</li>
     * <li>Image is not scaled if it is not larger than the maximum size.</li>
     * </ul>
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Returns maximum width of the resource image.
     *
     * @return  Maximum width of the resource image.
     * <ul>
     * <li>Ignored if value is less then or equal to zero.</li>
     * <li>Image is not scaled if it is not larger than the maximum size.</li>
     * </ul>
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Sets maximum height of the resource image.
     *
     * @param maxHeight Maximum height of the resource image.
     * <ul>
     * <li>Ignored if value is less then or equal to zero.</li>
     * <li>Image is not scaled if it is not larger than the maximum size.</li>
     * </ul>
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Sets maximum width of the resource image.
     *
     * @param maxWidth  Maximum width of the resource image.
     *                  <ul>
     *                  <li>Ignored if value is less then or equal to zero.</li>
     *                  <li>Image is not scaled if it is not larger than the maximum size.</li>
     *                  </ul>
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public String toString() {
        TextMessageMap log = new TextMessageMap();
        log.add("maxWidth", maxWidth);
        log.add("maxHeight", maxHeight);
        return log.toString();
    }

    @Override
    protected byte[] getData(IResource.Attributes attributes) {
        // The reduction runs on every request, so changing the bounds takes effect on the next
        // fetch.
        return reduceImage().getData();
    }
}
