package dlab.web.behaviors;

import org.apache.wicket.extensions.ajax.markup.html.autocomplete.IAutoCompleteRenderer;

/**
 * Auto completes text without overwriting the whole input field but only from the last delimiter (comma or
 * new line).
 * 
 */
public class AutoCompleteDelimiterStringRenderer extends AutoCompleteDelimiterRenderer<String> {
	private static final long serialVersionUID = 1L;
	/**
	 * One raw-typed shared instance; it depends on the object only through toString, so it is
	 * handed out for any type.
	 */
	public static final IAutoCompleteRenderer INSTANCE = new AutoCompleteDelimiterStringRenderer();

	/**
	 * Returns the default instance of the autocomplete renderer that is independent of the autocompletion
	 * type.
	 * 
	 * @return The default instance
	 */
	public static final <T> IAutoCompleteRenderer<T> instance() {
		// An unchecked conversion from the raw instance to the requested element type.
		return INSTANCE;
	}
}
