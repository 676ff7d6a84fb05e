package dlab.web.message;

import dlab.web.application.DatenlaborApplication;

/**
 * Display the message from getLimitationMessage()
 * 
 * @see DatenlaborApplication
 */
public class LimitExceededMessage extends MessageBannerPage
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Display the current getLimitationMessage() without additional technical details.
	 */
	public LimitExceededMessage()
	{
		// Turned off so this page itself is not held back by the limitation it reports.
		setObserveLimitation(false);

		setMessage(DatenlaborApplication.get().getLimitationMessage());
		setSupportInfoVisible(true);
		// Affects the page, not the message label; the message label already has escaping off from
		// MessagePage.
		setEscapeModelStrings(false);
	}
}
