package dlab.content.ocm;

import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.ocm.ITypeManager;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.ocm.TransientContent;
import dlab.api.content.tagging.ITagging;
import dlab.util.array.ArrayUtils;
import dlab.util.reflection.Reflector;

import java.lang.reflect.Method;
import java.util.Map;

//
/** Supplies functionality to query the type of field from a named method. **/
//
class OCMTypeManager implements ITypeManager {

	//
	/** ocm types, may be extended **/
	//
	public static final Class<?>[] FINAL_TYPES = (Class[]) ArrayUtils.add(IPropertyManager.VALUE_TYPES, ITagging.class);
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#getArgumentName(java.lang.reflect.Method)
     */
    @Override
    public String getArgumentName(Method method) {
                
		// get the name
		// 
		/** _name **/
		//
		String _name = method.getName();
		
		// remove any setter/getter prefixes
		// 
		if		(_name.startsWith("get") || _name.startsWith("set")) 
			_name = _name.substring(3);
		else if (_name.startsWith("is")) 					 _name = _name.substring(2);
		
        // downcase the first character if the name is upcased
        // 
        if (Character.isUpperCase(_name.charAt(0))) _name = Character.toLowerCase(_name.charAt(0)) + _name.substring(1);
        
        // return the name
        //
        return _name;
        
	}
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#getArgumentType(java.lang.reflect.Method)
     */
    @Override
    public Class<?> getArgumentType(Method method) {
        
        //
        /** _types **/
        //
        Class<?>[] _types = method.getParameterTypes();
        
        //
        /** returned type, return null if none **/
        //
        return _types.length > 0 ? _types[0] : null;
        
    }
    
    /** 
     * Getter.
     * @return final types
     */
    public Class<?>[] getFinalTypes() {
        // Returns the shared static array itself, so a change made by a caller affects every
        // OCMTypeManager.
        return FINAL_TYPES;
    }

    /** 
     * Gets the return type of a method.
     * @param method method
     * @return return type
     */
    public Class<?> getMethodType(Method method) {
        // For a setter this is void, which is why load checks use getArgumentType instead.
        return method.getReturnType();
    }
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#isAllowedToLoad(java.lang.reflect.Method)
     */
    @Override
    public boolean isAllowedToLoad(Method method) {
        
        //
        /** _methodName **/
        //
        String _methodName = method.getName();
        
        //
        /** _declaringClass **/
        //
        Class<?> _declaringClass = method.getDeclaringClass();
        
        //
        /** must be a setter **/
        //
        if (
        		_methodName.startsWith("set")
            
            // and must have the correct amount of characters 
            //
            &&  _methodName.length() > 3
            
            //
            // and must have one parameter
            //
            &&  method.getParameterTypes().length == 1
            
            //
            /** and must have final or map type **/
            //
            &&  (
            			this.isFinalType(this.getArgumentType(method))
                	||  Map.class.isAssignableFrom(this.getArgumentType(method))
                    
            )
            
            //
            /** and must not be ignored with the IgnoredContent annotation **/
            //
            &&  !Reflector.isInheritedAnnotationPresent(_declaringClass, method, IgnoredContent.class)
            
        )
            
        	// we can load
        	//
        	return true;
        
        else
        
        	// we cannot load
        	//
        	return false;
        
    }
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#isAllowedToStore(java.lang.reflect.Method)
     */
    @Override
    public boolean isAllowedToStore(Method method) {
        
        //
        /** _methodName **/
        //
        String _methodName = method.getName();
        
        //
        /** _declaringClass **/
        //
        Class<?> _declaringClass = method.getDeclaringClass();
        
        //
        /** must be a getter, and must return a final or map type **/
        //
        if (
        		(
        				_methodName.startsWith("get") 
        			||	_methodName.startsWith("is")
        		)
            
            // and must have the correct amount of characters 
            //
            &&  _methodName.length() > 3
            
            //
            // and must have no parameters
            //
            &&  method.getParameterTypes().length == 0
            
            //
            /** and must have final or map type; finality may be populated into TypeManager bean **/
            //
            &&  (
            			this.isFinalType(this.getMethodType(method))
            		&&	!ArrayUtils.contains(OCM.NAMES_TO_IGNORE_FOR_STORING, this.getArgumentName(method))
                	||  Map.class.isAssignableFrom(this.getMethodType(method))
            )
            
            //
            /** and must not be transient **/
            //
            &&  !Reflector.isInheritedAnnotationPresent(_declaringClass, method, TransientContent.class)
            
            //
            /** and must not be ignored with the IgnoredContent annotation **/
            //
            &&  !Reflector.isInheritedAnnotationPresent(_declaringClass, method, IgnoredContent.class)
            
        )
            
        	// we can store
        	//
        	return true;
        
        else
        
        	// we cannot store
        	//
        	return false;
        
    }
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#isFinalType(java.lang.Class)
     */
    @Override
    public boolean isFinalType(Class<?> type) {
        
        //
        /** if is an array, use the component type **/
        //
        if (type.isArray()) return this.isFinalType(type.getComponentType());
        
        //
        /** check against the final types **/
        //
        for (Class<?> _type : OCMTypeManager.FINAL_TYPES)
        	
        	//
        	/** if matching, then the type is final **/
        	//
        	if (_type.isAssignableFrom(type)) return true;
        
        //
        /** if here, it is not **/
        //
        return false;
    
        
    }
    
    /** 
     * @see dlab.api.content.ocm.ITypeManager#isFinalType(java.lang.Object)
     */
    @Override
    public boolean isFinalType(Object object) {
        
        // if not null and not final type, return false
        //
        /** if not null and not final type, return false **/
        //
        if (object != null && !this.isFinalType(object.getClass())) return false;
        
        // null or final type
        //
        /** return true **/
        //
        return true;
        
    }
    
}
