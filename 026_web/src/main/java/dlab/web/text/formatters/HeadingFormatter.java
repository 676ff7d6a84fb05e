/*
 * Turns wiki headings, from =text= up to ======text======, into h1 to h6 elements. When the text
 * starts with '-', it becomes a div with class h1 to h6 instead. format runs one regex pass per
 * level, from 6 down to 1, each pass working on the output of the one before.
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

public class HeadingFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;
	private static final String HEADER_DELIMITER = "=";
	
	private CharSequence createHeaderLevelDelimiter(final int level) {
		// Example: level 3 gives "===".
		return StringUtils.repeat(HEADER_DELIMITER, level);
	}	

	private StringBuffer formatHeading(final CharSequence text, int level) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Both delimiter runs have exactly level '=' signs. The text between them must start
			// and end with a character other than '=', so it is at least two characters long and
			// on one line. The heading must be at the start of the input or after newlines, with
			// optional spaces or tabs. It must be followed by spaces, tabs, a carriage return or
			// the end of the input. These surrounding characters are part of the match and are not
			// written back.
			Pattern _pattern = Pattern.compile(
					"(^ *\\t*|\\n+ *\\t*)(" + createHeaderLevelDelimiter(level) + ")([^=].*?[^=])(" + createHeaderLevelDelimiter(level) + ")( +|\\t+|\\r|$)", Pattern.CASE_INSENSITIVE);
	        Matcher _m = _pattern.matcher(text);
			
	        while (_m.find()) {
//	        	_m.group(1) -> ^ " " \t) ode \n
//	        	_m.group(2) -> =
//	        	_m.group(3) -> eigentliche Überschrift
//	        	_m.group(4) -> =
//	        	_m.group(5) -> space \t \r
		        	
	        	if (_m.group(3) != null) {
	        		String _heading = _m.group(3);
		        	StringBuilder _replacement = new StringBuilder();
		        	
		        	// Example: ==-Intro== gives <div class="h2">Intro</div>, and == Intro == gives
		        	// <h2> Intro </h2>.
		        	if (_heading.indexOf('-') == 0) {
		        		_heading = _heading.substring(1);
		        		_replacement.append("<div class=\"h" + level + "\">" + StringUtils.regExEscapingDollar(_heading) + "</div>");
		        	}
		        	else {
		        		_replacement.append("<h" + level + ">" + StringUtils.regExEscapingDollar(_heading) + "</h" + level + ">");
		        	}
	        		_m.appendReplacement(_formattedText, _replacement.toString());
	        	}
			}
	        _m.appendTail(_formattedText);
		}		
		return _formattedText;
	}

	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {
		int _level;
		StringBuffer _formattedText = new StringBuffer();
		
		if (text != null) {
			// Works on a copy of the text. Null input yields an empty buffer, not null.
			_formattedText.append(text);	
			for (_level = 6; _level > 0; _level--) {
				_formattedText = formatHeading(_formattedText, _level);
			}
			return _formattedText;
		}
		else {
			return _formattedText;
		}
	}

	@Override
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		// Returns one explanation with the sort string "heading", or null when no bundle exists
		// for the locale.
		ResourceBundle _bundle = PropertyResource.forClass(HeadingFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("heading");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			return _explanations;
		}
		return null;
	}
}
