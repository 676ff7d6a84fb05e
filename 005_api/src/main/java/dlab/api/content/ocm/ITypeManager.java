package dlab.api.content.ocm;

import java.lang.reflect.Method;

/**
 * Decides, per accessor method, whether a content property is mapped when loading or storing, and
 * which values count as final types that are mapped as plain values.
 */
public interface ITypeManager
{
    /**
     * Returns an array of final types used by this type manager.
     * 
     */
    public Class<?>[] getFinalTypes();
    
    /**
     * Returns true if a given method is annotated with {@link TransientContent} or 
     * {@link IgnoredContent} and false otherwise.
     * 
     */
    public boolean isAllowedToLoad(Method method);
    
    /**
     * Returns true if a given method is annotated with {@link TransientContent} or 
     * {@link IgnoredContent} or is a map getter and false otherwise.
     * 
     */
    public boolean isAllowedToStore(Method method);
    
    /**
     * Returns true if a given object's class is one of the final types and false otherwise.
     * 
     */
    public boolean isFinalType(Object value);
    
    /**
     * Returns true if a given class is one of the final types and false otherwise.
     * 
     */
    public boolean isFinalType(Class<?> type);
    
    /**
     * Returns the setter argument type of a given method.
     * <p>
     * @param method A method.
     * <p>
     * @return The type of the argument of a setter for a getter method or null if
     *            the method has no parameters.
     *
     */
    public Class<?> getArgumentType(Method method);
    
    /**
     * Returns the setter argument name of a given method.
     * <p>
     * @param method A method.
     * <p>
     * @return The name of the argument of a setter for a getter method or null if
     *            the method has no parameters.
     *
     */
    public String getArgumentName(Method method);
    
    /**
     * Returns the type of a given method parsed from its annotation, from its return 
     * or argument types.
     * <p>
     * @param method A method.
     * <p>
     * @return The type of a given method or null if this type could not be identified.
     *
     */
    public Class<?> getMethodType(Method method);
}
