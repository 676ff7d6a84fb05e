/*
 * Converts HTML-escaped object tags, and the param tags inside them, back into real markup, but
 * only when every attribute passes unescapeTag's checks. format runs two passes in order:
 * formatComplexObject handles whole object blocks with their params, then formatSimpleObject
 * unescapes any opening object tags still left. A tag that unescapeTag refuses stays escaped
 * exactly as it was, so the second pass refuses it again.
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
 * Format objects.
 */
public class ObjectFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches a name, then '=', then a value. The value is either &quot;-delimited, with raw &, <,
	 * > and " excluded but &amp; allowed, or unquoted, with no whitespace, quotes, &, <, >, = or
	 * backtick. Leading spaces are consumed.
	 */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("\\p{Space}*([a-zA-Z][\\w:-]*)\\p{Space}*=\\p{Space}*(?:&quot;((?:[^&<>\"]|&amp;)*)&quot;|([^\\s&<>\"'=`]+))");

	private static final Pattern PARAM_PATTERN = Pattern.compile("\\&lt;param(\\p{Space}[\\P{M}\\p{M}]*?)?\\&gt;", Pattern.CASE_INSENSITIVE);

	/**
	 * Format objects that are separated across multiple lines (within ckeditor)
	 */
	private CharSequence formatComplexObject(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Unescape object tags and their param elements; other content stays escaped.
			Pattern _pattern = Pattern.compile("(\\&lt;object\\&gt;|\\&lt;object\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/object\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String _s = _m.group();
				// A bare &lt;object&gt; leaves group 2 null, which unescapeTag treats as having no
				// attributes.
				String _open = unescapeTag("object", _m.group(2));
				if (_open != null) {
					// Line breaks are removed so that params split across lines still match; inner
					// text other than params stays escaped.
					String _inner = _m.group(3).replaceAll("\n","");
					Matcher _p = PARAM_PATTERN.matcher(_inner);
					StringBuffer _params = new StringBuffer();
					while (_p.find()) {
						String _param = unescapeTag("param", _p.group(1));
						// quoteReplacement keeps '$' and '\' in the param text literal. A refused
						// param keeps its escaped form.
						_p.appendReplacement(_params, Matcher.quoteReplacement(_param != null ? _param : _p.group()));
					}
					_p.appendTail(_params);
					_s = _open + _params.toString().replaceAll("(?i)&lt;/param&gt;", "</param>") + "</object>";
				}
				// When the opening tag is refused, the whole escaped block, closing tag included,
				// is put back unchanged.
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));
			}
			_m.appendTail(_formattedText);
		}
		return _formattedText;
	}

	/**
	 * Format objects that are on a single line(within div)
	 */
	private CharSequence formatSimpleObject(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Unescape opening object tags.
			Pattern _pattern = Pattern.compile("(\\&lt;object\\&gt;|\\&lt;object\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String _s = unescapeTag("object", _m.group(2));
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s != null ? _s : _m.group()));
			}
			_m.appendTail(_formattedText);
		}
		return _formattedText;
	}

	/**
	 * Build an unescaped tag from escaped attributes, or null if they are not plain name/value pairs.
	 */
	private static String unescapeTag(String name, String attributes) {
		String _attributes = attributes == null ? "" : attributes.trim();
		// A trailing '/' marks a self-closing tag and is removed before the attributes are
		// matched.
		boolean _closed = _attributes.endsWith("/");
		if (_closed) {
			_attributes = _attributes.substring(0, _attributes.length() - 1).trim();
		}
		StringBuilder _tag = new StringBuilder("<").append(name);
		Matcher _a = ATTRIBUTE_PATTERN.matcher(_attributes);
		int _end = 0;
		// Each match must start exactly where the previous one ended. Stray text between
		// attributes therefore leaves _end short of the length, and the tag is refused.
		while (_end < _attributes.length() && _a.find(_end) && _a.start() == _end) {
			String _name = _a.group(1).toLowerCase(Locale.ENGLISH);
			String _value = _a.group(2) != null ? _a.group(2) : _a.group(3);
			String _scheme = _value.replaceAll("\\s", "").toLowerCase(Locale.ENGLISH);
			// Refused: any name starting with "on" in any case, and any value whose lowercase
			// form, with whitespace removed, contains "script:" or starts with "data:".
			if (_name.startsWith("on") || _scheme.contains("script:") || _scheme.startsWith("data:")) {
				return null;
			}
			// Values are written inside double quotes exactly as captured, so type=&quot;x&quot;
			// width=300 yields type="x" width="300".
			_tag.append(' ').append(_a.group(1)).append("=\"").append(_value).append('"');
			_end = _a.end();
		}
		if (_end != _attributes.length()) {
			return null;
		}
		return _tag.append(_closed ? " />" : ">").toString();
	}

	/**
	 * Format embedded objects (applets etc) for display.
	 */
	@Override
	public CharSequence format(CharSequence text, Locale locale) {
		CharSequence _formattedText = formatComplexObject(text, locale);
		_formattedText = formatSimpleObject(_formattedText, locale);
		return _formattedText;
	}
	
	 /**
     * Gets formatter explanation (translated)
     *
     * @param locale the locale to use for formatting text, if null should use system's default locale
     * @return the explanation
     */
    @Override
	public List<IFormatterExplanation> getExplanations(Locale locale) {
        ResourceBundle _bundle = PropertyResource.forClass(ObjectFormatter.class, locale);
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        // Returns null, not an empty list, when no bundle is found.
        if (_bundle != null) {
            IFormatterExplanation _explanation = new FormatterExplanation("object");
            _explanation.setTag(_bundle.getString("tag"));
            _explanation.setUsage(_bundle.getString("usage"));
            _explanation.setSample(_bundle.getString("sample"));
            _explanations.add(_explanation);

            return _explanations;
        }
        
        return null;
    }

}
