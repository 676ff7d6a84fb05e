package dlab.util.messaging;

/**
 * 
 * Interface to offer subscription of {@link Object} based messages.
 * Can be used to make content providers more transparent.
 * Subscription allows to get data updates without the necessity of providing
 * absolute references. 
 * TODO: Maybe we should use weak references
 */
public interface IMessageSender {
  
  /**
   * Sends a message to all subscribers
   * 
   * @param message message to deliver
   */
  public void send(Object message);
  
  /**
   * Add a listener to the messaging framework, which automatically 
   * gets informed about new messages
   * 
   * @param listener listener to add
   */
  public void subscribe(IMessageReceiver listener);
  
  /**
   * Removes a listener
   * 
   * @param listener listener to remove
   */
  public void unsubscribe(IMessageReceiver listener);

  
}
