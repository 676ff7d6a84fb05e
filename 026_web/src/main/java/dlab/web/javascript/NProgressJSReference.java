package dlab.web.javascript;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

/**
 * Adds the NProgress script into page.
 *
 */
public class NProgressJSReference extends JavaScriptResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final JavaScriptResourceReference INSTANCE = new NProgressJSReference();

	/**
	 * Default constructor.
	 */
	private NProgressJSReference() {
		// The script is looked up beside this class, so both must stay in the same package.
		super(NProgressJSReference.class, "nprogress.js");
	}

}
