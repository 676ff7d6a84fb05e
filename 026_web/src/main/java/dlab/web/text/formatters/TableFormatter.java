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
 * Defines the class performing the formatting of tables.
 * 
 */
public class TableFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {

			// table tag start and end
			Pattern _pattern = Pattern.compile("(\\&lt;table\\&gt;|\\&lt;table\\p{Space}*([\\P{M}\\p{M}]*?)\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/table\\&gt;)", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);

			while (_m.find()) {

				String _s = _m.group().replaceAll("&lt;", "<");
				_s = _s.replaceAll("&gt;", ">");
				_s = _s.replaceAll("&quot;", "\"");
				_s = _s.replaceAll("\n", "");

				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));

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

		ResourceBundle _bundle = PropertyResource.forClass(TableFormatter.class, locale);
		
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {
		
			IFormatterExplanation _explanation = new FormatterExplanation("table");//NON-NLS
			
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
		
			_explanations.add(_explanation);
			
			return _explanations;
		}
		
		return null;
	}

}
