package dlab.memyak.content;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import dlab.api.content.service.IContentManager;
import dlab.content.manager.*;
import dlab.content.query.Query;
import dlab.api.content.query.IQueryTerm;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

public class RepositoryTest extends MemyakTestBase {
	static { System.setProperty("org.slf4j.simpleLogger.log.dlab.content.node.mongo.MongoQueryManager", "debug"); }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void smoke() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RepoSmoke", GenericWorkspaceTemplate.class);
		IContentManager cm = DatenlaborApplication.get().getContentManager();
		GenericContent doc = new GenericContent();
		doc.setSubject("First document");
		doc.setBody("The quick brown fox"); doc.setWorkspaceName("RepoSmoke");
		ContentNodeRequest<GenericContent> req = new ContentNodeRequest<GenericContent>();
		req.setWorkspaceName("RepoSmoke");
		req.setContentPath("/doc1");
		req.setContent(doc);
		req.setContentClass(GenericContent.class);
		req.setUser(DatenlaborSession.get().getUser());
		cm.storeContent(req);
		System.out.println("STORED " + req.getContentId() + " " + req.getContentPath() + " id=" + doc.getIdentifier());

		ContentNodeRequest<GenericContent> load = new ContentNodeRequest<GenericContent>();
		load.setWorkspaceName("RepoSmoke");
		load.setContentPath("/doc1");
		load.setContentClass(GenericContent.class);
		load.setUser(DatenlaborSession.get().getUser());
		cm.loadContentNode(load);
		System.out.println("LOADED " + load.getContent().getSubject() + " " + load.getContent().getIdentifier());

		ContentListRequest<GenericContent> list = new ContentListRequest<GenericContent>();
		list.setWorkspaceName("RepoSmoke");
		list.setContentPath("/");
		list.setContentClass(GenericContent.class);
		list.setUser(DatenlaborSession.get().getUser());
		cm.loadContentList(list);
		System.out.println("LIST " + list.getContent().size());
		for (Object o : ((dlab.content.mongo.MongoRepository) DatenlaborApplication.get().getRepository()).getMongoClient().getDB("RepoSmoke").getCollection(dlab.content.node.mongo.MongoSession.NODE_COLLECTION_NAME).find()) System.out.println("DOC " + o);
		list.setContentScope(dlab.api.content.query.Scope.DESCENDANTS);
		cm.loadContentList(list);
		System.out.println("LISTD " + list.getContent().size());
		list.setSearchQuery(new Query("*", IQueryTerm.Operator.CONTAINS, "quick"));
		cm.loadContentList(list);
		System.out.println("SEARCH " + list.getContent().size());
	}
}
