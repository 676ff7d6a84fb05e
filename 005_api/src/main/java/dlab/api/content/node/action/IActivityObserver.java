package dlab.api.content.node.action;

import java.security.Principal;
import java.util.Date;
import java.util.Set;

/**
 * Observes content related activities.
 * 
 *
 * @param <N>
 */
public interface IActivityObserver<N>
{

	/**
	 * Listeners receive each observed activity through onActivity.
	 */
	public void registerActivityListener(IActivityListener listener);

	public Set<IActivityListener> getActivityListeners();

	/**
	 * Currently, only writing activities are observed.
	 * 
	 * @param observed
	 * @return The most recent write related activity.
	 * @throws Exception
	 */
	public IActivity getMostRecentWrite(Object observed) throws Exception;

	/**
	 * Currently, only writing activities are observed.
	 * 
	 * @param observed
	 * @param principal
	 * @throws Exception
	 */
	public void setMostRecentWrite(N observed, Principal principal) throws Exception;

	/**
	 * Currently, only writing activities are observed.
	 * 
	 * @param observed
	 * @param date
	 * @param principal
	 * @throws Exception
	 */
	public void setMostRecentWrite(N observed, Date date, Principal principal) throws Exception;

}
