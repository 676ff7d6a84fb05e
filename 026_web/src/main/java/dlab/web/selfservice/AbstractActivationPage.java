package dlab.web.selfservice;

import dlab.web.application.DatenlaborApplication;
import dlab.web.message.MessagePage;

import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Base class of password or mail change activation pages.
 */
public abstract class AbstractActivationPage extends MessagePage {

	private static final long serialVersionUID = 1L;

	public static final String RESERVATION_ID_PARAM	= "reservation";

	
	/**
	 * Gets the url associated to the password activation page. This method
	 * can be useful to create links to this page.
	 * @param reservationId (optional) The ID of the respective password reservation
	 * @return The absolute url associated to the password activation page
	 */
	public static final String getActivationUrl(String reservationId) {
		// Without a reservation ID the parameters stay null, so the URL has no reservation
		// parameter.
		PageParameters parameters	= null;

		if (reservationId != null) {
			parameters	= new PageParameters();
			parameters.add(RESERVATION_ID_PARAM, reservationId);
		}

		// The URL always points at the configured password activation page, whichever subclass is
		// involved.
		return DatenlaborApplication.get().getAbsoluteUrl(
				DatenlaborApplication.get().getNavigationConfig().getPasswordActivationPage(),
				parameters, false);
	}


	/**
	 * Constructor
	 * @param parameters Page parameters
	 */
	public AbstractActivationPage(PageParameters parameters) {
		super(parameters);
	}
	
	
	/**
	 * Final, so no activation page can require a login and the link works for users who are not
	 * logged in.
	 */
	@Override
	public final boolean isEnforceAuthentication() {
		return false;
	}
}
