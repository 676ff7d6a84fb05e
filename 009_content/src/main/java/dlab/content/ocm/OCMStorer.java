package dlab.content.ocm;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.ocm.ITypeManager;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.tagging.ITaggingManager;
import dlab.util.array.ArrayUtils;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

//
/** Provides facilities to write the state of a managed object into a node. **/
//
class OCMStorer<S, N> implements Serializable {
    
	//
	/** serialVersionUID **/
	//
	private static final long serialVersionUID = 1L;

	//
	/** ocm **/
	//
	private OCM<S, N> ocm;
    
	/** 
	 * Constructor.
	 * @param ocm ocm
	 */
	OCMStorer(OCM<S, N> ocm) {
		// Holds only the ocm; all managers are looked up through it on every call, so nothing here
		// needs rebuilding after deserialization.
		this.ocm = ocm;
	}
	
    /**
     * Getter.
     * @return accessManager
     */
    private IAccessManager getAccessManager() {
        // Node-level roles are written through this manager; workspace-level roles go through
        // getWorkspaceAccessManager instead.
        return getNodeManager().getAccessManager();
    }
    
	/**
	 * Getter.
	 * @return nodeManager
	 */
	private INodeManager<S, N> getNodeManager() {
		return ocm.getNodeManager();
	}

    /**
     * Getter.
     * @return propertyManager
     */
    private IPropertyManager<N> getPropertyManager() {
        return getNodeManager().getPropertyManager();
    }

    /**
     * Getter.
     * @return taggingManager
     */
    private ITaggingManager<N> getTaggingManager() {
        // Tagging is resolved from the repository content manager, not from the node manager used
        // for properties.
        return ocm.getRepository().getContentManager().getTaggingManager();
    }
    
	/**
	 * Getter.
	 * @return TypeManager
	 */
	private ITypeManager getTypeManager() {
		return ocm.getTypeManager();
	}
	
    /**
     * Getter.
     * @return workspace access manager
     */
    private IAccessManager getWorkspaceAccessManager() {
        return ocm.getRepository().getWorkspaceManager().getAccessManager();
    }
	
	/**
	 * Sets a map of property values.  
	 * @param <T> T
	 * @param node node
	 * @param name property named prefix
	 * @param map map of values
	 * @param user user
	 * @throws Exception failure to set map values
	 */
    @SuppressWarnings("unchecked")
    <T extends Map<String, Object>> void setMap(N node, String name, T map, Principal user) throws Exception {
        
        //
        /** _subMap **/
        //
        boolean _subMap = StringUtils.isNotEmpty(name);
        
        //
        /** process the keys and values **/
        //
        for (String _key : map.keySet()) {
        	
        	//
        	/** current value **/
        	//
        	Object _value = map.get(_key);
        	
            //
            /** for a sub map, prefix the key; otherwise store final types that are not ignored **/
            //
        	if (_subMap) this.setValue(node, name + "->" + _key, _value, user);
            else if (
            		getTypeManager().isFinalType(_value) 
            	&&  !ArrayUtils.contains(OCM.MAP_NAMES_TO_IGNORE_FOR_STORING, _key)
            )
        		this.setValue(node, _key, _value, user);
        	
        }
        
    }
        
    /**
     * Map traversal property setting. 
     * @param node node
     * @param name name
     * @param object object
     * @param user user
     * @throws Exception failure to traverse
     */
	void traverseMap(N node, String name, Object object, Principal user) throws Exception {
        
		// if special,return
        //
        /** if special,return **/
        //
        if (setSpecialValue(node, name, object, user)) return;

        // if tagging, return
        //
        /** if tagging, return **/
        //
        if (setTagging(node, name, object, user)) return;
        
        // set property
        //
        /** set property **/
        //
        if (object != null && object.getClass().isArray())
        	getPropertyManager().setValues(node, name, ArrayUtils.toObjectArray(object));
        else
        	getPropertyManager().setValue(node, name, object);
        
    }
    
   	/**
   	 * Sets special key and property values.
   	 * @param node node
   	 * @param name property name
   	 * @param object object
   	 * @param user user
   	 * @return boolean
	 * @throws Exception failure to set special value
   	 */
    @SuppressWarnings("unchecked")
    private boolean setSpecialValue(N node, String name, Object object, Principal user) throws Exception {
        
        // nodeEditAccessRoles
        //
        /** nodeEditAccessRoles **/
        //
        if (
        		"nodeEditAccessRoles".equals(name) 
        	&&	(object == null || Reflector.isArrayType(String.class, object))
        ) {
            // A null object matches this branch too and is passed through as a null role array to
            // setAllowedTo.
            getAccessManager().setAllowedTo(IAccessManager.Operation.EDIT, node, user, (String[]) object);
            return true;
        }
        
        // nodeRemoveAccessRoles
        //
        /** nodeRemoveAccessRoles **/
        //
        else if (
        		"nodeRemoveAccessRoles".equals(name)
        	&&	(object == null || Reflector.isArrayType(String.class, object))
        ) {
            // Delete permission is stored under the name nodeRemoveAccessRoles; the loader reads
            // it back from the same operation.
            getAccessManager().setAllowedTo(IAccessManager.Operation.DELETE, node, user, (String[]) object);
            return true;
        }
        
        // nodeAccessRoles
        //
        /** nodeAccessRoles **/
        //
        else if (
        		"nodeAccessRoles".equals(name)
            &&  (object == null || Reflector.isArrayType(String.class, object))
        ) {
            // Read roles map to nodeAccessRoles; an array of another component type skips all
            // special branches and is stored as a plain property.
            getAccessManager().setAllowedTo(IAccessManager.Operation.READ, node, user, (String[]) object);
            return true;
        }
        
        // workspaceAdminAccessRoles
        //
        /** workspaceAdminAccessRoles **/
        //
        else if (
        		"workspaceAdminAccessRoles".equals(name)
            &&  (object == null || Reflector.isArrayType(String.class, object))
        ) {
            // Workspace roles are set through the workspace access manager, but still keyed by
            // this node.
            getWorkspaceAccessManager().setAllowedTo(IAccessManager.Operation.ADMINISTRATE, node, user, (String[]) object);
            return true;
        }
        
        // workspaceEditAccessRoles
        //
        /** workspaceEditAccessRoles **/
        //
        else if (
        		"workspaceEditAccessRoles".equals(name)
            &&  (object == null || Reflector.isArrayType(String.class, object))
        ) {
            // Like the other role branches, returning true stops setValue from also writing a
            // plain property with this name.
            getWorkspaceAccessManager().setAllowedTo(IAccessManager.Operation.EDIT, node, user, (String[]) object);
            return true;
        }
        
        // workspaceAccessRoles
        //
        /** workspaceAccessRoles **/
        //
        else if (
            	"workspaceAccessRoles".equals(name)
            &&  (object == null || Reflector.isArrayType(String.class, object))
        ) {
            // The last special name; any other name returns false and falls through to tagging or
            // ordinary property storage.
            getWorkspaceAccessManager().setAllowedTo(IAccessManager.Operation.READ, node, user, (String[]) object);
            return true;
        }
        
        //
        /** return **/
        //
        return false;
        
    }
	
    /**
     * Sets tagging.
     * @param node node
     * @param name property name
     * @param object object
     * @param user user
     * @return boolean
     * @throws Exception failure to store tagging
     */
    private boolean setTagging(N node, String name, Object object, Principal user) throws Exception {
    	
        // if tagging
        //
        /** if tagging **/
        //
        if (object != null && object instanceof ITagging) {
            // Only non-null ITagging instances are stored here; a null value is written as an
            // ordinary property instead.
            getTaggingManager().set(node, name, (ITagging) object, user);
            return true;
        } else {
            // A false return tells the caller to fall back to plain property storage.
            return false;
        }
        
    }

	/**
	 * Sets a node with the values from an object.
	 * @param node node
	 * @param name property name
	 * @param object object
	 * @param user user
	 * @throws Exception failure to set value
	 */
    void setValue(N node, String name, Object object, Principal user) throws Exception {
        
        //
        /** flag to avoid redundant processing **/
        //
        boolean _set = false;
        
        // try to store as special value
        //
        /** _set **/
        //
        _set = setSpecialValue(node, name, object, user);
        
        // try to store as tagging if not already set
        //
        /** set if not already set **/
        //
        if (!_set) _set = setTagging(node, name, object, user);
        
        // set
        //
        /** set if not already set **/
        //
        if (!_set) {
        	
        	// set property
        	//
        	/** set property **/
        	//
        	if (object != null && object.getClass().isArray())
        		getPropertyManager().setValues(node, name, ArrayUtils.toObjectArray(object));
        	else
        		getPropertyManager().setValue(node, name, object);
        
        }
      
    }
	
}
