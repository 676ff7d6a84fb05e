/*
 * Replaces each escaped strike tag pair in HTML-escaped text with a span carrying the strike class
 * and copies all other text unchanged; getExplanations supplies the localized help entry.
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
 * Defines the class performing the strike-through of text in HTML content. This
 * class implements the style formatting using a simple markup.
 * 
 */
public class StrikeFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {

			Pattern _pattern = Pattern.compile("(\\&lt;strike\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/strike\\&gt;)", Pattern.CASE_INSENSITIVE);
			// Matching ignores case, and the reluctant body stops at the first closing tag, so
			// &lt;STRIKE&gt;a&lt;/strike&gt; b &lt;/strike&gt; turns only a into <span
			// class="strike">a</span>.
			Matcher _m = _pattern.matcher(text);

			while (_m.find()) {
				if (_m.group(2) != null) {
					// The inner text goes through regExEscapingDollar before appendReplacement,
					// which would otherwise read a dollar sign as a group reference.
					_m.appendReplacement(_formattedText, new StringBuilder("<span class=\"strike\">").append(StringUtils.regExEscapingDollar(_m.group(2))).append("</span>").toString());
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

		ResourceBundle _bundle = PropertyResource.forClass(StrikeFormatter.class, locale);
		
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {
		
			IFormatterExplanation _explanation = new FormatterExplanation("strike");//NON-NLS
			
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
		
			_explanations.add(_explanation);
			
			return _explanations;
		}
		
		// With no bundle the result is null rather than an empty list.
		return null;
	}

}
