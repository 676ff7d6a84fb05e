package dlab.web.javascript;

import org.apache.wicket.request.resource.CssResourceReference;

/**
 * Adds the NProgress stylesheet into page.
 *
 */
public class NProgressCssReference extends CssResourceReference {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** contains the instance of this class */
	public static final CssResourceReference INSTANCE = new NProgressCssReference();

	/**
	 * Default constructor.
	 */
	private NProgressCssReference() {
		// The stylesheet is looked up beside this class, so both must stay in the same package.
		super(NProgressCssReference.class, "nprogress.css");
	}

}
