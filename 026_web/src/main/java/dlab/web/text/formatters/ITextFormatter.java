package dlab.web.text.formatters;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Implementations are Serializable, so their non-transient fields must be as well. On null text,
 * some implementations return null and others an empty buffer.
 */
public interface ITextFormatter extends Serializable {

	/**
	 * 
	 * @param text
	 *            the text to be formatted
	 * @param locale
	 *            the locale to be used during the formatting process
	 */
	public CharSequence format(CharSequence text, Locale locale);

	/**
	 * Produces a list of formatter explanations for a certain locale
	 * 
	 * @param locale
	 *            the locale which the explanations will be retrieved
	 * 
	 * @return the list of explanations. The method returns null if there's an
	 *         error accessing the explanations resources
	 */
	public List<IFormatterExplanation> getExplanations(Locale locale);
}
