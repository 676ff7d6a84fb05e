/*
 * Static helpers that parse sprint numbers into Integers using the session locale, and format them
 * as zero-padded path segments.
 */
package dlab.memyak.kanban.burndown;

import dlab.api.content.ocm.IgnoredContent;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SprintNumber {

	// statics //

	public static final String SPRINT_NUMBER_PATH_FORMAT = "000";

	// methods //

	public static Integer extractSprintNumber(String value)
			throws IllegalArgumentException {

		return StringUtils.toNumber(value, Integer.class,
				DatenlaborSession.get().getLocale());
	}

	/**
	 * Any Throwable, from parsing or from the session lookup, yields null instead of an exception.
	 */
	public static Integer extractSprintNumberSilent(String value) {

		try {
			return extractSprintNumber(value);
		} catch (Throwable ex) {
			return null;
		}
	}

	@IgnoredContent
	public static String formatSprintNumber(int sprintNumber) {
		// Pads to at least three digits: 7 becomes "007", 42 becomes "042", and 1234 stays "1234".
		NumberFormat format = new DecimalFormat(SPRINT_NUMBER_PATH_FORMAT);
		return format.format(sprintNumber);
	}
}
