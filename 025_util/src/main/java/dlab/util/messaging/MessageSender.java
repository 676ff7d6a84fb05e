/*
 * Sends each message synchronously to every receiver held in the inherited ConcurrentHashSet,
 * passing this sender along so a receiver subscribed to several senders can tell them apart.
 * Subscribe and unsubscribe only add to or remove from that set after Arg.notNull checks the
 * receiver.
 */
package dlab.util.messaging;

import dlab.util.arg.Arg;
import dlab.util.collection.ConcurrentHashSet;

/**
 * Implementation of {@link IMessageSender}.
 * 
 */
public class MessageSender extends ConcurrentHashSet<IMessageReceiver>
    implements IMessageSender {

  /**
   * @see dlab.util.messaging.IMessageSender#send(java.lang.Object)
   */
  public void send(Object message) {

    // Calls run one by one on the caller's thread.
    for (IMessageReceiver _receiver : this) {
      _receiver.receive(this, message);
    }

  }

  /**
   * @see dlab.util.messaging.IMessageSender#subscribe
   *      (dlab.util.messaging.IMessageReceiver)
   */
  public void subscribe(IMessageReceiver receiver) {
    Arg.notNull(receiver, "receiver");
    add(receiver);
  }

  /**
   * @see dlab.util.messaging.IMessageSender#unsubscribe
   *      (dlab.util.messaging.IMessageReceiver)
   */
  public void unsubscribe(IMessageReceiver receiver) {
    Arg.notNull(receiver, "receiver");
    remove(receiver);
  }

}
