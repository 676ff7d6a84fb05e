/*
 * Turns HTML-escaped iframe markup in text back into live iframe tags. format first runs
 * formatComplexIFrame, which rebuilds the opening tag of each escaped iframe that has a closing
 * tag through unescapeTag and ATTRIBUTE_PATTERN. formatSimpleIFrame then unescapes any bare
 * opening tags left over, and getExplanations supplies the help entry from a resource bundle.
 */
package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.util.string.Strings;

public class IFrameFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * Names are compared after lowercasing; any other attribute, such as an event handler, is
	 * dropped without rejecting the tag.
	 */
	private static final List<String> ATTRIBUTES = Arrays.asList("src", "width", "height", "frameborder", "scrolling", "allowfullscreen", "title");

	/**
	 * One attribute: a name, then optionally a value in escaped double quotes (entities allowed
	 * except &quot;) or an unquoted value free of spaces, quotes, &, <, > and =.
	 */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("\\p{Space}*([a-zA-Z][\\w:-]*)(?:\\p{Space}*=\\p{Space}*(?:&quot;((?:[^&<>\"]|&(?!quot;)#?\\w+;)*)&quot;|([^\\s&<>\"'=`]+)))?");

	private CharSequence formatComplexIFrame(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// The lazy groups stop at the first &gt; and the first closing tag; group 2 is null
			// for the attribute-free form.
			Pattern _pattern = Pattern.compile("(\\&lt;iframe\\&gt;|\\&lt;iframe\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/iframe\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				// Only the opening tag is unescaped; the inner content stays escaped, and an iframe
				// whose attributes are not plain or whose address is no web or about: address stays
				// escaped as a whole.
				String _s = _m.group();
				String _open = unescapeTag(_m.group(2));
				if (_open != null) {
					_s = _open + _m.group(3).replaceAll("\n", "") + "</iframe>";
				}
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));
			}
			_m.appendTail(_formattedText);
			return _formattedText;
		} else
			return _formattedText;
	}

	/**
	 * Build an unescaped opening iframe tag from escaped attributes, keeping only those that run no
	 * script (address, size, border, scrolling, full screen and title), or null if they are not
	 * plain attributes or src is no web or about: address.
	 */
	private static String unescapeTag(String attributes) {
		String _attributes = attributes == null ? "" : attributes.trim();
		StringBuilder _tag = new StringBuilder("<iframe");
		Matcher _a = ATTRIBUTE_PATTERN.matcher(_attributes);
		int _end = 0;
		// Each match must start exactly where the last ended, so no text is skipped; a name needs
		// a letter, so every match advances.
		while (_end < _attributes.length() && _a.find(_end) && _a.start() == _end) {
			String _name = _a.group(1).toLowerCase(Locale.ENGLISH);
			String _value = _a.group(2) != null ? _a.group(2) : _a.group(3);
			if (_name.equals("src") && (_value == null || !_value.matches("(?i)(https?://|/|about:).*"))) {
				return null;
			}
			if (ATTRIBUTES.contains(_name)) {
				_tag.append(' ').append(_name);
				if (_value != null) {
					_tag.append("=\"").append(_value).append('"');
				}
			}
			_end = _a.end();
		}
		return _end == _attributes.length() ? _tag.append('>').toString() : null;
	}

	private CharSequence formatSimpleIFrame(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Only bare escaped opening tags can still match, since the complex pass already
			// replaced those followed by a closing tag.
			Pattern _pattern = Pattern.compile("(\\&lt;iframe\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String s = Strings.unescapeMarkup(_m.group()).toString();
				s = s.replaceAll("\n", " ");
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(s));
			}
			_m.appendTail(_formattedText);
			return _formattedText;
		} else
			return _formattedText;
	}

	public CharSequence format(CharSequence text, Locale locale) {
		CharSequence _formattedText = formatComplexIFrame(text, locale);
		// The complex pass must come first; otherwise a bare opening tag would be unescaped while
		// its escaped closing tag stayed.
		_formattedText = formatSimpleIFrame(_formattedText, locale);
		return _formattedText;
	}

	public List<IFormatterExplanation> getExplanations(Locale locale) {
		ResourceBundle _bundle = PropertyResource.forClass(IFrameFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		// With no bundle the result is null, not an empty list.
		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("iframe");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			return _explanations;
		} else
			return null;
	}
}
