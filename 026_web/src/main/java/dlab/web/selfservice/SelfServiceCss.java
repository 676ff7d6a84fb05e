package dlab.web.selfservice;

import org.apache.wicket.request.resource.CssResourceReference;

/**
 * CSS style sheet for self service dialogs (e.g. registration, reset password).
 */
public class SelfServiceCss extends CssResourceReference {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Shared instance; the private constructor keeps it the only one.
	 */
	public static final CssResourceReference INSTANCE = new SelfServiceCss();

	/**
	 * Private constructor.
	 */
	private SelfServiceCss() {
		// Resolves "selfservice.css" relative to this class's package.
		super(SelfServiceCss.class, "selfservice.css");
	}
}
