package dlab.web.message;

import org.apache.wicket.request.resource.CssResourceReference;

/**
 * Static link to the message.css file with the style definitions for MessagePage.
 */
public class MessageCssReference extends CssResourceReference
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared instance; the constructor is private, so references go through INSTANCE.
	 */
	public static final CssResourceReference INSTANCE = new MessageCssReference();

	private MessageCssReference()
	{
		super(MessageCssReference.class, "message.css");
	}
}
