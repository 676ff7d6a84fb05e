/*
 * Wicket UI tests that drive the document editor through the shared tester: uploading files under
 * a lowered upload limit, rendering formatted body markup, and keeping a dollar sign in a link
 * title. Each test logs in as the administrator, creates its own workspace, opens a new document
 * and saves it. The assertions then check the rendered response, the stored document, or resources
 * fetched again by URL. The helpers upload and address both work on the tester's current page, so
 * they must be called after the editor or document has been rendered.
 */
package dlab.memyak.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.application.WebConfig;

/** Attachments and images, and formatted text in document bodies. */
public class DocumentContentTest extends Documents {

	/**
	 * Component path of the upload form nested in the editor dialog's footer tab panel; upload
	 * builds both the form tester and the ajax event path from it, so a change in that nesting
	 * breaks both.
	 */
	static final String UPLOAD = "dialogForm:dialogContent:footerPanel:tabs:wrappedTabPanel:panel:uploadControl:uploadForm";

	/** Picks a file in the upload field of the open editor; the field sends it at once. */
	static void upload(File file, String type) {
		// Passing false stops the form tester from filling the form's other fields with empty
		// strings.
		FormTester form = tester.newFormTester(UPLOAD, false);
		form.setFile("uploadWrapper:fileUpload", new org.apache.wicket.util.file.File(file), type);
		// Nothing presses a submit button; the change event on the file field is what sends the
		// chosen file.
		tester.executeAjaxEvent(UPLOAD + ":uploadWrapper:fileUpload", "change");
	}

	/** The address in the last response that matches the pattern, relative to the application. */
	static String address(String pattern) {
		// Wraps the pattern in a group between the test server's context prefix and an attribute's
		// closing quote. The escaped ampersands are turned back, so
		// "picture.png?width=20&amp;height=15" becomes a query that executeUrl can request.
		return extract("http://localhost/context/(" + pattern + ")\"", tester.getLastResponseAsString()).replace("&amp;", "&");
	}

	@Test
	public void filesWithinTheUploadLimitAreAttachedListedShownAndDownloaded() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocFileSpace", GenericWorkspaceTemplate.class);
		File dir = Files.createTempDirectory("uploads").toFile();
		File big = new File(dir, "big.bin");
		// 1,100,000 zero bytes lies above the 1 MB limit set below, whether a KB counts 1000 or
		// 1024 bytes.
		Files.write(big.toPath(), new byte[1100000]);
		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), "hello attachment".getBytes("UTF-8"));
		File png = new File(dir, "picture.png");
		// A 40x30 image, so the 20x15 copy served later can be told apart from the stored
		// original.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);

		WebConfig web = spring.getBean(WebConfig.class);
		// Kept so the finally block can put back the value on this shared Spring bean, which later
		// tests read.
		Integer limit = web.getUploadLimitMB();
		web.setUploadLimitMB(1);
		try {
			openWorkspace("DocFileSpace", null);
			newDocument(GenericDocumentTemplate.class);
			// assertContains takes a regular expression, so the parentheses around the size are
			// escaped.
			tester.assertContains("Upload a file \\(at most 1000 KB\\)");
			upload(big, "application/octet-stream");
			tester.assertContains("The file big.bin is too big \\(1000 KB\\).");
			// the tester keeps shown messages unless told; the running application drops them after each request
			tester.cleanupFeedbackMessages();
			upload(text, "text/plain");
			upload(png, "image/png");
		} finally {
			web.setUploadLimitMB(limit);
		}
		// The image reference asks for a 20x15 size and the file reference names the text upload.
		// The assertions below show that images and attachments are kept in separate name lists.
		save("subject", "With files", "body:formattedTextArea", "[[image:picture.png | 20x15]]\r\n[[file:notes.txt]]");
		GenericTaggingAttachmentContent document = document();
		assertEquals("[notes.txt]", java.util.Arrays.toString(document.getAttachmentNames()));
		assertEquals("[picture.png]", java.util.Arrays.toString(document.getImageNames()));

		// The \w+ segment stands for the document's own path part; the width and height taken from
		// the markup appear in the image address.
		String image = address("content/DocFileSpace/\\w+/image/picture.png\\?width=20&height=15[^\"]*");
		String file = address("content/DocFileSpace/\\w+/file/notes.txt[^\"]*");
		// The tab at index 2 is the one listing image names and download links, as the following
		// assertions show.
		tester.clickLink(TABS + "tabs-container:tabs:2:link");
		tester.assertContains("<span wicket:id=\"imageName\">picture.png</span>");
		tester.assertContains("title=\"Download notes.txt\"");

		tester.executeUrl(file);
		assertEquals("hello attachment", tester.getLastResponseAsString());
		tester.executeUrl(image);
		// The served bytes are decoded to prove the image was scaled to the requested 20x15, not
		// sent at 40x30.
		BufferedImage shown = ImageIO.read(new ByteArrayInputStream(tester.getLastResponse().getBinaryContent()));
		assertEquals(20, shown.getWidth());
		assertEquals(15, shown.getHeight());
	}

	@Test
	public void bodiesAreFormattedAndTheLinkBrowserInsertsInternalLinks() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocTextSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocTextSpace", "Target", "");
		openWorkspace("DocTextSpace", null);
		newDocument(GenericDocumentTemplate.class);

		// escape in the body opens the link browser; picking a document inserts a link to it
		tester.executeAjaxEvent("dialogForm:dialogContent:body:formattedTextArea", "keyup");
		// Prefix of the sub dialog that holds the link browser opened by the keyup above.
		String browser = "dialogForm:subDialog:subDialogContent:";
		tester.clickLink(browser + "repeatingViewNavigator:structuralChildren:structuralEntry:1:structuralActionLink:actionLink", true);
		tester.executeAjaxEvent(path(Item.class), "click");
		// Target was the first document in the workspace, so it carries ID-1, and the inserted
		// link names the workspace, that id and the display text.
		assertTrue(tester.getLastResponseAsString().contains("[[wsp:DocTextSpace | cid:ID-1 | ID-1 Target"));

		// One markup feature per line: heading, bullets, table, external link, code, box, internal
		// link, rule, and an iframe with inner markup.
		save("subject", "Formatted", "body:formattedTextArea", "= Intro =\r\n* one\r\n* two\r\n"
				+ "<table><tr><td>A</td><td>B</td></tr></table>\r\n[[http://www.example.com Example]]\r\n"
				+ "<code>x = 1</code>\r\n<box>Boxed</box>\r\n[[wsp:DocTextSpace | cid:ID-1 | ID-1 Target]]\r\nAbove\r\n----\r\nBelow\r\n"
				+ "<iframe src=\"about:blank\" width=\"300\" height=\"200\"><b>No frames</b></iframe>");
		String body = tester.getLastResponseAsString();
		// Among the expected pieces, the heading gains an anchor and a table of contents appears.
		// The internal link points to doc/DocTextSpace/ID-1 with a responsepage parameter, ----
		// between two lines becomes a rule wrapped in breaks, and the iframe's inner markup
		// arrives escaped.
		for (String html : new String[] { "class=\"anchor\"> Intro </a></h1>", "<div class=\"tableOfContents\">", "<ul class=\"bulletTextList\"><li> one</li><li> two</li></ul>",
				"<table><tr><td>A</td><td>B</td></tr></table>", "href=\"http://www.example.com\">Example</a>",
				"<code>x = 1</code>", "<div class=\"box\">Boxed</div>",
				"href=\"http://localhost/context/doc/DocTextSpace/ID-1?responsepage=", "Above<br/><hr><br/>Below",
				"<iframe src=\"about:blank\" width=\"300\" height=\"200\">&lt;b&gt;No frames&lt;/b&gt;</iframe>" }) {
			// The snippet doubles as the failure message, naming which piece of markup is missing.
			assertTrue(html, body.contains(html));
		}
	}

	@Test
	public void aLinkTitleKeepsItsDollarSign() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocPriceSpace", GenericWorkspaceTemplate.class);
		openWorkspace("DocPriceSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Prices", "body:formattedTextArea", "[[http://www.example.com Costs $10]]");
		// In the regular expression, \\$ matches a literal dollar, so this checks that "Costs $10"
		// reaches the page unchanged.
		tester.assertContains("href=\"http://www.example.com\">Costs \\$10</a>");
	}
}
