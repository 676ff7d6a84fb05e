/*
 * Holds a session's db name, principal and repository resolver, and lazily opens the Mongo DB and
 * node collection through the repository the resolver returns. On the first getCollection call,
 * the default single-field indexes and the text-search indexes are also ensured, but only when the
 * collection already holds a document and has no _parentId index. DB, collection and root node are
 * transient, so after deserialization they are rebuilt on first use from the stored names.
 * setCollectionName clears the cached collection so the next getCollection reopens it.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import dlab.api.content.IRepositoryResolver;
import dlab.content.mongo.MongoRepository;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The session for the Mongo DB system. It holds a reference to the DB and collection and provides a root node.
 *
 * @see MongoVersioningSession
 * @see MongoNode
 *
 */
public class MongoSession implements Serializable {

    private static final long                                         serialVersionUID = 1L;

    /**
     * Collection used whenever no name has been set or the set name is empty.
     */
    public static final String                                        NODE_COLLECTION_NAME = "Nodes";
    /**
     * Name given to the combined text index built over both search fields.
     */
    public static final String                                        TEXT_INDEX_NAME  = "_textIndex";
    private transient DB                                              db;
    private transient DBCollection                                    collection;
    private transient MongoNode                                       root;
    private String                                                    dbName;
    private String                                                    collectionName;
    private Principal                                                 principal;
    private IRepositoryResolver<MongoSession, MongoNode>              mongoResolver;
    /**
     * Static map from property to index order (1 ascending, -1 descending), built once and shared
     * by all sessions.
     */
    private static Map<String, Integer>                               defaultIndexes;

    /**
     * Copies db name, principal and resolver from a versioning session. The collection name is not
     * copied, so the default is used.
     */
    MongoSession(MongoVersioningSession session) throws Exception {
        this(session.getDbName(), session.getPrincipal(), session.getMongoResolver());
    }

    /**
     * dbName may still be empty here; getDB rejects an empty name when the DB is first needed.
     */
    public MongoSession(String dbName, Principal principal, IRepositoryResolver<MongoSession, MongoNode> mongoResolver) throws Exception {
        Arg.notNull(mongoResolver, "mongoResolver");

        this.dbName = dbName;
        this.principal = principal;
        this.mongoResolver = mongoResolver;
    }

    private void dropIndex(String property, int order) throws Exception {
        getRepository().dropIndex(getCollection(), new BasicDBObject(property, order));
    }

    private void enforceDefaultIndexes() throws Exception {
        Map<String, Integer> _indexes = getDefaultIndexes();
        Set<String> _names = getDefaultIndexes().keySet();
        for (String _name : _names) {
            Integer _order = _indexes.get(_name);

            enforceIndex(_name, _order);
        }

        // With advanced text search, the two single-field search indexes are dropped and one text
        // index covering both is ensured under TEXT_INDEX_NAME. Without it, each field gets an
        // ascending index instead.
        if (isAllowAdvancedTextSearch()) {
            // Remove old index.
            dropIndex("_binarySearch", 1);
            dropIndex("_textSearch", 1);

            // Add new index if we support it.
            BasicDBObject textIndex = new BasicDBObject();
            textIndex.put("_binarySearch", "text");
            textIndex.put("_textSearch", "text");
            textIndex.put("name", TEXT_INDEX_NAME);

            getRepository().ensureIndex(getCollection(), textIndex, true);
        } else {
            enforceIndex("_binarySearch", 1);
            enforceIndex("_textSearch", 1);
        }
    }

    /**
     * Enforces the index.
     *
     * @param property the property to index
     * @param order the sort order for the index
     * @throws Exception Error performing this function
     */
    public void enforceIndex(String property, int order) throws Exception {
        // Differs from ensureIndex only in the boolean passed to the repository, which is true
        // here.
        getRepository().ensureIndex(getCollection(), new BasicDBObject(property, order), true);
    }

    public void ensureIndex(String property, int order) throws Exception {
        getRepository().ensureIndex(getCollection(), new BasicDBObject(property, order), false);
    }

    public DBCollection getCollection() throws Exception {
        if (collection == null) {
            synchronized (this) {
                if (collection == null) {
                    // The field is assigned before the index check because hasIndex reads the
                    // collection field directly rather than calling getCollection.
                    collection = getDB().getCollection(getCollectionName());

                    // Create the default indexes for this collection, but not in the "local" or "admin" dbs,
                    // and only if there is no _parentId index yet and the collection actually holds data.
                    if (!"local".equals(getDbName()) && !"admin".equals(getDbName()) && !hasIndex("_parentId") && collection.findOne() != null) {
                        enforceDefaultIndexes();
                    }
                }
            }
        }

        return collection;
    }

    public String getCollectionName() {
        // A null or empty name is replaced by the default and stored, so later calls return it
        // without the check.
        if (StringUtils.isEmpty(collectionName)) {
            collectionName = NODE_COLLECTION_NAME;
        }

        return collectionName;
    }

    public DB getDB() throws Exception {
        // The name is checked on every call, even when a DB is already cached.
        if (StringUtils.isEmpty(dbName)) {
            throw new Exception("The name of the db is not given");
        }

        if (db == null) {
            synchronized (this) {
                if (db == null) {
                    db = getMongo().getDB(dbName);
                }
            }
        }

        return db;
    }

    public String getDbName() {
        return dbName;
    }

    private Map<String, Integer> getDefaultIndexes() {
        if (defaultIndexes == null) {
            synchronized (this) {
                // The map is filled completely before being assigned to the static field, so other
                // readers see either null or the full set of seven indexes.
                Map<String, Integer> _indexes = new HashMap<>();

                // TEXT INDEX: defined elsewhere
                _indexes.put("_ancestors", 1);
                _indexes.put("_name", 1);
                _indexes.put("_parentId", 1);
                _indexes.put("_path", 1);
                _indexes.put("referenceCache", 1);
                _indexes.put("_tagging", 1);
                _indexes.put("_written", -1);

                defaultIndexes = _indexes;
            }
        }

        return defaultIndexes;
    }

    public MongoClient getMongo() throws Exception {
        return getRepository().getMongoClient();
    }

    IRepositoryResolver<MongoSession, MongoNode> getMongoResolver() {
        return mongoResolver;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public MongoRepository getRepository() throws Exception {
        return (MongoRepository) mongoResolver.resolveRepository();
    }

    public MongoNode getRoot() throws Exception {
        if (root == null) {
            root = new MongoNode(this);
        }
        return root;
    }

    private boolean hasIndex(String property) throws Exception {
        return getRepository().hasIndex(collection, new BasicDBObject(property, null));
    }

    private boolean isAllowAdvancedTextSearch() throws Exception {
        return getRepository().isAllowAdvancedTextSearch();
    }

    void setCollectionName(String collectionName) {
        // Only a changed name resets the cached collection, so the next getCollection reopens it
        // under the new name and runs the index check again.
        if (StringUtils.isDifferent(this.collectionName, collectionName)) {
            this.collection = null;
            this.collectionName = collectionName;
        }
    }

    @Override
    public String toString() {
        // getCollectionName may store the default name as a side effect of printing.
        TextMessageMap _map = new TextMessageMap();
        _map.add("db", getDbName());
        _map.add("collection", getCollectionName());

        return _map.toString();
    }
}
