/*
 * Wraps encoded JPEG or PNG bytes held by Binary and keeps them within optional width and height
 * limits. Every change to the data, stream or limits runs the private scale(), which decodes the
 * bytes, shrinks the image with imgscalr while keeping its aspect ratio, and re-encodes it in the
 * format taken from the mime type. The static helpers convert between byte arrays, streams and
 * BufferedImage, logging failures and returning null instead of throwing. The scale, scaleDown,
 * scaleWidth and scaleHeight overloads all end in scale(BufferedImage, int, int).
 */
package dlab.util.binary;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.imgscalr.AsyncScalr;
import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image extends Binary implements IImage {

	/** Allowed formats JPEG and PNG */
	public static final String JPEG = "JPEG";

	public static final String PNG = "PNG";

	/**
	 * getFormat(String) tests these entries in order and returns the first one the mime type
	 * contains.
	 */
	public static final String[] ALLOWED_FORMATS = { JPEG, PNG };

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(Image.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when the image or format is null, when ImageIO has no writer for the format
	 * (write returns false), or when writing throws; the failure is logged.
	 */
	public static byte[] getByteArray(BufferedImage image, String format) {

		byte[] _data = null;
		ByteArrayOutputStream _stream = null;

		if (image != null && format != null) {

			try {
				_stream = new ByteArrayOutputStream();
				if (!ImageIO.write(image, format, _stream)) {
					return null;
				}
				_stream.flush();
				_data = _stream.toByteArray();
			} catch (Throwable _t) {
				logger.error(
						"Failure producing byte array from image with "
								+ TextMessage.message("format", format), _t);
			} finally {
				if (_stream != null) {
					try {
						_stream.close();
					} catch (Throwable _t) {
						logger.error("Failure closing stream", _t);
					}
				}
			}
		}

		return _data;
	}

	/**
	 * Matches case-insensitively by substring, so "image/png" becomes "IMAGE/PNG" and yields PNG;
	 * a null or unmatched type yields null.
	 */
	public static String getFormat(String mimeType) {

		if (mimeType != null) {
			String _upperMime = mimeType.toUpperCase();
			for (String _format : ALLOWED_FORMATS) {
				if (_upperMime.contains(_format)) {
					return _format;
				}
			}
		}

		return null;
	}

	/**
	 * Decoding and closing are done by getImage(InputStream); this overload only wraps the array.
	 */
	public static BufferedImage getImage(byte[] data) {

		BufferedImage _image = null;
		ByteArrayInputStream _stream = null;

		if (data != null) {
			try {
				_stream = new ByteArrayInputStream(data);
				_image = getImage(_stream);
			} catch (Throwable _t) {
				logger.error("Failure getting image", _t);
			} finally {
				try {
					if (_stream != null) {
						_stream.close();
					}
				} catch (Throwable _t) {
					logger.error("Failure closing stream", _t);
				}
			}
		}

		return _image;
	}

	/**
	 * The caller's stream is always closed here, even after a successful read. The result is null
	 * when ImageIO finds no reader for the data.
	 */
	public static BufferedImage getImage(InputStream stream) {

		BufferedImage _image = null;

		if (stream != null) {
			try {
				_image = ImageIO.read(stream);
			} catch (Throwable _t) {
				logger.error("Failure producing image from stream", _t);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Throwable _t) {
						logger.error("Failure closing stream", _t);
					}
				}
			}
		}

		return _image;
	}

	/**
	 * Accepts a mime type or a bare format name, since both pass through getFormat first; so
	 * "image/jpeg" and "png" are both allowed.
	 */
	public static boolean isAllowed(String format) {
		return ArrayUtils.contains(ALLOWED_FORMATS, getFormat(format));
	}

	public static BufferedImage scale(byte[] data, int maxWidth, int maxHeight) {
		return scale(getImage(data), maxWidth, maxHeight);
	}

	public static BufferedImage scale(InputStream stream, int maxWidth,
			int maxHeight) {
		return scale(getImage(stream), maxWidth, maxHeight);
	}

	/**
	 * Returns the input object itself when resizing fails. A non-positive limit takes the image's
	 * own size, so that side gives a ratio of 1.
	 */
	public static BufferedImage scale(BufferedImage image, int maxWidth,
			int maxHeight) {

		if (image == null) {
			return null;
		}

		BufferedImage result = image;

		int width = image.getWidth();
		int height = image.getHeight();

		if (maxWidth <= 0) {
			maxWidth = width;
		}

		if (maxHeight <= 0) {
			maxHeight = height;
		}

		// keep the aspect ratio: the larger ratio decides the target size
		double _widthRatio = (double) width / (double) maxWidth;
		double _heightRatio = (double) height / (double) maxHeight;

		// The larger ratio wins and the other limit is recomputed from it. For an 800x600 image
		// with limits 400x400, the ratios are 2.0 and 1.5, so maxHeight becomes 600/2.0 = 300 and
		// the target is 400x300. Equal ratios leave both limits as they are.
		if (_widthRatio > _heightRatio) {
			maxHeight = (int) ((double) height / _widthRatio);
		} else if (_widthRatio < _heightRatio) {
			maxWidth = (int) ((double) width / _heightRatio);
		}

		// The call blocks on the future, so this method is synchronous even though the resize runs
		// on AsyncScalr's threads.
		Future<BufferedImage> future = AsyncScalr.resize(image,
				Scalr.Mode.FIT_EXACT, maxWidth, maxHeight, new BufferedImageOp[0]);

		try {
			result = future.get();
		} catch (Throwable e) {
			logger.error("Failure accessing resized image", e);
		}

		// Flushes the input image's cached resources; when resizing failed, the returned image is
		// this same object.
		image.flush();

		return result;
	}

	public static BufferedImage scaleDown(byte[] data, int maxWidth,
			int maxHeight) {
		return scaleDown(getImage(data), maxWidth, maxHeight);
	}

	/**
	 * Deep-cloning leaves the source IImage untouched. The clone keeps its own max limits, so its
	 * setData can run scale() once more on the new bytes.
	 */
	public static IImage scaleDown(IImage image, int maxWidth, int maxHeight) {
		IImage _image = ObjectCloner.deepClone(image);
		_image.setImage(scaleDown(image.getData(), maxWidth, maxHeight));
		return _image;
	}

	public static BufferedImage scaleDown(InputStream stream, int maxWidth,
			int maxHeight) {
		return scaleDown(getImage(stream), maxWidth, maxHeight);
	}

	/**
	 * Limits only ever lower the image's current size, so the image is never enlarged. For 800x600
	 * with limits 1000x300, the width stays 800 and the height becomes 300; scale then gives
	 * 400x300.
	 */
	public static BufferedImage scaleDown(BufferedImage image, int maxWidth,
			int maxHeight) {

		int _width = image != null ? image.getWidth() : 0;
		int _height = image != null ? image.getHeight() : 0;

		if (maxWidth > 0 && maxWidth < _width) {
			_width = maxWidth;
		}

		if (maxHeight > 0 && maxHeight < _height) {
			_height = maxHeight;
		}

		return scale(image, _width, _height);
	}

	public static BufferedImage scaleHeight(byte[] data, int maxHeight) {
		return scale(data, -1, maxHeight);
	}

	public static BufferedImage scaleHeight(InputStream stream, int maxHeight) {
		return scale(stream, -1, maxHeight);
	}

	public static BufferedImage scaleHeight(BufferedImage image, int maxHeight) {
		return scale(image, -1, maxHeight);
	}

	public static BufferedImage scaleWidth(byte[] data, int maxWidth) {
		return scale(data, maxWidth, -1);
	}

	public static BufferedImage scaleWidth(InputStream stream, int maxWidth) {
		return scale(stream, maxWidth, -1);
	}

	public static BufferedImage scaleWidth(BufferedImage image, int maxWidth) {
		return scale(image, maxWidth, -1);
	}

	/**
	 * A value of zero or less means no limit on that side.
	 */
	private int maxHeight;

	private int maxWidth;

	/**
	 * Set by detectDimensions only, that is by setImage(BufferedImage) and by a rescale. Plain
	 * setData without rescaling leaves the width and height as they were.
	 */
	private int width;

	private int height;

	public Image() {
		super();
	}

	public Image(byte[] data) {
		super();
		setData(data);
	}

	public Image(IBinary binary) {
		super();
		setBinary(binary);
	}

	public Image(IImage binary) {
		super();
		setImage(binary);
	}

	public Image(InputStream stream) {
		super();
		setStream(stream);
	}

	public Image(BufferedImage image) {
		super();
		setImage(image);
	}

	private void detectDimensions(BufferedImage image) {

		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		} else {
			width = 0;
			height = 0;
		}
	}

	public String[] getAllowedGraphicFormats() {
		return ALLOWED_FORMATS;
	}

	@Override
	public String getFormat() {
		// Defaults to JPEG when the mime type is missing or names no allowed format.
		String _f = getFormat(getMimeType());
		return _f != null ? _f : JPEG;
	}

	public int getHeight() {
		return height;
	}

	public BufferedImage getImage() {
		return getImage(data);
	}

	@Override
	public int getMaxHeight() {
		return maxHeight;
	}

	@Override
	public int getMaxWidth() {
		return maxWidth;
	}

	public IImage getScaleDown(int maxWidth, int maxHeight) {
		return scaleDown(this, maxWidth, maxHeight);
	}

	public IImage getScaleDownToHeight(int maxHeight) {
		return getScaleDown(-1, maxHeight);
	}

	public IImage getScaleDownToWidth(int maxWidth) {
		return getScaleDown(maxWidth, -1);
	}

	public int getWidth() {
		return width;
	}

	public boolean isAllowedFormat(String format) {
		return isAllowed(format);
	}

	/**
	 * Runs only when at least one limit is positive and data exists. An unset limit of 0 makes the
	 * size test pass, but scaleDown then keeps that side unchanged.
	 */
	private void scale() {

		BufferedImage _image = null;

		if ((getMaxWidth() > 0 || getMaxHeight() > 0) && hasData()) {
			_image = getImage();

			if (_image != null
					&& (_image.getWidth() > getMaxWidth() || _image.getHeight() > getMaxHeight())) {

				_image = scaleDown(_image, getMaxWidth(), getMaxHeight());

				detectDimensions(_image);
				// Calls super.setData, not this class's setData, because the override would call
				// scale() again.
				super.setData(getByteArray(_image, getFormat()));
			}
		}
	}

	@Override
	public void setBinary(IBinary binary) {
		Arg.notNull(binary, "binary");

		// A mime type outside the allowed formats is rejected with IllegalStateException before
		// anything is stored.
		if (isAllowedFormat(binary.getMimeType())) {
			super.setBinary(binary);
		} else {
			throw new IllegalStateException("Format "
					+ getFormat(binary.getMimeType()) + " is not allowed.");
		}
	}

	@Override
	public void setData(byte[] data) {
		super.setData(data);
		scale();
	}

	public void setFormat(String format) {

		if (!isAllowedFormat(format)) {
			throw new IllegalArgumentException(TextMessage.message("format", format)
					+ " is not allowed");
		}

		// On a format change the mime type is updated and the current image is re-encoded in the
		// new format and fed back through setData, which can rescale it; data that cannot be
		// re-encoded is kept as it is.
		if (StringUtils.isDifferent(format, getFormat())) {
			setMimeType("image/" + format.toLowerCase());
			// getFormat() already returns the new format here, because the mime type was set on
			// the line before.
			byte[] _data = getByteArray(getImage(), getFormat());
			setData(_data != null ? _data : data);
		}
	}

	/**
	 * The data is set last, so the final scale() runs on the new bytes with the copied limits.
	 * Each earlier setMax call may already rescale the old data.
	 */
	public void setImage(IImage image) {
		Arg.notNull(image, "image");

		setMimeType(image.getMimeType());
		setFormat(image.getFormat());
		setName(image.getName());
		setMaxHeight(image.getMaxHeight());
		setMaxWidth(image.getMaxWidth());
		setData(image.getData());
	}

	@Override
	public void setImage(BufferedImage image) {
		// The dimensions come from the image as passed in; any rescale done in setData overwrites
		// them.
		detectDimensions(image);
		// The mime type names the format the bytes are written in; with no data yet, getFormat
		// would otherwise keep a type detected on the empty data.
		setMimeType("image/" + getFormat().toLowerCase());
		setData(getByteArray(image, getFormat()));
	}

	/**
	 * Each limit setter rescales at once.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		scale();
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		scale();
	}

	/**
	 * Sets both limits before a single rescale, so no pass runs with only one of the new limits in
	 * place.
	 */
	public void setMaxWidthAndHeight(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		scale();
	}

	@Override
	public void setStream(InputStream stream) {
		super.setStream(stream);
		scale();
	}

	@Override
	public String toString() {

		TextMessageMap log = new TextMessageMap();

		log.add("name", getName());
		log.add("contentType", getMimeType());
		log.add("format", getFormat());
		log.add("allowedFormats",
				TextMessage.message(getAllowedGraphicFormats()));
		log.add("width", getWidth());
		log.add("height", getHeight());
		log.add("size", getSize());
		log.add("maxWidth", getMaxWidth());
		log.add("maxHeight", getMaxHeight());

		return log.toString();
	}
}
