package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a JavaScript file into page.
 *
 */
public class JQueryCaretJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the unified instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new JQueryCaretJSReference();

	/**
	 * Default constructor.
	 */
	private JQueryCaretJSReference() {
		// Resolved relative to this class's package; renaming the file or moving the class breaks
		// the reference.
		super(JQueryCaretJSReference.class, "jquery.caret.js");
	}

}
