package dlab.content.ocm;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.binary.IBinaryManager;
import dlab.api.content.node.locking.ILock;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.user.IUser;
import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walker class the manages the instantiating of an object managed.
 * 
 * @param <S> S
 * @param <N> N
 */
class OCMLoader<S, N> implements Serializable {

	//
	/** serialVersionUID **/
	//
	private static final long serialVersionUID = 1L;

	//
	/** ocm **/
	//
	private OCM<S, N> ocm;
	
	//
	/** access manager **/
	//
	private transient IAccessManager accessManager;

	//
	/** property manager **/
	//
	private transient IPropertyManager<N> propertyManager;	

	//
	/** binary manager **/
	//
	private transient IBinaryManager<N> binaryManager;	

	//
	/** lock manager **/
	//
	private transient ILockManager<N> lockManager;
	
	//
	/** logger **/
	//
	private static final Logger logger = LoggerFactory.getLogger(OCMLoader.class);
	
	/**
	 * Constructor.
	 * @param ocm ocm
	 */
	OCMLoader(OCM<S, N> ocm) {
		this.ocm = ocm;
	}

	/**
	 * Determines the type of the value contained in a given property.  
	 * @param node node
	 * @param name property name
	 * @return type
	 * @throws Exception failure to retrieve type
	 */
	private Class<?> deriveType(N node, String name) throws Exception {
		// Returns null when the type of the property cannot be determined, and getMap then skips
		// that property without adding an entry.
		return getPropertyManager().getType(node, name);
	}
	
	/**
	 * Getter.
	 * @return accessManager
	 */
	private IAccessManager getAccessManager() {
	    // The manager is transient, so after deserialization it is null and gets fetched again
	    // from the node manager on first use.
	    if (accessManager == null) {
	        accessManager = getNodeManager().getAccessManager();
	    }
	    return accessManager;
    }
	
	/**
	 * Getter.
	 * @return binary manager
	 */
	private IBinaryManager<N> getBinaryManager() {
	    // Transient like the other managers, so it is reacquired lazily after deserialization
	    // instead of being serialized with the loader.
	    if (binaryManager == null) {
	        binaryManager = getNodeManager().getBinaryManager();
	    }
	    return binaryManager;
	}

	/**
	 * Getter.
	 * @return locale
	 */
	private Locale getLocale() {
		return ocm.getLocale();
	}
	
	/**
	 * Getter.
	 * @return lock manager
	 */
	private ILockManager<N> getLockManager() {
	    // Cached lazily; being transient it is rebuilt from the node manager after the loader has
	    // been deserialized.
	    if (lockManager == null) {
	        lockManager = getNodeManager().getLockManager();
	    }
	    return lockManager;
	}
	
	/**
	 * Loads a Map with the properties of a node.
	 * @param <T> T
	 * @param node node
	 * @param name property name
	 * @param type type
	 * @param principal principal
	 * @return returns a map of the property values
	 * @throws Exception failure to retrieve value
	 */
    @SuppressWarnings("unchecked")
    <T extends Map<String, Object>> T getMap(
                N node
            ,   String name
            ,   Class<T> type
            ,   Principal principal
    ) throws Exception {
    	
        //
        /** map **/
        //
        T map = null;
        
        //
        /** _properties **/
        //
        Iterable<String> _properties = getPropertyManager().getProperties(node);
    	
        //
        /** if _type is not concrete, use a TreeMap **/
        //
        if (type.isInterface())
        	map = (T) new TreeMap<String, Object>(new GenericComparator());
        else
        	map = type.newInstance();
        
        //
        /** process all of the properties (including non-map properties) **/
        //
        if (StringUtils.isEmpty(name)) {
        
	        //
	        /** process all of the properties (including non-map properties) **/
	        //
        	for (String _p : _properties) {

		        //
		        /** add the entry in **/
		        //
        		Class<?> _type = deriveType(node, _p);
        		// A property whose type cannot be derived is skipped, so it never appears in the
        		// map, even with a null value.
        		if (_type != null) {
        			try {
        				// Special names such as contentPath are resolved here as well, so a
        				// property with a special name yields the computed value, not the stored
        				// one.
        				Object o = getValue(node, _p, _type, principal);
        				// getValue logs its own errors and returns null, so a failing property is
        				// usually dropped here, and null values are never put into the map.
        				if (o != null) map.put(_p, o);
        			} catch (Throwable _t) {
        				// One bad property is logged and skipped so the rest of the map still
        				// loads; catching Throwable also covers Errors.
        				logger.error(new StringBuilder("Failure loading ")
        					.append(TextMessage.message("property", _p))
        					.append(" into map.").toString()
        				, _t);
        			}
        		}
        		
        	}
            
            //
            /** return **/
            //
        	return map;
        	
        } else {
        
        	// starting place for adding to the map containing properties
            //
            /** starting place for adding to the map containing properties **/
            //
            int _cut = name.length() + "->".length();
            
	        //
	        /** process all of the properties **/
	        //
	        for (String _p : _properties)
	            
		        //
		        /** if prefixed with the map name, add the entry in **/
		        //
	        	if (_p.indexOf(name + "->") == 0) {
	        		// The full prefixed name is used for lookup, while the key stored in the map
	        		// has the prefix removed; for name "attrs", "attrs->color" becomes "color".
	        		Class<?> _type = deriveType(node, _p);
	        		if (_type != null) {
	        			try {
	        				Object o = getValue(node, _p, _type, principal);
	        				// The cut is the prefix length plus two for the arrow; for name
	        				// "attrs" that is 5 + 2 = 7, so "attrs->color" is stored under
	        				// "color".
	        				if (o != null) map.put(_p.substring(_cut), o);
	        			} catch (Throwable _t) {
	        				logger.error(new StringBuilder("Failure loading ")
	        					.append(TextMessage.message("property", _p))
	        					.append(" into map.").toString()
	        				, _t);
	        			}
	        		}
	        	}
	        
	        //
	        /** return the loaded map **/
	        //
	        return map;
        
        }
        
    }
    
	/**
	 * Getter.
	 * @return nodeManager
	 */
	private INodeManager<S, N> getNodeManager() {
		// Not cached, unlike the managers, so each call goes through the ocm; the ocm field itself
		// is serialized.
		return ocm.getNodeManager();
	}

	/**
	 * Getter.
	 * @return property manager
	 */
	private IPropertyManager<N> getPropertyManager() {
	    // Transient cache; after deserialization the first call fetches the property manager again
	    // from the node manager.
	    if (propertyManager == null) {
	        propertyManager = getNodeManager().getPropertyManager();
	    }
	    return propertyManager;
	}
	
	/**
	 * Gets special key and property values.
	 * @param <T> T
	 * @param node node
	 * @param name property name
	 * @param type type
	 * @param principal principal
	 * @return value
	 * @throws Exception failure to retrieve value
	 */
    @SuppressWarnings("unchecked")
    private <T> T getSpecialValue(N node, String name, Class<T> type, Principal principal) throws Exception {
    	
        //
        /** value **/
        //
        T _value = null;
        
        // workspaceName
        //
        /** workspaceName **/
        //
        if ("workspaceName".equals(name) && Reflector.isType(String.class, type))
            _value = (T) getNodeManager().getWorkspace(node);
 
        // contentPath
        //
        /** contentPath **/
        //
        else if ("contentPath".equals(name) && Reflector.isType(String.class, type))
            _value = (T) getNodeManager().getPath(node);
        
        // contentId
        //
        /** contentId **/
        //
        else if ("contentId".equals(name) && Reflector.isType(String.class, type))
            _value = (T) getNodeManager().getIdentifier(node);
        
        // versionName
        //
        /** versionName **/
        //
        else if ("versionName".equals(name) && Reflector.isType(String.class, type))
        	_value = (T) getVersionManager().getVersionName(node);
        
        // versionCreated
        //
        /** versionCreated **/
        //
        else if ("versionCreated".equals(name) && Reflector.isType(Calendar.class, type))
        	_value = (T) getVersionManager().getVersionCreated(node);
        
        // versionCount
        //
        /** versionCount **/
        //
        else if ("versionCount".equals(name) && Reflector.isType(Long.class, type))
        	_value = (T) new Long(getVersionManager().getVersionCount(node));
        
        // versionComment
        //
        /** versionComment **/
        //
        else if ("versionComment".equals(name) && Reflector.isType(String.class, type))
        	_value = (T) getVersionManager().getVersionComment(node);
        
        // versionUserId
        //
        /** versionUserId **/
        //
        else if ("versionUserId".equals(name) && Reflector.isType(String.class, type)) {
        	// Both versionUserId and versionUserName come out null when the version has no user,
        	// which getValue treats as "not special" and falls back to a stored property.
        	IUser _user = getVersionManager().getVersionUser(node);
        	_value = null;
        	if (_user != null) _value = (T) _user.getUserId();
        }
        
        // versionUserName
        //
        /** versionUserName **/
        //
        else if ("versionUserName".equals(name) && Reflector.isType(String.class, type)) {
        	// The version user is looked up again here rather than shared with versionUserId,
        	// since only one branch runs per call.
        	IUser _user = getVersionManager().getVersionUser(node);
        	_value = null;
        	if (_user != null) _value = (T) _user.getUserName();
        }
        
        // checkedIn
        //
        /** checkedIn **/
        //
        else if ("checkedIn".equals(name) && Reflector.isType(Boolean.class, type)) 
        	_value = (T) new Boolean(getVersionManager().isCheckedIn(node));
        
        // version
        //
        /** version **/
        //
        else if ("version".equals(name) && Reflector.isType(Boolean.class, type))
        	_value = (T) new Boolean(getVersionManager().isVersion(node));
        
        // versionNumber
        //
        /** versionNumber **/
        //
        else if ("versionNumber".equals(name) && Reflector.isType(String.class, type))
        	_value = (T) getNodeManager().getVersionNumber(node);
        
        // lockedByUid
        //
        /** lockedByUid **/
        //
        else if ("lockedByUid".equals(name) && Reflector.isType(String.class, type)) {
        	// The lock is looked up for the given principal; with no lock or no owner the value
        	// stays null, and getValue then reads a stored property of the same name.
        	ILock<N> _lock = getLockManager().getLock(node, principal);
        	if (_lock != null && _lock.getLockOwner() != null)
        		_value = (T) _lock.getLockOwner().getUserId();
        }
        
        // lockedByName
        //
        /** lockedByName **/
        //
        else if ("lockedByName".equals(name) && Reflector.isType(String.class, type)) {
        	ILock<N> _lock = getLockManager().getLock(node, principal);
        	if (_lock != null && _lock.getLockOwner() != null)
        		_value = (T) _lock.getLockOwner().getUserName();
        }
        
        // locked
        //
        /** locked **/
        //
        else if ("locked".equals(name) && Reflector.isType(Boolean.class, type))  
        	_value = (T) new Boolean(getLockManager().getLock(node, principal) != null);
        
        // lockedEnduring
        //
        /** lockedEnduring **/
        //
        else if ("lockedEnduring".equals(name) && Reflector.isType(Boolean.class, type)) {
        	// Without a lock this is an explicit false, not null, so no stored property is
        	// consulted for lockedEnduring.
        	ILock<N> _lock = getLockManager().getLock(node, principal);
        	if (_lock != null)
        		_value = (T) new Boolean(ILockingControl.LockingDuration.ENDURING.equals(_lock.getLockingDuration()));
        	else  
        		_value = (T) new Boolean(false);
        }
        
        // attachmentAvailable
        //
        /** attachmentAvailable **/
        //
        else if ("attachmentAvailable".equals(name) && Reflector.isType(Boolean.class, type))  
            _value = (T) new Boolean(getBinaryManager().hasBinary(node));
            
        // nodeEditAccessRoles
        //
        /** nodeEditAccessRoles **/
        //
        else if ("nodeEditAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getAccessManager().getAllowedTo(IAccessManager.Operation.EDIT, node));
        
        // nodeRemoveAccessRoles
        //
        /** nodeRemoveAccessRoles **/
        //
        else if ("nodeRemoveAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getAccessManager().getAllowedTo(IAccessManager.Operation.DELETE, node));
        
        // nodeAccessRoles
        //
        /** nodeAccessRoles **/
        //
        else if ("nodeAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getAccessManager().getAllowedTo(IAccessManager.Operation.READ, node));
        
        // allowedToEdit
        //
        /** allowedToEdit **/
        //
        else if ("allowedToEdit".equals(name))
            _value = (T) new Boolean(getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, node, principal));
        
        // allowedToRemove
        //
        /** allowedToRemove **/
        //
        else if ("allowedToRemove".equals(name) && Reflector.isType(Boolean.class, type))
            _value = (T) new Boolean(getAccessManager().isAllowedTo(IAccessManager.Operation.DELETE, node, principal));
        
        //
        /** workspaceAccessRoles **/
        //
        else if ("workspaceAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getWorkspaceAccessManager().getAllowedTo(IAccessManager.Operation.READ, node));
        
        // workspaceAdminAccessRoles
        //
        /** workspaceAdminAccessRoles **/
        //
        else if ("workspaceAdminAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getWorkspaceAccessManager().getAllowedTo(IAccessManager.Operation.ADMINISTRATE, node));
        
        // workspaceEditAccessRoles
        //
        /** workspaceEditAccessRoles **/
        //
        else if ("workspaceEditAccessRoles".equals(name) && Reflector.isArrayType(String.class, type))
            _value = (T) ArrayUtils.toArray(String.class, getWorkspaceAccessManager().getAllowedTo(IAccessManager.Operation.EDIT, node));
        
        //
        /** return **/
        //
        return _value;
        
    }
    
	/**
	 * Getter.
	 * @return timeZone
	 */
	private TimeZone getTimeZone() {
		// Locale and time zone come from the ocm on every call and are passed to the property
		// manager when it converts stored values.
		return ocm.getTimeZone();
	}
	
	/**
	 * Gets a property value in the correct type.
	 * @param <T> T
	 * @param node node
	 * @param name property name
	 * @param type type
	 * @param principal principal
	 * @return value
	 * @throws Exception failure to retrieve value
	 */
	@SuppressWarnings("unchecked")
	<T> T getValue(N node, String name, Class<T> type, Principal principal) throws Exception {
		
	    //
	    /** value **/
	    //
		T _value = null;
		
		// Any failure, including one from the special value lookup, is logged here and the method
		// returns null rather than throwing.
		try {
		    
		    //
		    /** try to get as special value **/
		    //
		    if (_value == null) _value = getSpecialValue(node, name, type, principal);
    		
		    //
		    /** otherwise get as property value **/
		    //
		    if (_value == null) {
	    		// Array or multi-valued types are read element-wise using the component type;
	    		// everything else is read as a single value.
	    		if (getPropertyManager().isMultiple(type))
	    			_value = (T) getPropertyManager().getValues(node, name, getPropertyManager().getComponentType(type), getLocale(), getTimeZone());
	    		else
	    			_value = getPropertyManager().getValue(node, name, type, getLocale(), getTimeZone());
	    	}
	    
	    //
	    /** on error log **/
	    //
		} catch (Throwable t) { 
			// Only a generic message is logged; callers cannot tell a failed read from a missing
			// property because both return null.
			logger.error("Failure getting value", t);
		}
		
		//
		/** return **/
		//
		return _value;
		
	}
	
	/**
	 * Getter.
	 * @return versionManager
	 */
	private IVersionManager<N> getVersionManager() {
	    // Not cached, so the version manager is always resolved again through the node manager.
	    return getNodeManager().getVersionManager();
	}

	/**
	 * Getter.
	 * @return workspaceAccessManager
	 */
	private IAccessManager getWorkspaceAccessManager() {
	    // Workspace-level roles use the workspace manager's access manager, separate from the node
	    // access manager used for node roles.
	    return ocm.getRepository().getWorkspaceManager().getAccessManager();
	}
	
}
