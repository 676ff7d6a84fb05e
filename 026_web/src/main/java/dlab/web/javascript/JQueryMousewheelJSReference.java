package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a jQuery mouse wheel plugin into page.
 *
 */
public class JQueryMousewheelJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new JQueryMousewheelJSReference();

	/**
	 * Default constructor.
	 */
	private JQueryMousewheelJSReference() {
		// The version is part of the file name, so upgrading the plugin means changing this string
		// too.
		super(JQueryMousewheelJSReference.class, "jquery.mousewheel-3.0.6.pack.js");
	}
}
