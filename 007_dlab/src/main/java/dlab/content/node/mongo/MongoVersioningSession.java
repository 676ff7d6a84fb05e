/*
 * Session that reuses another session's database, principal and resolver but targets the
 * NodeVersioning collection; MongoVersionManager recognizes versions by this session type.
 */
package dlab.content.node.mongo;

public class MongoVersioningSession extends MongoSession {

	private static final long serialVersionUID = 1L;
	
	public static final String VERSIONING_COLLECTION_NAME = "NodeVersioning";
	public static final String VERSIONING_BUCKET_NAME = "FileVersioning";
	
	public MongoVersioningSession(MongoSession session) throws Exception {
		super(session.getDbName(), session.getPrincipal(), session.getMongoResolver());
		this.setCollectionName(MongoVersioningSession.VERSIONING_COLLECTION_NAME);
	}
}
