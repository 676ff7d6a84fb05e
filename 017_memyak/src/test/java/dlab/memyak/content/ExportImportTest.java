/*
 * Two tests of the MongoDB export and import. The first stores a document with an attachment and
 * one whose body holds an unmatched brace, exports the workspace, imports the JSON under a new
 * name, and loads both documents as the anonymous person. The second leaves an import lock in the
 * target database and expects the import to be refused.
 */
package dlab.memyak.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.mongodb.BasicDBObject;

import dlab.api.content.IRepository;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.util.binary.IBinary;
import dlab.conten.export.mongo.MongoImporter;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.mongo.MongoRepository;
import dlab.content.node.mongo.MongoSession;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.util.binary.Binary;
import dlab.web.application.DatenlaborApplication;

/**
 * A workspace is exported to JSON and imported again under another name, with the arguments the workspace export and
 * the import of the template documentation at start pass.
 */
public class ExportImportTest extends MemyakTestBase {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void anExportedWorkspaceIsImportedWithItsDocumentsAndFilesAndOpenToAnonymousReaders() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ExportSource", GenericWorkspaceTemplate.class);
		IContentManager contentManager = DatenlaborApplication.get().getContentManager();
		GenericTaggingAttachmentContent document = new GenericTaggingAttachmentContent();
		document.setWorkspaceName("ExportSource");
		document.setSubject("Exported");
		// The attachment's bytes are UTF-8 encoded, and the check after the import encodes them
		// the same way.
		Binary file = new Binary("exported file".getBytes("UTF-8"));
		file.setName("file.txt");
		document.setAttachments(new IBinary[] { file });
		storeDocument("ExportSource", "/Document/e", document);
		GenericTaggingAttachmentContent braces = new GenericTaggingAttachmentContent();
		braces.setWorkspaceName("ExportSource");
		braces.setSubject("Braces");
		braces.setBody("The set {a, b");
		storeDocument("ExportSource", "/Document/b", braces);

		IRepository repository = DatenlaborApplication.get().getRepository();
		ByteArrayOutputStream export = new ByteArrayOutputStream();
		repository.getExporter().doExport("ExportSource", export, "integrated");
		// The export begins with an object naming the Nodes collection.
		assertTrue(export.toString("UTF-8").startsWith("{ \"collection\" : \"Nodes\" }"));
		repository.getImporter().doImport("ImportTarget", new ByteArrayInputStream(export.toByteArray()),
				"integrated", "clear", "anonymous");

		ContentNodeRequest<GenericTaggingAttachmentContent> load = new ContentNodeRequest<GenericTaggingAttachmentContent>();
		load.setWorkspaceName("ImportTarget");
		load.setContentPath("/Document/e");
		load.setContentClass(GenericTaggingAttachmentContent.class);
		// Loading as the anonymous person, without a login, shows that the imported workspace can
		// be read, as the READ check at the end also asserts.
		load.setUser(DatenlaborApplication.get().getDirectoryService().getAnonymousPerson());
		contentManager.loadContentNode(load);
		assertEquals("Exported", load.getContent().getSubject());
		// The attachment keeps its bytes through export and import.
		assertArrayEquals("exported file".getBytes("UTF-8"), load.getContent().getAttachments()[0].getData());
		// a brace inside a text does not split the exported objects
		load.setContentId(null);
		// The id and content left by the first load are cleared so that the same request loads the
		// document under the new path.
		load.setContent(null);
		load.setContentPath("/Document/b");
		contentManager.loadContentNode(load);
		assertEquals("The set {a, b", load.getContent().getBody());
		assertTrue(repository.getWorkspaceManager().getAccessManager().isAllowedTo(IAccessManager.Operation.READ, "ImportTarget",
				DatenlaborApplication.get().getDirectoryService().getAnonymousPerson()));
	}

	@Test
	public void anImportIntoAWorkspaceLockedForImportFails() throws Exception {
		// a lock left by an import that did not end
		MongoRepository repository = (MongoRepository) DatenlaborApplication.get().getRepository();
		// The lock document goes into a collection named by IMPORT_LOCK in the target's database,
		// and the session is logged out before the import starts.
		MongoSession session = repository.createMongoDb("LockedTarget");
		session.getDB().getCollection(MongoImporter.IMPORT_LOCK).insert(new BasicDBObject(MongoImporter.IMPORT_LOCK, true));
		repository.logout(session);
		try {
			// The input is a single node object for the Nodes collection; only an
			// IllegalStateException that mentions the lock passes, and other exceptions fail the
			// test.
			repository.getImporter().doImport("LockedTarget", new ByteArrayInputStream("{ \"_path\" : \"/a\" }".getBytes("UTF-8")),
					"Nodes");
			fail("imported into a workspace locked for import");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("locked for import"));
		}
	}
}
