/*
 * Single shared CSS resource reference for reader.css, located relative to this class.
 * ReaderWorkspacePage adds INSTANCE to its header.
 */
package dlab.memyak.workspace.reader;

import org.apache.wicket.request.resource.CssResourceReference;

public class ReaderWorkspaceCSSReference extends CssResourceReference {
	private static final long serialVersionUID = 1L;

	public static final CssResourceReference INSTANCE = new ReaderWorkspaceCSSReference();

	/**
	 * The constructor is private, so INSTANCE stays the only reference.
	 */
	private ReaderWorkspaceCSSReference() {
		super(ReaderWorkspaceCSSReference.class, "reader.css");
	}
}
