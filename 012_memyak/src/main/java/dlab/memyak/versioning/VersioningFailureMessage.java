package dlab.memyak.versioning;

import dlab.web.actions.ActionLink;
import dlab.web.message.MessagePage;

import org.apache.wicket.Page;
import org.apache.wicket.model.StringResourceModel;

/**
 * Message page indicating a versioning failure, with support information
 * and an action returning to the response page.
 */
public class VersioningFailureMessage extends MessagePage {
	/** Version. */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Initialises response page (activated when the user confirms the message).
	 * Finalises the titles etc. using default strings.
	 */
	public VersioningFailureMessage(Page responsePage) {
		super(responsePage);
		setPageTitle(new StringResourceModel("pageTitle", this, null));
		setMessageTitle(new StringResourceModel("messageTitle", this, null));
		setSupportInfoVisible(true);
		addAction(new ActionLink(getNavigationConfig().getLabelOk(), getNavigationConfig().getAccessKeyOk()) {
			private static final long serialVersionUID = 1L;
			public void onClick() {
				// Confirming the message goes back to the response page given to the constructor.
				VersioningFailureMessage.this.activateResponse();
			}
		});
	}	
}
