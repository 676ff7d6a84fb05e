package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a jQuery UI into page.
 *
 */
public class JQueryUIJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new JQueryUIJSReference();

	/**
	 * Default constructor.
	 */
	private JQueryUIJSReference() {
		// The version is part of the file name, so replacing jQuery UI requires changing this
		// string.
		super(JQueryUIJSReference.class, "jquery.ui-1.10.2.min.js");
	}

}
