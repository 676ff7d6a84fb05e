/*
 * Stores, reads, copies, moves and deletes tree-shaped content nodes kept as documents in a
 * MongoDB collection, where each document carries its name, parent id, path and ancestor ids.
 * Public operations check version state, access rights and, for stores, deletes and moves, foreign
 * locks, then hand off to the package-private "Ignorant" methods, which run the raw queries and
 * writes without those checks. storeIgnorant is the common path for whole-node saves, and it
 * rewrites the stored paths of descendants when a node's parent or path changes. Lookups by id or
 * path fall back from the normal collection to the versioning one when nothing is found. Helper
 * managers are created lazily from the shared repository resolver, and most lookups trigger a
 * throttled scan that reports the newest write to the activity observer.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;
import com.mongodb.gridfs.GridFSDBFile;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.NormalizePath;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.node.action.IActivityObserver;
import dlab.api.content.node.id.IIdManager;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.reference.IReferenceManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.tagging.ITaggingManager;
import dlab.content.node.IdManager;
import dlab.content.node.NodeAccessManager;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.versionnumbers.VersionNumbers;
import dlab.web.application.DatenlaborApplication;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bson.BSONObject;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods marked synchronized lock this manager instance, so they serialize among themselves
 * within one process. Compare-and-set protection across processes comes only from the query in the
 * field-level atomicStore.
 */
public class MongoNodeManager implements INodeManager<MongoSession, MongoNode>
{
	// --- Logger
	private static Logger logger = LoggerFactory.getLogger(MongoNodeManager.class);
	// -----
	// --- Properties ---
	public static final int SECONDS_BETWEEN_ACTIVITY_SCANS = 20;
	/**
	 * Created on first call to getAccessManager, combining node rules with the workspace access
	 * manager of the resolved repository.
	 */
	private IAccessManager accessManager;
	private IActivityObserver<MongoNode> activityObserver;
	private MongoBinaryManager binaryManager;
	private IIdManager<MongoNode> idManager;
	/**
	 * Time of the last scanActivity run; null until the first one, which therefore always scans.
	 */
	private Date lastActivityScan;
	private ILockManager<MongoNode> lockManager;
	private IPropertyManager<MongoNode> propertyManager;
	private IReferenceManager<MongoNode> referenceManager;
	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
	private ITaggingManager<MongoNode> taggingManager;
	/**
	 * Normalized application version written into the "_v" field of each node saved by
	 * storeIgnorant; cached once a non-null value has been read.
	 */
	private String version;
	private IVersionManager<MongoNode> versionManager;
	// -----

	public MongoNodeManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver)
	{
		// Every helper manager and the repository lookup are built from this resolver, so it is
		// required up front.
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}

	// Atomic operations
	synchronized void atomicStore(MongoNode node, BasicDBObject object, Principal principal) throws Exception
	{
		// Writes every field of object with a single $set on the document whose _id is the node's
		// identifier, then merges the same fields into the in-memory node and records the write.
		// Unlike the field-level overloads, values are not converted through the property manager
		// and the match count is not inspected. Fields not named in object keep their values both
		// in the database and in memory. clearDescendants uses this overload to rewrite _path and
		// _ancestors together.
		Arg.notNull(node, "node");
		Arg.notNull(object, "object");
		// --- Select query
		BasicDBObject _query = new BasicDBObject();
		// The identifier must be a valid ObjectId string; otherwise the ObjectId constructor
		// throws IllegalArgumentException before any query runs.
		_query.put("_id", new ObjectId(node.getIdentifier()));
		// ---
		// --- Updating the MongoDB object.
		BasicDBObject _set = new BasicDBObject();
		_set.put("$set", object);
		// The in-memory node is only changed after the database call returns, so an exception from
		// the update leaves the node object as it was.
		node.getCollection().update(_query, _set);
		// ---
		// --- Setting the object in the node object.
		node.putAll((BSONObject) object);
		// ---
		// --- Updating activity information.
		getActivityObserver().setMostRecentWrite(node, new Date(), principal);
		// ---
	}// atomicStore()

	/**
	 * Compare-and-set on one field: the update only matches while the stored field still holds
	 * oldValue, and a zero match count raises IllegalStateException without touching the in-memory
	 * node. Example: oldValue "a", newValue "b" builds the query {_id, field: "a"} and the update
	 * {$set: {field: "b"}}; if another writer has already changed field to "c", no document
	 * matches and the call throws.
	 */
	@Override
	public synchronized void atomicStore(MongoNode node, String field, Object oldValue, Object newValue, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(field, "field");
		// --- Select query
		BasicDBObject _query = new BasicDBObject();
		_query.put("_id", new ObjectId(node.getIdentifier()));
		// The old value search criteria.
		if (oldValue != null)
		{
			// A plain equality match; for an array field MongoDB also treats it as matched when
			// the array contains oldValue as one element.
			_query.put(field, oldValue);
		}
		else
		{
			// Matches objects where the "field" is null or does not exist; an unlock stores null.
			_query.put(field, null);
		}
		// ---
		// --- Updating the MongoDB object.
		BasicDBObject _set = new BasicDBObject();
		// Conversion order: null unsets the field, an array whose element type the property
		// manager accepts is converted element by element, an accepted single value is converted
		// alone, and anything else is written as given. The same order is repeated below for the
		// in-memory node so the database and the object hold matching values.
		if (newValue == null)
		{
			_set.put("$unset", new BasicDBObject(field, 1));
		}
		else if (ArrayUtils.isArray(newValue) && getPropertyManager().isValidType(newValue.getClass().getComponentType()))
		{
			_set.put("$set", new BasicDBObject(field, getPropertyManager().createMongoObjects(newValue)));
		}
		else if (!ArrayUtils.isArray(newValue) && getPropertyManager().isValidType(newValue.getClass()))
		{
			_set.put("$set", new BasicDBObject(field, getPropertyManager().createMongoObject(newValue)));
		}
		else
		{
			_set.put("$set", new BasicDBObject(field, newValue));
		}
		WriteResult _writeResult = node.getCollection().update(_query, _set);
		// getN is the number of matched documents; zero means either no document with this _id
		// exists or field no longer equals oldValue.
		if (_writeResult.getN() == 0)
		{
			throw new IllegalStateException("The " + TextMessage.message("field", field) + " of the " + TextMessage.message("node", node) + " does not hold the expected value.");
		}
		// ---
		// --- Setting the object in the node object.
		if (newValue == null)
		{
			node.removeField(field);
		}
		else
		{
			// Same three-way type test as for the update document, so the node receives the
			// property manager's representation of the value rather than the raw argument.
			if (ArrayUtils.isArray(newValue) && getPropertyManager().isValidType(newValue.getClass().getComponentType()))
			{
				getPropertyManager().setValues(node, field, (Object[]) newValue);
			}
			else if (!ArrayUtils.isArray(newValue) && getPropertyManager().isValidType(newValue.getClass()))
			{
				getPropertyManager().setValue(node, field, newValue);
			}
			else
			{
				node.put(field, newValue);
			}
			// ---
			// --- Updating activity information.
			getActivityObserver().setMostRecentWrite(node, new Date(), principal);
			// ---
		}
	}// atomicStore()

	/**
	 * Unconditional single-field write with the same null, array and scalar conversion as the
	 * compare-and-set overload. The update's result is not inspected, and the in-memory node and
	 * the activity record are updated regardless of how many documents matched.
	 */
	@Override
	public synchronized void atomicStore(MongoNode node, String field, Object value, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(field, "field");
		// --- Select query
		BasicDBObject _query = new BasicDBObject();
		_query.put("_id", new ObjectId(node.getIdentifier()));
		// ---
		// --- Updating the MongoDB object.
		BasicDBObject _set = new BasicDBObject();
		if (value == null)
		{
			_set.put("$unset", new BasicDBObject(field, 1));
		}
		else if (ArrayUtils.isArray(value) && getPropertyManager().isValidType(value.getClass().getComponentType()))
		{
			_set.put("$set", new BasicDBObject(field, getPropertyManager().createMongoObjects(value)));
		}
		else if (!ArrayUtils.isArray(value) && getPropertyManager().isValidType(value.getClass()))
		{
			_set.put("$set", new BasicDBObject(field, getPropertyManager().createMongoObject(value)));
		}
		else
		{
			_set.put("$set", new BasicDBObject(field, value));
		}
		node.getCollection().update(_query, _set);
		// ---
		// --- Setting the object in the node object.
		if (value == null)
		{
			node.removeField(field);
		}
		else if (ArrayUtils.isArray(value) && getPropertyManager().isValidType(value.getClass().getComponentType()))
		{
			getPropertyManager().setValues(node, field, (Object[]) value);
		}
		else if (!ArrayUtils.isArray(value) && getPropertyManager().isValidType(value.getClass()))
		{
			getPropertyManager().setValue(node, field, value);
		}
		else
		{
			node.put(field, value);
		}
		// ---
		// --- Updating activity information.
		getActivityObserver().setMostRecentWrite(node, new Date(), principal);
		// ---
	}// atomicStore()

	// ---
	private void checkForCycle(MongoNode node) throws Exception
	{
		// Only nodes with a parent id are checked. A parent id that is a valid ObjectId string is
		// queried as an ObjectId, any other id as a plain string. Example: saving node A with its
		// own child C as parent loads C, whose ancestors contain A's id, so the save throws before
		// the document is replaced. If the parent document is not found, nothing is reported here.
		if (StringUtils.isNotEmpty(node.getParentId()))
		{
			BasicDBObject _query = new BasicDBObject();
			// Loads the new parent by its id; a found parent whose ancestors contain this node's
			// id means the node would sit below itself.
			_query.put("_id", ObjectId.isValid(node.getParentId()) ? new ObjectId(node.getParentId()) : node.getParentId());
			// Only system fields are loaded, which is enough to read the parent's ancestors.
			DBObject _parent = node.getCollection().findOne(_query, MongoNode.getSystemInclusionFields());
			if (_parent != null)
			{
				MongoNode _p = new MongoNode(node.getSession(), _parent);
				if (_p.getAncestors().contains(node.getIdentifier()))
				{
					throw new Exception("Cycle detected for " + TextMessage.message("node", node));
				}
			}
		}
	}// checkForCycle()

	/**
	 * Rewrites the stored _path and _ancestors of every descendant after a node's parent or path
	 * changed, walking the tree depth-first through _parentId. Each child's cached path is cleared
	 * before its path and ancestors are read, and the two values are written with one $set through
	 * atomicStore before the child's own children are visited. The recursion ends at nodes without
	 * children, since their query returns an empty cursor.
	 */
	private synchronized void clearDescendants(MongoNode node, Principal principal) throws Exception
	{
		BasicDBObject _query = new BasicDBObject();
		BasicDBObject _descendant = new BasicDBObject();
		// --- Setting the query object.
		_query.put("_parentId", node.getIdentifier());
		DBObject _o;
		// ---
		// --- Executing the query.
		DBCursor _cursor = node.getCollection().find(_query, MongoNode.getSystemInclusionFields());
		// ---
		// --- Getting the results.
		if (_cursor != null)
		{
			while (_cursor.hasNext())
			{
				_o = _cursor.next();
				MongoNode _n = new MongoNode(node.getSession(), _o);
				_n.clearPath();
				// One object is reused for all children; clearing it first keeps the write limited
				// to this child's two fields.
				_descendant.clear();
				_descendant.put("_path", _n.getPath());
				_descendant.put("_ancestors", _n.getAncestors());
				atomicStore(_n, _descendant, principal);
				clearDescendants(_n, principal);
			}
		}
		// ---
	}// clearDescendants()

	/**
	 * Membership by identifier rather than object identity: a null entry matches only a null
	 * contained, and two non-null nodes match when isSame finds equal identifiers. Example: two
	 * separately loaded MongoNode objects for the same document count as the same member. An empty
	 * container yields false.
	 */
	@Override
	public boolean contains(List<MongoNode> container, MongoNode contained) throws Exception
	{
		Arg.notNull(container, "container");
		for (MongoNode _c : container)
		{
			if ((_c == null) && (contained == null))
			{
				return true;
			}
			if ((_c != null) && (contained != null))
			{
				if (isSame(_c, contained))
				{
					return true;
				}
			}
		}
		return false;
	}// contains()

	/**
	 * True when each node in contained is found in container, so an empty contained list yields
	 * true; the work is one contains scan per contained node.
	 */
	public boolean containsAll(List<MongoNode> container, List<MongoNode> contained) throws Exception
	{
		Arg.notNull(container, "container");
		Arg.notNull(contained, "contained");
		for (MongoNode _c : contained)
		{
			if (!contains(container, _c))
			{
				return false;
			}
		}
		return true;
	}// containsAll()

	/**
	 * True as soon as one node of contained is found in container; an empty contained list yields
	 * false.
	 */
	public boolean containsAny(List<MongoNode> container, List<MongoNode> contained) throws Exception
	{
		Arg.notNull(container, "container");
		Arg.notNull(contained, "contained");
		for (MongoNode _c : contained)
		{
			if (contains(container, _c))
			{
				return true;
			}
		}
		return false;
	}// containsAny()

	/**
	 * Passes a null id, so the copy receives a newly generated identifier.
	 */
	@Override
	public MongoNode copy(MongoNode node, MongoNode parent, String name, Principal principal) throws Exception
	{
		return copy(node, parent, name, null, principal);
	}// copy()

	/**
	 * Deep copy: the node document, its GridFS files and, recursively, every child the principal
	 * can read are placed under parent with the given name. A non-empty id becomes the copy's _id;
	 * otherwise the _id is removed so the insert generates one. Saving goes through storeIgnorant,
	 * so no lock check is made for the copy. Copying a node onto itself is ruled out earlier by
	 * the path check, because equal paths count as at or below.
	 */
	synchronized MongoNode copy(MongoNode node, MongoNode parent, String name, String id, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(parent, "parent");
		Arg.notEmpty(name, "name");
		Arg.notNull(principal, "principal");
		// --- Checking whether the principal is allowed to edit the given <node> and
		// <parent>.
		if (!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, node, principal))
		{
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to copy the " + TextMessage.message("node", node));
		}
		if (!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, parent, principal))
		{
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to copy to the " + TextMessage.message("parent", parent));
		}
		// ---
		// --- Checking whether this is a valid node name.
		if (!isName(name))
		{
			throw new IllegalArgumentException("The given argument is not a valid " + TextMessage.message("name", name));
		}
		// ---
		// --- Checking for possible illegal state.
		if (isAtOrBelow(parent.getPath(), node.getPath()))
		{
			// Example: node "/a" with parent "/a/b" is rejected because "/a/b" starts with "/a/";
			// a parent "/ab" is accepted because it does not.
			throw new IllegalStateException("The parent must not be a child of the node that will be copied.");
		}
		// ---
		// --- Copying the node.
		if (!node.equals(parent))
		{
			// Sibling names must be unique; hasChild looks at all children regardless of read
			// rights.
			if (hasChild(parent, name, principal))
			{
				throw new IllegalStateException(
						"A node with " + TextMessage.message("name", node.getName()) + " does already exist at " + TextMessage.message(
								"path", parent.getPath()));
			}
			// ---
			// --- Creating a copy of the node.
			MongoNode _newNode = new MongoNode(parent.getSession(), node);
			// The copy starts from all fields of the source in the parent's session, so copies can
			// cross sessions; only name and parent are replaced here.
			_newNode.setName(name);
			_newNode.setParent(parent);
			if (StringUtils.isNotEmpty(id))
			{
				_newNode.put("_id", new ObjectId(id));
			}
			else
			{
				// Removing the identifier of the original node.
				_newNode.removeField("_id");
			}
			// Saving the node without copying checked out/locked state.
			storeIgnorant(_newNode, principal);
			// ---
			// --- Copying possible files from the existing node to the new node.
			List<GridFSDBFile> _files = getBinaryManager().getFiles(node);
			getBinaryManager().setFiles(_newNode, _files);
			// ---
			// --- Copying all children of the node.
			for (MongoNode _child : getChildren(node, principal))
			{
				// The first storeIgnorant inserted the copy, and the driver's insert gives it an
				// _id, so each child is saved below an identifier that already exists in the
				// collection. getChildren drops unreadable children and throws
				// IllegalAccessException out of the copy if the source has children but none is
				// readable.
				copy(_child, _newNode, _child.getName(), null, principal);
			}
			// ---
			// Saving the node again after copying files and children.
			storeIgnorant(_newNode, principal);
			// ---
			return _newNode;
		}
		// ---
		return node;
	}// copy()

	/**
	 * The context is either a MongoNode, which gets the new child, or a MongoSession, whose root
	 * gets it; any other type is rejected. CREATE permission is checked on the context itself, and
	 * a version node never receives children. If a child with that name already exists it is
	 * returned instead of a duplicate.
	 */
	@Override
	public MongoNode create(Object context, String name, Principal principal) throws Exception
	{
		MongoNode _node;
		Arg.notNull(context, "context");
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		// --- Checking permissions.
		if (!getAccessManager().isAllowedTo(IAccessManager.Operation.CREATE, context, principal))
		{
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to create a node in the " + TextMessage.message("context", context));
		}
		// ---
		if (context instanceof MongoNode)
		{
			if (getVersionManager().isVersion((MongoNode) context))
			{
				throw new IllegalStateException("The " + TextMessage.message("node", (MongoNode) context) + " is a versioned node that can not be altered.");
			}
			/*
			 * --- Checking whether a node with this <name> does already exist. If so, it will
			 * only create the new object is not the creating node will return the existing
			 * node.
			 */
			_node = createChild((MongoNode) context, name, principal);
			return _node;
			// ---
		}
		else if (context instanceof MongoSession)
		{
			if (!isName(name))
			{
				throw new IllegalArgumentException("The given " + TextMessage.message("name", name) + " is not a valid node name.");
			}
			// --- Getting the root node.
			MongoSession _session = (MongoSession) context;
			MongoNode _root = _session.getRoot();
			// ---
			// --- Checking whether a node with this <_name> does already exist. If so, it will
			// only create the new object is not the creating node will return the existing
			// node.
			_node = createChild(_root, name, principal);
			return _node;
			// ---
		}
		else
		{
			throw new IllegalArgumentException("The given context must be of type " + MongoSession.class + " or of type " + MongoNode.class);
		}
	}// create()

	/**
	 * A missing child is built in the parent's session and saved through store; an existing one is
	 * fetched with getChild, which throws IllegalAccessException when the principal may not read
	 * it.
	 */
	private MongoNode createChild(MongoNode node, String name, Principal principal) throws Exception
	{
		MongoNode _child;
		// --- Parameter check.
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		// ---
		// --- Creating new or getting existing child node.
		if (!hasChild(node, name, principal))
		{
			// The child does not exist -> creating a new node object.
			_child = new MongoNode(node.getSession(), name);
			_child.setParent(node);
			store(_child, principal);
		}
		else
		{
			_child = getChild(node, name, principal);
		}
		// ---
		// --- Returning the saved node.
		return _child;
		// ---
	}// createChild()

	/**
	 * Builds a name from the current UTC time with milliseconds followed by the principal's name:
	 * eight date digits, a literal T and nine time digits give 18 characters before the name. Two
	 * calls for the same principal within one millisecond give the same name.
	 */
	public String createNodeName(Principal principal)
	{
		Arg.notNull(principal, "principal");
		Calendar _now = CalendarNormalizer.getNowUtc();
		return CalendarFormatter.format(_now, "yyyyMMdd'T'HHmmssSSS") + principal.getName();
	}// createNodeName()

	/**
	 * Two passes over the subtree: deleteCheck walks every descendant first and raises on any
	 * version node, foreign lock or missing DELETE right before anything is removed; deletePerform
	 * then repeats those checks while removing children before their parent.
	 */
	@Override
	public void delete(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(principal, "principal");
		deleteCheck(node, principal);
		deletePerform(node, principal);
	}// delete()

	/**
	 * Only checks, never writes, so a failing descendant aborts the delete with nothing removed.
	 */
	private void deleteCheck(MongoNode node, Principal principal) throws Exception
	{
		if (getVersionManager().isVersion(node))
		{
			throw new IllegalStateException("The " + TextMessage.message("node", node) + " is a versioned node that can not be altered.");
		}
		if (getLockManager().isLockedByAnotherUser(node, principal))
		{
			throw new IllegalStateException("The " + TextMessage.message("node", node) + " is locked by another user and can not be deleted.");
		}
		// --- Checking whether the given principal is allowed to delete the node.
		if (!getAccessManager().isAllowedTo(IAccessManager.Operation.DELETE, node, principal))
		{
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to delete the " + TextMessage.message("node", node));
		}
		// ---
		// --- Checking all children.
		List<MongoNode> _children = getChildrenIgnorant(node);
		for (MongoNode _child : _children)
		{
			deleteCheck(_child, principal);
		}
		// ---
	}// deleteCheck()

	/**
	 * Removes the subtree children first without lock or access checks; only version nodes are
	 * refused. The write is reported to the activity observer once for each removed node.
	 */
	void deleteIgnorant(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(principal, "principal");
		if (getVersionManager().isVersion(node))
		{
			throw new IllegalStateException("The " + TextMessage.message("node", node) + " is a versioned node that can not be altered.");
		}
		// --- Deleting all children.
		List<MongoNode> _children = getChildrenIgnorant(node);
		for (MongoNode _child : _children)
		{
			deleteIgnorant(_child, principal);
		}
		// --- Deleting the node itself.
		MongoSession _session = node.getSession();
		_session.getCollection().remove(new BasicDBObject("_id", new ObjectId(node.getIdentifier())));
		// ---
		// --- Updating the activity observer.
		getActivityObserver().setMostRecentWrite(node, principal);
		// ---
	}// deleteIgnorant()

	/**
	 * Removes children before the node itself, repeating the version, lock and DELETE checks at
	 * each level; because deleteCheck has already run, these checks only fail when state changed
	 * in between.
	 */
	private void deletePerform(MongoNode node, Principal principal) throws Exception
	{
		if (getVersionManager().isVersion(node))
		{
			throw new IllegalStateException("The " + TextMessage.message("node", node) + " is a versioned node that can not be altered.");
		}
		if (getLockManager().isLockedByAnotherUser(node, principal))
		{
			throw new IllegalStateException("The " + TextMessage.message("node", node) + " is locked by another user and can not be deleted.");
		}
		// --- Checking whether the given principal is allowed to delete the node.
		if (!getAccessManager().isAllowedTo(IAccessManager.Operation.DELETE, node, principal))
		{
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to delete the " + TextMessage.message("node", node));
		}
		// ---
		// --- Deleting all children.
		List<MongoNode> _children = getChildrenIgnorant(node);
		for (MongoNode _child : _children)
		{
			deletePerform(_child, principal);
		}
		// --- Deleting the node itself.
		MongoSession _session = node.getSession();
		_session.getCollection().remove(new BasicDBObject("_id", new ObjectId(node.getIdentifier())));
		// ---
		// --- Updating the activity observer.
		getActivityObserver().setMostRecentWrite(node, principal);
		// ---
	}// deletePerform()

	/**
	 * Created on first use and then reused; building it resolves the repository to reach its
	 * workspace access manager.
	 */
	public IAccessManager getAccessManager()
	{
		if (accessManager == null)
		{
			accessManager = new NodeAccessManager(repositoryResolver, getWorkspaceAccessManager());
		}
		return accessManager;
	}// getAccessManager()

	/**
	 * Created on first use from the repository resolver and shared by all writes of this manager.
	 */
	public IActivityObserver<MongoNode> getActivityObserver()
	{
		if (activityObserver == null)
		{
			activityObserver = new MongoActivityObserver(repositoryResolver);
		}
		return activityObserver;
	}// getActivityObserver()

	@Override
	public MongoBinaryManager getBinaryManager()
	{
		if (binaryManager == null)
		{
			binaryManager = new MongoBinaryManager(repositoryResolver);
		}
		return binaryManager;
	}// getBinaryManager()

	/**
	 * Looks up a child by exact _name and _parentId. Absence returns null while a found but
	 * unreadable child throws IllegalAccessException, so callers can tell a missing child from a
	 * forbidden one.
	 */
	@Override
	public MongoNode getChild(MongoNode node, String name, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notEmpty(name, "name");
		Arg.notNull(principal, "principal");
		scanActivity(node, principal);
		BasicDBObject _query;
		DBObject _result;
		MongoNode _child;
		// --- Executing search query.
		_query = new BasicDBObject();
		_query.put("_name", name);
		_query.put("_parentId", node.getIdentifier());
		_result = node.getCollection().findOne(_query, MongoNode.getExclusionFields());
		// ---
		// --- Returning accessible child.
		if (_result != null)
		{
			_child = new MongoNode(node.getSession(), _result);
			if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _child, principal))
			{
				return _child;
			}
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to access " + TextMessage.message("node", _child));
		}
		// ---
		return null;
	}// getChild()

	// Only returns accessible children unless all children are not accessible.
	@Override
	public List<MongoNode> getChildren(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(principal, "principal");
		List<MongoNode> _children = getChildrenIgnorant(node);
		scanActivity(node, principal);
		// Counted before filtering, so the two empty outcomes differ: no children gives an empty
		// list, while children that are all unreadable throw. Example: three children with one
		// readable returns a list of one; three with none readable throws.
		boolean _hasChildren = _children.size() > 0;
		for (Iterator<MongoNode> _it = _children.iterator(); _it.hasNext();)
		{
			MongoNode _n = _it.next();
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _n, principal))
			{
				_it.remove();
			}
		}
		// --- In case there were children and NONE have been found -> no access.
		if (_hasChildren && _children.isEmpty())
		{
			throw new IllegalAccessException(
					"The " + TextMessage.message("principal", principal) + " is not allowed to access any of the children of " + TextMessage.message("node", node));
		}
		// ---
		return _children;
	}// getChildren()

	/**
	 * Direct children only, found by _parentId and read with the exclusion projection; no access
	 * filtering, and the list is empty rather than null when there are none.
	 */
	List<MongoNode> getChildrenIgnorant(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		// --- Executing find query.
		BasicDBObject _query = new BasicDBObject();
		_query.put("_parentId", node.getIdentifier());
		DBCursor _result = node.getCollection().find(_query, MongoNode.getExclusionFields());
		// ---
		// --- Collecting the child nodes.
		List<MongoNode> _children = new ArrayList<MongoNode>();
		while (_result.hasNext())
		{
			MongoNode _child = new MongoNode(node.getSession(), _result.next());
			_children.add(_child);
		}
		// ---
		return _children;
	}// getChildrenIgnorant()

	// Only returns accessible descendants unless all descendants are not accessible.
	@Override
	public List<MongoNode> getDescendants(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(principal, "principal");
		List<MongoNode> descendants = getDescendantsIgnorant(node);
		scanActivity(node, principal);
		// Same rule as getChildren: a subtree of five with two readable returns two nodes, a
		// subtree of five with none readable throws, an empty subtree returns an empty list.
		boolean hasDescendants = descendants.size() > 0;
		for (Iterator<MongoNode> _it = descendants.iterator(); _it.hasNext();)
		{
			MongoNode _n = _it.next();
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _n, principal))
			{
				_it.remove();
			}
		}
		// --- In case there were descendants and NONE have been found -> no access.
		if (hasDescendants && descendants.isEmpty())
		{
			throw new IllegalAccessException(
					"The " + TextMessage.message("principal", principal) + " is not allowed to access any of the descendants of " + TextMessage.message(
							"node", node));
		}
		// ---
		return descendants;
	}// getDescendants()

	/**
	 * Matches each document whose _ancestors array contains this node's identifier, so the whole
	 * subtree comes back in one query without the node itself and in no guaranteed order.
	 */
	List<MongoNode> getDescendantsIgnorant(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		BasicDBObject query = new BasicDBObject();
		query.put("_ancestors", node.getIdentifier());
		DBCursor result = node.getCollection().find(query, MongoNode.getExclusionFields());
		List<MongoNode> descendants = new ArrayList<MongoNode>();
		while (result.hasNext())
		{
			MongoNode d = new MongoNode(node.getSession(), result.next());
			descendants.add(d);
		}
		return descendants;
	}// getDescendantsIgnorant()

	/**
	 * Returns only the keys held by this in-memory object, which depend on the projection used
	 * when it was read.
	 */
	@Override
	public Set<String> getFieldNames(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		return node.keySet();
	}// getFieldNames()

	@Override
	public String getIdentifier(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		return node.getIdentifier();
	}// getIdentifier()

	/**
	 * Raw cast, because IdManager is not declared with the MongoNode type parameter.
	 */
	public IIdManager<MongoNode> getIdManager()
	{
		if (idManager == null)
		{
			idManager = (IIdManager) new IdManager(repositoryResolver);
		}
		return idManager;
	}// getIdManager()

	public ILockManager<MongoNode> getLockManager()
	{
		if (lockManager == null)
		{
			lockManager = new MongoLockManager(repositoryResolver);
		}
		return lockManager;
	}// getLockManager()

	@Override
	public String getName(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		return node.getName();
	}// getName()

	/**
	 * Runs the unchecked lookup and then a READ check; with throwException false a denied read
	 * becomes null, which hasNodeById relies on.
	 */
	MongoNode getNodeById(Object context, String id, boolean throwException, Principal principal) throws Exception
	{
		MongoSession _session = getSession(context);
		Arg.notNull(principal, "principal");
		MongoNode _node = getNodeByIdIgnorant(_session, id, throwException, principal);
		if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _node, principal))
		{
			return _node;
		}
		if (throwException)
		{
			throw new IllegalAccessException(
					"The " + TextMessage.message("principal", principal) + " is not allowed to read the node with " + TextMessage.message("id", id));
		}
		return null;
	}// getNodeById()

	@Override
	public MongoNode getNodeById(Object context, String id, Principal principal) throws Exception
	{
		return getNodeById(context, id, true, principal);
	}// getNodeById()

	/**
	 * "/" returns a fresh root node for the session without a query. Any other id is searched
	 * first in the session's collection and, when absent, in the opposite one: a versioning
	 * session falls back to a normal session and a normal session to a versioning one. The
	 * returned node carries the session it was found in, and with throwException false a missing
	 * node yields null.
	 */
	public MongoNode getNodeByIdIgnorant(Object context, String id, boolean throwException, Principal principal) throws Exception
	{
		DBObject _query, _result;
		MongoNode _node;
		MongoSession _session = getSession(context);
		Arg.notNull(id, "id");
		scanActivity(context, principal);
		if ("/".equals(id))
		{
			return new MongoNode(_session);
		}
		// --- Executing query.
		_query = new BasicDBObject("_id", new ObjectId(id));
		_result = null;
		_result = _session.getCollection().findOne(_query, MongoNode.getExclusionFields());
		// ---
		// --- In case no results have been found, checking the versioning collection.
		if (_result == null)
		{
			// Wrapping the session switches the collection the next query reads from.
			if (_session instanceof MongoVersioningSession)
			{
				_session = new MongoSession((MongoVersioningSession) _session);
			}
			else
			{
				_session = new MongoVersioningSession(_session);
			}
		}
		_result = _session.getCollection().findOne(_query, MongoNode.getExclusionFields());
		// ---
		if (_result != null)
		{
			_node = new MongoNode(_session, _result);
			return _node;
		}
		if (throwException)
		{
			throw new Exception("Item with " + TextMessage.message("id", id) + " not found in " + TextMessage.message("context", _session.getDbName()));
		}
		return null;
	}// getNodeByIdIgnorant()

	/**
	 * Paths are matched exactly against the stored _path field, with the same fallback to the
	 * opposite collection as getNodeByIdIgnorant. The root path needs READ on the workspace rather
	 * than on a node. With throwException false both a missing and an unreadable node give null.
	 */
	MongoNode getNodeByPath(Object context, String path, boolean throwException, Principal principal) throws Exception
	{
		MongoSession _session = getSession(context);
		MongoNode _node = null;
		Arg.notEmpty(path, "path");
		Arg.notNull(principal, "principal");
		scanActivity(context, principal);
		// The scan runs before any lookup, including the root case.
		if ("/".equals(path))
		{
			// Checking whether the user is allowed to access the workspace.
			if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, getWorkspace(context), principal))
			{
				return new MongoNode(_session);
			}
			// ---
			throw new IllegalAccessException(
					"The " + TextMessage.message("principal", principal) + " is not allowed to access the " + TextMessage.message("workspace", getWorkspace(
							context)));
		}
		// ---
		BasicDBObject _query = new BasicDBObject();
		// Paths are compared as given, so a caller must pass the same form that storeIgnorant
		// wrote, for example without a trailing slash.
		_query.put("_path", path);
		DBObject _result = _session.getCollection().findOne(_query, MongoNode.getExclusionFields());
		// ---
		// --- In case no results have been found, checking the versioning collection.
		if (_result == null)
		{
			if (_session instanceof MongoVersioningSession)
			{
				_session = new MongoSession((MongoVersioningSession) _session);
			}
			else
			{
				_session = new MongoVersioningSession(_session);
			}
		}
		_result = _session.getCollection().findOne(_query, MongoNode.getExclusionFields());
		// ---
		if (_result != null)
		{
			_node = new MongoNode(_session, _result);
			if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _node, principal))
			{
				return _node;
			}
			if (throwException)
			{
				throw new IllegalAccessException(
						"The " + TextMessage.message("principal", principal) + " is not allowed to read the node with " + TextMessage.message("path", path));
			}
			return null;
		}
		if (throwException)
		{
			throw new Exception("Item with " + TextMessage.message("path", path) + " not found in " + TextMessage.message("context", _session.getDbName()));
		}
		return null;
	}// getNodeByPath()

	@Override
	public MongoNode getNodeByPath(Object context, String path, Principal principal) throws Exception
	{
		return getNodeByPath(context, path, true, principal);
	}// getNodeByPath()

	/**
	 * The root has no parent and yields null; otherwise the parent is returned only when the
	 * principal may read it.
	 */
	@Override
	public MongoNode getParent(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(principal, "principal");
		if (!isRoot(node))
		{
			MongoNode _parent = node.getParent();
			if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _parent, principal))
			{
				return _parent;
			}
			throw new IllegalAccessException(
					"The " + TextMessage.message("principal", principal) + " is not allowed to read the parent of " + TextMessage.message(
							"node", node));
		}
		return null;
	}// getParent()

	@Override
	public String getPath(MongoNode node) throws Exception
	{
		return node.getPath();
	}// getPath()

	@Override
	public MongoPropertyManager getPropertyManager()
	{
		if (propertyManager == null)
		{
			propertyManager = new MongoPropertyManager(repositoryResolver);
		}
		return (MongoPropertyManager) propertyManager;
	}// getPropertyManager()

	@Override
	public IQueryManager<MongoSession, MongoNode> getQueryManager()
	{
		return new MongoQueryManager(repositoryResolver);
	}// getQueryManager()

	@Override
	public IReferenceManager<MongoNode> getReferenceManager()
	{
		if (referenceManager == null)
		{
			referenceManager = new MongoReferenceManager(repositoryResolver);
		}
		return referenceManager;
	}// getReferenceManager()

	public IRepository<MongoSession, MongoNode> getRepository()
	{
		return this.repositoryResolver.resolveRepository();
	}// getRepository()

	/**
	 * The session's root is handed out only with READ rights on it.
	 */
	@Override
	public MongoNode getRoot(Object context, Principal principal) throws Exception
	{
		MongoNode _n = getSession(context).getRoot();
		Arg.notNull(principal, "principal");
		if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _n, principal))
		{
			return _n;
		}
		throw new IllegalAccessException(
				"The " + TextMessage.message("principal", principal) + " is not allowed to access the root of " + TextMessage.message(
						"context", context));
	}// getRoot()

	/**
	 * A session is used as is and a node supplies its own session; anything else, including a
	 * workspace name string, raises IllegalArgumentException.
	 */
	@Override
	public MongoSession getSession(Object context) throws Exception
	{
		Arg.notNull(context, "context");
		if (context instanceof MongoSession)
		{
			return (MongoSession) context;
		}
		else if (context instanceof MongoNode)
		{
			return ((MongoNode) context).getSession();
		}
		throw new IllegalArgumentException(
				"The  " + TextMessage.message("context", context) + " is not supported.");
	}// getSession()

	@Override
	public ITaggingManager<MongoNode> getTaggingManager()
	{
		if (taggingManager == null)
		{
			taggingManager = new MongoTaggingManager(repositoryResolver);
		}
		return taggingManager;
	}// getTaggingManager()

	/**
	 * Reads the application version once and reduces it to major, minor and fix numbers through
	 * VersionNumbers. If the application reports null, the field stays null, the next call asks
	 * again and nodes saved meanwhile get a null "_v".
	 */
	private String getVersion()
	{
		int _maj;
		int _min;
		int _fix;
		String _versionNumberString;
		if (version == null)
		{
			// --- Getting the version from the application settings.
			version = DatenlaborApplication.get().getApplicationVersion();
			// ---
			if (version != null)
			{
				_maj = VersionNumbers.getMajor(version);
				_min = VersionNumbers.getMinor(version);
				_fix = VersionNumbers.getFix(version);
				_versionNumberString = VersionNumbers.getVersionNumberString(_maj, _min, _fix);
				version = _versionNumberString;
			}
		}
		return version;
	}// getVersion()

	@Override
	public IVersionManager<MongoNode> getVersionManager()
	{
		if (versionManager == null)
		{
			versionManager = new MongoVersionManager(repositoryResolver);
		}
		return versionManager;
	}// getVersionManager()

	@Override
	public String getVersionNumber(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		// "_v" is written by storeIgnorant, so it holds the application version of the node's last
		// save.
		return node.getString("_v");
	}// getVersionNumber()

	/**
	 * null yields null, a String is taken as the workspace name itself, and a session or node
	 * yields its session's database name.
	 */
	@Override
	public String getWorkspace(Object context) throws Exception
	{
		if (context == null)
		{
			return null;
		}
		if (context instanceof String)
		{
			return (String) context;
		}
		return getSession(context).getDbName();
	}// getWorkspace()

	private IAccessManager getWorkspaceAccessManager()
	{
		return getRepository().getWorkspaceManager().getAccessManager();
	}// getWorkspaceAccessManager()

	/**
	 * Existence test by _name and _parentId with only system fields loaded; the principal is not
	 * consulted, so children the principal cannot read are reported too. create, copy and move
	 * rely on it to keep sibling names unique.
	 */
	@Override
	public boolean hasChild(MongoNode node, String name, Principal principal) throws Exception
	{
		DBObject _result;
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		// --- Executing query.
		BasicDBObject _query = new BasicDBObject();
		_query.put("_name", name);
		_query.put("_parentId", node.getIdentifier());
		_result = node.getCollection().findOne(_query, MongoNode.getSystemInclusionFields());
		// ---
		if (_result != null)
		{
			return true;
		}
		return false;
	}// hasChild()

	@Override
	public boolean hasChildren(MongoNode node, Principal principal) throws Exception
	{
		DBObject _result;
		Arg.notNull(node, "node");
		// --- Executing query.
		BasicDBObject _query = new BasicDBObject();
		_query.put("_parentId", node.getIdentifier());
		_result = node.getCollection().findOne(_query, MongoNode.getSystemInclusionFields());
		// ---
		if (_result != null)
		{
			return true;
		}
		return false;
	}// hasChildren()

	/**
	 * False both for a missing and for an unreadable node; an id that is not valid ObjectId text
	 * still throws.
	 */
	public boolean hasNodeById(Object context, String id, Principal principal) throws Exception
	{
		if (getNodeById(context, id, false, principal) != null)
		{
			return true;
		}
		return false;
	}// hasNodeById()

	/**
	 * False both for a missing and for an unreadable node at that path.
	 */
	public boolean hasNodeByPath(Object context, String path, Principal principal) throws Exception
	{
		if (getNodeByPath(context, path, false, principal) != null)
		{
			return true;
		}
		return false;
	}// hasNodeByPath()

	/**
	 * Any non-empty string without a slash is a valid name; "a b" passes, "a/b" and "" do not.
	 */
	public boolean isName(String s)
	{
		if (StringUtils.isEmpty(s))
		{
			return false;
		}
		if (s.contains("/"))
		{
			return false;
		}
		return true;
	}// isName()

	/**
	 * Examples: "/" and "/a/b" are paths; "a", "/a/" and "/a//b" are not, and read treats strings
	 * that fail here as identifiers.
	 */
	public boolean isPath(String s)
	{
		if (StringUtils.isEmpty(s))
		{
			return false;
		}
		if (s.charAt(0) != '/')
		{
			return false;
		}
		if (s.contains("//"))
		{
			return false;
		}
		int _length = s.length();
		// Only "/" can reach this with length 1, since empty strings and strings not starting with
		// a slash were already rejected.
		if (_length <= 1)
		{
			return true;
		}
		if (s.charAt(_length - 1) == '/')
		{
			return false;
		}
		return true;
	}// isPath()

	@Override
	public boolean isRoot(MongoNode node) throws Exception
	{
		Arg.notNull(node, "node");
		return node.isRoot();
	}// isRoot()

	public boolean isRootPath(String s)
	{
		return StringUtils.isEqual("/", s);
	}// isRootPath()

	/**
	 * Nodes are the same when their identifiers are equal as strings, regardless of which session
	 * or object holds them.
	 */
	@Override
	public boolean isSame(MongoNode n1, MongoNode n2) throws Exception
	{
		return (!StringUtils.isDifferent(getIdentifier(n1), getIdentifier(n2)));
	}// isSame()

	/**
	 * Both a non-empty identifier and a "_written" date must be present.
	 */
	@Override
	public boolean isStored(MongoNode node) throws Exception
	{
		if (StringUtils.isNotEmpty(node.getIdentifier()) && node.getDate("_written") != null)
		{
			return true;
		}
		return false;
	}// isStored()

	/**
	 * Example: "/a/b" is at or below "/a" and "/a" is at or below "/a", but "/ab" is not below
	 * "/a" because the comparison uses "/a/" as prefix.
	 */
	private static boolean isAtOrBelow(String path, String basePath)
	{
		if (path.equals(basePath))
		{
			return true;
		}
		return path.startsWith(basePath.endsWith("/") ? basePath : basePath + "/");
	}// isAtOrBelow()

	/**
	 * Unlike the other reads here, no projection is passed, so the full stored document is
	 * returned; storeIgnorant uses it to compare parent and path and to carry over
	 * "_binarySearch". Returns null when no document has this _id.
	 */
	private MongoNode loadEntireNode(MongoNode node) throws Exception
	{
		DBObject _query = new BasicDBObject("_id", new ObjectId(node.getIdentifier()));
		DBObject _node = node.getCollection().findOne(_query);
		if (_node != null)
		{
			return new MongoNode(node.getSession(), _node);
		}
		return null;
	}// loadEntireNode()

	/**
	 * A move keeps the node's identifier: a copy of the node object with the new parent and name
	 * is saved through store, which checks EDIT and foreign locks on the stored node, replaces the
	 * existing document and, because parent or path changed, rewrites all descendants through
	 * clearDescendants. Version nodes on either side are refused.
	 */
	@Override
	public synchronized void move(MongoNode node, MongoNode parent, String name, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(parent, "parent");
		Arg.notEmpty(name, "name");
		Arg.notNull(principal, "principal");
		if (!getVersionManager().isVersion(node) && !getVersionManager().isVersion(parent))
		{
			// --- Checking whether the principal is allowed to edit the given <node> and
			// <parent>.
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, node, principal))
			{
				throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to move the " + TextMessage.message("node", node));
			}
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, parent, principal))
			{
				throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to move to the " + TextMessage.message("parent", parent));
			}
			// ---
			// --- Checking whether this is a valid node name.
			if (!isName(name))
			{
				throw new IllegalArgumentException("The given argument is not a valid " + TextMessage.message("name", name));
			}
			// ---
			// --- Checking for possible illegal state.
			if (isAtOrBelow(parent.getPath(), node.getPath()))
			{
				throw new IllegalStateException("The parent must not be a child of the node that will be moved.");
			}
			// ---
			// --- Moving the node.
			if (!node.equals(parent))
			{
				if (hasChild(parent, name, principal))
				{
					throw new IllegalStateException(
							"A node with " + TextMessage.message("name", node.getName()) + " does already exist at " + TextMessage.message(
									"path", parent.getPath()));
				}
				// ---
				// --- Copy the node to the new location.
				MongoNode _newNode = new MongoNode(parent.getSession(), node);
				// The copied node keeps the source's _id, so store updates the existing document
				// instead of inserting a new one.
				_newNode.setParent(parent);
				_newNode.setName(name);
				store(_newNode, principal);
				// ---
			}
			// ---
		}
		else
		{
			throw new IllegalStateException("Versioned nodes can not be moved.");
		}
	}// move()

	@Override
	public String normalize(String path, NormalizePath.Norm norm)
	{
		return MongoNode.normalize(path, norm);
	}// normalize()

	/**
	 * Strings accepted by isPath are looked up as paths and all others as identifiers, for example
	 * "/docs/a" by path and any other string by id. Both lookups throw when the node is missing.
	 */
	@Override
	public MongoNode read(Object context, String pathOrId, Principal principal) throws Exception
	{
		Arg.notNull(pathOrId, "pathOrId");
		Arg.notNull(principal, "principal");
		MongoNode _node = null;
		if (isPath(pathOrId))
		{
			_node = getNodeByPath(context, pathOrId, principal);
		}
		else
		{
			_node = getNodeById(context, pathOrId, principal);
		}
		if (_node != null)
		{
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _node, principal))
			{
				throw new IllegalAccessException(
						"The " + TextMessage.message("principal", principal) + " is not allowed to read the " + TextMessage.message("node", _node));
			}
		}
		return _node;
	}// read()

	/**
	 * Renaming is a move to the node's current parent under the new name; an unchanged name does
	 * nothing.
	 */
	@Override
	public void rename(MongoNode node, String name, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		if (!isName(name))
		{
			throw new IllegalArgumentException("The given argument is not a valid " + TextMessage.message("name", name));
		}
		if (StringUtils.isDifferent(node.getName(), name))
		{
			move(node, node.getParent(), name, principal);
		}
	}// rename()

	/**
	 * Throttled to one run per 20 seconds per manager instance: it finds the most recently written
	 * document and records it with the activity observer when the observer's last write differs in
	 * time or path. The given principal is used, else the session's principal; with neither,
	 * nothing is recorded but the timer still resets. Example: last scan at 10 000 ms, a call at
	 * 29 999 ms skips and a call at 30 000 ms scans, since 10 000 + 20 000 ≤ 30 000.
	 */
	private void scanActivity(Object context, Principal principal) throws Exception
	{
		MongoSession _session;
		// Only call the scanner every 20 seconds
		Date _now = new Date();
		if ((lastActivityScan == null) || (lastActivityScan != null && ((lastActivityScan.getTime() + (1000 * SECONDS_BETWEEN_ACTIVITY_SCANS)) <= _now.getTime())))
		{
			_session = getSession(context);
			BasicDBObject _query = new BasicDBObject();
			// _written (Date) Contains the time of the last change of the node.
			_query.put("_written", new BasicDBObject("$exists", true));
			DBCursor _result = _session.getCollection().find(_query, MongoNode.getExclusionFields()).limit(1);
			// Sorting descending to get the most recent saved node.
			_result = _result.sort(new BasicDBObject("_written", -1));
			// The cursor only queries the database at hasNext, so the sort set after limit still
			// applies and the single result is the newest write.
			if (_result != null && _result.hasNext())
			{
				MongoNode _node = new MongoNode(_session, _result.next());
				IActivity _activity = ((IActivityObserver) getActivityObserver()).getMostRecentWrite(context);
				// Times are compared in milliseconds; an equal time with a different path still
				// counts as a new write.
				if ((_activity == null) || (_activity != null && (_node.getWriteDate().getTime() != _activity.getTime().getTimeInMillis()
						|| StringUtils.isDifferent(_activity.getNodePath(), _node.getPath()))))
				{
					if (principal != null)
					{
						getActivityObserver().setMostRecentWrite(_node, principal);
					}
					else
					{
						// Getting the principal from the current session object.
						if (_session.getPrincipal() != null)
						{
							getActivityObserver().setMostRecentWrite(_node, _session.getPrincipal());
						}
					}
				}
			}
			lastActivityScan = _now;
		}
	}// scanActivity()

	/**
	 * Changes only the in-memory node; the language code reaches the database with the next store.
	 */
	@Override
	public void setLanguage(MongoNode node, Locale locale) throws Exception
	{
		Arg.notNull(node, "node");
		// The save activity does NOT modify the update date of the node.
		node.put("language", getQueryManager().getLanguageCode(locale));
		// ---
	}// setLanguage()

	/**
	 * Checks apply only when a stored counterpart exists: nodes for which isNew is true, or ids
	 * with no document, go straight to storeIgnorant. With ignoreLock true, set by
	 * storeIgnoreLock, only the foreign-lock check is skipped; the version and EDIT checks remain.
	 * The root node is never written.
	 */
	private synchronized void store(MongoNode node, boolean ignoreLock, Principal principal) throws Exception
	{
		MongoNode _storedNode = null;
		// --- Parameter check.
		Arg.notNull(node, "node");
		Arg.notNull(principal, "principal");
		// ---
		// --- Checking whether the node is the (undeletable) default root node.
		if (node.isRoot())
		{
			return;
		}
		// ---
		if (!node.isNew())
		{
			// The lookup also searches the versioning collection, so an id that exists only as a
			// version is found and rejected below.
			try
			{
				// Lookup failures are passed on; a missing node yields null and no stored state.
				_storedNode = getNodeByIdIgnorant(node, node.getIdentifier(), false, principal);
			}
			catch (Throwable _t)
			{
				throw new Exception("Lookup of the stored " + TextMessage.message("node", node) + " failed.", _t);
			}
		}
		/* ----------------------------------------------------------------------------
		 * If the node that should be saved is inside of the versioning system it will
		 * be throw an exception. It is not allowed to modify a node that is a version.
		 * ---------------------------------------------------------------------------- */
		if (_storedNode != null && getVersionManager().isVersion(_storedNode))
		{
			throw new IllegalAccessException(
					"The given "
							+ TextMessage.message("node", _storedNode)
							+ " is inside of the versioning system. It is not allowed to alter the node. ");
		}
		/* ----------------------------------------------------------------------------
		 * If, and only if, the node that should be saved is not a new node and there is
		 * a node with the same ID, then the lock state will be checked. If the node is
		 * locked by another user the system will throw an exception.
		 * ---------------------------------------------------------------------------- */
		if (_storedNode != null)
		{
			// Rights are checked on the stored state rather than on the changed object passed in.
			if (!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, _storedNode, principal))
			{
				throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to store the " + TextMessage.message("node", _storedNode));
			}
			if (!ignoreLock && getLockManager().isLockedByAnotherUser(_storedNode, principal))
			{
				throw new IllegalAccessException(
						"The given " + TextMessage.message("node", _storedNode) + " is already locked by another user. ");
			}
		}
		// ---
		storeIgnorant(node, principal);
	}// store()

	@Override
	public void store(MongoNode node, Principal principal) throws Exception
	{
		store(node, false, principal);
	}// store()

	/**
	 * Writes a whole node without access, lock or version checks of the stored document. It stamps
	 * the write date, drops "checkedIn" and the cached path, writes "_v" and the text search
	 * words, handles binary search words, then inserts or replaces the document and records the
	 * write.
	 */
	synchronized void storeIgnorant(MongoNode node, Principal principal) throws Exception
	{
		Arg.notNull(node, "node");
		MongoNode _storedNode = null;
		if (node.isRoot())
		{
			// The root node is never stored.
			return;
			// ---
		}
		// A nameless node is logged with a stack trace, which the thrown and caught exception only
		// supplies, and is skipped without an error reaching the caller.
		if (StringUtils.isEmpty(node.getName()))
		{
			try
			{
				throw new Exception();
			}
			catch (Throwable _t)
			{
				logger.error("Node does not have a name " + TextMessage.message("node", node), _t);
				return;
			}
		}
		// Loading the currently stored version of the node, if it has an ID.
		if (StringUtils.isNotEmpty(node.getIdentifier()))
		{
			// A null result means no document has this id yet, and the node is inserted below with
			// that id.
			_storedNode = loadEntireNode(node);
		}
		// Set before the search words are extracted, so the stored write date always belongs to
		// this save.
		node.setWriteDate(new Date());
		// --- Removing unwanted fields.
		node.removeField("checkedIn");
		// ---
		// --- Removing the cache path.
		node.clearPath();
		// ---
		// --- Setting the version string.
		node.put("_v", getVersion());
		// ---
		// --- Getting the search words.
		node.put("_textSearch", ((MongoQueryManager) getQueryManager()).extractSearchWords(node));
		// ---
		if (!getVersionManager().isVersion(node))
		{
			// "_b" marks changed binary content: when set, binary search words are extracted anew
			// and the flag itself is not stored. Otherwise the previously stored "_binarySearch"
			// is carried over, because the replace below would drop it. Example: a node saved
			// without "_b" keeps the stored words of its last binary change.
			if (node.getBoolean("_b"))
			{
				node.put("_binarySearch", ((MongoQueryManager) getQueryManager()).extractBinarySearchWords(node));
				node.removeField("_b");
			}
			else if (_storedNode != null)
			{
				// No change in the binary object.
				node.put("_binarySearch", _storedNode.get("_binarySearch"));
			}
		}
		else
		{
			// It is not necessary to store binary context for versions.
			node.removeField("_b");
		}
		// --- Adding new node object to collection.
		if (_storedNode == null)
		{
			// New documents skip the cycle check, since nothing can yet point to them as an
			// ancestor.
			node.getSession().getCollection().insert(node);
		}
		else
		{
			// Checking for a cycle.
			checkForCycle(node);
			DBObject _selectQuery = new BasicDBObject("_id", new ObjectId(node.getIdentifier()));
			if (logger.isDebugEnabled())
			{
				logger.debug("Storing node " + TextMessage.message("content", node));
			}
			// The whole node is passed as the update object, so the stored document is replaced
			// and fields missing from node are removed from the database.
			node.getSession().getCollection().update(_selectQuery, node);
			// Compared with the previously stored document: moving "/a" under "/x" changes the
			// parent id, so every document below it gets a new _path and _ancestors through
			// clearDescendants.
			if ((StringUtils.isDifferent(node.getParentId(), _storedNode.getParentId())) || (StringUtils.isDifferent(node.getPath(), _storedNode.getPath())))
			{
				clearDescendants(node, principal);
			}
		}
		// ---
		// --- Updating activity information.
		getActivityObserver().setMostRecentWrite(node, principal);
		// ---
	}// storeIgnorant()

	/**
	 * Saves despite a lock held by another user; version and EDIT checks in store still apply.
	 */
	@Override
	public void storeIgnoreLock(MongoNode node, Principal principal) throws Exception
	{
		store(node, true, principal);
	}// storeIgnoreLock()
}
