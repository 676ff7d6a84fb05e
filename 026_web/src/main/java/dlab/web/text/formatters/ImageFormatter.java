/*
 * Converts [[image:...]] markup into HTML images. Each match's file, optional workspace and
 * content id, alignment, WxH size and title feed helpers that build attribute strings, and getUrl
 * resolves the file to an external, Wicket-resource or content-resource URL. Without a page a bare
 * img is emitted; with one, the img is wrapped in an aligned div and a link, and if a
 * FancyboxGroup is set, it is registered in that group with fancybox data attributes.
 */
package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.uid.UID;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;
import dlab.web.content.ContentResourceReference;
import dlab.web.link.fancybox.FancyboxGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Page;

public class ImageFormatter extends AbstractFileFormatter {

	private static final long serialVersionUID = 1L;
	private FancyboxGroup group;

	/**
	 * No page is set here, so until setPage is called, format emits bare img tags without links.
	 */
	public ImageFormatter(FancyboxGroup group) {
		this.group = group;
		setDownload(false);
	}

	/**
	 * Leaves group null, so wrapped images get a link but no fancybox attributes.
	 */
	public ImageFormatter(Page page) {
		setPage(page);
		setDownload(false);
	}

	public CharSequence format(CharSequence text, Locale locale) {
		return formatImage(text, locale);
	}

	private CharSequence formatImage(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Groups: 2 file, 6 workspace after wsp:, 10 content id after cid:, 13
			// left/center/right, 17 and 18 the width and height digits of WxH, 19 a trailing
			// pipe-separated title including its separator. Options must appear in that order, and
			// [\P{M}\p{M}] matches any character, newlines included. Example:
			// [[image:a.png|right|200x100]] gives file a.png, alignment right, width 200, height
			// 100.
			Pattern _pattern = Pattern
					.compile(
							"(\\[\\[\\s*image:)([\\P{M}\\p{M}]+?)((\\s*\\|\\s*)(wsp:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)(cid:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)(left|center|right))?((\\s*\\|\\s*)(([0-9]*)\\s*x\\s*([0-9]*)))?((\\s*\\|\\s*)[\\P{M}\\p{M}]+?)?(\\]\\])",
							Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String _file = _m.group(2);
				String _alignment = getAlignmentTag(_m.group(13));
				String _title = getTitle(_m.group(19));
				String _src = getSrcTag(_file, _m.group(6), _m.group(10), _m.group(17), _m.group(18));
				String _href = getFancyboxHrefTag(_file, _m.group(6), _m.group(10), _m.group(17), _m
						.group(18));
				// The title attribute falls back to the file name when getTitle returns null.
				String _fancyboxTitle = getFancyboxTitleTag(_title != null ? _title : _file);
				String _width = getWidthTag(_file, _m.group(17));
				String _height = getHeightTag(_file, _m.group(18));
				if (_file != null)
					if (getPage() == null)
						_m.appendReplacement(_formattedText, StringUtils
								.regExEscapingDollar(new StringBuilder("<img ").append(_src).append(
										_width).append(_height).append(" />").toString()));
					else {
						StringBuilder _fancyBoxIntegration = new StringBuilder();
						if (group != null) {
							// Each image gets a fresh UID, which is registered with the group and
							// written as the link id.
							String _id = UID.createUid();
							group.addFancybox(_id);
							_fancyBoxIntegration
									.append(new StringBuilder(
											" data-fancybox-type=\"image\" data-fancybox-group=\"")
											.append(group.getName()).append("\" id=\"").append(_id)
											.append("\" class=\"fancybox.image\" ").toString());
						}
						// Output: a div with the alignment class, a link holding the img, and an
						// imageTitle div only when a title is not empty.
						_m.appendReplacement(_formattedText, StringUtils
								.regExEscapingDollar(new StringBuilder("<div ").append(_alignment)
										.append(">").append("<a").append(_fancyBoxIntegration)
										.append(_href).append(_fancyboxTitle).append(" ><img ")
										.append(_src).append(_width).append(_height).append(" /></a>")
										.append(
												!StringUtils.isEmpty(_title) ? new StringBuilder(
														"<div class=\"imageTitle\"> ").append(_title)
														.append(" </div>").toString() : "").append(
														"</div>").toString()));
					}
			}
			_m.appendTail(_formattedText);
			return _formattedText;
		}
		return _formattedText;
	}

	private String getAlignmentTag(String input) {
		// Without an alignment group the class defaults to imageLeft; otherwise it is image
		// followed by the capitalizeFully form of the matched word.
		String _cssClass = " class=\"imageLeft\" ";
		if (input != null)
			_cssClass = new StringBuilder(" class=\"image").append(
					StringUtils.capitalizeFully(input)).append("\" ").toString();
		return _cssClass;
	}

	public List<IFormatterExplanation> getExplanations(Locale locale) {
		// Builds four explanations, for base use, alignment, size and title, each read from its
		// own bundle keys.
		ResourceBundle _bundle = PropertyResource.forClass(ImageFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("image");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("image");
			_explanation.setTag(_bundle.getString("tagAlign"));
			_explanation.setUsage(_bundle.getString("usageAlign"));
			_explanation.setSample(_bundle.getString("sampleAlign"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("image");
			_explanation.setTag(_bundle.getString("tagSize"));
			_explanation.setUsage(_bundle.getString("usageSize"));
			_explanation.setSample(_bundle.getString("sampleSize"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("image");
			_explanation.setTag(_bundle.getString("tagTitle"));
			_explanation.setUsage(_bundle.getString("usageTitle"));
			_explanation.setSample(_bundle.getString("sampleTitle"));
			_explanations.add(_explanation);
			return _explanations;
		} else
			return null;
	}

	private String getFancyboxHrefTag(String file, String workspace, String cid, String width,
			String height) {
		StringBuffer _src = new StringBuffer(" href=\"");
		// Width and height are passed as empty strings, so the link URL carries no size, unlike
		// the src URL.
		_src.append(getUrl(file, workspace, cid, "", ""));
		_src.append("\" ");
		return _src.toString();
	}

	private String getFancyboxTitleTag(String title) {
		if (StringUtils.isNotEmpty(title))
			return new StringBuilder(" title=\"").append(
					StringUtils.leftTrim(StringUtils.rightTrim(title))).append("\" ")
					.toString();
		else
			return "";
	}

	private int getHeight(String height) {
		int _height = 0;
		try {
			// Null, empty or non-numeric text, such as the empty width in x100, falls to the catch
			// and yields 0, which suppresses the attribute.
			_height = Integer.valueOf(height);
		} catch (Throwable any) {
			// the initial value of _height shall be returned
		}
		return _height;
	}

	private String getHeightTag(String file, String height) {
		int _height = getHeight(height);
		// Size attributes are written only for http, https or resource/ files; content-resource
		// images get their size through the locator in getUrl instead. The scheme check ignores
		// case, but the resource/ prefix check does not.
		if (_height > 0 && file != null
				&& (file.toLowerCase().indexOf("http:") == 0 || file.toLowerCase().indexOf("https:") == 0
				|| file.indexOf("resource/") == 0))
			return new StringBuilder(" height=\"").append(_height).append("\" ").toString();
		return "";
	}

	private String getSrcTag(String file, String workspace, String cid, String width, String height) {
		StringBuffer _src = new StringBuffer(" src=\"");
		_src.append(getUrl(file, workspace, cid, width, height));
		_src.append("\" ");
		return _src.toString();
	}

	private String getUrl(String file, String workspace, String cid, String width, String height) {
		// Precedence: an external URL first, then an internal Wicket resource URL, then a
		// content-resource URL.
		String _fileUrl = getExternalUrl(file);
		if (_fileUrl != null)
			return _fileUrl;
		_fileUrl = getInternalWicketResourceUrl(file);
		if (_fileUrl != null)
			return _fileUrl;

		ContentResourceLocator _contentLocator = new ContentResourceLocator();
		// The workspace and content id from the markup are used only as a pair; if either is
		// missing, both come from this formatter.
		if (workspace != null && cid != null) {
			_contentLocator.setWorkspaceName(workspace);
			_contentLocator.setContentId(cid);
		} else {
			_contentLocator.setWorkspaceName(getWorkspaceName());
			_contentLocator.setContentId(getContentId());
		}
		_contentLocator.setResourceType("image");
		_contentLocator.setWidth(width);
		_contentLocator.setHeight(height);
		_contentLocator.setAntiCache(true);
		_contentLocator.setResourceName(file);
		return DatenlaborApplication.get().getAbsoluteUrl(ContentResourceReference.INSTANCE,
				_contentLocator, getPage() != null);
	}

	private int getWidth(String width) {
		int _width = 0;
		try {
			_width = Integer.valueOf(width);
		} catch (Throwable any) {
			// the initial value of _width shall be returned
		}
		return _width;
	}

	private String getWidthTag(String file, String width) {
		int _width = getWidth(width);
		if (_width > 0 && file != null
				&& (file.toLowerCase().indexOf("http:") == 0 || file.toLowerCase().indexOf("https:") == 0
				|| file.indexOf("resource/") == 0))
			return new StringBuilder(" width=\"").append(_width).append("\" ").toString();
		return "";
	}
}
