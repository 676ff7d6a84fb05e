/*
 * Treats a MongoDB document as a repository node: the node's fields, including the lock fields,
 * are the document's own map entries. Each node is placed in the tree by its parent id, where the
 * string "/" stands for the root, and the root has the name "/" and no stored parent. Its path and
 * its list of ancestor ids are derived by walking up through getParent, which loads each non-root
 * parent from the database through the node manager. Both are kept in the document as cached
 * values. setName and setParent clear and rebuild them.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import dlab.api.content.node.NormalizePath;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A node inside the content repository.
 */
public class MongoNode extends BasicDBObject implements Serializable {

  public final static String ANCESTORS = "_ancestors";

  /**
   * Fields excluded when children are read, so search data is not loaded into the node objects.
   */
  private static DBObject exlusionFields = getExclusionFields();

  public final static String NAME = "_name";

  public final static String PARENT_ID = "_parentId";

  public final static String PATH = "_path";

  public final static String ROOT_NAME = "/";

  public static final String REFERENCE_CACHE = "referenceCache";

  public static final String TAGGING = "_tagging";

  public static final String VERSION = "_v";

  public final static String WRITE_DATE = "_written";

  public final static String LANGUAGE = "language";
  public final static String HISTORY = "history";

  private static final long serialVersionUID = 1L;

  public final static String[] SYSTEM_FIELDS = { PATH, PARENT_ID, NAME, WRITE_DATE, PARENT_ID,
    ANCESTORS, LANGUAGE, HISTORY, "_nodeDestinations", "_nodePointers", "_referenceId", "_referenceTitle", "_hasBinary" };

  /**
   * Must stay below SYSTEM_FIELDS, because static fields are initialized in textual order and the
   * loop in getSystemInclusionFields would find the array still null.
   */
  private static DBObject systemInclusionFields = getSystemInclusionFields();

  /**
   * Resolved lazily from the session on first use; not serialized.
   */
  private transient MongoNodeManager nodeManager;
  /**
   * Cached root built on the first getRoot call from this node's session; not serialized.
   */
  private transient MongoNode root;
  private MongoSession session;

  public static DBObject getExclusionFields() {
    if (exlusionFields == null) {
      exlusionFields = new BasicDBObject();
      exlusionFields.put("_textSearch", 0);
      exlusionFields.put("_binarySearch", 0);
    }
    return exlusionFields;
  }

  public static DBObject getSystemInclusionFields() {
    if (systemInclusionFields == null) {
      systemInclusionFields = new BasicDBObject();
      for (final String _field : SYSTEM_FIELDS) {
        systemInclusionFields.put(_field, 1);
      }
    }
    return systemInclusionFields;
  }

  public static boolean isRoot(final String path) {
    return StringUtils.isEqual(ROOT_NAME, path);
  }

  /**
   * Normalizes the given unix style path with respect to the given norm.
   * 
   * @param path the unix style path that should be normalized
   * @param norm the norm of the normalization
   * 
   * @return the normalized path represented as a String
   */
  public static String normalize(final String path, final NormalizePath.Norm norm) {
    return NormalizePath.normalize(path, norm);
  }

  /**
   * Storing the name "/" makes this the root. setParent then stores a null parent id and clearPath
   * sets the path to "/" with an empty ancestor list.
   */
  public MongoNode(final MongoSession session) throws Exception {
    put(NAME, ROOT_NAME);
    this.session = session;
    if (StringUtils.isEmpty(getParentId())) {
      // The root's ID is "/"
      setParent(ROOT_NAME);
    }
  }

  public MongoNode(final MongoSession session, final DBObject object) throws Exception {
    super(object.toMap());
    Arg.notNull(session, "session");
    this.session = session;
    if (StringUtils.isEmpty(getParentId())) {
      setParent(ROOT_NAME);
    }
  }

  public MongoNode(final MongoSession session, final String name) throws Exception {
    Arg.notNull(session, "session");
    this.session = session;
    setName(name);
    setParent(ROOT_NAME);
  }

  /**
   * Collects ancestor ids from the direct parent up to the root. For a node /a/b this gives [id of
   * a, "/"]; for a direct child of the root it gives ["/"].
   */
  private void clearAncestors() throws Exception {
    final List<String> _ancestors = new ArrayList<>();
    MongoNode _parent = getParent();
    while (_parent != null) {
      _ancestors.add(_parent.getIdentifier());
      _parent = _parent.getParent();
    }
    put(ANCESTORS, _ancestors);
  }

  public void clearPath() throws Exception {
    removeField(PATH);
    // Recomputes the path and the ancestors
    getPath();
  }

  @Override
  public boolean equals(final Object o) {
    // Nodes with identifiers are equal when the identifiers match, so any two root nodes are
    // equal. Nodes without an _id fall back to map equality.
    if (o != null && o instanceof MongoNode) {
      final String _id = getIdentifier();
      final String _ido = ((MongoNode) o).getIdentifier();
      if (_id != null && _ido != null) {
        return _id.equals(_ido);
      }
    }
    return super.equals(o);
  }

  public List<String> getAncestors() {
    return (List<String>) get(ANCESTORS);
  }

  /**
   * Returns the child nodes of this node, read from the database.
   * 
   * @return a list of all mongo nodes that are children of this node. The list is empty if no children could be
   *         found.
   */
  public List<MongoNode> getChildren() throws Exception {
    final List<MongoNode> _children = new ArrayList<MongoNode>();
    // Only search for children with the current parent id
    final DBObject _selectQuery = new BasicDBObject(PARENT_ID, getIdentifier());
    final DBCursor _cursor = getCollection().find(_selectQuery, getExclusionFields());
    while (_cursor.hasNext()) {
      _children.add(new MongoNode(getSession(), _cursor.next()));
    }
    return _children;
  }

  public DBCollection getCollection() throws Exception {
    return getSession().getCollection();
  }

  public DB getDB() throws Exception {
    return getSession().getDB();
  }

  /**
   * The root always reports "/" instead of any stored _id; other nodes return their _id, which is
   * null until the node has been stored.
   */
  public String getIdentifier() {
    String _id = null;
    if (isRoot()) {
      _id = ROOT_NAME;
    } else {
      _id = getString("_id");
    }
    return _id;
  }

  public Date getLockDate() {
    return getDate("lockedDate");
  }

  public String getLockName() {
    return getString("lockedByName");
  }

  public String getLockUid() {
    return getString("lockedByUid");
  }

  public String getName() {
    return getString(NAME);
  }

  /**
   * Looks up the node with the given identifier.
   * 
   * @param id Should be a representation of an ObjectId as a string.
   * @return the MongoNode with the given id.
   */
  public MongoNode getNodeById(final String id) throws Exception {
    Arg.notNull(id, "id");
    return getNodeManager().getNodeByIdIgnorant(this, id, false, null);
  }

  private MongoNodeManager getNodeManager() throws Exception {
    if (nodeManager == null) {
      nodeManager = getSession().getRepository().getNodeManager();
    }
    return nodeManager;
  }

  /**
   * Returns null for the root. For a parent id of "/" it returns the cached root without a
   * database read; otherwise it looks up the parent by id.
   */
  public MongoNode getParent() throws Exception {
    MongoNode _parent = null;
    if (!isRoot()) {
      final String _parentId = getParentId();
      if (StringUtils.isEqual(ROOT_NAME, _parentId)) {
        _parent = getRoot();
      } else {
        _parent = getNodeById(_parentId);
      }
    }
    return _parent;
  }

  /**
   * The root always gives null; a non-root node with no stored parent id is treated as a child of
   * the root.
   */
  public String getParentId() throws Exception {
    final String _parentId = getString(PARENT_ID);
    String _parentIdResult = null;
    if (!isRoot()) {
      if (StringUtils.isEmpty(_parentId)) {
        _parentIdResult = ROOT_NAME;
      } else {
        _parentIdResult = _parentId;
      }
    }
    return _parentIdResult;
  }

  /**
   * Computes the path only when none is cached. The root gives "/", a child of the root named b
   * gives "/b", and b under a parent with path "/a" gives "/a/b". The ancestors are rebuilt
   * together with the path, so the two stay consistent.
   */
  public String getPath() throws Exception {
    if (getString(PATH) == null) {
      if (isRoot()) {
        put(PATH, ROOT_NAME);
      } else {
        final MongoNode _parent = getParent();
        if (_parent.isRoot()) {
          put(PATH, ROOT_NAME + getName());
        } else {
          put(PATH, _parent.getPath() + "/" + getName());
        }
      }
      clearAncestors();
    }
    return getString(PATH);
  }

  /**
   * Returns the root node of this node's session.
   * 
   * @return the root node.
   */
  public MongoNode getRoot() throws Exception {
    if (root == null) {
      root = new MongoNode(session);
    }
    return root;
  }

  public MongoSession getSession() {
    return session;
  }

  public java.util.Date getWriteDate() {
    return getDate(WRITE_DATE);
  }

  @Override
  public int hashCode() {
    // Matches equals: nodes with identifiers hash by the identifier string, and other nodes use
    // the map hash.
    int _hashCode = 0;
    final String _id = getIdentifier();
    if (_id != null) {
      _hashCode = _id.hashCode();
    } else {
      _hashCode = super.hashCode();
    }
    return _hashCode;
  }

  public Boolean isLockedEnduring() {
    return getBoolean("lockedEnduring");
  }

  public boolean isNew() {
    // A node counts as new until it has an _id.
    return StringUtils.isEmpty(getString("_id"));
  }

  public boolean isRoot() {
    return StringUtils.isEqual(getName(), ROOT_NAME);
  }

  public void setLockDate(final Date date) {
    put("lockedDate", date);
  }

  public void setLockedEnduring(final Boolean enduring) {
    put("lockedEnduring", enduring);
  }

  public void setLockName(final String name) {
    put("lockedByName", name);
  }

  public void setLockUid(final String uid) {
    put("lockedByUid", uid);
  }

  /**
   * "/" is refused because that name alone is what marks the root. After the name changes, the
   * cached path and ancestors are rebuilt.
   */
  public void setName(final String name) throws Exception {
    Arg.notNull(name, "name");
    if (StringUtils.isEqual(name, ROOT_NAME)) {
      throw new IllegalArgumentException("The root name " + ROOT_NAME + " is not allowed to be set.");
    }
    put(NAME, name);
    if (getParent() == null) {
      setParent(ROOT_NAME);
    }
    clearPath();
  }

  public void setParent(final MongoNode parent) throws Exception {
    if (parent != null) {
      setParent(parent.getIdentifier());
    } else {
      setParent(ROOT_NAME);
    }
  }

  public void setParent(final String parentId) throws Exception {
    // The root never stores a parent id, whatever value is passed in.
    if (isRoot()) {
      put(PARENT_ID, null);
    } else {
      if (StringUtils.isEmpty(parentId)) {
        // NULL will be translated to the root indicator string
        put(PARENT_ID, ROOT_NAME);
      } else {
        put(PARENT_ID, parentId);
      }
    }
    // Changing the parent invalidates the cached path and ancestors, so both are recomputed at
    // once from the new parent chain.
    clearPath();
  }

  public void setWriteDate(final Date date) {
    put(WRITE_DATE, date);
  }

  @Override
  public String toString() {
    final TextMessageMap _map = new TextMessageMap();
    // The lookups may read from the database. Any failure is caught and recorded in the text
    // instead, so toString never throws.
    try {
      _map.add("id", getIdentifier());
      _map.add("path", getPath());
      _map.add("collection", getCollection().getName());
      _map.add("db", getDB().getName());
    } catch (final Throwable _t) {
      _map.add("exception", _t.toString());
    }
    return _map.toString();
  }
}
