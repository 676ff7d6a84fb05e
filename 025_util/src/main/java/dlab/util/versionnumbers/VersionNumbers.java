/*
 * Splits dotted version strings into major, minor and fix numbers, and joins three ints back into
 * that dotted form. Each getter tokenizes on the delimiter and skips the tokens before its own
 * position. An input StringUtils reports as empty, too few tokens, or a token that isn't an
 * integer yields -1 instead of an exception.
 */
package dlab.util.versionnumbers;

import dlab.util.text.StringUtils;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionNumbers {

	public static final String VERSION_NUMBER_DELIMITER	= ".";

	private static final Logger	logger							= LoggerFactory.getLogger(VersionNumbers.class);

	public static Integer getFix(final String version) {

		if (!StringUtils.isNotEmpty(version)) {
			return -1;
		}

		// StringTokenizer merges runs of dots and skips empty tokens, so "1..2.3" still gives fix
		// 3.
		StringTokenizer _parts = new StringTokenizer(version, VERSION_NUMBER_DELIMITER);

		if (_parts.hasMoreTokens()) {
			_parts.nextToken();
		} else {
			return -1;
		}

		if (_parts.hasMoreTokens()) {
			_parts.nextToken();
		} else {
			return -1;
		}

		if (_parts.hasMoreTokens()) {

			try {
				return new Integer(_parts.nextToken());
			} catch (Throwable _t) {
				logger.debug("fix version number could not be detected");
			}
		}

		return -1;
	}

	public static Integer getMajor(final String version) {

		if (!StringUtils.isNotEmpty(version)) {
			return -1;
		}

		StringTokenizer _parts = new StringTokenizer(version, VERSION_NUMBER_DELIMITER);

		if (_parts.hasMoreTokens()) {

			try {
				// "10.2" gives 10, while "v10.2" fails to parse and falls through to -1.
				return new Integer(_parts.nextToken());
			} catch (Throwable _t) {
				logger.debug("major version number could not be detected");
			}
		}

		return -1;
	}

	public static Integer getMinor(final String version) {

		if (!StringUtils.isNotEmpty(version)) {
			return -1;
		}

		StringTokenizer _parts = new StringTokenizer(version, VERSION_NUMBER_DELIMITER);

		if (_parts.hasMoreTokens()) {
			_parts.nextToken();
		} else {
			return -1;
		}

		if (_parts.hasMoreTokens()) {

			try {
				return new Integer(_parts.nextToken());
			} catch (Throwable _t) {
				logger.debug("minor version number could not be detected");
			}
		}

		return -1;
	}

	/**
	 * Joins in major, minor, fix order with the same delimiter the getters split on.
	 */
	public static String getVersionNumberString(final int major, final int minor, final int fix) {

		StringBuilder _buffer = new StringBuilder();

		_buffer.append(StringUtils.toString(major));
		_buffer.append(VERSION_NUMBER_DELIMITER);
		_buffer.append(StringUtils.toString(minor));
		_buffer.append(VERSION_NUMBER_DELIMITER);
		_buffer.append(StringUtils.toString(fix));

		return _buffer.toString();
	}
}
