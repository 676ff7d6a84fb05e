/*
 * Lets a content object list its subscribers, check whether a subscription exists, and subscribe
 * or unsubscribe without arguments. Every member is @IgnoredContent.
 */
package dlab.api.content.notification;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.user.IPerson;

import java.util.Collection;

public interface ISubscriptionControl
{

	@IgnoredContent
	public Collection<IPerson> getSubscribers();

	@IgnoredContent
	public boolean hasSubsription();

	@IgnoredContent
	public void subscribe();

	@IgnoredContent
	public void unsubscribe();

}
