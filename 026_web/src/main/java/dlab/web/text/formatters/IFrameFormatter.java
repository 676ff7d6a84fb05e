package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.util.string.Strings;

public class IFrameFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	private CharSequence formatComplexIFrame(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Matches the escaped iframe form with its closing tag, lazily. [\P{M}\p{M}] matches
			// any character including newlines, so attributes and body may span lines.
			Pattern _pattern = Pattern.compile("(\\&lt;iframe\\&gt;|\\&lt;iframe\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/iframe\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				String _s = _m.group().replaceAll("&lt;", "<");
				_s = _s.replaceAll("&gt;", ">");
				_s = _s.replaceAll("&quot;", "\"");
				_s = _s.replaceAll("\n", "");
				// An iframe whose markup uses a script URL scheme stays escaped.
				if (_s.replaceAll("\\s", "").toLowerCase().contains("script:")) {
					_s = _m.group();
				}
				// Dollar signs are escaped because appendReplacement reads them as group
				// references.
				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));
			}
			_m.appendTail(_formattedText);
			return _formattedText;
		} else
			return _formattedText;
	}

	private CharSequence formatSimpleIFrame(CharSequence text, Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Runs after the complex pass, so it only unescapes opening tags that had no closing
			// tag.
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
		// Order matters: converting the bare openings first would stop the complex pattern from
		// matching them.
		CharSequence _formattedText = formatComplexIFrame(text, locale);
		_formattedText = formatSimpleIFrame(_formattedText, locale);
		return _formattedText;
	}

	public List<IFormatterExplanation> getExplanations(Locale locale) {
		ResourceBundle _bundle = PropertyResource.forClass(IFrameFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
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
