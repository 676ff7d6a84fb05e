package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AbstractAutoCompleteTextRenderer;
import org.apache.wicket.request.Response;
import org.apache.wicket.util.string.Strings;

/**
 * Auto completes text without overwriting the whole input field but only from the last delimiter (comma or
 * new line).
 * 
 * 
 * @param <T>
 *            The type of the options for auto completion
 */
public class AutoCompleteDelimiterRenderer<T> extends AbstractAutoCompleteTextRenderer<T> {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getTextValue(T object) {
		String textValue = null;
		if (object != null) {
			textValue = object.toString();
		}
		return textValue;
	}

	/**
	 * Gets the index from which the auto complete match is assumend. The method looks for commas and new lines
	 * and returns the last index after any of those delimiters.
	 * 
	 * @param textValue
	 *            The input
	 * @return Hte index after ths last comma or new line
	 */
	private int getCutPosition(String textValue) {
		int cut = -1;

		if (textValue != null) {
			int position = textValue.lastIndexOf(',');
			if (position >= 0) {
				cut = position + 1;
			}
			position = textValue.lastIndexOf('\n');
			// Using >= lets a newline after the last comma win. Example: "a,b\nc" gives a comma at
			// 1 and a newline at 3, so the cut is 4 and "c" is shown.
			if (position >= cut) {
				cut = position + 1;
			}
		}
		return cut;
	}

	@Override
	protected void renderChoice(T object, Response response, String criteria) {
		String textValue = getTextValue(object);
		int cut = getCutPosition(textValue);
		// With no delimiter the whole text is shown untrimmed; a cut equal to the length yields an
		// empty string after trimming.
		if (cut >= 0) {
			textValue = StringUtils.trimWhiteSpace(textValue.substring(cut));
		}

		// The text is escaped because it is written straight into the response markup.
		textValue = Strings.escapeMarkup(textValue).toString();
		response.write(textValue);
	}
}
