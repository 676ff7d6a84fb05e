/*
 * Converts wiki-style quote runs into bold and italic HTML in three passes, each reading the
 * previous pass's output: five quotes give bold italic, three give bold, two give italic. Each
 * delimiter may be plain apostrophes or the escaped &#039; entity, and the opening and closing
 * forms need not match. getExplanations returns three localized help entries.
 */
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
 * Defines the class performing the style formatting of HTML content. This class
 * implements the style formatting using a wiki markup.
 * 
 */
public class TextStyleFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {

			// The five-quote pass must run first; a two-quote pass run earlier would consume the
			// quotes in pairs, so '''''x''''' would never reach the bold-italic rule.
			Pattern _pattern = Pattern.compile("(&#039;&#039;&#039;&#039;&#039;|''''')([\\P{M}\\p{M}]*?)(&#039;&#039;&#039;&#039;&#039;|''''')", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);

			StringBuffer _tempText = new StringBuffer();

			while (_m.find()) {
				if (_m.group(2) != null) {
					// For example '''''x''''' becomes <b><i>x</i></b>; the body is escaped for
					// appendReplacement here and in the later passes.
					_m.appendReplacement(_tempText, new StringBuilder("<b><i>").append(StringUtils.regExEscapingDollar(_m.group(2))).append("</i></b>").toString());
				}
			}

			_m.appendTail(_tempText);

			_formattedText = new StringBuffer(_tempText);
			_tempText = new StringBuffer();

			// Three-quote pass: '''a''' and ''b'' becomes <b>a</b> and ''b'', which the last pass
			// finishes.
			_pattern = Pattern.compile("(&#039;&#039;&#039;|''')([\\P{M}\\p{M}]*?)(&#039;&#039;&#039;|''')", Pattern.CASE_INSENSITIVE);
			_m = _pattern.matcher(_formattedText);

			_tempText = new StringBuffer();

			while (_m.find()) {
				if (_m.group(2) != null) {
					_m.appendReplacement(_tempText, new StringBuilder("<b>").append(StringUtils.regExEscapingDollar(_m.group(2))).append("</b>").toString());
				}
			}

			_m.appendTail(_tempText);

			_formattedText = new StringBuffer(_tempText);
			// The buffer is reset here because the last pass appends to _tempText without creating
			// a new one.
			_tempText = new StringBuffer();

			_pattern = Pattern.compile("(&#039;&#039;|'')([\\P{M}\\p{M}]*?)(&#039;&#039;|'')", Pattern.CASE_INSENSITIVE);
			_m = _pattern.matcher(_formattedText);

			while (_m.find()) {
				if (_m.group(2) != null) {
					_m.appendReplacement(_tempText, new StringBuilder("<i>").append(StringUtils.regExEscapingDollar(_m.group(2))).append("</i>").toString());
				}
			}

			_m.appendTail(_tempText);

			_formattedText = new StringBuffer(_tempText);
		}

		// Null text yields an empty buffer.
		return _formattedText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		
		ResourceBundle _bundle = PropertyResource.forClass(TextStyleFormatter.class, locale);

		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {

			// The entries are listed italic, bold, then bold italic, all under the same style key.
			IFormatterExplanation _explanation = new FormatterExplanation("style");//NON-NLS

			_explanation.setTag(_bundle.getString("tagItalic"));
			_explanation.setUsage(_bundle.getString("usageItalic"));
			_explanation.setSample(_bundle.getString("sampleItalic"));

			_explanations.add(_explanation);
			
			_explanation = new FormatterExplanation("style");//NON-NLS

			_explanation.setTag(_bundle.getString("tagBold"));
			_explanation.setUsage(_bundle.getString("usageBold"));
			_explanation.setSample(_bundle.getString("sampleBold"));

			_explanations.add(_explanation);

			_explanation = new FormatterExplanation("style");//NON-NLS

			_explanation.setTag(_bundle.getString("tagItalicBold"));
			_explanation.setUsage(_bundle.getString("usageItalicBold"));
			_explanation.setSample(_bundle.getString("sampleItalicBold"));

			_explanations.add(_explanation);

			return _explanations;
		}

		return null;
	}

}
