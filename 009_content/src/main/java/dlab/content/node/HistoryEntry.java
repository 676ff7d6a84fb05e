/*
 * Keeps one modification record as a sorted map under short single-letter keys: date, user name,
 * user uid and a collection of change maps. The date is stored as a UTC string. It is converted
 * back into the session's local time on every read, and compareTo goes through that conversion
 * too. Both constructors set the date first; name and uid are optional.
 */
package dlab.content.node;

import dlab.api.content.ocm.IModifiedInfo;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryEntry
	extends TreeMap<String, Object>
	implements IModifiedInfo, Serializable, Comparable<HistoryEntry>
{
	public static final String MODIFICATIONS_KEY = "m";
	public static final String MODIFIED_DATE_KEY = "d";
	public static final String MODIFIED_NAME_KEY = "n";
	public static final String MODIFIED_UID_KEY = "i";

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(HistoryEntry.class);

	/**
	 * Parses the stored text as UTC using the current session's locale, then shifts it into the
	 * session's time zone. Any exception is logged and gives a null result, so callers must expect
	 * null for missing or malformed text.
	 */
	public static Calendar transformDate(String date)
	{
		try
		{
			return CalendarNormalizer.toLocalTime(CalendarFormatter.parse(date, TimeZone.getTimeZone("UTC"),
				DatenlaborSession.get().getLocale(), "yyyyMMdd'T'HHmmssSSS"), DatenlaborSession.get().getTimeZone(),
				DatenlaborSession.get().getLocale());
		}
		catch(Exception e)
		{
			logger.error("Could not parse modified date", e);
		}
		return null;
	}

	/**
	 * Inverse of the parser: normalizes to UTC and writes 18 characters, which are eight date
	 * digits, the literal T, then hours, minutes, seconds and milliseconds.
	 */
	public static String transformDate(Calendar date)
	{
		return CalendarFormatter.format(CalendarNormalizer.toUtcTime(date), "yyyyMMdd'T'HHmmssSSS");
	}

	/**
	 * A null date is rejected before storing, so every entry starts with a date key.
	 */
	public HistoryEntry(Calendar modifiedDate)
	{
		Arg.notNull(modifiedDate, "modifiedDate");
		setModifiedDate(modifiedDate);
	}

	public HistoryEntry(Calendar modifiedDate, String modifiedName, String modifiedUid)
	{
		this(modifiedDate);
		setModifiedName(modifiedName);
		setModifiedUid(modifiedUid);
	}

	public int compareTo(HistoryEntry o)
	{
		return getModifiedDate().compareTo(o.getModifiedDate());
	}

	@SuppressWarnings("unchecked")
	public Collection<Map<String, Object>> getModifications()
	{
		return (Collection<Map<String, Object>>) get(MODIFICATIONS_KEY);
	}

	public Calendar getModifiedDate()
	{
		return transformDate((String) get(MODIFIED_DATE_KEY));
	}

	public String getModifiedName()
	{
		return (String) get(MODIFIED_NAME_KEY);
	}

	public String getModifiedUid()
	{
		return (String) get(MODIFIED_UID_KEY);
	}

	/**
	 * Entries built here never report as anonymous, whatever name or uid is set.
	 */
	public boolean isModifiedAnonymous()
	{
		return false;
	}

	public void setModifications(Collection<Map<String, Object>> diff)
	{
		put(MODIFICATIONS_KEY, diff);
	}

	public void setModifiedDate(Calendar date)
	{
		put(MODIFIED_DATE_KEY, transformDate(date));
	}

	public void setModifiedName(String name)
	{
		put(MODIFIED_NAME_KEY, name);
	}

	public void setModifiedUid(String uid)
	{
		put(MODIFIED_UID_KEY, uid);
	}
}
