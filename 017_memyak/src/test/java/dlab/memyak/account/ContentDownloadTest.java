/*
 * A document with one text attachment and one 40×20 image is stored directly through the content
 * manager. Both files are then fetched over the mounted content URL, built from the workspace, the
 * content id, file or image, and the file name. The checks are the body and Content-Disposition of
 * the download and the size of the scaled image.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.util.binary.Binary;
import dlab.util.binary.Image;

public class ContentDownloadTest extends MemyakTestBase {

	@Test
	public void storedFilesAndScaledImagesAreServedUnderContent() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DownloadSpace", GenericWorkspaceTemplate.class);
		GenericTaggingAttachmentContent document = new GenericTaggingAttachmentContent();
		document.setWorkspaceName("DownloadSpace");
		document.setSubject("With files");
		Binary notes = new Binary("some notes".getBytes("UTF-8"));
		notes.setName("notes.txt");
		notes.setMimeType("text/plain");
		document.setAttachments(new IBinary[] { notes });
		Image picture = new Image(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB));
		picture.setName("picture.png");
		document.setImages(new IImage[] { picture });
		storeDocument("DownloadSpace", "/Document/files", document);
		// The URLs below rely on storing to set the content id on this same object.
		String cid = document.getContentId();

		tester.executeUrl("content/DownloadSpace/" + cid + "/file/notes.txt?download=true");
		assertEquals("some notes", tester.getLastResponseAsString());
		// With download=true the file is sent as an attachment rather than shown inline.
		assertTrue(tester.getLastResponse().getHeader("Content-Disposition").startsWith("attachment"));

		tester.executeUrl("content/DownloadSpace/" + cid + "/image/picture.png?width=10&height=10");
		BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(tester.getLastResponse().getBinaryContent()));
		assertEquals(10, scaled.getWidth());
		// The 10×10 box is filled while the 40×20 ratio is kept: the scale is 10/40 = 0.25, which
		// gives a width of 10 and a height of 20 × 0.25 = 5.
		assertEquals(5, scaled.getHeight());
	}
}
