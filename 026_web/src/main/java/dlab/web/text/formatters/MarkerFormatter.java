/*
 * Turns HTML-escaped mark tags back into real mark elements, with an optional background and text
 * colour taken from the tag's arguments. format scans the text with one regular expression, builds
 * each replacement from the captured arguments and content, and copies unmatched text through
 * unchanged. getExplanations reads three help entries from a resource bundle.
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
 * Format marked (highlighted) text.
 */
public class MarkerFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Format marked text.
	 *
	 * @param text
	 *            source text
	 * @param locale the locale to use for formatting text, if null should use
	 * system's default locale
	 * @return the formatted text
	 */
	@Override
	public CharSequence format(CharSequence text, Locale locale) {
		// A null input yields an empty buffer, not null.
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Display marker text, possibly with colour specifications.
			Pattern _pattern = Pattern.compile("(\\&lt;mark\\&gt;|\\&lt;mark\\p{Space}+([#A-Za-z0-9]+)\\p{Space}*\\&gt;|\\&lt;mark\\p{Space}+([#A-Za-z0-9]+)\\p{Space}+([#A-Za-z0-9]+)\\p{Space}*\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/mark\\&gt;)", Pattern.CASE_INSENSITIVE);
			// Group 2 is the lone argument, groups 3 and 4 are the two arguments, and group 5 is
			// the content. The lazy content match pairs each opening tag with the first closing
			// tag after it, in any letter case.
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
					String _color = null;
					String _background = null;
					if(_m.group(5)!=null){
						if (StringUtils.isNotEmpty(_m.group(2))) {
							// With one argument, that argument is the background. With two, the
							// first is the background and the second the colour, so &lt;mark
							// yellow red&gt;hi&lt;/mark&gt; becomes a mark styled color:red;
							// background:yellow.
							_background = StringUtils.trimWhiteSpace(_m.group(2));
						}else{
							if (StringUtils.isNotEmpty(_m.group(3))) {
								_background = StringUtils.trimWhiteSpace(_m.group(3));
							}
						}
						if (StringUtils.isNotEmpty(_m.group(4))) {
							_color = StringUtils.trimWhiteSpace(_m.group(4));
						}
						StringBuilder _format = new StringBuilder();
						if(StringUtils.isNotEmpty(_color) && StringUtils.isNotEmpty(_background)){
							_format.append("<mark style=\"color:"+_color+"; background:"+_background+";\">");
						} else if(StringUtils.isNotEmpty(_background)){
							_format.append("<mark style=\"background:"+_background+";\">");
						}else{
							_format.append("<mark>");
						}
						// The content may hold '$', which appendReplacement would read as a group
						// reference, so it is escaped. The argument values can only contain
						// [#A-Za-z0-9] characters and need no escaping.
						_format.append(StringUtils.regExEscapingDollar(_m.group(5)));
						_format.append("</mark>");
						_m.appendReplacement(_formattedText, _format.toString());
					}
				
			}
			_m.appendTail(_formattedText);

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
		ResourceBundle _bundle = PropertyResource.forClass(MarkerFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		// A missing bundle gives null rather than an empty list.
		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("marker");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("marker");
			_explanation.setTag(_bundle.getString("tagBackground"));
			_explanation.setUsage(_bundle.getString("usageBackground"));
			_explanation.setSample(_bundle.getString("sampleBackground"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("marker");
			_explanation.setTag(_bundle.getString("tagColorBackground"));
			_explanation.setUsage(_bundle.getString("usageColorBackground"));
			_explanation.setSample(_bundle.getString("sampleColorBackground"));
			_explanations.add(_explanation);

			return _explanations;
		}

		return null;
	}

}
