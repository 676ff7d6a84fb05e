/*
 * Keeps a node's tags in two forms. One is the raw tag string under a caller-chosen property, with
 * a "_textSearch" companion array of lowercase search fragments. The other is a set of normalized
 * tag paths in "_tagging", mirrored into "referenceCache" while a node still has that legacy
 * field. set() removes legacy tagging nodes, removes both the old and the new tags from the path
 * set, re-adds the new ones, and then writes the tag string. Stored nodes are written with
 * atomicStore and unsaved nodes through the property manager. Managers are resolved lazily from
 * the repository resolver.
 */
package dlab.content.node.mongo;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.NormalizePath;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.reference.IReferenceManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.tagging.ITaggingManager;
import dlab.content.tagging.Tagging;
import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.versionnumbers.VersionNumbers;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoTaggingManager implements ITaggingManager<MongoNode>{

	/**
	 * Boolean property marking a legacy tagging node; only nodes with it set to true are deleted
	 * by clearOldTaggingVersion.
	 */
	public static final String TAGGING_NODE_PROPERTY = "taggingNode";
	
	/**
	 * Filled on first use by getContentManager; transient, so after deserialization it is null and
	 * gets resolved again.
	 */
	private transient IContentManager<MongoSession, MongoNode> contentManager;
	private transient INodeManager<MongoSession, MongoNode> nodeManager;
	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
	
	private static Logger logger = LoggerFactory.getLogger(MongoTaggingManager.class);
	
	public MongoTaggingManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver){

		Arg.notNull(repositoryResolver, "repositoryResolver");
		
		this.repositoryResolver = repositoryResolver;
	}
	
	/**
	 * Only adds to the path set and never removes, so set() must call clearTaggingCollection first
	 * for dropped tags to disappear.
	 */
	private void add(MongoNode node, ITagging tags, Principal principal) throws Exception {
		
		Set<String>tagCollection = getTaggingCollection(node);
		Iterator<String> _tags = tags.getTagsWithDecoration().iterator();
		
		while(_tags.hasNext()){
			
			String _tag = _tags.next();
			// Each tag gets the same leading-slash normalization used when removing tags, so later
			// case-insensitive removals can match it.
			tagCollection.add(prepareTaggingPath(_tag));
		}

		setTaggingCollection(node, tagCollection, principal);
	}
	
	/**
	 * Empties the path set (and referenceCache on legacy nodes), then deletes tagging nodes
	 * pointing at nodes whose version is 2.5 or older; the tag string property under a name is not
	 * touched here.
	 */
	@Override
	public void clear(MongoNode node, Principal principal) throws Exception {
		
		boolean old = isOldTaggingVersion(node);

		// Stored nodes are updated in the database with atomicStore, unsaved ones only through the
		// property manager.
		if (getNodeManager().isStored(node)) {
			
			if(old)
				getNodeManager().atomicStore(node, "referenceCache", null, principal);
			
			getNodeManager().atomicStore(node, "_tagging", null, principal);
		} else {
			
			if(old)
				getPropertyManager().delete(node, "referenceCache");
			
			getPropertyManager().delete(node, "_tagging");
		}

		/*
		 * delete all tagging nodes related to node for old versions (up to 2.5)
		 */
		clearOldTaggingVersion(node, principal);
	}
	
	@Override
	public void clearOldTaggingVersion(MongoNode node, Principal principal) throws Exception{
		
		// Example: "_v" of "2.5" gives major 2 and minor 5 and is cleaned up; "2.6" is skipped,
		// and so is any major of 3 or more.
		String _v = node.getString("_v");
		int _maj = VersionNumbers.getMajor(_v);
		int _min = VersionNumbers.getMinor(_v);
		
		if((_maj == 2 && _min <= 5) || _maj < 2){
			
			Collection<MongoNode> _references = getReferenceManager().getPointers(node, principal);
			
			for(MongoNode _r : _references){
				
				// Locks on the manager so that the tagging-node check and the delete of one
				// pointer run as a unit against other threads using this instance.
				synchronized(this) {

					if(isTaggingNode(_r)){
						getReferenceManager().removeReferences(_r, node, principal);
						getContentManager().removeNode(_r, false, true, principal);
					}
				}
			}
		}
	}
	
	/**
	 * Removes every old and every new tag from the path set so add() can reinsert the new ones in
	 * their current casing. Example: old "a,b", new "b,c": oldTags shrinks to {a}, candidates
	 * become the paths of a, b and c, all three are removed, and add() restores b and c.
	 */
	private void clearTaggingCollection(MongoNode node, String name, ITagging tags, Principal principal) throws Exception {

		// Parses the previous tag string under name with a copy of the caller's tagging type, so
		// decoration matches the new tags.
		Set<String> oldTags = this.get(node, name, tags);
		// remove the removed tags
		removeIgnoreCase(oldTags, tags.getTagsWithDecoration());	
		
		Set<String>removeCandidates = new HashSet<String>();
		Iterator<String> _ot = oldTags.iterator();
		while(_ot.hasNext())
			removeCandidates.add(prepareTaggingPath(_ot.next()));
		removeCandidates.addAll(prepareTaggingPath(tags.getTagsWithDecoration()));

		Collection<String> tagCollection = getTaggingCollection(node);
		removeIgnoreCase(tagCollection, removeCandidates);
		setTaggingCollection(node, tagCollection, principal);
	}
	
	/**
	 * Expands comma-separated tags into lowercase search fragments; returns null for null input.
	 * Example "A/b/c" yields the sorted set /b, /b/, /c, a, a/, a/b, a/b/c, b, b/, c: each
	 * segment, a leading-slash form for non-root segments, a trailing-slash form for segments that
	 * are not last, and the growing path prefixes.
	 */
	public String[] convertForTagSearch(String tags){

		if (tags != null){
			// TreeSet drops repeated fragments across tags and keeps the output sorted.
			Set<String> convertedTags = new TreeSet<String>();
			StringTokenizer multiTags = new StringTokenizer(tags, ",");
			while (multiTags.hasMoreTokens()){
				String singleTag = multiTags.nextToken();
				convertedTags.add(StringUtils.trimWhiteSpace(singleTag.toLowerCase()));
				StringTokenizer multiHierarchy = new StringTokenizer(singleTag, "/");
				boolean root = true;
				String path = "";
				while (multiHierarchy.hasMoreTokens()){
					String hierPart = StringUtils.trimWhiteSpace(multiHierarchy.nextToken().toLowerCase());
					convertedTags.add(hierPart);
					if (!root){
						convertedTags.add("/" + hierPart);
						path = path + "/" + hierPart;
						convertedTags.add(path);
					} else {
						path = hierPart;
					}
					if (multiHierarchy.hasMoreTokens()){
						convertedTags.add(hierPart + "/");
					}
					if (!root && multiHierarchy.hasMoreTokens()){
						convertedTags.add("/" + hierPart + "/");
					}
					
					root = false;
				}
			}
			return convertedTags.toArray(new String[0]);
		}
		return null;
	}
	
	/**
	 * A concrete type is created through its no-argument constructor; an interface type falls back
	 * to Tagging.
	 */
	private ITagging createTaggingInstance(Class<? extends ITagging> objectClass, Locale locale) throws Exception {
		ITagging tagging = null;
		if (!objectClass.isInterface()){
			Object o = objectClass.newInstance();
			tagging = (ITagging)o;
		} else {
			tagging = new Tagging();
		}
		
		tagging.setLocale(locale);
		return tagging;
	}
	
	@Override
	public Set<String> get(MongoNode node) throws Exception{
		
		Arg.notNull(node, "node");
		
		return getTaggingCollection(node);
	}
	
	/**
	 * Rebuilds a tagging object from the string stored under name, using the locale derived from
	 * the node's "language" field.
	 */
	@Override
	public ITagging get(MongoNode node, String name, Class<? extends ITagging>type) throws Exception {
		
		ITagging _value = null;
		
		Arg.notNull(type, "type");
		
		_value = createTaggingInstance(type, getTaggingLocale(node));
		_value.setTagString(this.getTagNames(node, name));
		
		
		return _value;
	}
	
	/**
	 * Works on a deep clone so the caller's tagging object is left unchanged; the clone keeps the
	 * caller's locale when the node yields none.
	 */
	private Set<String> get(MongoNode node, String name, ITagging tags) throws Exception {
		
		ITagging clone = ObjectCloner.deepClone(tags);
		Locale locale = this.getTaggingLocale(node);
		
		if (locale != null)
			clone.setLocale(locale);
		
		clone.setTagString(this.getTagNames(node, name));
		return clone.getTagsWithDecoration();
	}

	private IContentManager<MongoSession, MongoNode> getContentManager(){
		
		if(contentManager == null)
			contentManager = getRepository().getContentManager();
		
		return contentManager;
	}
	
	private INodeManager<MongoSession, MongoNode> getNodeManager(){

		if(nodeManager == null)
			nodeManager = getRepository().getNodeManager();
		
		return nodeManager;
	}
	
	private IPropertyManager<MongoNode> getPropertyManager(){
		
		return getNodeManager().getPropertyManager();
	}
	
	private IReferenceManager<MongoNode> getReferenceManager(){
		
		return getNodeManager().getReferenceManager();
	}
	
	private IRepository<MongoSession, MongoNode> getRepository(){
		
		return repositoryResolver.resolveRepository();
	}

	/**
	 * Returns a new mutable HashSet that callers may edit and write back. Legacy nodes read
	 * referenceCache instead of _tagging. Any failure is logged at debug level and whatever was
	 * collected so far, possibly nothing, is returned.
	 */
	private Set<String> getTaggingCollection(MongoNode node) throws Exception {

		Collection<String> values = null;
		HashSet<String> taggings = new HashSet<String>();
		boolean old = isOldTaggingVersion(node);

		try {
			if (old)
				values = (Collection) node.get("referenceCache");
			else
				values = (Collection) node.get("_tagging");
			
			if (values != null){
				
				Iterator<String> value = values.iterator();
				
				while(value.hasNext()){
					
					String tag = value.next();
					taggings.add(tag);
				}
				
			}
		} catch (Throwable t) {
			
			logger.debug("Failure extracting tagging collection for " + TextMessage.message("node", node.getPath()), t);
		}

		return taggings;
	}
	
	private Locale getTaggingLocale(MongoNode node){
		
		return getNodeManager().getQueryManager().getLocale(node.getString("language"));
	}
	
	private String getTagNames(MongoNode node, String name) throws Exception {
		return getPropertyManager().getValue(node, name, String.class);
	}


	private IVersionManager<MongoNode> getVersionManager(){
		
		return getNodeManager().getVersionManager();
	}
	
	/*
	 * Tags should always have a trailing slash. 
	 * 
	 * Old tags do not  have a trailing slash.
	 */
	private boolean isOldTag(String tag){
		
		// Null or empty tags count as new. Example: "a/b" is old and "a/b/" is new.
		if (StringUtils.isNotEmpty(tag)){
			
			if (tag.charAt(tag.length() -1) == '/')
				return false;
			else
				return true;
		}
		
		return false;
	}

	/*
	 * Old tagging nodes do have the reference cache with the tags
	 */
	private boolean isOldTaggingVersion(MongoNode node){

		// Only the presence of the field matters, not its content.
		if (node.get("referenceCache") != null)
			return true;
		else
			return false;
	}

	/*
	 * migration 2.5 -> 2.6
	 */
	private boolean isTaggingNode(MongoNode node) throws Exception {

		Arg.notNull(node, "node");

		// A missing property counts as false.
		Boolean _taggingNode = getPropertyManager().getValue(node, TAGGING_NODE_PROPERTY, Boolean.class);
		return _taggingNode != null ? _taggingNode.booleanValue() : false;
	}

	/**
	 * Prepares the given tag(s) for persisting
	 */
	private Collection<String> prepareTaggingPath(Collection<String> tags) {
		// Null input yields an empty list rather than null.
		List<String> prepared = new ArrayList<String>();
		if (tags != null) {
			for (String t : tags) {
				prepared.add(prepareTaggingPath(t));
			}
		} else
			return prepared;

		return prepared;
	}
	
	/*
	 * Normalizes a tag into the path form in which it is persisted.
	 */
	private String prepareTaggingPath(String tag){

		// The leading slash is prepended before normalizing, so tags entered with or without it
		// end up as the same stored path.
		return getNodeManager().normalize("/" + tag,	NormalizePath.Norm.ADD_SLASH );
	}
	
	/**
	 * Each removal string drops every matching entry, ignoring case.
	 */
	private void removeIgnoreCase(Collection<String> data, Collection<String> remove){
		
		Iterator<String>r = remove.iterator();
		
		while(r.hasNext()){
			
			String _r = r.next();
			removeIgnoreCase(data, _r);
		}
	}
	
	/*
	 * Supports old and new tags
	 */
	private void removeIgnoreCase(Collection<String> data, String remove){
		
		Iterator<String>d = data.iterator();
		
		while(d.hasNext()){
			
			String n = d.next();
			
			// The second check also drops the trimmed old form. Example: removing "aa/bb/cc" also
			// removes an entry "aa/bb/".
			if(StringUtils.isEqualIgnoreCase(n, remove))
				d.remove();
			else if(StringUtils.isEqualIgnoreCase(n, transformOldTag(remove))){
				d.remove();
			}
		}
	}
	
	@Override
	public void set(MongoNode node, String name, ITagging tags, Principal principal) throws Exception {
		
		// Nodes that are versions are never retagged; the call returns silently.
		if (!getVersionManager().isVersion(node)) {

			// clearTaggingCollection must run before setTagNames, because it reads the previous
			// tag string that setTagNames overwrites.
			clearOldTaggingVersion(node, principal);
			clearTaggingCollection(node, name, tags, principal);
			add(node, tags, principal);
			setTagNames(node, name, tags, principal);
		}
	}
	
	/**
	 * Writes referenceCache too while it exists so both fields agree. Failures are only logged at
	 * debug level, so callers cannot tell that a write failed.
	 */
	private void setTaggingCollection(MongoNode node, Collection<String> tagCollection, Principal principal) throws Exception {
		
		boolean old = isOldTaggingVersion(node);

		try {
			if (getNodeManager().isStored(node)) {
				
				if (old)
					getNodeManager().atomicStore(node, "referenceCache", tagCollection.toArray(new String[0]), principal);

				getNodeManager().atomicStore(node, "_tagging", tagCollection.toArray(new String[0]), principal);
			} else {
				
				if (old)
					getPropertyManager().setValues(node, "referenceCache", tagCollection.toArray(new String[0]));
				
				getPropertyManager().setValues(node, "_tagging", tagCollection.toArray(new String[0]));
			}
		} catch (Throwable t) {

			logger.debug("Failure setting tagging collection for " + TextMessage.message("node", node.getPath()), t);
		}
	}
	
	/**
	 * Null or empty tags delete both properties. Otherwise, for name "keywords", it writes
	 * "keywords" and "_textSearchkeywords".
	 */
	private void setTagNames(MongoNode node, String name, ITagging object, Principal principal) throws Exception {
		
		if (object == null || object.isEmpty()){
			getPropertyManager().delete(node, name);
			getPropertyManager().delete(node, "_textSearch" + name);
		} else {
			
			if (getNodeManager().isStored(node)){

				getNodeManager().atomicStore(node, name, object.getTagString(), principal);
				getNodeManager().atomicStore(node, "_textSearch" + name, this.convertForTagSearch(object.getTagString()), principal);
			} else {
				getPropertyManager().setValue(node, name, object.getTagString());
				getPropertyManager().setValues(node, "_textSearch" + name, this.convertForTagSearch(object.getTagString()));
			}
		}
	}
	
	/*
	 * convert old tag to new format
	 * Old: aa/bb/cc
	 * new: aa/bb/
	 */
	private String transformOldTag(String tag){

		// Example: "aa/bb/cc" has its last '/' at index 5 and becomes "aa/bb/". A tag with no
		// slash becomes an empty string, since the index is -1.
		if(isOldTag(tag)){
			
			int _idx = tag.lastIndexOf('/');
			return tag.substring(0, _idx+1);
		}
		
		return tag;
	}
	
}
