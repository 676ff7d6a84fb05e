/*
 * Converts escaped font tags of the form &lt;font NAME&gt;text&lt;/font&gt; into spans with an
 * inline font-family style. The tag is only recognised in its HTML-escaped form, never with
 * literal angle brackets.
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
 * le format ist Standard Text
 * 
 * Tag:	&#60;font &lt;font&gt; &#60;/font&gt;
 * Beispiele:
 * Sourcetext 									| formatierter Text
 * --------------------------------------------------------------------------------------------------
 * &#60;font Times New Roman&#62; hallo > 3&#60;/font&#62; | <span style="font-family:Times New Roman;">hallo > 3</span>
 * 
 */
public class FontFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;
	
	@Override 
	public CharSequence format(final CharSequence text, final Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Group 2 is the font name and group 3 the enclosed text. Both are lazy, so the first
			// &lt;/font&gt; closes the tag and nested tags are not paired. CASE_INSENSITIVE also
			// accepts FONT. Example: &lt;font Arial&gt;Hi&lt;/font&gt; gives <span
			// style="font-family:Arial;">Hi</span>.
			Pattern _pattern = Pattern.compile("(\\&lt;font\\p{Space}+([\\P{M}\\p{M}]*?)\\p{Space}*\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/font\\&gt;)", Pattern.CASE_INSENSITIVE);
	        Matcher _m = _pattern.matcher(text);
			
	        while (_m.find()) {
	        	// Whitespace is trimmed off the name. The enclosed text is only passed through
	        	// regExEscapingDollar before appendReplacement.
	        	String _font = StringUtils.trimWhiteSpace(_m.group(2));
	        	String _style = "";
	        	String _text = _m.group(3);
	        	StringBuilder _format = new StringBuilder();

        		//Font wurde explizit gesetzt
        		_style = "style=\"font-family:" + quoteAttribute(_font) + ";\"";
	        	_format.append("<span " + _style+">");
	        	_format.append(StringUtils.regExEscapingDollar(_text));
	        	_format.append("</span>");

	        	_m.appendReplacement(_formattedText, _format.toString());
	        }
	        _m.appendTail(_formattedText);
		}
		return _formattedText;
	}
	
	/**
	 * Replaces double quotes so a font name cannot close the style attribute early.
	 */
	private static String quoteAttribute(final String value) {
		return value == null ? null : value.replace("\"", "&quot;");
	}
	
	@Override 
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		// Returns one explanation with the sort string "font", or null when no bundle exists for
		// the locale.
		ResourceBundle _bundle = PropertyResource.forClass(FontFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("font");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			
			return _explanations;
		}
		return null;
	}
}
