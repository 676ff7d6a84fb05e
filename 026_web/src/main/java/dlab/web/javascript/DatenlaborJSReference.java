package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds a JavaScript file into page.
 *
 */
public class DatenlaborJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the unified instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new DatenlaborJSReference();

	/**
	 * Default constructor.
	 */
	private DatenlaborJSReference() {
		// The file name resolves relative to this class's package, so the script must sit beside
		// the class on the classpath.
		super(DatenlaborJSReference.class, "datenlabor.js");
	}

}
