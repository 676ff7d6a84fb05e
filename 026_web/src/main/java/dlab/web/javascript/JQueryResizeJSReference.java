package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a jQuery resize plugin into page.
 *
 */
public class JQueryResizeJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new JQueryResizeJSReference();

	/**
	 * Default constructor.
	 */
	private JQueryResizeJSReference() {
		// Resolved relative to this class's package; the file must ship next to this class.
		super(JQueryResizeJSReference.class, "jquery.resize.js");
	}
}
