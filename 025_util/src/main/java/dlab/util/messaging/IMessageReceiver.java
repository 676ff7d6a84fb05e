package dlab.util.messaging;

/**
 * 
 * Interface for receiving messages from an {@link IMessageSender}.
 * To subscribe for messages, implementations can be made as a field (anonymous class) or 
 * either implemented in the class itself. Be careful of reference problems for
 * classes serialized over remote devices and objects on the server side,
 * which get updates by using the {@link IMessageReceiver} mechanism.  
 * 
 */
public interface IMessageReceiver {

  /**
   * Is called, when a new message arrives
   * 
   * @param sender sender of the message
   * @param message message to be delivered
   */
  public void receive(IMessageSender sender, Object message);

}
