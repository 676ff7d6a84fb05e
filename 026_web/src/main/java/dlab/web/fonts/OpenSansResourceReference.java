/*
 * Reference to an external stylesheet URL, shared through the static INSTANCE field; the private
 * constructor stops other code from creating further instances.
 */
package dlab.web.fonts;

import org.apache.wicket.request.Url;
import org.apache.wicket.request.resource.UrlResourceReference;

public class OpenSansResourceReference extends UrlResourceReference {
	private static final long serialVersionUID = 1L;

	public static OpenSansResourceReference INSTANCE = new OpenSansResourceReference(); 
	
	private OpenSansResourceReference() {
		// The URL is parsed once, when the class initializes INSTANCE.
		super(Url.parse("http://fonts.googleapis.com/css?family=Open+Sans:300,400,600,700"));
	}
	
}
