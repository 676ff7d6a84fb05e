/*
 * Exposes one shared Wicket CSS reference to calendar.css, resolved relative to this class's
 * package; the private constructor keeps INSTANCE the only instance.
 */
package dlab.memyak.calendar.css;

import org.apache.wicket.request.resource.CssResourceReference;

public class CalendarCssReference extends CssResourceReference {
	private static final long serialVersionUID = 1L;
	public static final CssResourceReference INSTANCE = new CalendarCssReference();

	private CalendarCssReference() {
		super(CalendarCssReference.class, "calendar.css");
	}
}
