/*
 * Derives locale-specific SHORT date and time formats, their pattern strings and lower-cased
 * placeholder variants; each pattern method casts the DateFormat from its format method to
 * SimpleDateFormat to read the pattern, and each placeholder method lower-cases that pattern.
 */
package dlab.web.timedate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConverterPatterns {

	public static DateFormat getDateFormat(Locale locale) {
		return DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}

	public static String getDatePattern(Locale locale) {
		return ((SimpleDateFormat) getDateFormat(locale)).toPattern();
	}
	
	public static String getDatePlaceholderPattern(Locale locale) {
		// Lower-cases with the given locale's rules, so a pattern such as "dd.MM.yy" becomes
		// "dd.mm.yy".
		return getDatePattern(locale).toLowerCase(locale);
	}
	

	public static DateFormat getTimeFormat(Locale locale) {
		return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
	}

	public static String getTimePattern(Locale locale) {
		return ((SimpleDateFormat) getTimeFormat(locale)).toPattern();
	}
	
	public static String getTimePlaceholderPattern(Locale locale) {
		return getTimePattern(locale).toLowerCase(locale);
	}

}
