/*
 * Drives the web pages through the helpers shared in Documents to check how readers work together
 * on documents. Each test logs in as admin and creates a workspace of its own name. It then
 * switches users with loginAs to act as authors, commenters, voters and subscribers. The mail test
 * runs the MailScheduler by hand and reads the delivered mails with mailsTo. This tells mails sent
 * at once apart from mails queued for a later slot.
 */
package dlab.memyak.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.mail.MailScheduler;
import dlab.memyak.document.burndowndocument.BurndownDocumentTemplate;
import dlab.memyak.document.discussiontopic.DiscussionDocumentEditablePage;
import dlab.memyak.document.discussiontopic.DiscussionDocumentPage;
import dlab.memyak.document.discussiontopic.DiscussionDocumentTemplate;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.subscription.SubscriptionActionLink;
import dlab.memyak.subscription.WorkspaceSubscriptionSelector;
import dlab.memyak.tagging.TagSet;
import dlab.memyak.voting.VotingActionLink;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.memyak.workspace.discussion.DiscussionWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.application.WebConfig;
import dlab.web.logout.LogoutPage;

/**
 * Comments, tagging, voting, subscriptions and notification mails on documents.
 */
public class DocumentCollaborationTest extends Documents {

	@Test
	public void readersCommentOnTheCommentTabAndAnonymousReadersWhereTheWorkspaceAllows() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocCommentSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocCommentSpace", "Commented", "");
		comment("A first comment");
		tester.assertContains("A first comment");
		// The identifier is kept so the same document can be reopened after the admin has logged
		// out.
		String id = document().getIdentifier();

		// the workspace lets anonymous readers read and edit, and the program is set not to enforce a login
		allowAccess("DocCommentSpace", true, "AUTHENTICATED_ROLE", "ANONYMOUS_ROLE");
		WebConfig web = spring.getBean(WebConfig.class);
		// Turning enforcement off lets the logged-out visitor below open the document. The finally
		// block turns it back on even when an assertion fails, so later tests do not run without
		// it.
		web.setEnforceAuthentication(false);
		try {
			// Opening the logout page ends the admin session, so the next comment is written
			// anonymously.
			tester.startPage(LogoutPage.class);
			openDocument("DocCommentSpace", id);
			tester.assertRenderedPage(GenericDocumentPage.class);
			comment("An anonymous comment");
			tester.assertContains("A first comment");
			tester.assertContains("An anonymous comment");
			// The stored document holds two comments: the admin's and the anonymous one.
			assertEquals(2, document().getCommentList().size());
		} finally {
			web.setEnforceAuthentication(true);
		}
	}

	@Test
	public void tagsClustersAndResponsiblePersonsAreCompletedAndATagClickListsTheDocumentsWithThatTag() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocTagSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocTagSpace", "Red apple", "fruit, colour/red");
		newGenericDocument("DocTagSpace", "Yellow banana", "colour/yellow");

		openWorkspace("DocTagSpace", null);
		newDocument(GenericDocumentTemplate.class);
		// Only "fruit" starts with "fr". The answer is a one-item HTML list whose textvalue
		// attribute holds the value that goes into the field.
		assertEquals("<ul><li textvalue=\"fruit\">fruit</li></ul>", complete("dialogForm:dialogContent:tagging", "fr"));
		// Completion works on whole tag paths, so the prefix "colour/" finds the hierarchical tag
		// colour/yellow.
		assertTrue(complete("dialogForm:dialogContent:tagging", "colour/").contains("colour/yellow"));
		// the responsible person is completed from the directory
		assertTrue(complete("dialogForm:dialogContent:toDoPanel:responsibility", "adm").contains("textvalue=\"admin (admin)\""));
		// The new document shares the tag fruit with Red apple and shares no tag with Yellow
		// banana.
		save("subject", "Green pear", "tagging", "fruit");

		// Opening the condenser shows the document's tags as action links.
		tester.clickLink("dialogContent:condenser:actionLink");
		String tags = path(TagSet.class) + ":actionList:";
		// The test does not rely on the order of the tag links, so the index is read from the
		// first link's label: 0 when it reads fruit, otherwise 1.
		int fruit = tester.getComponentFromLastRenderedPage(tags + "0:action:actionLink:actionLabel").getDefaultModelObjectAsString().equals("fruit") ? 0 : 1;
		tester.clickLink(tags + fruit + ":action:actionLink");
		tester.assertRenderedPage(GenericWorkspacePage.class);
		tester.assertContains("Red apple");
		tester.assertContains("Green pear");
		// The listing for the tag holds exactly the two documents tagged fruit.
		assertFalse(tester.getLastResponseAsString().contains("Yellow banana"));

		// clusters are tags of their own, completed apart from the other tags
		createWorkspace("DocClusterSpace", DevelopmentWorkspaceTemplate.class);
		openWorkspace("DocClusterSpace", null);
		newDocument(BurndownDocumentTemplate.class);
		save("subject", "Login page", "clustering", "Frontend", "tagging", "Fresh");
		openWorkspace("DocClusterSpace", null);
		newDocument(BurndownDocumentTemplate.class);
		// Both fields are asked with the prefix "Fr", yet each answer holds only the value entered
		// in that field: Frontend for the cluster, Fresh for the tag.
		assertEquals("<ul><li textvalue=\"Frontend\">Frontend</li></ul>", complete("dialogForm:dialogContent:clustering", "Fr"));
		assertEquals("<ul><li textvalue=\"Fresh\">Fresh</li></ul>", complete("dialogForm:dialogContent:tagging", "Fr"));
	}

	@Test
	public void everyReaderHasOneVoteOnADiscussionTopic() throws Exception {
		// A second user lets the topic collect one vote from its author and one from the admin.
		addUser("voter", "voter");
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocVoteSpace", DiscussionWorkspaceTemplate.class);
		// Authenticated users get access so the new user can open the workspace and write in it.
		allowAccess("DocVoteSpace", true, "AUTHENTICATED_ROLE");
		loginAs("voter", "voter");
		openWorkspace("DocVoteSpace", null);
		newDocument(DiscussionDocumentTemplate.class);
		tester.assertRenderedPage(DiscussionDocumentEditablePage.class);
		save("subject", "Lunch at noon?");
		tester.assertRenderedPage(DiscussionDocumentPage.class);
		String vote = path(VotingActionLink.class);
		// This is the author's own vote, which the admin sees below as a count of 1.
		tester.clickLink(vote + ":actionLink", true);
		String id = document().getIdentifier();

		loginAs(ADMIN, ADMIN_PASSWORD);
		openDocument("DocVoteSpace", id);
		// The label offers a vote and shows the current count in brackets.
		tester.assertLabel(vote + ":actionLink:actionLabel", "Vote (1)");
		tester.clickLink(vote + ":actionLink", true);
		// After voting, the same link offers to take the vote back. The next click removes the
		// vote rather than adding another, so the count returns to 1.
		tester.assertLabel(vote + ":actionLink:actionLabel", "Remove vote (2)");
		tester.clickLink(vote + ":actionLink", true);
		tester.assertLabel(vote + ":actionLink:actionLabel", "Vote (1)");
	}

	@Test
	public void savingMailsTheInvolvedAndQueuesSubscriberMailsForTheWorkspaceSchedule() throws Exception {
		// Each user's password equals its user id, which the loginAs calls below rely on.
		for (String uid : new String[] { "mauthor", "mresp", "mcommenter", "mwatcher", "mfan", "mboss" }) {
			addUser(uid, uid);
		}
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocMailSpace", GenericWorkspaceTemplate.class);
		IWorkspaceConfig config = config("DocMailSpace");
		// involved persons are mailed at once, subscribers at 00:05 UTC; "Done" also mails the author and mboss
		config.getMailNotificationObject().setResponsibleScheduleMinutes(0);
		config.getMailNotificationObject().setNotificationScheduleMinutes(Arrays.asList(5));
		store("DocMailSpace", config);
		// Status values are separated by semicolons. Done is the third, which is why the status
		// selection at index 2 below picks it.
		allowAccess("DocMailSpace", true, "AUTHENTICATED_ROLE").getStatusControl().setStatusValues("* New; In progress; Done (aut)(mboss)");

		loginAs("mauthor", "mauthor");
		openWorkspace("DocMailSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Watched", "toDoPanel:responsibility", "mresp (mresp)");
		String id = document().getIdentifier();
		// The content id, not the document identifier, is the key of the subscribers' queued mail,
		// as the getSchedule check at the end shows.
		String cid = document().getContentId();

		loginAs("mwatcher", "mwatcher");
		openDocument("DocMailSpace", id);
		// The watcher subscribes to this one document.
		tester.clickLink(path(SubscriptionActionLink.class) + ":actionLink", true);
		loginAs("mfan", "mfan");
		openWorkspace("DocMailSpace", null);
		// The fan subscribes to the whole workspace rather than to the document.
		select(path(WorkspaceSubscriptionSelector.class) + ":choices", "subscription");
		loginAs("mcommenter", "mcommenter");
		openDocument("DocMailSpace", id);
		comment("Noted");
		MailScheduler scheduler = spring.getBean(MailScheduler.class);
		// A responsible schedule of 0 minutes makes the involved persons' mails due at once, so
		// this run sends them.
		scheduler.run();
		// the commenter is the one who changed the document: the author hears of it, the commenter does not
		assertEquals(1, mailsTo("mauthor@memyak.local").size());
		assertEquals(0, mailsTo("mcommenter@memyak.local").size());

		loginAs("mauthor", "mauthor");
		openDocument("DocMailSpace", id);
		// The second dialog action opens the document for editing.
		tester.clickLink("dialogActions:actionList:1:action:actionLink");
		FormTester form = tester.newFormTester("dialogForm");
		// Index 2 is Done, whose (aut) and (mboss) add the author and mboss to the recipients of
		// this change.
		form.select("dialogContent:toDoPanel:status", 2);
		save(form);
		Thread.sleep(10);
		scheduler.run();
		for (String uid : new String[] { "mauthor", "mresp", "mcommenter", "mboss" }) {
			List<MimeMessage> mails = mailsTo(uid + "@memyak.local");
			// All four get the same subject. The commenter now hears of the author's change, and
			// mboss is added by the Done status.
			assertEquals(uid, "[DocMailSpace ID-1 | Done | Normal | m] Watched", mails.get(mails.size() - 1).getSubject());
		}
		// the subscribers' mails wait for the next 00:05 UTC
		ZonedDateTime slot = ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(5).plusDays(1).truncatedTo(ChronoUnit.DAYS).plusMinutes(5);
		for (String uid : new String[] { "mwatcher", "mfan" }) {
			assertEquals(uid, 0, mailsTo(uid + "@memyak.local").size());
			// Nothing has reached the subscribers yet. Their mail is queued under the content id
			// plus ";CREATE_SUBSCRIPTION" for that slot.
			assertEquals(uid, Date.from(slot.toInstant()), scheduler.getSchedule(cid + ";CREATE_SUBSCRIPTION", uid + "@memyak.local"));
		}
	}
}
