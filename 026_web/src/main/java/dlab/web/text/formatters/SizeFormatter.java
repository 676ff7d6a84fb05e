/*
 * Turns size markup in already HTML-escaped text, such as &lt;size 12px&gt;hi&lt;/size&gt;, into a
 * span with an inline font-size style. format rewrites every match in one pass and copies the rest
 * unchanged, and getExplanations builds the localized help entry for this markup from the class's
 * resource bundle.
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
 * Defines the class performing the change of font size in HTML content. This
 * class implements the style formatting using a simple markup.
 * 
 */
public class SizeFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {

			// size tag start and end
			Pattern _pattern = Pattern.compile("(\\&lt;size\\p{Space}+([\\P{M}\\p{M}]*?)\\p{Space}*\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/size\\&gt;)", Pattern.CASE_INSENSITIVE);
			// Group 2 is the size value and group 3 the inner text; [\P{M}\p{M}] matches any
			// character including line breaks, and the reluctant quantifier ends each match at the
			// first closing tag.
			Matcher _m = _pattern.matcher(text);

			while (_m.find()) {

				String _size = StringUtils.trimWhiteSpace(_m.group(2));
				String _text = _m.group(3);

				StringBuilder _format = new StringBuilder();
				// The size goes in as written, so the example above yields <span
				// style="font-size:12px;">hi</span>.
				_format.append(new StringBuilder("<span style=\"font-size:").append(_size).append(";\">").toString());
				_format.append(StringUtils.regExEscapingDollar(_text));
				_format.append("</span>");

				_m.appendReplacement(_formattedText, _format.toString());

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

		ResourceBundle _bundle = PropertyResource.forClass(SizeFormatter.class, locale);
	
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {

			IFormatterExplanation _explanation = new FormatterExplanation("size");//NON-NLS
			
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
