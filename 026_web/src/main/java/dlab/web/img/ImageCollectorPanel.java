/*
 * Shows a set of images as a sorted list of image controls, backed by two parallel arrays held in
 * models: full images and their thumbnails. Each read of the adapter model normalizes the arrays
 * in place. It creates empty arrays if images are missing, resizes the thumbnails to match, and
 * drops slots whose image is null or has no data. It then wraps each slot and sorts the wrappers
 * by image name. A removal in a control re-renders the panel through Ajax and calls the onRemove
 * hook, and the panel hides itself when no images remain.
 */
package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.web.link.fancybox.FancyboxGroup;
import dlab.web.upload.ImageArrayModel;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class ImageCollectorPanel extends Panel {
    // Attributes ************************************************************************************
    private static final long serialVersionUID = 1L;

    // Inner Classes *********************************************************************************************
    private class CollectorTitleModel extends Model<String> {
        // Attributes ************************************************************************************************
        private static final long serialVersionUID = 1L;
        /**
         * When set, this takes priority over the string held in the model itself; setTitleModel
         * and setObject each clear the other source, so only one is active.
         */
        private IModel<String> titleModel;

        // Methods ***************************************************************************************************
        @Override
        public String getObject() {
            // The collectorTitleLabel resource is used when no source is set or the title model
            // yields an empty string. For example, a title model returning "" gives the default
            // text, while one returning "Photos" gives "Photos". A plain string set through
            // setObject is returned as is, even when empty.
            if ((super.getObject() == null && titleModel == null) || (titleModel != null && StringUtils.isEmpty(titleModel.getObject())))
                return getString("collectorTitleLabel");
            else if (titleModel != null && StringUtils.isNotEmpty(titleModel.getObject()))
                return titleModel.getObject();
            else
                return super.getObject();
        }

        @Override
        public void setObject(String object) {
            titleModel = null;
            super.setObject(object);
        }

        public void setTitleModel(IModel<String> title) {
            this.titleModel = title;
            super.setObject(null);
        }
    }

    // Inner Classes *********************************************************************************************
    private class ImageAdapterModel extends Model<ArrayList<CollectedImageAndThumb>> {
        // Attributes ************************************************************************************************
        private static final long serialVersionUID = 1L;

        // Attributes ************************************************************************************************
        private ArrayList<CollectedImageAndThumb> list;

        // Methods ***************************************************************************************************
        @Override
        public void detach() {
            list = null;
            super.detach();
        }

        @Override
        public ArrayList<CollectedImageAndThumb> getObject() {
            if (list != null)
                // Already initialized
                return list;

            // Make sure our sub-models are immediately initialized and not null
            if (getImages() == null) {
                // Both arrays are replaced together, so any leftover thumbnails are discarded
                // along with the missing images.
                setImages(new IImage[] {});
                setImageThumbs(new IImage[] {});
            }

            // Make sure that the image thumbs array has the correct size
            if (getImageThumbs() == null)
                // First load
                setImageThumbs(new IImage[getImages().length]);
            else
                // Check size
                setImageThumbs(ArrayUtils.resize(getImageThumbs(), getImages().length));

            // Remove all empty array elements from our backing model arrays
            for (int _i = 0; _i < getImages().length; _i++) {
                // Example: images [a, null, b] with thumbs [ta, tb, tc]. At index 1 the null is
                // removed from both arrays, giving [a, b] and [ta, tc]. The thumbnail array was
                // resized above, so both arrays have the same length here.
                IImage _image = getImages()[_i];

                // A slot counts as empty when it holds no image or an image whose hasData is
                // false.
                if (_image == null || (_image != null && !_image.hasData())) {
                    // Remove and check the element that moved into this position
                    setImages(ArrayUtils.remove(getImages(), _i));
                    setImageThumbs(ArrayUtils.remove(getImageThumbs(), _i));
                    // Stepping back makes the loop recheck the element that moved into the removed
                    // position; without it, two empty slots in a row would leave the second one in
                    // place.
                    _i--;
                }
            }

            ArrayList<CollectedImageAndThumb> list = new ArrayList<CollectedImageAndThumb>(getImages().length);

            // Construct the virtual array from the two backing arrays
            for (int _i = 0; _i < getImages().length; _i++)
                list.add(new CollectedImageAndThumb(getImages(), getImageThumbs(), _i));

            // Sorted with a GenericComparator on "image.name" and the panel's locale. Only the
            // list order changes; each wrapper still points at its original slot in the arrays.
            Collections.sort(list, new GenericComparator("image.name", getLocale()));
            return list;
        }

        /**
         * Size comes from getObject, so it runs the normalization and sorting above.
         */
        public int size() {
            return getObject().size();
        }
    }

    // Attributes ************************************************************************************************
    private boolean allowDownload = true;
    private boolean allowRemoval = true;
    private Label collectorTitleLabel;
    private CollectorTitleModel collectorTitleModel;
    /**
     * Fetched in onConfigure, before the list view populates its items, and handed to every image
     * control, so all controls of the panel share one viewer group.
     */
    private FancyboxGroup group;
    private ListView<CollectedImageAndThumb> imageListView;
    private ImageArrayModel images;
    private ImageArrayModel imageThumbs;
    /**
     * Both limits default to 100 and are passed to every image control.
     */
    private int maxHeight = 100;
    private int maxWidth = 100;
    private boolean nameLabelVisible = true;
    /**
     * False by default, so the title label stays hidden until setTitleVisible(true) is called.
     */
    private boolean titleVisible;
    private ImageAdapterModel adapter;

    // Constructor ***********************************************************************************************
    public ImageCollectorPanel(String id, ImageArrayModel images) {
        // Starts without a thumbnail model; one is created by the first setImageThumbs call, which
        // the adapter makes on its first read.
        this(id, images, null);
    }

    public ImageCollectorPanel(String id, ImageArrayModel images, ImageArrayModel imageThumbs) {
        super(id);
        Arg.notNull(images, "images");
        this.images = images;
        this.imageThumbs = imageThumbs;
        init();
    }

    // Methods ***************************************************************************************************
    /**
     * Decide if this component should be visible based on the current number of images.
     */
    public void calculateVisibility() {
        // Only the raw array is checked here, so slots holding empty images still count.
        // onConfigure later overwrites this setting with one based on the filtered list size.
        if ((getImages() != null && getImages().length == 0) || getImages() == null)
            setVisibilityAllowed(false);
        else
            setVisibilityAllowed(true);
    }

    /**
     * Null means no images model is set; the model's own value may also be null.
     */
    public IImage[] getImages() {
        if (images != null)
            return images.getObject();
        else
            return null;
    }

    public IImage[] getImageThumbs() {
        if (imageThumbs != null)
            return imageThumbs.getObject();
        else
            return null;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * This is the count after empty slots are dropped, not the raw array length.
     */
    public int getSize() {
        return adapter.size();
    }

    // Methods ***************************************************************************************************
    private void init() {
        // A placeholder tag is rendered while the panel is hidden, so an Ajax update after a
        // removal can show it again.
        setOutputMarkupPlaceholderTag(true);
        add(collectorTitleLabel = new Label("collectorTitleLabel", collectorTitleModel = new CollectorTitleModel()));

        imageListView = new ListView<CollectedImageAndThumb>("imageList", adapter = new ImageAdapterModel()) {
            // Attributes ************************************************************************************************
            private static final long serialVersionUID = 1L;

            // Methods ***************************************************************************************************
            @Override
            protected void populateItem(ListItem<CollectedImageAndThumb> item) {
                CollectedImageAndThumb _imageAndThumb = item.getModelObject();

                // Both models point at the same index in the shared arrays, so a change the
                // control makes to the image or thumbnail lands in the backing arrays.
                ImageControl _control = new ImageControl("image", new CollectedImageModel(_imageAndThumb.getImages(), _imageAndThumb.getIndex()),
                                                         new CollectedImageModel(_imageAndThumb.getImageThumbs(), _imageAndThumb.getIndex())) {
                    // Attributes ************************************************************************************************
                    private static final long serialVersionUID = 1L;

                    // Methods ***************************************************************************************************
                    @Override
                    public void onRemove(AjaxRequestTarget target) {
                        // The panel is added for re-rendering only with an Ajax target, so the
                        // list and the panel's visibility reflect the removal.
                        if (target != null)
                            target.add(ImageCollectorPanel.this);
                        // The control's own removal runs before the panel hook, so an override of
                        // onRemove sees the state after the control has handled it.
                        super.onRemove(target);
                        ImageCollectorPanel.this.onRemove(target);
                    }
                };

                // These settings are read each time an item is populated, so changes take effect
                // the next time the list is populated.
                _control.setMaxHeight(getMaxHeight());
                _control.setMaxWidth(getMaxWidth());
                _control.setAllowDownload(isAllowDownload());
                _control.setAllowRemoval(isAllowRemoval());
                _control.setSizeVisible(true);
                _control.setUploadDateVisible(true);
                _control.setNameHintVisible(true);
                _control.setFancyboxGroup(group);
                _control.setNameLabelVisible(isNameLabelVisible());
                item.add(_control);
            }
        };

        add(imageListView);
    }

    /**
     * Check if downloading of the single files should be allowed for the user or not.
     */
    public boolean isAllowDownload() {
        return allowDownload;
    }

    /**
     * Check if removing of the single files should be allowed for the user or not.
     */
    public boolean isAllowRemoval() {
        return allowRemoval;
    }

    /**
     * Check if the label represented by the file name should be visible or not.
     */
    public boolean isNameLabelVisible() {
        return nameLabelVisible;
    }

    /**
     * Check if the title is visible or not.
     */
    public boolean isTitleVisible() {
        return titleVisible;
    }

    @Override
    protected void onConfigure() {
        // Get the image viewer
        group = FancyboxGroup.get();
        // The title is shown only when titleVisible is set; the panel itself is shown only if at
        // least one image with data remains.
        collectorTitleLabel.setVisibilityAllowed(isTitleVisible());
        setVisibilityAllowed(getSize() > 0);
        super.onConfigure();
    }

    /**
     * Hook called after a control removes an image; empty here, so that subclasses can override
     * it.
     */
    public void onRemove(AjaxRequestTarget target) {
    }

    /**
     * Set whether the user is allowed to download the single files of this collector.
     */
    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    /**
     * Set whether the user is allowed to remove the single files of this collector using the controls in the panel.
     */
    public void setAllowRemoval(boolean allowRemoval) {
        this.allowRemoval = allowRemoval;
    }

    public void setImages(IImage images[]) {
        // A model is created if none is set, so images can be assigned even without one.
        if (this.images == null)
            this.images = new ImageArrayModel();
        this.images.setObject(images);
    }

    public void setImageThumbs(IImage imageThumbs[]) {
        // Creates the thumbnail model when the panel was built without one; the adapter relies on
        // this on its first read.
        if (this.imageThumbs == null)
            this.imageThumbs = new ImageArrayModel();
        this.imageThumbs.setObject(imageThumbs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setNameLabelVisible(boolean nameLabelVisible) {
        this.nameLabelVisible = nameLabelVisible;
    }

    /**
     * Binding a model clears any plain title string; an empty value from the model falls back to
     * the default resource text.
     */
    public void setTitle(IModel<String> title) {
        collectorTitleModel.setTitleModel(title);
    }

    /**
     * Clears any bound title model; the string is shown exactly as given.
     */
    public void setTitle(String title) {
        collectorTitleModel.setObject(title);
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }
}
