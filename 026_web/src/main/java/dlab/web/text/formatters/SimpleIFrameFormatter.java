package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format embedded resources as a link followed by an iframe.
 */
public class SimpleIFrameFormatter extends AbstractFileFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * Format SimpleIFrameFormatter
	 * 
	 * @param text
	 *            source text
	 * @param locale the locale to use for formatting text, if null should use
	 * system's default locale
	 * @return the formatted text
	 */
	@Override
	public CharSequence format(CharSequence text, Locale locale) {
		CharSequence _formattedText;

		_formattedText = formatResource(text, locale);

		return _formattedText;

	}

	// Default 1000 if empty
	private String getWidth(String w) {
		// Group 6 is null without a size, or empty when nothing comes before "x".
		if (StringUtils.isNotEmpty(w)) {
			return w;
		} else {
			return "1000";
		}
	}

	// Default 600 if empty
	private String getHeight(String h) {
		if (StringUtils.isNotEmpty(h)) {
			return h;
		} else {
			return "600";
		}
	}

	private CharSequence formatResource(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {
			/*
			 * [[embed: site [width x height]]] -- embed resources
			 */
			Pattern pattern = Pattern.compile(
					"(\\[\\[\\s*embed:)([\\S]+?)((\\s+?)(([\\S]*)\\s*x\\s*([\\S]*)))?(\\s*\\]\\])",
					Pattern.CASE_INSENSITIVE);
			// Expects "[[embed:" and a non-space href, optionally followed by "W x H" with either
			// side possibly empty, then "]]". For example, "[[embed:/doc/a 800x400]]" gives href
			// "/doc/a", width 800 and height 400.
			Matcher m = pattern.matcher(text);
			while (m.find()) {
				String href = null;
				String width;
				String height;
				href = StringUtils.trimWhiteSpace(m.group(2));
				// A missing size gives 1000 x 600, e.g. "[[embed:/a]]".
				width = getWidth(m.group(6));
				height = getHeight(m.group(7));
				if (href != null && href.matches("(?i)(https?://|/|about:).*")) {
					m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar("<a class=\"formattedTextLink\" target=\"_blank\" href=\""
							+ href + "\">" + href + "</a><br>"
							+"<iframe src=\"" + href + "\" width=" + width + " height=" + height + "></iframe>"));
				}
			}
			m.appendTail(_formattedText);
		}
		return _formattedText;
	}

	/**
	 * Gets formatter explanation
	 *
	 * @param locale the locale to use for formatting text, if null should use
	 * system's default locale
	 * @return the explanation
	 */
	@Override
	public List<IFormatterExplanation> getExplanations(Locale locale) {
		ResourceBundle _bundle = PropertyResource.forClass(
				SimpleIFrameFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation(
					"embed");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);

			return _explanations;
		}

		return null;
	}

}
