package dlab.web.img;

import dlab.api.util.binary.IImage;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.arg.Arg;
import dlab.util.binary.Image;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.link.NonCachingResourceLink;
import dlab.web.link.fancybox.Fancybox;
import dlab.web.link.fancybox.FancyboxGroup;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.image.NonCachingImage;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Image Panel Display.
 * <p>
 * Shows an image with remove action, download action and a fancybox action
 * showing the image.
 * </p>
 * <p>
 * To steer the visibility of the sub components you may use the
 * methods of the {@link IVisibilityCalculator} interface.
 * </p>
 *
 */
public class ImageControl extends Panel implements IVisibilityCalculator {

    private static final long serialVersionUID = 1L;
    private boolean allowDownload;
    private boolean allowRemoval;
    private boolean clear;
    private NonCachingResourceLink<?> downloadAction;
    private Fancybox fancyboxAction;
    private ReducerImageResource fancyboxImageResource;
    private IModel<IImage> image;
    private NonCachingImage imageComponent;
    private WebMarkupContainer imageControl;
    private Label imageNameLabel;
    private ImageResource imageResource;
    private Label imageSizeLabel;
    private Label imageUploadDateLabel;
    private int maxHeight;
    private int maxWidth;
    private boolean nameHintVisible;
    private boolean nameLabelVisible;
    private AjaxModalYesNoActionLink removeAction;
    private boolean sizeVisible;
    private IModel<IImage> thumb;
    private ImageResource thumbNailImageResource;
    private boolean uploadDateVisible;

    /**
     * Download hint model.
     *
     */
    private class ImageDownloadHintModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // The name variant of the hint is used only when name hints are enabled and the image
            // has a non-empty name, otherwise the plain download hint is used.
            if (nameHintVisible && getImageName() != null && getImageName().length() > 0) {
                return new StringResourceModel(
                        "downloadImageHintAndName",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            } else {
                return new StringResourceModel(
                        "downloadImageHint",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            }
        }
    }

    /**
     * Image hint model.
     *
     */
    private class ImageHintModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Four cases in priority order: zoom hint with name, zoom hint alone, bare name when
            // the fancybox link is disabled, and an empty string when nothing applies.
            if (nameHintVisible && fancyboxAction.isEnabled() && getImageName() != null && getImageName().length() > 0) {
                return new StringResourceModel(
                        "imageHintAndName",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            } else if (fancyboxAction.isEnabled()) {
                return new StringResourceModel(
                        "imageHint",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            } else if (nameHintVisible && getImageName() != null && getImageName().length() > 0) {
                // With the fancybox disabled there is no zoom action to describe, so the hint
                // falls back to the raw name.
                return getImageName();
            } else {
                return "";
            }
        }
    }

    /**
     * Image name label model.
     *
     */
    private class ImageNameLabelModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // A null name becomes an empty label rather than the text "null".
            return StringUtils.isNotEmpty(getImageName()) ? getImageName() : "";
        }
    }

    /**
     * Image name hint as title model.
     *
     */
    private class ImageNameModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // This hint sits on the fancybox link, so it carries the name only when name hints are
            // enabled.
            if (nameHintVisible && getImageName() != null && getImageName().length() > 0) {
                return getImageName();
            } else {
                return "";
            }
        }
    }

    /**
     * Image remove hint model.
     *
     */
    private class ImageRemoveHintModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // The name variant of the resource key is chosen under the same name rule as the
            // download hint.
            if (nameHintVisible && getImageName() != null && getImageName().length() > 0) {
                return new StringResourceModel(
                        "removeImageHintAndName",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            } else {
                return new StringResourceModel(
                        "removeImageHint",
                        ImageControl.this,
                        new Model<ImageControl>(ImageControl.this)).getString();
            }
        }
    }

    /**
     * Image size model.
     *
     */
    private class ImageSizeModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // The size text is empty whenever the size is hidden, which also covers a missing
            // image or one without data.
            if (isSizeVisible()) {
                return StringUtils.sizeStringAdaptUnit(
                        getImageSize(),
                        StringUtils.SizeUnit.BYTE,
                        getLocale());
            } else {
                return "";
            }
        }
    }

    /**
     * Style model.
     *
     */
    private class StyleModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Non-positive bounds add no CSS rule. For example, width 200 and height 0 give
            // "max-width:200px;" with no height limit.
            int width = getMaxWidth();
            int height = getMaxHeight();
            StringBuilder style = new StringBuilder();
            if (width > 0) {
                style.append("max-width:" + width + "px;");
            }
            if (height > 0) {
                style.append("max-height:" + height + "px;");
            }
            return style.toString();
        }
    }

    /**
     * Thumbnail model.
     *
     */
    private class ThumbModel extends Model<IImage> {

        private static final long serialVersionUID = 1L;

        @Override
        public IImage getObject() {
            // create a thumb model if none was given
            if (thumb == null) {
                // A lazily created thumb model scales the full image on every read, so a missing
                // thumb is always derived from the current image.
                thumb = new Model<IImage>() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public IImage getObject() {
                        Image thumbImage = new Image(ImageControl.this.getImage());
                        return thumbImage.getScaleDown(getMaxWidth(), getMaxHeight());
                    }
                };
            }

            // rescale thumb if missing, empty or larger than the maximum size
            IImage thumbValue = thumb.getObject();
            // The thumb is rebuilt when it is absent, has no data, or exceeds a positive bound. A
            // 400 px wide thumb with maxWidth 300 is scaled down again, but with maxWidth 0 it is
            // kept.
            if ((thumbValue == null)
                    || (thumbValue != null && thumbValue.hasData() == false)
                    || (thumbValue != null && maxWidth > 0 && maxWidth < thumbValue.getWidth())
                    || (thumbValue != null && maxHeight > 0 && maxHeight < thumbValue.getHeight())) {
                Image thumbImage = new Image(ImageControl.this.getImage());
                // The rescaled thumb is stored back into the thumb model, so a supplied model is
                // overwritten with the scaled image.
                thumb.setObject(thumbImage.getScaleDown(getMaxWidth(), getMaxHeight()));
            }
            return thumb.getObject();
        }
    }

    /**
     * Upload date model.
     *
     */
    private class UploadDateModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // An empty string is returned when the date is hidden or absent, so the label never
            // shows "null".
            if (isUploadDateVisible()) {
                Date date = getUploadDate();
                if (date != null) {
                    TimeZone timeZone = DatenlaborSession.get().getTimeZone();
                    Locale locale = DatenlaborSession.get().getLocale();
                    Calendar calendar = CalendarNormalizer.createCalendar(
                            date,
                            timeZone,
                            locale);
                    // This uses NO_PREFIX, whereas getUploadDateString uses LOWERCASE_PREFIX with
                    // otherwise identical arguments.
                    return CalendarFormatter.format(
                            calendar,
                            timeZone,
                            locale,
                            IntervalFormatter.TimeAndDatePrefix.NO_PREFIX,
                            true,
                            true,
                            true,
                            false,
                            true,
                            false,
                            3,
                            3);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     * @param image       Image
     */
    public ImageControl(String id, IImage image) {
        this(id, new Model<IImage>(image));
    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     * @param image       Image
     * @param thumb       Thumbnail
     */
    public ImageControl(String id, IImage image, IImage thumb) {
        // Both values are wrapped in plain models, so a null thumb is still accepted here, because
        // the model itself is non-null.
        this(id, new Model<IImage>(image), new Model<IImage>(thumb));

    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     * @param image       Image
     */
    public ImageControl(String id, IModel<IImage> image) {
        super(id);
        Arg.notNull(image, "image");
        this.image = image;
        init();
    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     * @param image       Image
     * @param thumb       Thumbnail
     */
    public ImageControl(String id, IModel<IImage> image, IModel<IImage> thumb) {
        super(id);
        Arg.notNull(image, "image");
        // Unlike the two-argument form, this one requires an explicit thumb model, while the
        // image-only form leaves thumb null so ThumbModel creates one.
        Arg.notNull(thumb, "thumb");
        this.image = image;
        this.thumb = thumb;
        init();
    }

    @Override
    public boolean calculateVisibility() {
        // Removal is offered only inside a Form and only when removal is allowed and the image has
        // data.
        removeAction.setVisibilityAllowed(isAllowRemoval() && (findParent(Form.class) != null));
        imageNameLabel.setVisibilityAllowed(isNameLabelVisible());
        imageSizeLabel.setVisibilityAllowed(isSizeVisible());
        imageUploadDateLabel.setVisibilityAllowed(isUploadDateVisible());
        downloadAction.setVisibilityAllowed(isAllowDownload());
        // The whole inner container is hidden when the image is null or has no data, which
        // includes the empty Image set by clear().
        if (getImage() != null && getImage().hasData() == false
                || getImage() == null) {
            imageControl.setVisibilityAllowed(false);
        } else {
            imageControl.setVisibilityAllowed(true);
        }
        // The panel itself stays governed by its own visibility, so an empty control keeps its
        // placeholder for Ajax refreshes.
        return isVisibilityAllowed();
    }

    /**
     * Clears image component.
     */
    public void clear() {
        if (image != null) {
            // The image is replaced by an empty Image rather than null, so later getters still
            // return a non-null image with no data.
            image.setObject(new Image());
        }
        if (thumb != null) {
            thumb.setObject(null);
        }
        // This flag is never reset here, so isCleared stays true once clear() has run.
        clear = true;
    }

    /**
     * Returns mximum image height for fancy box display in pixels.
     *
     * @return Maximum image height for fancy box display in pixels.
     */
    public int getFancyboxMaxHeight() {
        // These values are delegated to the fancybox resource and are kept apart from the in-page
        // maxWidth and maxHeight.
        return fancyboxImageResource.getMaxHeight();
    }

    /**
     * Returns mximum image width for fancy box display in pixels.
     *
     * @return Maximum image width for fancy box display in pixels.
     */
    public int getFancyboxMaxWidth() {
        return fancyboxImageResource.getMaxWidth();
    }

    /**
     * Returns full sized image.
     *
     * @return Full sized image.
     */
    public IImage getImage() {
        if (image != null) {
            return image.getObject();
        } else {
            return null;
        }
    }

    /**
     * Returns image format. If full sized image is <code>null</code> the method returns <code>null</code>.
     *
     * @return Image format.
     */
    public String getImageFormat() {
        if (getImage() != null) {
            return getImage().getFormat();
        } else {
            return null;
        }
    }

    /**
     * Returns image mime type. If full sized image is <code>null</code>
     * the method returns <code>null</code>.
     *
     * @return Image mime type.
     */
    public String getImageMimeType() {
        if (getImage() != null) {
            return getImage().getMimeType();
        } else {
            return null;
        }
    }

    /**
     * Returns image name.
     * <p>
     * If full sized image is <code>null</code> the method returns <code>null</code>.
     * </p>
     *
     * @return Image name
     */
    public String getImageName() {
        if (getImage() != null) {
            return getImage().getName();
        } else {
            return null;
        }
    }

    /**
     * Returns image size (number of bytes).
     * <p>
     * If full sized image is <code>null</code> the method returns <code>0</code>.
     * </p>
     * @return Image size (number of bytes).
     */
    public int getImageSize() {
        if (getImage() != null) {
            // Returns 0 without an image, so the size text then shows zero bytes if it is shown at
            // all.
            return getImage().getSize();
        } else {
            return 0;
        }
    }

    /**
     * Returns maximum image height for in browser display in pixels.
     * <p>
     * Value 0 or less means infinite height.
     * </p>
     *
     * @return  Maximum image height for in browser display in pixels.
     *          Value 0 or less means infinite height.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Returns maximum image width for in browser display in pixels.
     * <p>
     * Value 0 or less means infinite width.
     * </p>
     *
     * @return  Maximum image width for in browser display in pixels.
     *          Value 0 or less means infinite width.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Returns thumbnail image.
     *
     * @return Thumbnail image.
     */
    public IImage getThumb() {
        if (thumb != null) {
            return thumb.getObject();
        } else {
            return null;
        }
    }

    /**
     * Returns image upload date.
     * <p>
     * If full sized image is <code>null</code> the method returns <code>null</code>.
     * </p>
     *
     * @return Image upload date.
     */
    public Date getUploadDate() {
        if (getImage() != null) {
            return getImage().getUploadDate();
        } else {
            return null;
        }
    }

    /**
     * Returns upload date string.
     *
     * @return  Upload date string.
     */
    public String getUploadDateString() {
        Date date = getUploadDate();
        if (date != null) {
            TimeZone timeZone = DatenlaborSession.get().getTimeZone();
            Locale locale = DatenlaborSession.get().getLocale();
            Calendar calendar = CalendarNormalizer.createCalendar(
                    date,
                    timeZone,
                    locale);
            return CalendarFormatter.format(
                    calendar,
                    timeZone,
                    locale,
                    IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX,
                    true,
                    true,
                    true,
                    false,
                    true,
                    false,
                    3,
                    3);
        } else {
            return null;
        }
    }

    /**
     * Initializes components.
     */
    private void init() {

        // A placeholder tag is needed so the Ajax update in onYes can re-render this panel even
        // while it is hidden.
        this.setOutputMarkupPlaceholderTag(true);

        // -------------------------------------------------------------------------------------------
        // image control markup container
        // -------------------------------------------------------------------------------------------
        imageControl = new WebMarkupContainer("imageControl");
        this.add(imageControl);

        // -------------------------------------------------------------------------------------------
        // image resource
        // -------------------------------------------------------------------------------------------
        imageResource = new ImageResource(image);

        // -------------------------------------------------------------------------------------------
        // fancybox image resource
        // -------------------------------------------------------------------------------------------
        fancyboxImageResource = new ReducerImageResource(image);

        // -------------------------------------------------------------------------------------------
        // fancybox action
        // -------------------------------------------------------------------------------------------
        fancyboxAction = new Fancybox("fancyboxAction", fancyboxImageResource);
        // The fancybox serves the size-limited resource, while the download link below serves the
        // unscaled image.
        fancyboxAction.add(new Hint(new ImageNameModel()));
        imageControl.add(fancyboxAction);

        // -------------------------------------------------------------------------------------------
        // thumb nail image resource
        // -------------------------------------------------------------------------------------------
        thumbNailImageResource = new ImageResource(new ThumbModel());

        // -------------------------------------------------------------------------------------------
        // image component
        // -------------------------------------------------------------------------------------------
        imageComponent = new NonCachingImage("image", thumbNailImageResource) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onComponentTag(ComponentTag tag) {
                super.onComponentTag(tag);
                // The alt attribute is the image name, which may be null when there is no image.
                tag.getAttributes().put("alt", ImageControl.this.getImageName());

            }
        };
        imageComponent.add(
                new Hint(new ImageHintModel()));
        imageComponent.add(
                new AttributeModifier("style", new StyleModel()));
        // The thumbnail is nested inside the fancybox link, so clicking it opens the enlarged
        // view.
        fancyboxAction.add(imageComponent);

        // -------------------------------------------------------------------------------------------
        // image name
        // -------------------------------------------------------------------------------------------
        imageNameLabel = new Label("imageName", new ImageNameLabelModel());
        imageControl.add(imageNameLabel);

        // -------------------------------------------------------------------------------------------
        // image size
        // -------------------------------------------------------------------------------------------
        imageSizeLabel = new Label("imageSize", new ImageSizeModel());
        imageControl.add(imageSizeLabel);

        // -------------------------------------------------------------------------------------------
        // image upload date
        // -------------------------------------------------------------------------------------------
        imageUploadDateLabel = new Label("imageUploadDate", new UploadDateModel());
        imageControl.add(imageUploadDateLabel);

        // -------------------------------------------------------------------------------------------
        // image upload date hint
        // -------------------------------------------------------------------------------------------
        imageUploadDateLabel.add(new Hint(
                new StringResourceModel("uploadDateHint", this, new Model<ImageControl>(this))));

        // -------------------------------------------------------------------------------------------
        // remove action
        // -------------------------------------------------------------------------------------------
        removeAction = new AjaxModalYesNoActionLink("removeAction") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onYes(AjaxRequestTarget target) {
                // The models are cleared before the repaint so that the re-rendered panel already
                // hides the empty image.
                ImageControl.this.clear();
                if (target != null) {
                    target.add(ImageControl.this);
                }
                // The onRemove hook is called after the repaint is queued, and target may be null
                // here.
                ImageControl.this.onRemove(target);
            }
        };
        removeAction.setLabel(
                new StringResourceModel("removeActionLabel", this, new Model<ImageControl>(this)));
        removeAction.add(
                new Hint(new ImageRemoveHintModel()));
        removeAction.setExplanation(
                new StringResourceModel("remove", this, null));
        imageControl.add(removeAction);

        // -------------------------------------------------------------------------------------------
        // download action
        // -------------------------------------------------------------------------------------------
        downloadAction = new NonCachingResourceLink<ImageResource>("downloadAction", imageResource);
        downloadAction.add(new Label("downloadActionLabel",
                new StringResourceModel("downloadActionLabel", this, new Model<ImageControl>(this))));
        downloadAction.add(
                new Hint(new ImageDownloadHintModel()));
        imageControl.add(downloadAction);
    }

    /**
     * Returns if image download is allowed.
     *
     * @return If <code>true</code> image download is allowed.
     */
    public boolean isAllowDownload() {
        // Download needs both the flag and an image with data, so it turns off automatically after
        // clear().
        if (allowDownload && getImage() != null && getImage().hasData()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns if image removal is allowed.
     *
     * @return  If <code>true</code> image removal is allowed.
     */
    public boolean isAllowRemoval() {
        if (allowRemoval && getImage() != null && getImage().hasData()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns if {@link #clear()} was called.
     *
     * @return <code>true</code>, if {@link #clear()} was called.
     */
    public boolean isCleared() {
        return clear;
    }

    /**
     * Returns if hint for image name is visible.
     *
     * @return If <code>true</code>, hint for image name is visible.
     */
    public boolean isNameHintVisible() {
        return nameHintVisible;
    }

    /**
     * Returns if image name label is visible.
     *
     * @return If <code>true</code>, image name label is visible.
     */
    public boolean isNameLabelVisible() {
        return nameLabelVisible;
    }

    /**
     * Returns if image size is visible.
     *
     * @return If <code>true</code>, image size is visible.
     */
    public boolean isSizeVisible() {
        if (sizeVisible && getImage() != null && getImage().hasData()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns if date of image upload is visible.
     *
     * @return If <code>true</code>, date of image upload is visible.
     */
    public boolean isUploadDateVisible() {
        if (uploadDateVisible && getImage() != null && getImage().hasData()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onConfigure() {
        // Sub-component visibility is recomputed on every configure because it depends on image
        // state that may change between requests.
        calculateVisibility();
        super.onConfigure();
    }

    @Override
    public void detachModels() {
        // Both models are detached here, because they are fields rather than the component default
        // model.
        if (image != null) {
            image.detach();
        }

        if (thumb != null) {
            thumb.detach();
        }

        super.detachModels();
    }

    /**
     * Invoked after user removes image.
     *
     * @param target Ajax request target.
     */
    public void onRemove(AjaxRequestTarget target) {
    }

    /**
     * Sets if image download is allowed.
     *
     * @param allowDownload If <code>true</code> image download is allowed.
     */
    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    /**
     * Sets if image removal is allowed.
     *
     * @param allowRemoval  If <code>true</code> image removal is allowed.
     */
    public void setAllowRemoval(boolean allowRemoval) {
        this.allowRemoval = allowRemoval;
    }

    /**
     * Sets fancy box group.
     *
     * @param group Fancy box group.
     */
    public void setFancyboxGroup(FancyboxGroup group) {
        // This delegates to the fancybox action, so it is only valid after init has run, which
        // every constructor does.
        this.fancyboxAction.setGroup(group);
    }

    /**
     * Sets maximum image height for fancy box display in pixels.
     *
     * @param fancyboxMaxHeight         Maximum image height for fancy box display in pixels.
     *                                  Value 0 or less means infinite height.
     */
    public void setFancyboxMaxHeight(int fancyboxMaxHeight) {
        // Only the fancybox view is affected; the inline thumb bounds are set by setMaxHeight.
        this.fancyboxImageResource.setMaxHeight(fancyboxMaxHeight);
    }

    /**
     * Sets maximum image width for fancy box display in pixels.
     *
     * @param fancyboxMaxWidth         Maximum image width for fancy box display in pixels.
     *                                 Value 0 or less means infinite width.
     */
    public void setFancyboxMaxWidth(int fancyboxMaxWidth) {
        this.fancyboxImageResource.setMaxWidth(fancyboxMaxWidth);
    }

    /**
     * Sets maximum image height for in browser display in pixels.
     *
     * @param maxHeight Maximum image height for in browser display in pixels.
     *                  Value 0 or less means infinite height.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Sets maximum image width for in browser display in pixels.
     *
     * @param maxWidth Maximum image width for in browser display in pixels.
     *                 Value 0 or less means infinite width.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Sets if hint for image name is visible.
     *
     * @param nameHintVisible   If <code>true</code>, hint for image name is visible.
     */
    public void setNameHintVisible(boolean nameHintVisible) {
        this.nameHintVisible = nameHintVisible;
    }

    /**
     * Sets if image name label is visible.
     *
     * @param nameLabelVisible   If <code>true</code>, image name label is visible.
     */
    public void setNameLabelVisible(boolean nameLabelVisible) {
        this.nameLabelVisible = nameLabelVisible;
    }

    /**
     * Sets if image size is visible.
     *
     * @param visible If <code>true</code>, image size is visible.
     */
    public void setSizeVisible(boolean visible) {
        this.sizeVisible = visible;
    }

    /**
     * Sets if date of image upload is visible.
     *
     * @param visible If <code>true</code>, date of image upload is visible.
     */
    public void setUploadDateVisible(boolean visible) {
        this.uploadDateVisible = visible;
    }
}
