/*
 * Tests kanban boards over document stores and development workspaces. Cards are moved with next()
 * and found with card(), both of which read the last rendered page, so every Ajax click is
 * followed by startPage to render the updated board. The statistics tests rewrite card dates
 * directly in the MongoDB Nodes collection through backdate(), which fixes the chart values
 * relative to the current time; layer() reads one chart layer's y values from the page's script. A
 * board is configured by entering its stages, and the board completes the entry before it is
 * stored.
 */
package dlab.memyak.agile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.bson.Document;
import org.junit.Test;

import com.mongodb.MongoClient;

import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.kanban.navigation.KanbanRemoveFinalStageLink;
import dlab.memyak.kanban.view.KanbanStageEntry;
import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.view.scrumkanban.ScrumKanbanStatisticsView;
import dlab.memyak.view.scrumkanban.ScrumKanbanView;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.memyak.workspace.documentstore.DocumentStoreWorkspaceTemplate;
import dlab.stubs.StandIns;
import dlab.web.list.TextListItem;

public class KanbanTest extends AgileTestBase {

	@Test
	public void cardsMoveThroughTheConfiguredStagesAndLeaveTheBoard() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		openBoardOfThreeCards("AgileBoard");
		// the admin adds a review stage with a limit of one card; the board offers the completed configuration to store
		String config = "dialogContent:kanbanConfig:inputComponentForm";
		// Stages are separated by semicolons, and a number in brackets is a stage's card limit.
		// The completed definition lists, for each stage, the other stages a card may move to, and
		// keeps the star and the limits.
		enter("dialogContent:kanbanConfig", "* Backlog; In progress [2]; Review [1]; Done;");
		tester.assertModelValue(config + ":inputComponent", "* Backlog > In progress > Review > Done; \n"
				+ "In progress [2]  > Backlog > Review > Done; \nReview [1]  > Backlog > In progress > Done; \n"
				+ "Done > Backlog > In progress > Review;");
		// Creating the FormTester puts the form's current values into the request, so the Ajax
		// submit below posts the completed definition.
		tester.newFormTester(config);
		tester.executeAjaxEvent(config + ":submitInput:actionLink", "click");

		tester.startPage(tester.getLastRenderedPage());
		// Each call moves a card one stage. Cards 1 and 2 both pass from Backlog through In
		// progress to Review, which puts two cards into a stage with a limit of one.
		for (String card : new String[] {"Card 1", "Card 1", "Card 2", "Card 2"}) {
			next(card);
		}
		tester.assertContains(">Review</span>");
		tester.assertContains("wipLimitReached");
		tester.assertContains(">2 / 1<");
		// Card 1 reaches Done, the final stage, and the confirmed remove link for the final stage
		// takes it off the board.
		next("Card 1");
		confirm(path(KanbanRemoveFinalStageLink.class) + ":kanbanRemoveLink");
		tester.startPage(tester.getLastRenderedPage());
		// Action 1 of Card 3's navigation is its remove link, which takes the card off the board
		// from Backlog.
		tester.clickLink(card("Card 3") + ":navigation:actionList:1:action:kanbanRemoveLink:actionLink", true);

		tester.startPage(tester.getLastRenderedPage());
		String[] csv = download("dialogContent:export").split("\n");
		// Only Card 2 is left on the board, so the export holds the header and a single row,
		// showing the card in Review.
		assertEquals(2, csv.length);
		assertTrue(csv[1], csv[1].matches(";ID-2;.*;Document;Card 2;;;Review;;Normal;;;\\w.*"));
	}

	@Test
	public void theStatisticsShowCumulativeFlowCycleAndLeadTimeOfTheChosenDays() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		openBoardOfThreeCards("AgileStatistics");
		next("Card 1");
		next("Card 1");
		next("Card 2");
		// the days the cards spent in their stages: card 1 was started the day after it was created and finished a day
		// later, card 2 waited a day before it was started today
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		// Whenever started is given, finished must be given too, because backdate unboxes it into
		// a Date.
		backdate("Card 1", now - 3 * day, now - 2 * day, now - day);
		backdate("Card 2", now - 2 * day, null, null);

		openWorkspace("AgileStatistics", KanbanStatisticsView.class);
		tester.clickLink(link("Documents"));
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink("dialogContent:enhancementToggle:actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
		String interval = "dialogContent:intervalDefinition:intervalDefinitionForm";
		FormTester form = tester.newFormTester(interval);
		DateTextField start = (DateTextField) tester.getComponentFromLastRenderedPage(interval + ":intervalStart");
		// Both dates are formatted with the field's own text format, so they parse back. The
		// interval from three days ago to today yields four daily values per layer.
		form.setValue("intervalStart", new SimpleDateFormat(start.getTextFormat()).format(new Date(now - 3 * day)));
		form.setValue("intervalEnd", new SimpleDateFormat(start.getTextFormat()).format(new Date(now)));
		tester.executeAjaxEvent(interval + ":submitInterval:actionLink", "click");

		tester.startPage(tester.getLastRenderedPage());
		String page = tester.getLastResponseAsString();
		// Backlog holds card 1, then card 2 on the next two days, then card 3 today. In progress
		// holds card 1 two days ago and card 2 today, and Done holds card 1 from yesterday on.
		assertEquals("0.0 0.0 1.0 1.0", layer(page, "'key':'Done'"));
		assertEquals("0.0 1.0 0.0 1.0", layer(page, "'key':'In progress'"));
		assertEquals("1.0 1.0 1.0 1.0", layer(page, "'key':'Backlog'"));
		// the averages over the days up to each day, in hours below two days, else in days
		assertEquals("0 0 24 24", layer(page, "'key':'Average cycle time (hours)'"));
		assertEquals("0 0 2 2", layer(page, "'key':'Average lead time (days)'"));
	}

	@Test
	public void aCardMovedStraightToTheLastStageCountsItsCycleFromItsCreation() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		openBoardOfThreeCards("AgileShortcut");
		enter("dialogContent:kanbanConfig", "* Backlog; Done;");
		tester.newFormTester("dialogContent:kanbanConfig:inputComponentForm");
		tester.executeAjaxEvent("dialogContent:kanbanConfig:inputComponentForm:submitInput:actionLink", "click");
		tester.startPage(tester.getLastRenderedPage());
		next("Card 1");
		// Each workspace has its own database, named after the workspace, whose Nodes collection
		// holds the documents.
		try (MongoClient mongo = new MongoClient(StandIns.HOST, standIns.getMongoPort())) {
			Document card = mongo.getDatabase("AgileShortcut").getCollection("Nodes")
					.find(new Document("subject", "Card 1")).first();
			// With only Backlog and Done, a single move reaches the last stage, and the cycle
			// start date must equal the creation date.
			assertEquals(card.get("createdDate"), card.get("kanbanCycleStartDate"));
		}
	}

	@Test
	public void theScrumBoardMarksTheCurrentSprintAndItsStatisticsFollowTheStories() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumBoard", DevelopmentWorkspaceTemplate.class);
		for (int sprint = 2; sprint <= 3; sprint++) {
			openWorkspace("ScrumBoard", null);
			newDocument(UserStoryTemplate.class);
			save("subject", "Story of sprint " + sprint, "scheduledForSprint", "" + sprint, "clustering",
					sprint == 2 ? "Shop" : "Billing");
		}
		// This enters 2 as the current sprint, so only the story scheduled for sprint 2 counts as
		// current.
		enter(path(BurndownEditCurrentSprintAction.class), "2");
		openWorkspace("ScrumBoard", ScrumKanbanView.class);
		tester.clickLink(link("UserStories"));
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink("dialogContent:regular:actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink(path("aggregationTitle") + ":actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
		// only the story of the current sprint is marked
		assertEquals(2, tester.getLastResponseAsString().split("documentType currentIteration").length);
		next("Story of sprint 2");
		// Moving the story on also sets its status to In progress.
		assertEquals("In progress", ((TextListItem) tester.getComponentFromLastRenderedPage(card("Story of sprint 2")
				+ ":status:statusField").getDefaultModelObject()).getName());
		// lanes by cluster, chosen with the drop-down outside any form
		select("dialogContent:aggregationToggle", "CLUSTER");
		tester.startPage(tester.getLastRenderedPage());
		// link() throws when no such visible title exists, so these calls assert that each cluster
		// lane shows one card.
		link("[+&nbsp;1] Billing");
		link("[+&nbsp;1] Shop");

		openWorkspace("ScrumBoard", ScrumKanbanStatisticsView.class);
		tester.clickLink(link("UserStories"));
		tester.startPage(tester.getLastRenderedPage());
		String page = tester.getLastResponseAsString();
		// The story of sprint 2 is in progress and the story of sprint 3 is still in Backlog, so
		// each layer has one value.
		assertEquals("0.0", layer(page, "'key':'Done'"));
		assertEquals("1.0", layer(page, "'key':'In progress'"));
		assertEquals("1.0", layer(page, "'key':'Backlog'"));
	}

	/** Sets the dates of a card's way over the board in the store, as the days passing would have set them. */
	private static void backdate(String subject, long created, Long started, Long finished) {
		Document dates = new Document("createdDate", new Date(created));
		if (started != null) {
			dates.append("kanbanCycleStartDate", new Date(started)).append("kanbanCycleEndDate", new Date(finished));
		}
		try (MongoClient mongo = new MongoClient(StandIns.HOST, standIns.getMongoPort())) {
			mongo.getDatabase("AgileStatistics").getCollection("Nodes").updateOne(new Document("subject", subject),
					new Document("$set", dates));
		}
	}

	/** The y values, separated by blanks, of the chart layer that starts with the given key. */
	private static String layer(String page, String key) {
		// The text is cut from the key to the first closing bracket and split at each 'y':. The
		// first piece starts with the key's quote and is skipped, and each other piece is cut at
		// its closing brace; for example, values 0.0 and 1.0 give "0.0 1.0". A key that is missing
		// makes substring throw.
		String values = page.substring(page.indexOf(key));
		values = values.substring(0, values.indexOf("]"));
		StringBuilder result = new StringBuilder();
		for (String value : values.split("'y':")) {
			if (result.length() > 0 || !value.startsWith("'")) {
				result.append(result.length() > 0 ? " " : "").append(value.replaceAll("\\}.*", ""));
			}
		}
		return result.toString();
	}

	/** Creates a document store with the tasks "Card 1" to "Card 3" and opens its board. */
	private static void openBoardOfThreeCards(String workspace) throws Exception {
		createWorkspace(workspace, DocumentStoreWorkspaceTemplate.class);
		for (int card = 1; card <= 3; card++) {
			openWorkspace(workspace, null);
			newDocument(GenericDocumentTemplate.class);
			save("subject", "Card " + card, "toDoPanel:toDoEnabled", "true");
		}
		openBoard(workspace);
	}

	/** Opens the kanban board of the documents of the workspace, with regular cards and the lane unfolded. */
	private static void openBoard(String workspace) {
		openWorkspace(workspace, KanbanView.class);
		tester.clickLink(link("Documents"));
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink("dialogContent:regular:actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink(path("aggregationTitle") + ":actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
	}

	/** Moves the card of the document with the given subject on to the next stage. */
	private static void next(String subject) {
		// Action 3 of a card's navigation moves the card to its next stage.
		tester.clickLink(card(subject) + ":navigation:actionList:3:action:actionLink", true);
		tester.startPage(tester.getLastRenderedPage());
	}

	/** The path of the card of the document with the given subject. */
	private static String card(final String subject) {
		// Returns null when no card shows the subject, so a caller's path then starts with "null"
		// and the click fails.
		return tester.getLastRenderedPage().visitChildren(KanbanStageEntry.class, new IVisitor<KanbanStageEntry, String>() {
			public void component(KanbanStageEntry entry, IVisit<String> visit) {
				if (subject.equals(entry.get("subjectWrapper:subject").getDefaultModelObjectAsString())) {
					visit.stop(entry.getPageRelativePath());
				}
			}
		});
	}
}
