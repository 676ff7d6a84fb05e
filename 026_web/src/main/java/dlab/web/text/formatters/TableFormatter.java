/*
 * Finds each escaped table block, from an opening &lt;table&gt; tag to the first &lt;/table&gt;,
 * and turns the escaped table-element tags inside it back into real HTML while everything else
 * stays escaped. format selects the blocks, unescapeTableTags restores the tags that TABLE_TAG
 * accepts, and the block's line feeds are then dropped. getExplanations gives the localized help
 * entry.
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
 * Defines the class performing the formatting of tables.
 * 
 */
public class TableFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/** Escaped table element tags, with attributes other than event handlers or script URLs. */
	private static final Pattern TABLE_TAG = Pattern.compile("\\&lt;(/?(?:table|caption|colgroup|col|thead|tbody|tfoot|tr|th|td)(?:\\p{Space}+(?!on)[a-z-]+(?:\\p{Space}*=\\p{Space}*(?:\\&quot;(?:(?!script:)[^&<>\"])*\\&quot;|(?:(?!script:)[^&<>\"\\p{Space}])+))?)*\\p{Space}*/?)\\&gt;", Pattern.CASE_INSENSITIVE);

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

				String _s = unescapeTableTags(_m.group());
				// Line feeds are removed so the restored table markup sits on one line; carriage
				// returns are kept.
				_s = _s.replaceAll("\n", "");

				_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(_s));

			}

			_m.appendTail(_formattedText);
		}

		return _formattedText;
	}

	/**
	 * Group 1 of TABLE_TAG holds the tag name, attributes and optional slash without the escaped
	 * brackets, so &lt;td class=&quot;x&quot;&gt; becomes <td class="x">. A tag with an attribute
	 * name starting with on, or a value containing script:, fails the match and stays escaped.
	 */
	private static String unescapeTableTags(final String text) {
		Matcher _t = TABLE_TAG.matcher(text);
		StringBuffer _b = new StringBuffer();
		while (_t.find()) {
			_t.appendReplacement(_b, Matcher.quoteReplacement("<" + _t.group(1).replace("&quot;", "\"") + ">"));
		}
		_t.appendTail(_b);
		return _b.toString();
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
