package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a screen full plugin into page.
 *
 */
public class ScreenfullJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new ScreenfullJSReference();

	/**
	 * Default constructor.
	 */
	private ScreenfullJSReference() {
		// Resolved relative to this class's package; the file must ship next to this class.
		super(ScreenfullJSReference.class, "screenfull.js");
	}
}
