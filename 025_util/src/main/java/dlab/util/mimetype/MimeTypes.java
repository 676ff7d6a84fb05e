package dlab.util.mimetype;

import dlab.util.text.StringUtils;

import java.io.Serializable;

import javax.activation.MimetypesFileTypeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for detecting Mime Types of file names. Wraps access
 * to
 * {@link MimetypesFileTypeMap}
 * 
 * 
 */
public class MimeTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Default logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(MimeTypes.class);

	private static final MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();

	/**
	 * Get MimeType for a given file name
	 * 
	 * @param fullFileName file name to inspect
	 * @return mime type
	 */
	public static String getMimeType(String fullFileName) {
		String _mimeType = null;
		try {
			// The type map is built once and shared by all calls. Unknown extensions come back as
			// the map's default type, not null.
			_mimeType = mimeTypes.getContentType(fullFileName);
		}
		catch (Throwable _t) {
			if (logger.isDebugEnabled()) {
				logger.debug("Mime Type could not be detected", _t);
			}
		}
		return _mimeType;
	}

	/**
	 * Get the HTML Media Player Mime Type for a given Mime Type. Unfortunately
	 * HTML Players require special Audio/Video Mime Types.
	 * 
	 * @param mimeType Mime Type
	 * @return special HTML Player Mime Type of the given (standardized) Mime
	 *         Type
	 */
	public static String getMediaPlayerMimeType(String mimeType) {

		if (StringUtils.isNotEmpty(mimeType)) {

			// Substring checks are applied in order, so the first hit wins. "mp4" and "webm"
			// inputs of an audio type stay audio in the video section below.
			if (mimeType.indexOf("m4a") >= 0) {
				return "audio/mp4";
			}
			else if (mimeType.indexOf("mp3") >= 0) {
				return "audio/mpeg";
			}
			else if (mimeType.indexOf("oga") >= 0) {
				return "audio/ogg";
			}
			else if (mimeType.indexOf("webma") >= 0) {
				return "audio/webm";
			}
			else if (mimeType.indexOf("wav") >= 0) {
				return "audio/wav";
			}
			// Video Section
			else if (mimeType.indexOf("mp4") >= 0) {
				return mimeType.startsWith("audio") ? "audio/mp4" : "video/mp4";
			}
			else if (mimeType.indexOf("m4v") >= 0) {
				return "video/mp4";
			}
			else if (mimeType.indexOf("ogv") >= 0) {
				return "video/ogg";
			}
			else if (mimeType.indexOf("webm") >= 0) {
				// "webm" also matches every "webmv" value, so the branch below is never reached,
				// and "webma" has to be tested earlier to stay audio.
				return mimeType.startsWith("audio") ? "audio/webm" : "video/webm";
			}
			else if (mimeType.indexOf("webmv") >= 0) {
				return "video/webm";
			}

		}

		// Null, empty or unmatched types are returned unchanged.
		return mimeType;

	}

}
