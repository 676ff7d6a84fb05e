/*
 * Replaces each standalone word HUP, in any letter case, with a span of class hup reading HEADS
 * UP, and offers one localized explanation of that markup.
 */
package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeadsUpFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	public CharSequence format(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Word boundaries leave HUP untouched when it is part of a longer word such as HUPS.
			Pattern _linePattern = Pattern.compile("\\bHUP\\b", Pattern.CASE_INSENSITIVE);
			Matcher _m = _linePattern.matcher(text);
			while (_m.find())
				_m.appendReplacement(_formattedText, "<span class=\"hup\">HEADS UP</span>");
			// Copies the text after the last match; null input instead yields an empty buffer, so
			// format never returns null.
			_m.appendTail(_formattedText);
			return _formattedText;
		} else
			return _formattedText;
	}

	public List<IFormatterExplanation> getExplanations(Locale locale) {
		ResourceBundle _bundle = PropertyResource.forClass(HeadsUpFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		// A missing bundle yields null, which the interface allows for resource errors.
		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("todo");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			return _explanations;
		} else
			return null;
	}
}
