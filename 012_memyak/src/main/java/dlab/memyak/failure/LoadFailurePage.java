/*
 * Message page filled from the errorLoad resource texts, with support info visible and a single OK
 * action that calls activateResponse.
 */
package dlab.memyak.failure;

import dlab.web.actions.ActionLink;
import dlab.web.message.MessagePage;

import org.apache.wicket.Page;
import org.apache.wicket.model.StringResourceModel;

public class LoadFailurePage extends MessagePage {

    private static final long serialVersionUID = 1L;

    public LoadFailurePage() {
	super();
	init();
    }

    /**
     * Both constructors run init only after the superclass constructor has set the page up; this
     * variant also hands the response page to the superclass.
     */
    public LoadFailurePage(Page responsePage) {
	super(responsePage);
	init();
    }

    private void init() {
	setSupportInfoVisible(true);
	setPageTitle(new StringResourceModel("errorLoadPageTitle", this, null));
	setMessageTitle(new StringResourceModel("errorLoadMessageTitle", this, null));
	setMessage(new StringResourceModel("errorLoadMessage", this, null));
	setSupportInfoVisible(true);
	addAction(new ActionLink(getNavigationConfig().getLabelOk(), getNavigationConfig().getAccessKeyOk()) {

	    private static final long serialVersionUID = 1L;

	    public void onClick() {
		activateResponse();
	    }
	});
    }
}
