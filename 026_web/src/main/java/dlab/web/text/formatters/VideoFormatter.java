package dlab.web.text.formatters;

import dlab.util.text.StringUtils;
import dlab.web.media.VideoPlayer;
import dlab.web.media.VideoType;
import dlab.web.media.VideoUrl;
import dlab.web.media.VideoUrls;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Page;

/**
 * Defines the class transforming video markup to video players.
 * 
 */
public class VideoFormatter extends AbstractFileFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of VideoFormatter.
	 */
	public VideoFormatter() {
		super();
		setDownload(false);
	}

	/**
	 * Creates an instance of VideoFormatter.
	 * 
	 * @param page
	 *            the page in which we are formatting the text.
	 */
	public VideoFormatter(final Page page) {
		super();
		setPage(page);
		setDownload(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {
		return formatResource(text, locale);
	}

	/**
	 * Formats the text to display video resources.
	 * 
	 * @param text
	 *            the text to be formatted.
	 * @param locale
	 *            the locale to use for the formatting.
	 * @return the formatted text
	 */
	private CharSequence formatResource(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {
			
			Pattern _pattern = Pattern
					.compile(
							"(\\[\\[)(\\s*?m4v:([\\P{M}\\p{M}]+?))*?(\\s*?ogv:([\\P{M}\\p{M}]+?))*?(\\s*?webmv:([\\P{M}\\p{M}]+?))*?((\\s*\\|\\s*)(wsp:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)(cid:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)[\\P{M}\\p{M}]+?)?(\\]\\])", Pattern.CASE_INSENSITIVE);

			// Groups 3, 5 and 7 hold the m4v, ogv and webmv sources, which must appear in that
			// order. A repeated source keeps only its last capture. Group 11 is the wsp value,
			// group 15 the cid value, and group 16 the rest with its leading bar. For example,
			// "[[m4v:a.m4v | wsp:x | t]]".
			Matcher _m = _pattern.matcher(text);

			while (_m.find()) {
				
				VideoUrls _urls = new VideoUrls();
				
				if (_m.group(3) != null) {
					_urls.add(VideoType.M4V, _m.group(3));
				}
				
				if (_m.group(5) != null) {
					_urls.add(VideoType.OGV, _m.group(5));
				}
				
				if (_m.group(7) != null) {
					_urls.add(VideoType.WEBMV, _m.group(7));
				}

				// Group 16 still holds the bar and spaces, and it is null when there is no title
				// part.
				String _title = getTitle(_m.group(16));

				VideoUrls _contentUrls = new VideoUrls();
				
				for (VideoUrl _videoUrl : _urls) {
					// Each source is resolved with the same wsp and cid values, either of which
					// may be null.
					String _url = getUrl(_videoUrl.getUrl(), _m.group(11), _m.group(15));
					
					_contentUrls.add(_videoUrl.getType(), _url);
				}

				// With no source, no replacement is made, and the markup is later copied
				// unchanged.
				if (_contentUrls.size() > 0) {
					
					_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(VideoPlayer.getPlayerHtml(_contentUrls, _title, locale)));
				}
			}

			_m.appendTail(_formattedText);

		}

		return _formattedText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		// This formatter offers no explanations and returns null.
		return null;
	}
}
