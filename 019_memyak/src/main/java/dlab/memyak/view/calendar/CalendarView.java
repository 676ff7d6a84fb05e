/*
 * Registers the calendar as a view with sort index 900, displayed by CalendarViewPanel.
 */
package dlab.memyak.view.calendar;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class CalendarView extends View {
	
	private static final long serialVersionUID = 1L;

	public CalendarView() {
		setSortIndex(900);
	}
	
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return CalendarViewPanel.class;
	}
}
