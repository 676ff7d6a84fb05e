package dlab.web.upload;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.binary.Binary;
import dlab.util.binary.Image;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.IndicatingAjaxFormSubmitBehavior;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.feedback.ContainerFeedbackMessageFilter;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.markup.html.form.upload.FileUploadField;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.util.ListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A component to upload files to the server. You can upload generic binaries as well as images.
 * <p>
 * <b>Localization:</b>
 * <ul>
 * <li>Upload title: {@code uploadTitle}</li>
 * <li>Upload title with size limit constraint: {@code uploadTitleSize}</li>
 * <li>Upload title graphics default: {@code uploadGraphicsTitle}</li>
 * <li>Upload title graphics dimensions constraint: {@code uploadGraphicsDimensionsTitle}</li>
 * <li>Upload action label: {@code uploadActionLabel}</li>
 * <li>Upload action label graphicss: {@code uploadImageActionLabel}</li>
 * <li>Error feedback for wrong graphics format: {@code errorWrongGraphicsFormat}</li>
 * <li>Error feedback for general upload failures: {@code errorOnUpload}</li>
 * </ul>
 * </p>
 */
public class FileUploadControl extends Panel
{
	/**
	 * Title model. Title also reveals more information depending on upload configuration,
	 * therefore a model.
	 */
	private class TitleModel extends Model<String>
	{
		/**
		 * Serial version ID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * @see org.apache.wicket.model.Model#getObject()
		 */
		@Override
		public String getObject()
		{
			// The title key is chosen by which image limits are set; a limit of 0 counts as unset,
			// so both limits zero yields the plain graphics title.
			if (upload instanceof IImage)
			{
				if (getMaxHeight() > 0 && getMaxWidth() > 0)
					return getString("uploadGraphicsDimensionsTitle", new Model<FileUploadControl>(
							FileUploadControl.this));
				else if (getMaxHeight() > 0)
					return getString("uploadGraphicsHeightTitle", new Model<FileUploadControl>(
							FileUploadControl.this));
				else if (getMaxWidth() > 0)
					return getString("uploadGraphicsWidthTitle", new Model<FileUploadControl>(
							FileUploadControl.this));
				else
					return getString("uploadGraphicsTitle", new Model<FileUploadControl>(
							FileUploadControl.this));
			}
			else if (getUploadLimitBytes() > 0)
			{
				// The size title is only used for non-image uploads with a positive byte limit;
				// image uploads never show it.
				return getString("uploadTitleSize",
						new Model<FileUploadControl>(FileUploadControl.this));
			}
			else
				return getString("uploadTitle", new Model<FileUploadControl>(FileUploadControl.this));
		}
	}

	/**
	 * Model to localize upload action text label.
	 */
	private class UploadActionLabel extends Model<String>
	{
		/**
		 * Serial version ID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * @see org.apache.wicket.model.Model#getObject()
		 */
		@Override
		public String getObject()
		{
			// The label depends on the instance type of the current upload holder, which follows
			// the binary class set at construction.
			if (upload instanceof IImage)
				return getString("uploadImageActionLabel");
			else
				return getString("uploadActionLabel");
		}
	}

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(FileUploadControl.class);

	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Upload field form.
	 */
	private Form<Void> uploadForm;

	/**
	 * Label that looks like a link and opens the file selection of the upload field.
	 */
	private Label uploadAction;

	/**
	 * File input submitting the form via ajax on change.
	 */
	private FileUploadField uploadField;

	/**
	 * The actual upload data/binary holder BEFORE the upload has been committed. After the commit
	 * this holder will be cleared and may be used again for further submits.
	 */
	private IBinary upload;

	/**
	 * Optional value model BEFORE the upload has been committed.
	 */
	private BinaryModel binaryModel;

	/**
	 * Optional value model BEFORE the upload has been committed.
	 */
	private BinaryArrayModel binaryListModel;

	/**
	 * Optional value model BEFORE the upload has been committed.
	 */
	private ImageModel imageModel;

	/**
	 * Optional value model BEFORE the upload has been committed.
	 */
	private ImageArrayModel imageListModel;

	/**
	 * Optional file name model.
	 */
	private IModel<String> nameModel;

	/**
	 * Binary class to instantiate.
	 */
	private Class<? extends IBinary> binaryClass;

	/**
	 * Maximum image width ([0..unlimited] in pixels), 0 means no limit.
	 */
	private int maxWidth = 0;

	/**
	 * Maximum image height ([0..unlimited] in pixels), 0 means no limit.
	 */
	private int maxHeight = 0;

	/**
	 * Maximum size for upload ([0..unlimited] in bytes), 0 means no limit, defaults to the upload
	 * limit of the web configuration.
	 */
	private long uploadLimitBytes = DatenlaborApplication.get().getWebConfig().getUploadLimitMB()
			.intValue() * 1000000;

	/**
	 * The wrapper for the upload elements.
	 */
	private WebMarkupContainer uploadWrapper;

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param uploadList working list of binaries
	 */
	public FileUploadControl(String id, BinaryArrayModel uploadList)
	{
		super(id);
		// Each constructor sets exactly one value model; transferUploadedData relies on that to
		// pick the single target.
		binaryListModel = Arg.notNull(uploadList, "uploadList");
		// The binary class must be set before init so the upload holder exists when the title and
		// label models are first read.
		setBinaryClass(Binary.class);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param upload working binary instance
	 */
	public FileUploadControl(String id, BinaryModel upload)
	{
		this(id, upload, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param upload working binary instance
	 * @param name optional name of the file (client) saved into {@link IBinary#getName()}
	 */
	public FileUploadControl(String id, BinaryModel upload, IModel<String> name)
	{
		super(id);
		binaryModel = Arg.notNull(upload, "upload");
		nameModel = name;
		setBinaryClass(Binary.class);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param uploadList working list of images
	 */
	public FileUploadControl(String id, ImageArrayModel uploadList)
	{
		super(id);
		imageListModel = Arg.notNull(uploadList, "uploadList");
		// Image constructors switch the holder class to Image, which enables the format check and
		// pixel limits on submit.
		setBinaryClass(Image.class);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param upload working binary instance
	 */
	public FileUploadControl(String id, ImageModel upload)
	{
		this(id, upload, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param id component id
	 * @param upload working image instance
	 * @param name optional name of the file (client) saved into {@link IBinary#getName()}, will be
	 *            appended extension of upload in client
	 */
	public FileUploadControl(String id, ImageModel upload, IModel<String> name)
	{
		super(id);
		imageModel = upload;
		nameModel = name;
		setBinaryClass(Image.class);
		init();
	}

	/**
	 * @return List of mime type strings for images accepted by upload. Every image not in that list
	 *         will be rejected and the form submit fails.
	 */
	public String getAllowedGraphicFormats()
	{
		String allowed;

		if (upload instanceof IImage)
		{
			allowed = StringUtils.toString(((IImage) upload).getAllowedGraphicFormats());
		}
		else
		{
			allowed = "upload is not an allowed image";
		}
		return allowed;
	}

	/**
	 * 
	 * @return Class to be instantiated when upload file data is transfered.
	 */
	public Class<? extends IBinary> getBinaryClass()
	{
		return binaryClass;
	}

	/**
	 * Used to get extension for a file that comes from the client as the client file name.
	 * 
	 * @param clientFileName
	 * @return Extension including the leading dot, or null if there is none.
	 */
	private String getClientFileNameExtension(String clientFileName)
	{
		if (clientFileName != null)
		{
			// A dot at position 0 is not taken as an extension, so a name such as ".profile" gives
			// null.
			int _pos = clientFileName.lastIndexOf('.');
			if (_pos > 0)
			{
				return clientFileName.substring(_pos);
			}
		}

		return null;
	}

	/**
	 * @return Maximum image height (pixel) or 0 for no limit.
	 */
	public int getMaxHeight()
	{
		return maxHeight;
	}

	/**
	 * Gets String representation of maximum size of upload file.
	 * 
	 * @return Maximum upload size with adapted unit.
	 */
	public String getMaxSizeString()
	{
		return StringUtils.sizeStringAdaptUnit(getUploadLimitBytes(), StringUtils.SizeUnit.BYTE,
				getLocale());
	}

	/**
	 * @return Maximum image width (pixel) or 0 for no limit.
	 */
	public int getMaxWidth()
	{
		return maxWidth;
	}

	/**
	 * Gets uploaded file buffers with all relevant data.
	 * 
	 * @return Uploaded files, empty if there are none.
	 */
	private List<FileUpload> getUploadedFiles()
	{
		ArrayList<FileUpload> _uploads = new ArrayList<FileUpload>();
		// The field returns null when nothing was posted; an empty list is returned so callers can
		// loop without a null check.
		if (uploadField.getFileUploads() != null)
		{
			for (FileUpload _fu : uploadField.getFileUploads())
			{
				_uploads.add(_fu);
			}
			return _uploads;
		}
		return _uploads;
	}

	/**
	 * @return Maximum upload size ([0..unlimited] in bytes), 0 means no limit.
	 */
	public long getUploadLimitBytes()
	{
		return uploadLimitBytes;
	}

	/**
	 * Create panels and forms.
	 */
	private void init()
	{
		// A placeholder tag keeps the panel addressable in ajax responses even while hidden.
		setOutputMarkupPlaceholderTag(true);

		// Upload form.
		uploadForm = new Form<Void>("uploadForm")
		{
			/**
			 * Serial version ID.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit()
			{
				FileUploadControl.this.onSubmit();
			}
		};
		add(uploadForm);
		// Multipart encoding is required for the file input contents to reach the server.
		uploadForm.setMultiPart(true);
		uploadForm.setOutputMarkupPlaceholderTag(true);
		uploadForm.add(new FeedbackPanel("uploadFeedback",
				new ContainerFeedbackMessageFilter(this)));
		uploadWrapper = new WebMarkupContainer("uploadWrapper");
		uploadWrapper.setOutputMarkupPlaceholderTag(true);
		uploadForm.add(uploadWrapper);

		MultiLineLabel _uploadTitle = new MultiLineLabel("uploadTitle", new TitleModel());
		uploadWrapper.add(_uploadTitle);

		// Upload field.
		uploadField = new FileUploadField("fileUpload", new ListModel<FileUpload>());
		// The form is submitted via ajax as soon as a file is chosen; no separate submit button is
		// used.
		uploadField.add(new IndicatingAjaxFormSubmitBehavior(uploadForm, "onchange")
		{
			/**
			 * Serial version ID.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			protected void onAfterSubmit(AjaxRequestTarget target)
			{
				// The whole panel is re-rendered after submit so feedback and the reset input show
				// up.
				target.add(FileUploadControl.this);
				super.onAfterSubmit(target);
			}

			@Override
			protected void onSubmit(AjaxRequestTarget target)
			{
				target.add(FileUploadControl.this);
				// The hook runs after onSubmit of the form, so subclasses see the model values
				// already updated.
				FileUploadControl.this.onUpload(target);
				super.onSubmit(target);
			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes)
			{
				// Attach mask decorator for during upload.
				attributes.getAjaxCallListeners().add(
						new AjaxMaskDecorator(uploadField.getMarkupId(true), true,
								"uploadAjaxCallDecoratorMask"));

				super.updateAjaxAttributes(attributes);
			}
		});
		uploadWrapper.add(uploadField);
		// Enable multi upload.
		if (binaryListModel != null || imageListModel != null)
			uploadField.add(new AttributeModifier("multiple", "multiple"));

		// Label that looks like a link to initiate upload file selection.
		uploadAction = new Label("uploadAction", new UploadActionLabel());
		// The label forwards its click to the hidden file input by markup id, which is why that id
		// is forced to be output.
		uploadAction.add(new AttributeModifier("onclick",
				new StringBuilder("document.getElementById('").append(uploadField.getMarkupId(true))
						.append("').click();").toString()));
		uploadWrapper.add(uploadAction);
	}

	/**
	 * Hides the action label and shows the file input itself.
	 */
	@Override
	protected void onInitialize()
	{
		// This overrides the label/field pairing set up in init: the label is hidden and the file
		// input shown with its style cleared.
		uploadAction.setVisibilityAllowed(false);
		uploadField.setVisibilityAllowed(true);
		uploadField.add(new AttributeModifier("style", ""));

		super.onInitialize();
	}

	private String fileToBigFeedback(String fileName, String size)
	{
		return PropertyResource.getFormattedString(FileUploadControl.class, getLocale(),
				"errorFileToBig", new Object[] { fileName, size });
	}

	/**
	 * Sets each uploaded file into the working upload instance and transfers it into the value
	 * model.
	 */
	private void onSubmit()
	{
		// Files are processed one at a time, each followed by a transfer and reset, so the holder
		// carries one file at any moment.
		submitDebugMessages();

		for (FileUpload _fileUpload : getUploadedFiles())
		{
			try
			{
				// Working upload available?
				if (upload != null && _fileUpload != null)
				{
					// Upload to big?.
					if (getUploadLimitBytes() > 0 && _fileUpload.getSize() > getUploadLimitBytes())
					{
						uploadForm
								.error(fileToBigFeedback(_fileUpload.getClientFileName(),
										getMaxSizeString()));
					}
					// Image format ok?
					if (upload instanceof IImage
							&& !((IImage) upload).isAllowedFormat(_fileUpload.getContentType()))
					{
						uploadForm.error(getString("errorWrongGraphicsFormat",
								new Model<FileUploadControl>(this)));
						_fileUpload.closeStreams();
						return;
					}
					// File name.
					if (nameModel != null && nameModel.getObject() != null)
					{
						String _fileName = nameModel.getObject();
						// With an explicit name, the client extension is appended unless the name
						// already contains it, e.g. "logo" plus "photo.png" gives "logo.png".
						String _fileExtension = getClientFileNameExtension(_fileUpload
								.getClientFileName());
						if (_fileExtension != null
								&& _fileName.contains(_fileExtension) == false)
							_fileName = _fileName + _fileExtension;
						upload.setName(_fileName);
					}
					else
					{
						upload.setName(_fileUpload.getClientFileName());
					}

					upload.setMimeType(_fileUpload.getContentType());
					// Data only if upload size is allowed.
					if (getUploadLimitBytes() <= 0 || _fileUpload.getSize() <= getUploadLimitBytes())
					{
						// Data are set only within the limit, using the same rule as the error
						// check above with 0 meaning unlimited.
						upload.setData(_fileUpload.getBytes());
					}
					_fileUpload.closeStreams();
				}
				// Committ the file input, data were transferred.
				transferUploadedData();
			}
			catch (Throwable _t)
			{
				// Any failure for one file is reported and logged, and the loop continues with the
				// next file.
				uploadForm.error(getString("errorOnUpload"));
				logger.error("Failure when submitting file upload form.", _t);
			}
		}
	}

	/**
	 * Called when the upload form has been submitted via ajax. Does nothing by default.
	 * 
	 * @param target
	 */
	public void onUpload(AjaxRequestTarget target)
	{
	}

	/**
	 * Resets this input to unused state and creates thereby a new upload instance replacing the
	 * current one. The current {@link #getBinaryClass()} is used for that and all other data will
	 * be removed.
	 */
	private void reset()
	{
		uploadForm.clearInput();

		// Setting the current class again creates a fresh holder instance, so the object just
		// stored in a model is not overwritten by the next upload.
		setBinaryClass(getBinaryClass());
	}

	/**
	 * Sets the binary class to instantiate when form data are committed. The class must have a
	 * default constructor, as it is instantiated via {@link Class#newInstance()}.
	 * 
	 * @param binaryClass Binary class to instantiate. {@link Image} is set by default, if the
	 *            constructor {@link #FileUploadControl(String, ImageArrayModel)} is used.
	 *            {@link Binary} is set by default, if the constructor
	 *            {@link #FileUploadControl(String, BinaryArrayModel)} is used.
	 */
	public void setBinaryClass(Class<? extends IBinary> binaryClass)
	{
		// A non-image class with an image model is only logged; instantiation still proceeds.
		if ((imageModel != null || imageListModel != null)
				&& IImage.class.isAssignableFrom(binaryClass) == false)
		{
			logger.error("Binary class can not be assigned, as the class must extend "
					+ IImage.class);
		}
		try
		{
			// The field is assigned only after newInstance succeeds, so a failing class leaves the
			// previous class and holder in place.
			upload = binaryClass.newInstance();
			this.binaryClass = binaryClass;
			if (upload instanceof IImage)
			{
				((IImage) upload).setMaxHeight(getMaxHeight());
				((IImage) upload).setMaxWidth(getMaxWidth());
			}
		}
		catch (Throwable _t)
		{
			logger.error(
					"Binary class could not be instantiated. The current "
							+ TextMessage.message("class", binaryClass) + " will remain.", _t);
		}
	}

	/**
	 * @param maxHeight Maximum image height (pixel)
	 */
	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
		// Limits are pushed to the current holder too, so changes take effect before the next
		// reset.
		if (upload != null && upload instanceof IImage)
		{
			((IImage) upload).setMaxHeight(maxHeight);
		}
	}

	/**
	 * @param maxWidth Maximum image width (pixel)
	 */
	public void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
		if (upload != null && upload instanceof IImage)
		{
			((IImage) upload).setMaxWidth(maxWidth);
		}
	}

	/**
	 * Output debug log for received upload files.
	 */
	private void submitDebugMessages()
	{
		if (logger.isDebugEnabled())
		{
			if (getUploadedFiles().size() > 0)
			{
				for (FileUpload _f : getUploadedFiles())
				{
					logger.debug("upload " + TextMessage.message("filename", _f.getClientFileName())
							+ " " + TextMessage.message("contentType", _f.getContentType()) + " "
							+ TextMessage.message("size", _f.getSize()));
				}
			}
			else
			{
				logger.debug("submit upload field does not contain a file");
			}
		}
	}

	/**
	 * Transfers data from {@link #upload} to
	 * <ul>
	 * <li>{@link #binaryModel}</li>
	 * <li>{@link #binaryListModel}</li>
	 * <li>{@link #imageModel}</li>
	 * <li>{@link #imageListModel}</li>
	 * </ul>
	 * then the component is resetted.
	 */
	private void transferUploadedData()
	{
		if (logger.isDebugEnabled())
		{
			if (upload != null)
			{
				logger.debug("transfer upload mime type: " + upload.getMimeType());
				logger.debug("transfer upload name: " + upload.getName());
				logger.debug("transfer upload size: " + upload.getSize());
			}
			else
			{
				logger.debug("transfer upload is null");
			}
		}

		// Only the first model that is set receives the upload.
		if (upload != null && upload.hasData())
		{
			if (binaryModel != null)
			{
				binaryModel.setObject(upload);
			}
			else if (imageModel != null)
			{
				imageModel.setObject((IImage) upload);
			}
			else if (binaryListModel != null)
			{
				IBinary[] _binaryList = binaryListModel.getObject();
				if (_binaryList == null)
				{
					// A null list becomes a one-element array; otherwise the upload is appended
					// and the new array written back to the model.
					_binaryList = new IBinary[1];
					_binaryList[0] = upload;
				}
				else
				{
					_binaryList = ArrayUtils.add(_binaryList, upload);
				}
				binaryListModel.setObject(_binaryList);
			}
			else if (imageListModel != null)
			{
				IImage[] _imageList = imageListModel.getObject();
				if (_imageList == null)
				{
					_imageList = new IImage[1];
					_imageList[0] = (IImage) upload;
				}
				else
				{
					_imageList = ArrayUtils.add(_imageList, (IImage) upload);
				}
				imageListModel.setObject(_imageList);
			}
		}

		// For next run..make new data holder..
		reset();
	}
}
