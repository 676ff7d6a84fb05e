package dlab.api.content.node.action;

/**
 * Interface to listen signalling activity related to content nodes.
 * 
 *
 */
public interface IActivityListener
{

	/**
	 * This method will be called when the related activity happens.
	 * 
	 * @param activity The reference to the performed activity.
	 */
	public void onActivity(IActivity activity);

}
