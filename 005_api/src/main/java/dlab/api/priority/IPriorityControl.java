/*
 * Adds configuration to priority consumption: a permission check, a locale-dependent explanation,
 * and the values read and written as one string.
 */
package dlab.api.priority;

import dlab.api.content.ocm.IgnoredContent;

import java.util.Locale;

public interface IPriorityControl extends IPriorityConsumer {

	@IgnoredContent
	public boolean isAllowedToConfigurePriority();

	@IgnoredContent
	public String getPriorityValuesString();

	@IgnoredContent
	public String getPriorityConfigurationExplanation(Locale locale);

	@IgnoredContent
	public void setPriorityValues(String priorityValues);

}
