/*
 * Tests the MongoDB content repository through the content manager and the access manager, using
 * generic workspace documents. Each test logs in as the admin and creates its own workspace. The
 * private helpers then build the requests the workspace pages send, acting as the session's user
 * or as a person made up on the spot. Stored documents are checked by loading them back, by
 * listing their sorted subjects, and through lazy mappers. In places the tests read or change the
 * workspace's MongoDB collection directly, as for the admin node and the lock date.
 */
package dlab.memyak.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.wicket.core.util.lang.WicketObjects;
import org.junit.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.exceptions.content.WorkspaceAlreadyExistingException;
import dlab.api.user.IPerson;
import dlab.api.util.binary.IImage;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.ContentListTaggingRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.LazyContentListRequest;
import dlab.content.manager.NodeLockRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.mongo.MongoRepository;
import dlab.content.node.mongo.MongoSession;
import dlab.content.query.Query;
import dlab.content.tagging.LazyTagging;
import dlab.content.tagging.Tagging;
import dlab.directory.Person;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.util.binary.Image;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

/**
 * The content repository on the MongoDB stand-in, used through the content manager as the workspace pages use it, with
 * the documents the generic workspace stores.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RepositoryTest extends MemyakTestBase {

	// DOC is set as the content class of every load and list request, so nodes come back as
	// generic tagged documents.
	private static final Class<GenericTaggingAttachmentContent> DOC = GenericTaggingAttachmentContent.class;

	private static IContentManager contentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	private static MongoRepository repository() {
		return (MongoRepository) DatenlaborApplication.get().getRepository();
	}

	private static IPerson user() {
		return DatenlaborSession.get().getUser();
	}

	private static NodeLockRequest lockRequest(String workspace, String path, IPerson user) {
		NodeLockRequest request = new NodeLockRequest();
		request.setWorkspaceName(workspace);
		request.setContentPath(path);
		request.setUser(user);
		request.setLockingDuration(ILockingControl.LockingDuration.NOT_ENDURING);
		return request;
	}

	private static GenericTaggingAttachmentContent store(String workspace, String path, String subject, String body, String tags) throws Exception {
		GenericTaggingAttachmentContent document = new GenericTaggingAttachmentContent();
		document.setWorkspaceName(workspace);
		document.setSubject(subject);
		document.setBody(body);
		// Null tags leave the document untagged; a text such as "red, blue" becomes the tags red
		// and blue, as the load test shows.
		if (tags != null) {
			document.setTagging(new Tagging(tags));
		}
		storeDocument(workspace, path, document);
		// The returned document carries the identifier and content id that the store gave it,
		// which the tests read.
		return document;
	}

	// touch gives the plain node request that remove and recover take.
	private static NodeTouchRequest touch(String workspace, String path) {
		NodeTouchRequest request = new NodeTouchRequest();
		request.setWorkspaceName(workspace);
		request.setContentPath(path);
		request.setUser(user());
		return request;
	}

	private static GenericTaggingAttachmentContent load(String workspace, String path, IPerson user) throws Exception {
		ContentNodeRequest<GenericTaggingAttachmentContent> request = new ContentNodeRequest<GenericTaggingAttachmentContent>();
		request.setWorkspaceName(workspace);
		request.setContentPath(path);
		request.setContentClass(DOC);
		request.setUser(user);
		contentManager().loadContentNode(request);
		return request.getContent();
	}

	/** A list request as the workspace views send it: children shown, a select query looks at all descendants. */
	private static <R extends ContentListRequest<GenericTaggingAttachmentContent>> R list(R request, String workspace, String path,
			IPerson user) {
		request.setWorkspaceName(workspace);
		request.setContentPath(path);
		request.setContentClass(DOC);
		request.setUser(user);
		request.setSelectQueryScope(Scope.DESCENDANTS);
		return request;
	}

	private static List<String> subjects(String workspace, String path, Query select, Query search, IPerson user) throws Exception {
		ContentListRequest<GenericTaggingAttachmentContent> request = list(new ContentListRequest<GenericTaggingAttachmentContent>(),
				workspace, path, user);
		// subjects sends a plain list request, and select and search may each be null.
		request.setSelectQuery(select);
		request.setSearchQuery(search);
		contentManager().loadContentList(request);
		List<String> subjects = new ArrayList<String>();
		for (GenericTaggingAttachmentContent document : request.getContent()) {
			subjects.add(document.getSubject());
		}
		// Sorting makes the comparisons independent of the order in which the repository lists
		// documents.
		Collections.sort(subjects);
		return subjects;
	}

	/** The lazy mapper of the one document under the path, as the list views get it. */
	private static ILazyContentMapper<GenericTaggingAttachmentContent> lazy(String workspace, String path) throws Exception {
		LazyContentListRequest<GenericTaggingAttachmentContent> request = list(new LazyContentListRequest<GenericTaggingAttachmentContent>(),
				workspace, path, user());
		contentManager().loadContentList(request);
		// get(0) needs at least one document under the path; the lazy tests store exactly one.
		return request.getLazyContent().get(0);
	}

	private static IPerson person(String uid) {
		Person person = new Person();
		person.setUserId(uid);
		// The person is authenticated but has no session and no roles until a test adds them.
		person.setAuthenticated(true);
		return person;
	}

	@Test
	public void aWorkspaceIsADatabaseWithItsAdminNodeAndAccessRoles() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoCreate", GenericWorkspaceTemplate.class);

		// The workspace is a MongoDB database of its own name, with an admin node at /_ADMIN whose
		// edit roles are the creator and ADMIN_ROLE.
		assertTrue(repository().getMongoClient().getDatabaseNames().contains("RepoCreate"));
		DBObject admin = repository().getMongoClient().getDB("RepoCreate").getCollection(MongoSession.NODE_COLLECTION_NAME)
				.findOne(new BasicDBObject("_path", "/_ADMIN"));
		assertNotNull(admin);
		assertEquals(Arrays.asList("admin (admin)", "ADMIN_ROLE"), admin.get("nodeEditAccessRoles"));
		IAccessManager access = repository().getWorkspaceManager().getAccessManager();
		assertTrue(access.isAllowedTo(IAccessManager.Operation.ADMINISTRATE, "RepoCreate", user()));
		assertTrue(repository().getWorkspaceManager().getWorkspaces(user()).contains("RepoCreate"));
		try {
			// The lower-case name must clash with RepoCreate, so workspace names are compared
			// without regard to case.
			repository().getWorkspaceManager().create("repocreate", user());
			fail("the name is taken, whatever its case");
		} catch (WorkspaceAlreadyExistingException e) {
			// refused
		}
	}

	@Test
	public void documentsAreStoredLoadedListedAndQueriedWithOrderedIdentifiersAndTags() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoQuery", GenericWorkspaceTemplate.class);
		GenericTaggingAttachmentContent first = store("RepoQuery", "/Document/first", "First", "The quick brown fox", "red");
		GenericTaggingAttachmentContent second = store("RepoQuery", "/Document/second", "Second", "jumps over the lazy dog", "red, blue");
		// Identifiers count up in storing order within the workspace: ID-1, then ID-2.
		assertEquals("ID-1", first.getIdentifier());
		assertEquals("ID-2", second.getIdentifier());
		assertNotNull(first.getContentId());

		GenericTaggingAttachmentContent loaded = load("RepoQuery", "/Document/second", user());
		assertEquals("jumps over the lazy dog", loaded.getBody());
		assertEquals("ID-2", loaded.getIdentifier());
		// The stored text "red, blue" is loaded back as the set of both tags.
		assertEquals(new HashSet<String>(Arrays.asList("red", "blue")), loaded.getTagging().getTags());

		assertEquals(Arrays.asList("First", "Second"), subjects("RepoQuery", "/Document", null, null, user()));
		// From the root, a select query on the subject finds Second in /Document; the search query
		// with field * and CONTAINS finds "quick" in the body of First.
		assertEquals(Arrays.asList("Second"), subjects("RepoQuery", "/", new Query("subject", "Second"), null, user()));
		assertEquals(Arrays.asList("First"),
				subjects("RepoQuery", "/", null, new Query("*", IQueryTerm.Operator.CONTAINS, "quick"), user()));

		ContentListTaggingRequest<GenericTaggingAttachmentContent> tagging = list(
				new ContentListTaggingRequest<GenericTaggingAttachmentContent>(), "RepoQuery", "/", user());
		contentManager().loadContentListAndTagging(tagging);
		// tags are folders of the workspace beside the stored ones
		assertEquals(Arrays.asList("blue", "Document", "red"), tagging.getStructure());
		// The structure holds blue, Document and red in that order, and a tag used as a path lists
		// the documents carrying it: only Second has blue, both have red.
		assertEquals(Arrays.asList("Second"), subjects("RepoQuery", "/blue", null, null, user()));
		assertEquals(Arrays.asList("First", "Second"), subjects("RepoQuery", "/red", null, null, user()));
	}

	@Test
	public void aLazyMapperReadsBackTheAttributeItWrote() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoLazy", GenericWorkspaceTemplate.class);
		store("RepoLazy", "/Document/lazy", "Before", "text", null);
		ILazyContentMapper<GenericTaggingAttachmentContent> lazy = lazy("RepoLazy", "/Document");
		assertEquals("Before", lazy.getString("subject"));
		// The mapper answers getString with the value just set; the stored node is not checked
		// here.
		lazy.setAttribute("subject", "After");
		assertEquals("After", lazy.getString("subject"));
	}

	@Test
	public void aLazyTaggingWritesItsEditsToTheDocument() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoLazyTags", GenericWorkspaceTemplate.class);
		store("RepoLazyTags", "/Document/lazy", "Tagged", "text", "red");
		// The mapper of the only document under /Document serves both for reading and for the
		// LazyTagging writes.
		ILazyContentMapper<GenericTaggingAttachmentContent> lazy = lazy("RepoLazyTags", "/Document");
		LazyTagging tagging = new LazyTagging(lazy, "tagging");
		tagging.add("blue");
		// The tags are written back as sorted, comma-separated text: red plus blue gives "blue,
		// red", and clear leaves an empty string.
		assertEquals("blue, red", lazy.getString("tagging"));
		tagging.remove("red");
		assertEquals("blue", lazy.getString("tagging"));
		tagging.clear();
		assertEquals("", lazy.getString("tagging"));
	}

	@Test
	public void aDocumentMovesIntoASiblingWhoseNameBeginsWithItsOwn() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoMove", GenericWorkspaceTemplate.class);
		store("RepoMove", "/Document/a", "Moved", "text", null);
		store("RepoMove", "/Document/ab", "Target", "text", null);
		ContentNodeRequest<GenericTaggingAttachmentContent> request = new ContentNodeRequest<GenericTaggingAttachmentContent>();
		request.setWorkspaceName("RepoMove");
		request.setContentPath("/Document/a");
		request.setUser(user());
		// /Document/ab begins with the name a, and the document must still end up at
		// /Document/ab/a.
		contentManager().move(request, "/Document/ab", true);
		assertEquals("Moved", load("RepoMove", "/Document/ab/a", user()).getSubject());
	}

	@Test
	public void aLockKeepsOthersOutUntilItTimesOut() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoLock", GenericWorkspaceTemplate.class);
		store("RepoLock", "/Document/l", "Locked", "text", null);
		// Granting EDIT to AUTHENTICATED_ROLE lets the authenticated person from person() try the
		// lock.
		repository().getWorkspaceManager().getAccessManager().setAllowedTo(IAccessManager.Operation.EDIT, "RepoLock", user(),
				"AUTHENTICATED_ROLE");
		NodeLockRequest lock = lockRequest("RepoLock", "/Document/l", user());
		contentManager().lock(lock);
		// The lock request reports the holder, and a loaded document reports it too.
		assertTrue(lock.isLocked());
		assertEquals(ADMIN, lock.getLockedByUid());
		assertEquals(ADMIN, load("RepoLock", "/Document/l", user()).getLockedByUid());

		IPerson other = person("lockother");
		NodeLockRequest otherLock = lockRequest("RepoLock", "/Document/l", other);
		contentManager().lock(otherLock);
		// The second lock does not take over; the request reports that the admin still holds it.
		assertEquals(ADMIN, otherLock.getLockedByUid());
		try {
			// Unlocking by someone other than the holder throws IllegalStateException.
			contentManager().unlock(lockRequest("RepoLock", "/Document/l", other));
			fail("only the owner unlocks");
		} catch (IllegalStateException e) {
			// refused
		}

		// the lock was taken longer ago than the time-out (one day)
		Date past = new Date(System.currentTimeMillis() - (repository().getLockTimeOutInSeconds() + 60) * 1000L);
		// With the one-day timeout, 86,400 plus 60 seconds times 1000 moves the lock date back
		// 86,460,000 milliseconds; 1000L makes the product a long for the Date constructor.
		repository().getMongoClient().getDB("RepoLock").getCollection(MongoSession.NODE_COLLECTION_NAME)
				.update(new BasicDBObject("_path", "/Document/l"), new BasicDBObject("$set", new BasicDBObject("lockedDate", past)));
		// Past the timeout the node reads as unlocked, and the other person's same request now
		// takes the lock.
		assertFalse(load("RepoLock", "/Document/l", user()).isLocked());
		contentManager().lock(otherLock);
		assertEquals("lockother", otherLock.getLockedByUid());
	}

	@Test
	public void readingAndEditingFollowTheWorkspaceRoles() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoAccess", GenericWorkspaceTemplate.class);
		store("RepoAccess", "/Document/a", "Private", "text", null);
		IAccessManager access = repository().getWorkspaceManager().getAccessManager();
		IPerson reader = person("reader");
		// The READERS role goes into the person's own role set, which the access checks below
		// read.
		reader.getRoles().add("READERS");
		IPerson stranger = person("stranger");
		assertFalse(access.isAllowedTo(IAccessManager.Operation.READ, "RepoAccess", reader));
		// Without READ, listing gives an empty result rather than an error.
		assertEquals(new ArrayList<String>(), subjects("RepoAccess", "/", null, null, reader));

		// Only READ is granted to READERS: EDIT stays refused, and a person without the role still
		// cannot read or see the workspace.
		access.setAllowedTo(IAccessManager.Operation.READ, "RepoAccess", user(), "READERS");
		assertTrue(access.isAllowedTo(IAccessManager.Operation.READ, "RepoAccess", reader));
		assertFalse(access.isAllowedTo(IAccessManager.Operation.EDIT, "RepoAccess", reader));
		assertFalse(access.isAllowedTo(IAccessManager.Operation.READ, "RepoAccess", stranger));
		assertEquals(Arrays.asList("Private"), subjects("RepoAccess", "/", null, null, reader));
		assertTrue(repository().getWorkspaceManager().getWorkspaces(reader).contains("RepoAccess"));
		assertFalse(repository().getWorkspaceManager().getWorkspaces(stranger).contains("RepoAccess"));
		try {
			// A person who is not an administrator and tries to set roles gets
			// IllegalAccessException.
			access.setAllowedTo(IAccessManager.Operation.EDIT, "RepoAccess", reader, "READERS");
			fail("only administrators set roles");
		} catch (IllegalAccessException e) {
			// refused
		}
	}

	@Test
	public void aFolderWithARecoveredDocumentStaysWhenItsOtherDocumentIsRemoved() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoRecover", GenericWorkspaceTemplate.class);
		store("RepoRecover", "/Folder/kept", "Kept", "text", null);
		store("RepoRecover", "/Folder/gone", "Gone", "text", null);
		// Kept is removed and recovered, then Gone is removed with the other flag pair, and the
		// folder must still list Kept.
		contentManager().removeContent(touch("RepoRecover", "/Folder/kept"), true, false);
		contentManager().recoverContent(touch("RepoRecover", "/Folder/kept"));
		contentManager().removeContent(touch("RepoRecover", "/Folder/gone"), false, true);
		assertEquals(Arrays.asList("Kept"), subjects("RepoRecover", "/", null, null, user()));
	}

	@Test
	public void aPictureIsStoredAsAJpegAndKeepsItsBytesWhenTheDocumentIsSerialized() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoImage", GenericWorkspaceTemplate.class);
		GenericTaggingAttachmentContent document = new GenericTaggingAttachmentContent();
		document.setWorkspaceName("RepoImage");
		document.setSubject("Picture");
		// A new 40 by 20 RGB image is stored and comes back with the JPEG mime type.
		document.setImages(new IImage[] { new Image(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB)) });
		storeDocument("RepoImage", "/Document/picture", document);
		GenericTaggingAttachmentContent loaded = load("RepoImage", "/Document/picture", user());
		assertEquals("image/jpeg", loaded.getImages()[0].getMimeType());
		byte[] bytes = loaded.getImages()[0].getData();
		// cloneObject serializes and deserializes the document, and the image bytes read before
		// must survive unchanged.
		GenericTaggingAttachmentContent copy = (GenericTaggingAttachmentContent) WicketObjects.cloneObject(loaded);
		assertArrayEquals(bytes, copy.getImages()[0].getData());
	}
}
