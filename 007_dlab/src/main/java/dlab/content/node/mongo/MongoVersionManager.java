/*
 * Versions nodes by copying the stored node into a separate collection through
 * MongoVersioningSession. The copy is tagged with _baseId, comment and user fields, and the base
 * is stamped with checkedIn. A node counts as a version only because its session is a
 * MongoVersioningSession. getVersionList queries that collection by _baseId and sorts newest
 * first. restore saves the current base as a version, deletes it, and copies the chosen version
 * back under the base's id, name and parent, stripping the version metadata.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.user.IUser;
import dlab.api.user.User;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoVersionManager implements IVersionManager<MongoNode> {

	/**
	 * Written into each version copy with the base node's identifier; getVersionList queries by it
	 * and restore checks it.
	 */
	private static final String BASE_ID = "_baseId";
	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
	private transient MongoNodeManager nodeManager;
	
	private static final Logger logger = LoggerFactory.getLogger(MongoVersionManager.class);

	public MongoVersionManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver){
		
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}
	
	private IAccessManager getAccessManager(){
		
		return getNodeManager().getAccessManager();
	}
	
	private ILockManager<MongoNode> getLockManager(){
		
		return getNodeManager().getLockManager();
	}
	
	private MongoNodeManager getNodeManager(){
		
		if(nodeManager == null)
			nodeManager = (MongoNodeManager)this.getRepository().getNodeManager();
		
		return nodeManager;
	}
	
	private IRepository<MongoSession, MongoNode> getRepository(){
		
		return repositoryResolver.resolveRepository();
	}
	
	@Override
	public String getVersionComment(MongoNode node) throws Exception {
		
		Arg.notNull(node, "node");
		
		return node.getString("versionComment");
	}
	
	@Override
	public long getVersionCount(MongoNode node) throws Exception {
	
		Arg.notNull(node, "node");
		
		// Only base nodes report a count; a version always reports 0.
		if(!isVersion(node)){
			
			return getVersionList(node).size();
		} 
		
		return 0;
	}

	@Override
	public Calendar getVersionCreated(MongoNode node) throws Exception {
		
		if(isVersion(node)){
			
			// Takes a calendar from CalendarNormalizer and overwrites its time with the version's
			// write date.
			Calendar _utc = CalendarNormalizer.getNowUtc();
			_utc.setTime(node.getWriteDate());
			
			return _utc;
		} 
		
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<MongoNode> getVersionList(MongoNode node) throws Exception {
		
		List<MongoNode> _versionList = new ArrayList<MongoNode>();
		
		if(!isVersion(node)){
		
			MongoVersioningSession _versioningSession = new MongoVersioningSession(node.getSession());
			BasicDBObject _query = new BasicDBObject();
			_query.put(BASE_ID, node.getIdentifier());
			// Matches every document in the versioning collection whose _baseId is this node's
			// identifier.
			DBCursor _cursor = _versioningSession.getCollection().find(_query);
			
			if(_cursor != null){
				
				while(_cursor.hasNext()){
					
					_versionList.add(new MongoNode(_versioningSession, _cursor.next()));
				}
			}
			
			// newest version first
			Collections.sort(_versionList, new Comparator<MongoNode>() {
				
				@Override
				public int compare(MongoNode n1, MongoNode n2){
					
					try {
						
						Calendar _c1 = getVersionCreated(n1);
						Calendar _c2 = getVersionCreated(n2);
						
						// The negation sorts newest first; any failure treats the pair as equal.
						return -(_c1.compareTo(_c2));
					} catch (Throwable e) {
						
						return 0;
					} 
				}
			});
		}
		
		return _versionList;
	}

	@Override
	public String getVersionName(MongoNode node) throws Exception {

		if(isVersion(node)){
			
			return node.getName();
		}
		
		return null;
	}
	
	@Override
	public IUser getVersionUser(MongoNode node) throws Exception {
		
		if(isVersion(node)){
			
			IUser _user = new User();
			
			String _userId = node.getString("versionUserId");
			String _userName = node.getString("versionUserName");
			
			_user.setUserId(_userId);
			_user.setUserName(_userName != null ? _userName : _userId);
			
			return _user;
		}

		return null;
	}
	
	@Override
	public boolean isCheckedIn(MongoNode node) throws Exception {
		
		// Checked in means no write after the checkedIn stamp. Example: written 10:00, stamped
		// 10:05 gives true; a write at 10:06 makes it false.
		Date _checkedIn = node.getDate("checkedIn");
		
		if(_checkedIn == null)
			return false;
		
		Date _writeDate = node.getWriteDate();
		
		if(_writeDate.getTime() <= _checkedIn.getTime())
			return true;
		
		return false;
	}

	@Override
	public boolean isVersion(MongoNode node) throws Exception {

		Arg.notNull(node, "node");

		return node.getSession() instanceof MongoVersioningSession;
	}

	/**
	 * Synchronized on the manager so two restores through this instance cannot interleave their
	 * delete and copy steps.
	 */
	@Override
	public synchronized void restore(MongoNode base, MongoNode version, Principal principal) throws Exception {
		
		Arg.notNull(base, "base");
		Arg.notNull(version, "version");
		Arg.notNull(principal, "principal");
		
		// The version's _baseId must equal the base's identifier, otherwise restoring is refused.
		if(StringUtils.isDifferent(base.getIdentifier(), version.getString(BASE_ID)))
			throw new IllegalStateException("The given " + TextMessage.message("base", base) + " is not the base node of " + TextMessage.message("version", version));
			
		if(!isVersion(base) && isVersion(version)){
			
			MongoNode _storedNode = null;
			
			// Edit-permission and lock checks apply only when a stored copy of the base exists.
			if(StringUtils.isNotEmpty(base.getIdentifier()))
				_storedNode = getNodeManager().getNodeById(base, base.getIdentifier(), principal);
			
			if(_storedNode != null && !getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, _storedNode, principal))
				throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to modify the " + TextMessage.message("node", _storedNode));

			if(_storedNode != null && getLockManager().isLocked(_storedNode, principal))
				throw new IllegalAccessException("The given " + TextMessage.message("node", _storedNode) + " is locked.");
			
			// Saves the current state as an "AUTO" version first, unless version() returns early
			// because the node is already checked in.
			version(base, "AUTO", principal);
			
			// Identity is captured before deleteIgnorant, because the copy needs it to take over
			// the base's place.
			String _id = base.getIdentifier();
			String _name = base.getName();
			MongoNode _parent = base.getParent();
			
			getNodeManager().deleteIgnorant(base, principal);
			
			try {
				
				// Copying under the saved parent, name and id makes the restored node take the
				// base's identity; the version-only fields are then removed.
				MongoNode _newBase = getNodeManager().copy(version, _parent, _name, _id, principal);
				_newBase.removeField(BASE_ID);
				_newBase.removeField("version");
				_newBase.removeField("versionComment");
				_newBase.removeField("versionCreated");
				_newBase.removeField("versionName");
				_newBase.removeField("versionUserId");
				_newBase.removeField("versionUserName");
				
				getNodeManager().storeIgnorant(_newBase, principal);
				// Refills the caller's base object in place so it reflects the restored content.
				base.clear();
				base.putAll((Map) _newBase);
			} catch (Throwable _t){
				
				logger.error("Failure restoring from " + TextMessage.message("version", version) + " into " + TextMessage.message("base", base));
				// On failure the deleted base is written back from the in-memory object, and the
				// error is logged instead of rethrown.
				getNodeManager().storeIgnorant(base, principal);
			}
		} else {
			
			throw new IllegalStateException("Either the base is a version or the node to restore is not a version " + TextMessage.message("base", base) + " restore " + TextMessage.message("version", version)); 		}
	}
	
	/**
	 * Writes all metadata in one atomicStore on the copy; versionUserName falls back to the
	 * principal's name when the principal is not an IUser.
	 */
	private void storeVersioningMetaData(MongoNode base, MongoNode version, String comment, Principal principal) throws Exception {
		
		BasicDBObject _set = new BasicDBObject();
		_set.put(BASE_ID, base.getIdentifier());
		_set.put("versionComment", comment);
		_set.put("versionUserId", principal.getName());
		
		if(principal instanceof IUser)
			_set.put("versionUserName", ((IUser)principal).getUserName());
		else
			_set.put("versionUserName", principal.getName());

		getNodeManager().atomicStore(version, _set, principal);
	}
	
	@Override
	public void version(MongoNode node, String comment, Principal principal) throws Exception {
		
		Arg.notNull(node, "node");
		Arg.notNull(principal, "principal");
		
		MongoNode _storedNode = null;
		
		// Versions are taken from the stored state fetched by id, not from unsaved changes on the
		// passed object.
		if(StringUtils.isNotEmpty(node.getIdentifier()))
			_storedNode = getNodeManager().getNodeById(node, node.getIdentifier(), principal);
		
		// A checked-in node has not changed since its last version, so no copy is made; the
		// permission and version checks come before any copying.
		if(this.isCheckedIn(_storedNode))
			return;
		else if(!getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, _storedNode, principal))
			throw new IllegalAccessException("The " + TextMessage.message("principal", principal) + " is not allowed to modify the " + TextMessage.message("node", _storedNode));
		else if(this.isVersion(_storedNode))
			throw new IllegalAccessException("The given " + TextMessage.message("node", _storedNode) + " is inside of the versioning system. It is not allow to alter the node. ");
	
		
		MongoVersioningSession _versionSession = new MongoVersioningSession(_storedNode.getSession());
		MongoNode _versionRoot = new MongoNode(_versionSession);
		// The copy is placed under an empty root of the versioning session with a fresh name from
		// createNodeName.
		MongoNode _version = getNodeManager().copy(_storedNode, _versionRoot, getNodeManager().createNodeName(principal), principal);
		
		this.storeVersioningMetaData(node, _version, comment, principal);
		
		// Makes sure the version copy is not left locked.
		getLockManager().enforceUnlock(_version, principal);
		
		// The stamp makes isCheckedIn true until the base is written again.
		getNodeManager().atomicStore(node, "checkedIn", new Date(), principal);
	}
}
