package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines the class highlighting TODO markers in HTML content. This class
 * implements the style formatting using a simple markup.
 * 
 */
public class ToDoFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {

		StringBuffer _formattedText = new StringBuffer();

		if (text != null) {

			Pattern _linePattern = Pattern.compile("\\bTODO\\b", Pattern.CASE_INSENSITIVE);

			Matcher _m = _linePattern.matcher(text);

			while (_m.find()) {
				_m.appendReplacement(_formattedText, "<span class=\"todo\">TODO</span>");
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

		ResourceBundle _bundle = PropertyResource.forClass(ToDoFormatter.class, locale);

		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {

			IFormatterExplanation _explanation = new FormatterExplanation("todo");//NON-NLS

			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));

			_explanations.add(_explanation);

			return _explanations;
		}

		// This returns null, not an empty list, when no bundle is found.
		return null;
	}

}
