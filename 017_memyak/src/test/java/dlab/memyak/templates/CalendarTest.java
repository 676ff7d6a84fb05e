/*
 * Uses the month grid of a calendar workspace to create and change schedule entries. A click on a
 * day opens an editor form for that day. The editor's actions either store the entry or open it as
 * a full schedule document, and reopening the workspace shows how the entry is listed. The second
 * test sets the session's time zone apart from the server's and checks that an entry's date does
 * not move between saving and reopening.
 */
package dlab.memyak.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.TimeZone;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.schedule.ScheduleDocumentEditablePage;
import dlab.memyak.document.schedule.ScheduleDocumentPage;
import dlab.memyak.view.calendar.CalendarEntry;
import dlab.memyak.workspace.calendar.CalendarWorkspaceTemplate;
import dlab.web.session.DatenlaborSession;

/** Schedule entries in the calendar view; the calendar workspace. */
public class CalendarTest extends MemyakTestBase {

	/**
	 * Path of the entry editor's form; the time fields, the subject and the editor's action list
	 * sit under it.
	 */
	static final String EDITOR = "dialogContent:calendarEntryEditor:calendarEntryForm";

	@Test
	public void anEntryIsCreatedOnADayOfTheMonthEditedThereAndOpenedAsScheduleDocument() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("CalSpace1", CalendarWorkspaceTemplate.class);
		openWorkspace("CalSpace1", null);
		// a click on a day of the month's second week opens a new entry for that day in the editor
		tester.executeAjaxEvent("dialogContent:calendarWeek:2:calendarDay:3", "click");
		FormTester form = tester.newFormTester(EDITOR);
		form.setValue("timeAndDateStartEndPanel:timeStartWrapper:timeStart", "9:00 AM");
		form.setValue("timeAndDateStartEndPanel:timeEndWrapper:timeEnd", "10:00 AM");
		form.setValue("subject", "Standup");
		// Action index 2 of the editor stores the entry; the error check after it shows the form
		// was accepted.
		tester.executeAjaxEvent(EDITOR + ":editorActions:actionList:2:action:actionLink", "click");
		tester.assertNoErrorMessage();
		openWorkspace("CalSpace1", null);
		// The listed entry reads "start - end subject" in the 12-hour format that was typed.
		tester.assertContains("9:00 AM - 10:00 AM Standup");
		// The entry's subject link reopens it in the same editor with its stored values.
		tester.clickLink(path(CalendarEntry.class) + ":subjectLabel:actionLink", true);
		form = tester.newFormTester(EDITOR);
		form.setValue("timeAndDateStartEndPanel:timeEndWrapper:timeEnd", "11:00 AM");
		form.setValue("subject", "Planning");
		tester.executeAjaxEvent(EDITOR + ":editorActions:actionList:2:action:actionLink", "click");
		tester.assertNoErrorMessage();
		openWorkspace("CalSpace1", null);
		tester.assertContains("9:00 AM - 11:00 AM Planning");
		// The edit changed the entry in place: the old subject is gone rather than kept as a
		// second entry.
		assertFalse(tester.getLastResponseAsString().contains("Standup"));
		tester.clickLink(path(CalendarEntry.class) + ":subjectLabel:actionLink", true);
		// Action index 1 opens the entry as a schedule document instead of storing it.
		tester.clickLink(EDITOR + ":editorActions:actionList:1:action:actionLink");
		tester.assertRenderedPage(ScheduleDocumentPage.class);
		// The document shows the end time set in the second edit.
		tester.assertContains("11:00 AM</span>");
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(ScheduleDocumentEditablePage.class);
	}

	@Test
	public void theTypedTimeIsKeptInAUserTimeZoneOtherThanTheServers() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		// A server at raw offset 0 gets Tokyo and any other server gets UTC, so the session zone
		// differs from the server's; raw offset ignores daylight time. Example: 1:00 AM in Tokyo
		// is 16:00 UTC of the day before, so any shift between zones would move the entry to
		// another date.
		DatenlaborSession.get().setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() == 0 ? "Asia/Tokyo" : "UTC"));
		try {
			createWorkspace("CalSpace2", CalendarWorkspaceTemplate.class);
			openWorkspace("CalSpace2", null);
			tester.executeAjaxEvent("dialogContent:calendarWeek:2:calendarDay:3", "click");
			// The date the editor offers for the clicked day is read before saving and serves as
			// the reference for the check at the end.
			String day = tester.getComponentFromLastRenderedPage(EDITOR + ":timeAndDateStartEndPanel:dateStart").getDefaultModelObjectAsString();
			FormTester form = tester.newFormTester(EDITOR);
			// An hour just after midnight is where a wrong zone conversion changes the date.
			form.setValue("timeAndDateStartEndPanel:timeStartWrapper:timeStart", "1:00 AM");
			form.setValue("timeAndDateStartEndPanel:timeEndWrapper:timeEnd", "10:00 AM");
			form.setValue("subject", "Review");
			tester.executeAjaxEvent(EDITOR + ":editorActions:actionList:2:action:actionLink", "click");
			openWorkspace("CalSpace2", null);
			tester.assertContains("1:00 AM - 10:00 AM Review");
			tester.clickLink(path(CalendarEntry.class) + ":subjectLabel:actionLink", true);
			assertEquals(day, tester.getComponentFromLastRenderedPage(EDITOR + ":timeAndDateStartEndPanel:dateStart").getDefaultModelObjectAsString());
		} finally {
			// Null clears the session's zone, so the session no longer carries the zone this test
			// set.
			DatenlaborSession.get().setTimeZone(null);
		}
	}
}
