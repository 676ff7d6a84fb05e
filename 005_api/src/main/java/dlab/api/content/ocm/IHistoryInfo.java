/*
 * History text of a node, stored as one string; both accessors carry @IgnoreForHistory.
 */
package dlab.api.content.ocm;

import dlab.api.content.versioning.IgnoreForHistory;

import java.io.Serializable;

public interface IHistoryInfo extends Serializable
{

	public static final String HISTORY_NAME = "history";

	@IgnoreForHistory
	public String getHistory();

	@IgnoreForHistory
	public void setHistory(String history);

}
