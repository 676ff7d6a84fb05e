package dlab.web.timezone;

import dlab.util.comparing.GenericComparator;
import dlab.web.list.TextListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the time zone choice list for selection components, one item per ID known to the running
 * JVM.
 */
public class TimeZoneHelper
{
	/**
	 * @param inLocale The locale to display the time zone names in.
	 * @return Returns a collection of time zone names with their corresponding IDs sorted by
	 *         label.
	 */
	public static List<TextListItem> getAvailableTimeZoneChoices(Locale inLocale)
	{
		ArrayList<TextListItem> _timezones = new ArrayList<TextListItem>();

		String[] ids = TimeZone.getAvailableIDs();
		for (String _id : ids)
		{
			TimeZone _tz = TimeZone.getTimeZone(_id);
			// The ID is appended because several zones share a display name; it keeps labels
			// distinguishable and the list sorts by that combined text.
			String _label = _tz.getDisplayName(inLocale) + " (" + _id + ")";
			TextListItem _wrapper = new TextListItem();
			_wrapper.setLabel(_label);
			_wrapper.setName(_id);
			_timezones.add(_wrapper);
		}
		// Sorting uses the label property with the same locale, so the order follows the language
		// the names were rendered in.
		Collections.sort(_timezones, new GenericComparator("label", inLocale));
		return _timezones;
	}
}
