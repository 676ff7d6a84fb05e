/*
 * Manages person subscriptions to content addressed by an INodeTouchRequest, as a serializable
 * utility decorator service over IDirectAccessInfo types. The subscriber query, the existence
 * check and subscribe each take a SubscriptionType, while unsubscribe takes none.
 */
package dlab.api.content.notification;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.utility.IUtilityDecoratorService;
import dlab.api.user.IPerson;

import java.io.Serializable;
import java.util.Collection;

/**
 * Handles the (un-) subscription and notification of persons related to content interactions.
 * 
 *
 * @param <T>
 */
public interface ISubscriptionManager<T extends IDirectAccessInfo> extends IUtilityDecoratorService<T, Object>,
	Serializable
{

	/**
	 * Selects which kind of subscription a call works with, either ALL or CREATE.
	 */
	public static enum SubscriptionType
	{
		ALL,
		CREATE
	}

	public Collection<IPerson> getSubscribers(INodeTouchRequest touchRequest, SubscriptionType subscriptionType);

	public boolean hasSubscription(INodeTouchRequest touchRequest, SubscriptionType subscriptionType);

	public void subscribe(INodeTouchRequest touchRequest, SubscriptionType subscriptionType);

	public void unsubscribe(INodeTouchRequest touchRequest);

}
