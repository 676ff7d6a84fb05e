/*
 * CSS resource reference resolved relative to this class's package, shared through INSTANCE; the
 * private constructor makes that the only instance.
 */
package dlab.web.fonts;

import org.apache.wicket.request.resource.CssResourceReference;

public class ProximaNovaRegular extends CssResourceReference {
	private static final long serialVersionUID = 1L;

	public static final CssResourceReference INSTANCE = new ProximaNovaRegular();
	
	private ProximaNovaRegular() {
		super(ProximaNovaRegular.class, "ProximaNova-Reg-webfont.woff");
	}
}
