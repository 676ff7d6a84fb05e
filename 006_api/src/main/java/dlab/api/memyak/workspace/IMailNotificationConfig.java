package dlab.api.memyak.workspace;

import dlab.api.list.ISelectableListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

/**
 * This interface defines access methods to a configuration object related to mail notification on content and workspace changes.
 * Such a config is represented by a character separated string list.
 * 
 * @see ISelectableListItem
 */

public interface IMailNotificationConfig extends Set<String>
{
	/**
	 * Separator of the flat string form returned by getNotificationConfig and accepted by
	 * setNotificationConfig. Option values must therefore never contain a comma, or they split
	 * into separate entries.
	 */
	static final String CONFIG_DELIMITER = ",";
	
	/**
	 * Plain option values are stored as set members by exact match. Duplicates collapse, because
	 * the configuration is a Set of strings.
	 */
	static final String NOTIFY_RESPONSIBLE_PERSONS = "notifyResponsiblePersons";
	static final String NOTIFY_AUTHORS = "notifyDocumentAuthors";
	static final String NOTIFY_COMMENT_AUTHORS = "notifyCommentAuthors";
	
	/**
	 * The prefixes ending in a colon are not complete options. A minute value follows the colon,
	 * for example "notifySchedule:30" for a period 30 minutes before a schedule ends. Several
	 * schedule periods are allowed, which is why getNotificationScheduleMinutes returns a
	 * collection.
	 */
	static final String NOTIFY_SCHEDULE = "notifySchedule:";
	/**
	 * The responsible schedule carries a single minute period, so getResponsibleScheduleMinutes
	 * returns one int. It is parsed from the text after this prefix, in the same form as the
	 * schedule entries.
	 */
	static final String NOTIFY_RESPONSIBLE_SCHEDULE = "notifyResponsibleSchedule:";
	
	
	/**
	 * Convenience method to make a deep copy of the current configuration object list and sort its elements.
	 * 
	 * @param locale The current locale instance.
	 * @return The list to be used for internationalized purposes, e.g. by the workspace config information page as user options.
	 */
	
	public ArrayList<ISelectableListItem<String>> cloneSelectableNotificationConfig(Locale locale);
	
	/**
	 * Gets the label to be used to represent the respective item of the notification config in the user interface.
	 * 
	 * @param item The item, e.g. "NOTIFY_RESPONSIBLE_PERSONS", "NOTIFY_AUTHORS" or other typical values.
	 * @param locale The current locale instance.
	 * @return The label string.
	 */
	
	public String getLabel(String item, Locale locale);

	/**
	 * Gets the current notification configuration as character separated (",") String.
	 * 
	 * @return The current configuration.
	 */
	
	public String getNotificationConfig();
	
	/**
	 * Gets the notification schedule minute periods if existing.
	 * 
	 * @return The periods to be informed.
	 */
	
	public Collection<Integer> getNotificationScheduleMinutes();
	
	/**
	 * Gets the responsible person schedule minute periods if existing. Such a period defines the  time frame before the
	 * finishing of a schedule in which the user must be informed. 
	 * 
	 * @return The periods to be informed.
	 */
	
	public int getResponsibleScheduleMinutes();
	
	/**
	 * Gets the current mail notification configuration possibilities by which the user can select.
	 * 
	 * @return The possible configuration options.
	 */
	
	public Collection<String> getSelectableNotificationConfig();

	/**
	 * Resets the current mail notification configuration options to the default values.
	 */
	
	public void resetMailNotificationConfig();
	
	/**
	 * Sets the current notification configuration.
	 * 
	 * @param config The current configuration to be set.
	 */
	
	public void setNotificationConfig(String config);
	
	/**
	 * Sets the notification schedule minute periods. Such periods define the time frames before the finishing time of a
	 * schedule in which the user must be informed.
	 * 
	 * @param minutes The periods to be informed.
	 */
	
	public void setNotificationScheduleMinutes(Collection<Integer> minutes);
	
	/**
	 * Sets the responsible person schedule minute periods. Such a period defines the time frame before the finishing time of a schedule
	 * in which the user must be informed. 
	 * 
	 * @param minutes The list of periods to be informed.
	 */
	
	public void setResponsibleScheduleMinutes(Integer minutes);
	
	/**
	 * Sets the current notification configuration options.
	 * 
	 * @param configList The possible configuration options.
	 */
	
	public void setSelectableNotificationConfig(Collection<ISelectableListItem<String>> configList);
}
