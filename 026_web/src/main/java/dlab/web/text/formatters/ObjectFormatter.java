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
	 * Format objects that are separated across multiple lines (within ckeditor)
	 */
	private CharSequence formatComplexObject(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Unescape object tags including their content.
			Pattern _pattern = Pattern.compile("(\\&lt;object\\&gt;|\\&lt;object\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/object\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String _s = _m.group().replaceAll("&lt;","<");
				_s = _s.replaceAll("&gt;",">");
				_s = _s.replaceAll("&quot;","\"");
				_s = _s.replaceAll("\n","");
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
				String _s = _m.group().replaceAll("&lt;","<");
				_s = _s.replaceAll("&gt;",">");
				_s = _s.replaceAll("&quot;","\"");
				_s = _s.replaceAll("\n","");
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));
			}
			_m.appendTail(_formattedText);
		}
		return _formattedText;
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
