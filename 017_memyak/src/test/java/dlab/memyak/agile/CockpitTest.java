/*
 * Checks the cockpit totals over the user stories of a development workspace. addStories creates
 * three stories worth 12 points in two clusters, and one story gets a checklist item with
 * estimated and spent hours. The cockpit view must total points and efforts per cluster and export
 * them as CSV. The second test watches that workspace from a cockpit document in a monitor
 * workspace and checks its dashboard and the cumulative flow data in the page's script.
 */
package dlab.memyak.agile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dlab.memyak.checklist.ChecklistHeaderPanel;
import dlab.memyak.checklist.ChecklistItemPanel;
import dlab.memyak.checklist.ChecklistNewItemPanel;
import dlab.memyak.document.cockpit.CockpitDocumentTemplate;
import dlab.memyak.document.cockpit.CockpitPage;
import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.view.cockpit.CockpitView;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.memyak.workspace.monitor.MonitorWorkspaceTemplate;

public class CockpitTest extends AgileTestBase {

	@Test
	public void theCockpitTotalsStoryPointsAndEffortsPerClusterAndExportsThem() throws Exception {
		addStories("AgileCockpit");
		// sixteen hours estimated for the first story, four of them spent
		type(path(ChecklistNewItemPanel.class) + ":what", "Build the cart");
		tester.startPage(tester.getLastRenderedPage());
		// Hour tracking must be switched on in the checklist header before the hours fields
		// appear, and startPage renders the page again so that path() finds them.
		tester.clickLink(path(ChecklistHeaderPanel.class) + ":hourTrackingToggle:actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
		type(path(ChecklistItemPanel.class) + ":hoursWrapper:hours", "16");
		type(path(ChecklistItemPanel.class) + ":hoursSpentWrapper:hoursSpent", "4");

		openWorkspace("AgileCockpit", CockpitView.class);
		tester.clickLink(link("UserStories"));
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink(link("Show efforts"), true);
		tester.startPage(tester.getLastRenderedPage());
		// 12 points is the sum of the three stories: 2 + 4 + 6.
		tester.assertContains("12 points");
		String[] csv = download("dialogContent:cluster:viewToggles:export").split("\n");
		assertEquals("Cluster;Scope %;Forecast effort %;Baseline effort %;Scope estimated;Scope delivered;Scope remaining;"
				+ "Forecast effort;Baseline effort;Effort spent;Forecast effort remaining;Baseline effort remaining", csv[0]);
		// The 25.0 effort percentages match 4 spent of 16 estimated hours, which leaves 12
		// remaining. No scope is delivered, so scope % is 0.0 and all 12 points remain.
		assertEquals("All;0.0;25.0;25.0;12.0;0.0;12.0;16.0;16.0;4.0;12.0;12.0", csv[1]);
		// Billing holds only Story 3, with 6 points and no hours. Shop holds Stories 1 and 2, with
		// 2 + 4 = 6 points and all the hours.
		assertEquals("Billing;0.0;0.0;0.0;6.0;0.0;6.0;0.0;0.0;0.0;0.0;0.0", csv[2]);
		assertEquals("Shop;0.0;25.0;25.0;6.0;0.0;6.0;16.0;16.0;4.0;12.0;12.0", csv[3]);
	}

	@Test
	public void aCockpitDocumentOfTheMonitorWorkspaceShowsTheCumulativeFlowOfTheObservedWorkspace() throws Exception {
		addStories("AgileObserved");
		// The observed workspace is made visible in the workspace lists before the cockpit
		// document names it as the workspace to observe.
		unhide("AgileObserved");
		createWorkspace("AgileMonitor", MonitorWorkspaceTemplate.class);
		openWorkspace("AgileMonitor", null);
		newDocument(CockpitDocumentTemplate.class);
		save("subject", "Shop cockpit", "workspaceToObserve", "AgileObserved");
		tester.assertRenderedPage(CockpitPage.class);
		tester.assertContains("var deliverSprints");

		tester.clickLink(link("Dashboard"), true);
		tester.startPage(tester.getLastRenderedPage());
		tester.assertContains("12 points");
		tester.clickLink(link("Cumulative flow"), true);
		tester.startPage(tester.getLastRenderedPage());
		String flow = tester.getLastResponseAsString();
		// A Backlog value of 3.0 matches the three stories, none of which has moved on. The Date
		// arguments are matched loosely, so the day of the run does not matter.
		assertTrue(flow.matches("(?s).*\\{'key':'Backlog', 'color':'#\\w+', 'values':\\[\\{'x':new Date\\([0-9, ]*\\), 'y':3\\.0\\}\\]\\}.*"));
	}

	/**
	 * Logs in as the admin and adds three stories of 2, 4 and 6 points to a new development workspace, the first two
	 * of the cluster Shop, the third of the cluster Billing; the first story's page stays open.
	 */
	private static void addStories(String workspace) throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace(workspace, DevelopmentWorkspaceTemplate.class);
		// Counting down creates Story 1 last, so its page stays open. story * 2 gives 6, 4 and 2
		// points, and only story 3 goes to Billing.
		for (int story = 3; story >= 1; story--) {
			openWorkspace(workspace, null);
			newDocument(UserStoryTemplate.class);
			save("subject", "Story " + story, "storyPointsText", "" + story * 2, "clustering",
					story == 3 ? "Billing" : "Shop");
		}
	}
}
