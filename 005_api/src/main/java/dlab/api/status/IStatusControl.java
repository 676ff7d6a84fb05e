/*
 * Adds configuration to the status consumer: values are read and set as one string, with a
 * permission check and a locale-specific explanation.
 */
package dlab.api.status;

import dlab.api.content.ocm.IgnoredContent;

import java.util.Locale;

public interface IStatusControl extends IStatusConsumer
{
	@IgnoredContent
	String getStatusConfigurationExplanation(Locale locale);

	@IgnoredContent
	String getStatusValuesString();

	@IgnoredContent
	boolean isAllowedToConfigureStatus();

	@IgnoredContent
	void setStatusValues(String statusValuesString);
}
