package dlab.memyak.mail;

import dlab.api.list.ISelectableListItem;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.list.TextListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Mail notification configuration of a workspace: the selected options (who is notified) and the
 * schedule entries, kept as a set of strings and stored as one comma separated string.
 * <p>
 * Notification schedule entries are minutes after midnight UTC ("notifySchedule:510" is 08:30
 * UTC); the responsible schedule is the delay in minutes of a mail to responsible persons, authors
 * and commenters after a change.
 */
public class MailNotificationConfig extends LinkedHashSet<String> implements IMailNotificationConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Delay of a mail to responsible persons when no responsible schedule is configured; within the
	 * 1 to 1440 minutes the administration page accepts.
	 */
	public static final int DEFAULT_RESPONSIBLE_SCHEDULE_MINUTES = 15;

	/**
	 * Pattern of the times of the notification schedule as shown and entered on the administration
	 * page.
	 */
	private static final String TIME_FORMAT = "HH:mm";

	/**
	 * The options a workspace administrator can select.
	 */
	private static final String[] SELECTABLE_OPTIONS = { NOTIFY_RESPONSIBLE_PERSONS, NOTIFY_AUTHORS, NOTIFY_COMMENT_AUTHORS };

	/**
	 * Creates an empty configuration; {@link #resetMailNotificationConfig()} sets the defaults.
	 */
	public MailNotificationConfig() {
		super();
	}

	/**
	 * Formats schedule minutes (after midnight UTC) as times of the given time zone, e.g. "08:30, 17:00".
	 */
	public static String getSchedule(Collection<Integer> minutes, TimeZone timeZone, Locale locale) {
		StringBuilder _result = new StringBuilder();
		if (minutes != null) {
			// A new format on each call, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat _format = new SimpleDateFormat(TIME_FORMAT, locale);
			_format.setTimeZone(timeZone);
			for (Integer _minute : minutes) {
				// Today in UTC, so the shown time uses today's offset of the zone: 510 is shown as
				// 10:30 where the zone is UTC+2 that day.
				Calendar _time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// 510 gives hour 8 and minute 30; the Calendar is lenient, so 1500 rolls over to
				// 01:00 of the next day.
				_time.set(Calendar.HOUR_OF_DAY, _minute / 60);
				_time.set(Calendar.MINUTE, _minute % 60);
				if (_result.length() > 0) {
					_result.append(", ");
				}
				_result.append(_format.format(_time.getTime()));
			}
		}
		return _result.toString();
	}

	/**
	 * Parses times of the given time zone, separated by commas, semicolons or blanks, into schedule
	 * minutes after midnight UTC in ascending order. Entries that are no time are left out.
	 */
	public static Collection<Integer> getSchedule(String schedule, TimeZone timeZone, Locale locale) {
		TreeSet<Integer> _minutes = new TreeSet<Integer>();
		if (StringUtils.isNotEmpty(schedule)) {
			SimpleDateFormat _format = new SimpleDateFormat(TIME_FORMAT, locale);
			// Strict, so an entry such as 25:00 fails to parse and is left out.
			_format.setLenient(false);
			// A leading separator gives an empty first entry, hence the length check.
			for (String _entry : schedule.split("[,;\\s]+")) {
				if (_entry.length() > 0) {
					try {
						// Parsed in the default time zone, like the format, so the fields read
						// back as entered.
						Calendar _parsed = Calendar.getInstance();
						_parsed.setTime(_format.parse(_entry));
						// The entered time on today's date in the user's zone: "10:30" in a zone
						// at UTC+2 gives 08:30 UTC, i.e. 510.
						Calendar _time = Calendar.getInstance(timeZone);
						_time.set(Calendar.HOUR_OF_DAY, _parsed.get(Calendar.HOUR_OF_DAY));
						_time.set(Calendar.MINUTE, _parsed.get(Calendar.MINUTE));
						Calendar _utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						_utc.setTimeInMillis(_time.getTimeInMillis());
						// Always 0 to 1439; two entries falling on the same UTC minute count once.
						_minutes.add(_utc.get(Calendar.HOUR_OF_DAY) * 60 + _utc.get(Calendar.MINUTE));
					} catch (ParseException _e) {
						// not a time: left out
					}
				}
			}
		}
		return new ArrayList<Integer>(_minutes);
	}

	/**
	 * @return the pattern in which the notification schedule times are shown and entered
	 */
	public static String getTimeFormat(TimeZone timeZone, Locale locale) {
		return new SimpleDateFormat(TIME_FORMAT, locale).toLocalizedPattern();
	}

	@Override
	public ArrayList<ISelectableListItem<String>> cloneSelectableNotificationConfig(Locale locale) {
		ArrayList<ISelectableListItem<String>> _list = new ArrayList<ISelectableListItem<String>>();
		for (String _option : SELECTABLE_OPTIONS) {
			_list.add(new TextListItem(_option, getLabel(_option, locale), contains(_option)));
		}
		Collections.sort(_list);
		return _list;
	}

	@Override
	public String getLabel(String item, Locale locale) {
		return PropertyResource.getString(getClass(), locale, item);
	}

	@Override
	public String getNotificationConfig() {
		StringBuilder _config = new StringBuilder();
		// In the insertion order of the set.
		for (String _entry : this) {
			if (_config.length() > 0) {
				_config.append(CONFIG_DELIMITER);
			}
			_config.append(_entry);
		}
		return _config.toString();
	}

	@Override
	public Collection<Integer> getNotificationScheduleMinutes() {
		TreeSet<Integer> _minutes = new TreeSet<Integer>();
		for (String _entry : this) {
			if (_entry.startsWith(NOTIFY_SCHEDULE)) {
				// A suffix that is not a number throws NumberFormatException.
				_minutes.add(Integer.valueOf(_entry.substring(NOTIFY_SCHEDULE.length())));
			}
		}
		return new ArrayList<Integer>(_minutes);
	}

	@Override
	public int getResponsibleScheduleMinutes() {
		for (String _entry : this) {
			if (_entry.startsWith(NOTIFY_RESPONSIBLE_SCHEDULE)) {
				// The first such entry wins; the setter keeps only one.
				return Integer.parseInt(_entry.substring(NOTIFY_RESPONSIBLE_SCHEDULE.length()));
			}
		}
		return DEFAULT_RESPONSIBLE_SCHEDULE_MINUTES;
	}

	/**
	 * @return the selected options
	 */
	@Override
	public Collection<String> getSelectableNotificationConfig() {
		ArrayList<String> _selected = new ArrayList<String>();
		for (String _option : SELECTABLE_OPTIONS) {
			if (contains(_option)) {
				_selected.add(_option);
			}
		}
		return _selected;
	}

	/**
	 * Selects every option; no schedule entries.
	 */
	@Override
	public void resetMailNotificationConfig() {
		// Also removes all schedule entries.
		clear();
		Collections.addAll(this, SELECTABLE_OPTIONS);
	}

	@Override
	public void setNotificationConfig(String config) {
		clear();
		if (config != null) {
			// split takes CONFIG_DELIMITER as a regular expression. Entries are trimmed, empty
			// ones dropped and repeated ones merged, so the output of getNotificationConfig reads
			// back the same.
			for (String _entry : config.split(CONFIG_DELIMITER)) {
				if (StringUtils.isNotEmpty(_entry.trim())) {
					add(_entry.trim());
				}
			}
		}
	}

	@Override
	public void setNotificationScheduleMinutes(Collection<Integer> minutes) {
		// Replaces the earlier schedule; null leaves none.
		removePrefixed(NOTIFY_SCHEDULE);
		if (minutes != null) {
			// Ascending, so the stored string lists the minutes in order.
			for (Integer _minute : new TreeSet<Integer>(minutes)) {
				add(NOTIFY_SCHEDULE + _minute);
			}
		}
	}

	@Override
	public void setResponsibleScheduleMinutes(Integer minutes) {
		removePrefixed(NOTIFY_RESPONSIBLE_SCHEDULE);
		if (minutes != null) {
			// Null leaves no entry, so the default of 15 minutes applies.
			add(NOTIFY_RESPONSIBLE_SCHEDULE + minutes);
		}
	}

	@Override
	public void setSelectableNotificationConfig(Collection<ISelectableListItem<String>> configList) {
		// Only the listed options change; a null list changes nothing.
		if (configList != null) {
			for (ISelectableListItem<String> _item : configList) {
				if (_item.isSelected()) {
					add(_item.getName());
				} else {
					remove(_item.getName());
				}
			}
		}
	}

	private void removePrefixed(String prefix) {
		Iterator<String> _it = iterator();
		while (_it.hasNext()) {
			// Removing through the iterator avoids a ConcurrentModificationException.
			if (_it.next().startsWith(prefix)) {
				_it.remove();
			}
		}
	}
}
