package dlab.web.redirect;

import dlab.util.arg.Arg;
import dlab.web.message.MessageBannerPage;

import org.apache.wicket.model.Model;

/**
 * Zeigt eine statische Seite an, die einfach den Benutzern mitteilt, dass sich die Zieladresse geändert hat.
 */
public class RedirectPage
	extends MessageBannerPage
{

	// Serial Version ID
	private static final long serialVersionUID = 1L;

	/**
	 * Die Konstruktor Methode.
	 * Liest die neue Zieladresse aus der Anwendungskonfiguration aus und verlinkt sie.
	 */
	public RedirectPage()
	{
		// The flags are set right after the super call, before any content, so this page ignores
		// the banner's limitation and redirect checks and cannot redirect to itself.
		super();

		// setze definierte Parameter
		setObserveLimitation(false);
		setObserveRedirect(false);
		setSupportInfoVisible(true);

		// Stops construction when no redirect target is configured, since the message is built
		// around that address.
		Arg.notEmpty(getApplicationConfig().getRedirectUrl(), "redirectUrl");

		setPageTitle(getString("redirectTitle"));

		// Nachricht an der Seite
		setMessageTitle(getString("redirectTitle"));

		// Zusammensetzung der Weiterleitungsnachricht bestehend aus dem Text und
		// der neuen Webadresse
		String _nachricht =  "<p>" + getString("redirectMessage",new Model<RedirectPage>(this))
			+ "</p><p><a href=\"" + getApplicationConfig().getRedirectUrl()
			+ "\">" + getApplicationConfig().getRedirectUrl() + "</a></p>";
		setMessage(_nachricht);
	}
}
