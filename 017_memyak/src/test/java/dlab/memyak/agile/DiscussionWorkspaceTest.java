/*
 * Walks through a discussion workspace. The admin starts a topic, votes on it and edits its
 * subject, then reads the mail notification setting on the workspace admin page. Links are found
 * by their component class through path(), so the steps do not depend on fixed component paths.
 */
package dlab.memyak.agile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dlab.memyak.document.discussiontopic.DiscussionDocumentEditablePage;
import dlab.memyak.document.discussiontopic.DiscussionDocumentPage;
import dlab.memyak.document.discussiontopic.DiscussionDocumentTemplate;
import dlab.memyak.document.discussiontopic.DiscussionTopicEditActionLink;
import dlab.memyak.voting.VotingActionLink;
import dlab.memyak.workspace.administration.WorkspaceAdminActionLink;
import dlab.memyak.workspace.administration.WorkspaceAdminPage;
import dlab.memyak.workspace.discussion.DiscussionWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspacePage;

public class DiscussionWorkspaceTest extends AgileTestBase {

	@Test
	public void topicsAreStartedVotedOnAndEditedWithMailsToTheirAuthors() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("AgileDiscussion", DiscussionWorkspaceTemplate.class);
		openWorkspace("AgileDiscussion", null);
		newDocument(DiscussionDocumentTemplate.class);
		tester.assertRenderedPage(DiscussionDocumentEditablePage.class);
		save("subject", "Shall we meet weekly?", "body:formattedTextArea", "Every Monday");
		tester.assertRenderedPage(DiscussionDocumentPage.class);
		// assertContains takes a regular expression, so the question mark is escaped.
		tester.assertContains("Shall we meet weekly\\?");
		tester.assertContains("Every Monday");

		String vote = path(VotingActionLink.class);
		tester.clickLink(vote + ":actionLink", true);
		// After one Ajax vote the same link turns into a remove action that shows the count of
		// one.
		tester.assertLabel(vote + ":actionLink:actionLabel", "Remove vote (1)");

		tester.clickLink(path(DiscussionTopicEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(DiscussionDocumentEditablePage.class);
		// Only the subject is changed on the edit page, and the edited subject must appear on the
		// topic page afterwards.
		save("subject", "Shall we meet every other week?");
		tester.assertRenderedPage(DiscussionDocumentPage.class);
		tester.assertContains("Shall we meet every other week\\?");

		// the workspace notifies the authors of documents and of comments, not the responsible persons
		openWorkspace("AgileDiscussion", null);
		tester.assertRenderedPage(GenericWorkspacePage.class);
		tester.clickLink(path(WorkspaceAdminActionLink.class) + ":actionLink");
		tester.assertRenderedPage(WorkspaceAdminPage.class);
		// The setting's text must begin with the two author entries and an empty line. startsWith
		// leaves whatever follows unchecked.
		assertTrue(tester.getComponentFromLastRenderedPage("dialogContent:mailNotificationWrapper:mailNotification")
				.getDefaultModelObjectAsString().startsWith("Mail to the comment authors\nMail to the document authors\n\n"));
	}
}
