package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.web.upload.ImageArrayModel;

import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

/**
 * Shows image indicator. The indicator links to the image collector.
 *
 */
public class ImageIndicator extends Panel {

    private static final long serialVersionUID = 1L;
    private ExternalLink indicatorAnchor;

    /**
     * Model for the id of the image collector markup container as link target.
     *
     */
    private class HrefModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // This is a fixed in-page anchor, so the page must contain an element with the id
            // imageCollector.
            return "#imageCollector";
        }
    }

    /**
     * Model for the link label.
     *
     */
    private class LabelModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // The label key is chosen by count: more than one, exactly one, or none, with a null
            // array counted as zero.
            if (getImageCount() > 1) {
                return getString("imageMultipleIndicatorLabel", new Model<ImageIndicator>(ImageIndicator.this));
            } else if (getImageCount() == 1) {
                return getString("imageIndicatorLabel", new Model<ImageIndicator>(ImageIndicator.this));
            } else {
                return getString("imageNoneIndicatorLabel", new Model<ImageIndicator>(ImageIndicator.this));
            }
        }
    }

    /**
     * Construction.
     *
     * @param id        Wicket id.
     * @param images    Image array model.
     */
    public ImageIndicator(String id, ImageArrayModel images) {
        super(id, images);
        add(indicatorAnchor = new ExternalLink("imageIndicatorAnchor", new HrefModel(), new LabelModel()));
    }

    /**
     * Returns model object.
     *
     * @return  Model object.
     */
    public IImage[] getModelObject() {
        return (IImage[]) getDefaultModelObject();
    }

    /**
     * Returns number of images wrapped in image array.
     *
     * @return  Number of images wrapped in image array.
     */
    public int getImageCount() {
        // A null array yields 0 rather than failing, so the indicator can be built before images
        // exist.
        return getModelObject() != null ? getModelObject().length : 0;
    }

    @Override
    protected void onBeforeRender() {
        // The anchor is hidden when there are no images, so the "none" label text is built but not
        // shown.
        indicatorAnchor.setVisibilityAllowed(getImageCount() > 0);
        super.onBeforeRender();
    }
}
