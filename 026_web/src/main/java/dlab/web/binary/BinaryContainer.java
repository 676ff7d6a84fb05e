package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;
import dlab.util.binary.Image;
import dlab.web.img.ImageCollectorPanel;
import dlab.web.upload.BinaryArrayModel;
import dlab.web.upload.FileUploadControl;
import dlab.web.upload.ImageArrayModel;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

public class BinaryContainer extends Panel {

	private static final long		serialVersionUID	= 1L;

	/**
	 * Distributes uploaded binaries to the image or the binary array model, depending on the mime type.
	 */
	private class BinaryModel extends BinaryArrayModel {

		private static final long	serialVersionUID	= 1L;

		@Override
		public void setObject(final IBinary[] object) {
			// Images are wrapped and added to the image model, all others to the binary model;
			// nothing is stored here, so the getter keeps the base class behavior.
			if (object != null) {
				for (IBinary _b : object) {
					// A null element in the array would throw here.
					if (Image.isAllowed(_b.getMimeType())) {
						images.add(new Image(_b));
					} else {
						binaries.add(_b);
					}
				}
			}
		}
	}

	/**
	 * Sets the style of the divider between the image and the binary collector, depending on the collector sizes.
	 */
	private class BorderModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			// The divider is drawn only when both collectors show at least one item; otherwise the
			// style is empty.
			if (imageCollector.getSize() > 0 && binaryCollector.getSize() > 0) {
				return "border-top:1px solid lightgray; padding-top:20px;";
			} else {
				return "";
			}
		}
	}

	private boolean						allowLoading;

	private FileUploadControl			upload;

	private ImageArrayModel				images;

	private BinaryArrayModel			binaries;

	private ImageCollectorPanel			imageCollector;

	private BinaryCollectorPanel		binaryCollector;

	/**
	 * 
	 * @param id
	 *            The Wicket id.
	 * @param allowLoading
	 *            Sets to true, if the user can upload files, otherwise false.
	 * @param images
	 *            The selected image array.
	 * @param imageThumbs
	 *            A temporary cached image array for displaying thumbnails.
	 * @param binaries
	 *            The attached binaries.
	 */
	public BinaryContainer(final String id, final boolean allowLoading, final ImageArrayModel images, final ImageArrayModel imageThumbs, final BinaryArrayModel binaries) {
		super(id);
		// Both models are required because uploads and the collectors write into them.
		Arg.notNull(images, "images");
		Arg.notNull(binaries, "binaries");
		this.allowLoading = allowLoading;
		this.images = images;
		this.binaries = binaries;
		// Create upload control.
		add(upload = new FileUploadControl("uploadControl", new BinaryModel()) {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void onUpload(final AjaxRequestTarget target) {
				// The container hook runs before the control's own upload handling.
				BinaryContainer.this.onUpload(target);
				super.onUpload(target);
			}
		});
		// Create image collector.
		add(imageCollector = new ImageCollectorPanel("imageCollector", images, imageThumbs) {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void onRemove(final AjaxRequestTarget target) {
				// The container hook runs before the collector's own removal handling.
				BinaryContainer.this.onRemove(target);
				super.onRemove(target);
			}
		});
		// Create binary collector.
		add(binaryCollector = new BinaryCollectorPanel("binaryCollector", binaries) {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void onRemove(final AjaxRequestTarget target) {
				BinaryContainer.this.onRemove(target);
				super.onRemove(target);
			}
		});
		// Set the dynamic border style for binary collector, depending on the collector sizes.
		binaryCollector.add(new AttributeModifier("style", new BorderModel()));
	}

	@Override
	protected void onConfigure() {
		upload.setVisibilityAllowed(allowLoading);
		super.onConfigure();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////

	public void onUpload(final AjaxRequestTarget target) {
		// Override this method for own sync data actions.
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////

	public void onRemove(final AjaxRequestTarget target) {
		// Override this method for own behavior on removing.
	}
}
