/*
 * Drives the product backlog view of a development workspace with the Wicket tester. openBacklog
 * logs in, creates the workspace, saves three user stories and shows the backlog. row turns a
 * subject link's component path into its row path, to which cell paths are appended for typing.
 * The tests rank, reorder, extend and export the stories, keep the burndown sprint range, and set
 * a caption label.
 */
package dlab.memyak.agile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.filter.ViewColumnCaption;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;

public class ProductBacklogTest extends AgileTestBase {

	@Test
	public void storiesAreRankedReorderedPlannedAndExported() throws Exception {
		openBacklog("AgileBacklog");
		tester.assertLabel("dialogContent:documentCount", "3 documents");
		// Ranks 30, 20 and 10 reverse the display order once the page is rendered again, as the
		// index checks on the response show.
		type(row("Story 1") + ":rankCell:rankLabel:rank", "30");
		type(row("Story 2") + ":rankCell:rankLabel:rank", "20");
		type(row("Story 3") + ":rankCell:rankLabel:rank", "10");
		tester.startPage(tester.getLastRenderedPage());
		String page = tester.getLastResponseAsString();
		assertTrue(page.indexOf("Story 3") < page.indexOf("Story 2") && page.indexOf("Story 2") < page.indexOf("Story 1"));
		// After the reorder the CSV ranks read 1, 2 and 3 for Story 3, Story 2 and Story 1.
		confirm("dialogContent:contentCaption:captionForm:reOrderRank");

		tester.startPage(tester.getLastRenderedPage());
		// Each link adds a column, and its cells can be typed into only after the page is started
		// again.
		tester.clickLink(link("+ Points"), true);
		tester.clickLink(link("+ Release"), true);
		tester.clickLink(link("+ Sprints"), true);
		tester.clickLink(link("+ Tags"), true);
		tester.startPage(tester.getLastRenderedPage());
		type(row("Story 1") + ":taggingCell:tagging:tagging", "green");
		type(row("Story 1") + ":storyPointsCell:storyPointsLabel:storyPoints", "5");
		type(row("Story 1") + ":scheduledReleaseCell:scheduledReleaseOrVersion:release", "R2");
		type(row("Story 1") + ":scheduledForSprintCell:scheduledForSprintLabel:sprintNumber", "4");

		tester.startPage(tester.getLastRenderedPage());
		String[] csv = download("dialogContent:export").split("\n");
		assertEquals("ID;URL;Type;Subject;Abstract;Status;Rank;Priority;Due date;Responsible;Cluster;Tags;"
				+ "Scheduled release;Release;Points;Hours;Spent;Remaining;Hours total;Raised;Scheduled;Done;Modified;Modified",
				csv[0]);
		assertTrue(csv[1], csv[1].startsWith("ID-3;http://localhost/context/doc/AgileBacklog/ID-3;User story;Story 3;;Backlog;1;"));
		assertTrue(csv[2], csv[2].startsWith("ID-2;http://localhost/context/doc/AgileBacklog/ID-2;User story;Story 2;;Backlog;2;"));
		// Story 1's tag, release, points and sprint come from the typing above, and the 1 before
		// the 4 is the raised sprint saved by openBacklog.
		assertTrue(csv[3], csv[3].matches("ID-1;.*;Story 1;;Backlog;3;Normal;;;;green;R2;;5;;;;;1;4;;.*"));
	}

	@Test
	public void theAdminConfiguresTheSprintsOfTheBurndownChart() throws Exception {
		openBacklog("AgileBurndown");
		tester.clickLink(link("+ Burndown chart"), true);
		tester.startPage(tester.getLastRenderedPage());
		type("dialogContent:burndown:firstConfiguredSprint", "2");
		type("dialogContent:burndown:lastConfiguredSprint", "4");
		type("dialogContent:burndown:currentSprint", "3");

		showStories("AgileBurndown");
		tester.assertModelValue("dialogContent:burndown:firstConfiguredSprint", 2);
		tester.assertModelValue("dialogContent:burndown:lastConfiguredSprint", 4);
		tester.assertModelValue("dialogContent:burndown:currentSprint", "3");
		// The script lists each sprint from the first to the last configured one, here 2, 3 and 4;
		// the brackets are escaped because assertContains takes a regular expression.
		tester.assertContains("var deliverSprints = \\[2, 3, 4\\];");
	}

	@Test
	public void theStoryPointsCaptionKeepsALabelSetOnIt() throws Exception {
		openBacklog("AgileCaption");
		ViewColumnCaption caption = (ViewColumnCaption) tester
				.getComponentFromLastRenderedPage("dialogContent:contentCaption:captionForm:storyPointsCaption", false);
		caption.setLabel("Points");
		assertEquals("Points", caption.getLabel().getObject());
	}

	/** Logs in as the admin, adds three stories to a new development workspace and opens its product backlog. */
	private static void openBacklog(String workspace) throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace(workspace, DevelopmentWorkspaceTemplate.class);
		// Story n is saved with points 2n and sprint n, raised in sprint 1 for release R1, each
		// from a freshly opened workspace.
		for (int story = 1; story <= 3; story++) {
			openWorkspace(workspace, null);
			newDocument(UserStoryTemplate.class);
			save("subject", "Story " + story, "storyPointsText", "" + story * 2, "raisedInSprint", "1",
					"scheduledForSprint", "" + story, "scheduledReleaseOrVersion", "R1");
		}
		showStories(workspace);
	}

	/** Opens the product backlog of the user stories. */
	private static void showStories(String workspace) {
		openWorkspace(workspace, ProductBacklogView.class);
		tester.clickLink(link("UserStories"));
		tester.startPage(tester.getLastRenderedPage());
	}

	/** The path of the backlog row showing the document with the given subject. */
	private static String row(String subject) {
		// Everything from :subjectCell: on is cut away, leaving the row's path.
		return link(subject).replaceAll(":subjectCell:.*", "");
	}
}
