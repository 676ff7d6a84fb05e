/*
 * Resolves attribute paths on arbitrary objects by reflection and offers related type checks,
 * instance creation and setter calls. traverseContainer splits a path on ONE_OF into alternatives
 * and on LEVEL into segments. For each segment it derives getX and isX names, invokes the method
 * it finds on the current object, and recurses into the result until the last segment, whose value
 * comes from getCompareValue. isType and isArrayType treat a boxed class and its primitive as
 * matching for five types, and set builds a setX name and runs it through java.beans.Statement.
 * All fields are static; besides the two constants there is only the logger.
 */
package dlab.util.reflection;

import com.pelrabex.annotation.AnnotatedClass;
import com.pelrabex.annotation.AnnotatedMethod;
import com.pelrabex.annotation.AnnotationManager;

import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.text.TextMessage;

import java.beans.Statement;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reflector {

    /**
     * The separator between alternative attribute names or arguments.
     */
    public static final String ONE_OF = "::";

    /**
     * The level concatenation char value.
     */
    public static final String LEVEL = ".";

    /**
     * Rejoins the tokens not yet consumed with LEVEL, so after "a" is taken from "a.b.c" it
     * returns "b.c"; a null or exhausted tokenizer gives an empty string.
     */
    private static String concatAttribTokens(StringTokenizer tokenizer) {

        StringBuilder _result = new StringBuilder();

        if (tokenizer != null) {
            while (tokenizer.hasMoreTokens()) {

                _result.append(tokenizer.nextToken());

                if (tokenizer.hasMoreTokens()) {
                    _result.append(Reflector.LEVEL);
                }
            }
        }

        return _result.toString();
    }

    /**
     * True when name starts with prefix and the next character is upper case: "getName" matches
     * "get", while "get" and "getaway" do not.
     */
    private static boolean hasPrefix(String name, String prefix) {

        return name.startsWith(prefix) && (name.length() > prefix.length()) && Character.isUpperCase(name.charAt(prefix.length()));
    }

    /**
     * Upper-cases the first character and prefixes get, so "name" becomes "getName" and "getaway"
     * becomes "getGetaway"; null or empty input yields null.
     */
    private static String createGetMethodName(String attribName) {

        String _methodName = null;

        if ( (attribName != null) && (attribName.length() > 0) ) {

            char _c = attribName.charAt(0);

            // Names already of the form "getX" or "isX" get no derived name and yield null, so
            // getMethod fails and the lookup falls through to the raw name.
            if ( (!hasPrefix(attribName, "get")) && (!hasPrefix(attribName, "is")) ) {
                _methodName = new StringBuilder("get").append(Character.toUpperCase(_c)).append(attribName.substring(1)).toString();
            }
        }

        return _methodName;
    }

    /**
     * Null or interface types are logged at error level and give null, and the primitives covered
     * by createPrimitive give a boxed zero or false. Array types pass length 0 to
     * ArrayUtils.create for the component type. Any other class goes through newInstance, so it
     * needs an accessible no-argument constructor, and its exceptions propagate.
     */
    public static <T> T createInstance(Class<T> type) throws Exception {

        T _instance = null;

        if ( (type == null) || (type.isInterface()) ) {
            logger.error(TextMessage.message("class", type) + " can not be used to instantiate an object.");
        } else if (type.isPrimitive()) {
            _instance = (T) createPrimitive(type);
        } else if (type.isArray()) {
            _instance = (T) createInstance(type.getComponentType(), 0);
        } else {
            _instance = type.newInstance();
        }

        return _instance;
    }

    public static <T> T[] createInstance(Class<T> type, int length) throws Exception {

        return ArrayUtils.create(type, length);
    }

    /**
     * Follows the same rule as createGetMethodName with the is prefix: "open" becomes "isOpen",
     * while names already of the form getX or isX yield null.
     */
    private static String createIsMethodName(String attribName) {

        String _methodName = null;

        if ( (attribName != null) && (attribName.length() > 0) ) {

            char _c = attribName.charAt(0);

            if ( (!hasPrefix(attribName, "get")) && (!hasPrefix(attribName, "is")) ) {
                _methodName = new StringBuilder("is").append(Character.toUpperCase(_c)).append(attribName.substring(1)).toString();
            }
        }

        return _methodName;
    }

    /**
     * Only int, long, boolean, double and float are covered; short, byte, char and void fall
     * through to null.
     */
    private static Object createPrimitive(Class<?> type) {

        if (type != null) {

            if ( (Integer.TYPE.isAssignableFrom(type)) ) {

                return new Integer(0);

            } else if ( (Long.TYPE.isAssignableFrom(type)) ) {

                return new Long(0L);

            } else if ( (Boolean.TYPE.isAssignableFrom(type)) ) {

                return new Boolean(false);

            } else if ( (Double.TYPE.isAssignableFrom(type)) ) {

                return new Double(0.0D);

            } else if ( (Float.TYPE.isAssignableFrom(type)) ) {

                return new Float(0.0F);
            }
        }

        return null;
    }

    /**
     * Only an existing setX form is exempt, so "name" gives "setName", "setName" gives null, and
     * "isOpen" gives "setIsOpen".
     */
    private static String createSetMethodName(String attribName) {

        String _methodName = null;

        if ( (attribName != null) && (attribName.length() > 0) ) {

            char _c = attribName.charAt(0);

            if (!hasPrefix(attribName, "set")) {
                _methodName = new StringBuilder("set").append(Character.toUpperCase(_c)).append(attribName.substring(1)).toString();
            }
        }

        return _methodName;
    }

    /**
     * This private method gets the compare object.
     *
     * @param attribContainer
     *            the bean that contains the attributes we are comparing
     * @param attribName
     *            the name of the attribute, method that returns the attribute
     *            or a other composite, another bean. null if the target bean,
     *            or attribute is the bean itself
     * @param method
     *            the method that we are to apply and invoke the attribName
     * @return the compare method result
     */
    private static Object getCompareValue(Object attribContainer, String attribName, Object attribArgument, Method method) {

        Object _result = null;

        if (attribContainer != null) {
            if (attribName == null) {
                _result = attribContainer;
            } else if (method != null) {
                try {

                    // With an argument the method is called with that single value; otherwise it
                    // is called with no arguments.
                    if (attribArgument != null) {
                        _result = method.invoke(attribContainer, attribArgument);
                    } else {
                        _result = method.invoke(attribContainer, (Object[]) null);
                    }

                } catch (Throwable _t) {

                    // Any failure of the call, including an exception thrown inside the target
                    // method, is only logged and leaves the result null.
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("Invoke ").append(TextMessage.message("method", method.toGenericString())).append(". ").append(_t.getMessage()).toString());
                    }
                }
            } else if (method == null) {
                // When no method was resolved, the container itself is returned; traverseContainer
                // receives this for a last segment it could not match.
                _result = attribContainer;
            }
        }

        return _result;
    }

    /**
     * Matches only when clazz is an array whose component type passes isType, so
     * isArrayType(Number.class, Integer[].class) is true and a non-array clazz gives false.
     */
    public static boolean isArrayType(Class<?> type, Class<?> clazz) {

        if ( (type != null) && (clazz != null) && (clazz.isArray()) ) {

            return isType(type, clazz.getComponentType());
        }

        return false;
    }

    public static boolean isArrayType(Class<?> type, Object object) {

        return (object != null) ? isArrayType(type, object.getClass()) : false;
    }

    /**
     * Asks the annotation manager for its view of the class and reports whether that view returns
     * a non-null annotation of the given type; null arguments give false.
     */
    public static boolean isInheritedAnnotationPresent(Class<?> classToValidate, Class<?> annotationClass) {

        if ( (classToValidate != null) && (annotationClass != null) ) {
            AnnotatedClass _class = AnnotationManager.getAnnotatedClass(classToValidate);

            if (_class.getAnnotation(annotationClass) != null) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Resolves the method through the same class view; gives false when that view has no entry for
     * the method or no such annotation on it.
     */
    public static boolean isInheritedAnnotationPresent(Class<?> classToValidate, Method methodToValidate, Class<?> annotationClass) {

        if ( (methodToValidate != null) && (methodToValidate != null) && (annotationClass != null) ) {

            AnnotatedClass _class = AnnotationManager.getAnnotatedClass(classToValidate);
            AnnotatedMethod _method = _class.getAnnotatedMethod(methodToValidate);

            if (_method != null) {

                if (_method.getAnnotation(annotationClass) != null) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Pairs each of Long, Integer, Double, Float and Boolean with its primitive, so long and Long
     * match either way round; other types, such as Short, give false.
     */
    private static boolean isPrimitiveType(Class<?> type, Class<?> clazz) {

        if ( (type != null) && (clazz != null) ) {

            if ( (Long.class.isAssignableFrom(type)) || (Long.TYPE.isAssignableFrom(type)) ) {

                return ( (Long.class.isAssignableFrom(clazz)) || (Long.TYPE.isAssignableFrom(clazz)) ) ? true : false;
            } else if ( (Integer.class.isAssignableFrom(type)) || (Integer.TYPE.isAssignableFrom(type)) ) {

                return ( (Integer.class.isAssignableFrom(clazz)) || (Integer.TYPE.isAssignableFrom(clazz)) ) ? true : false;
            } else if ( (Double.class.isAssignableFrom(type)) || (Double.TYPE.isAssignableFrom(type)) ) {

                return ( (Double.class.isAssignableFrom(clazz)) || (Double.TYPE.isAssignableFrom(clazz)) ) ? true : false;
            } else if ( (Float.class.isAssignableFrom(type)) || (Float.TYPE.isAssignableFrom(type)) ) {

                return ( (Float.class.isAssignableFrom(clazz)) || (Float.TYPE.isAssignableFrom(clazz)) ) ? true : false;
            } else if ( (Boolean.class.isAssignableFrom(type)) || (Boolean.TYPE.isAssignableFrom(type)) ) {

                return ( (Boolean.class.isAssignableFrom(clazz)) || (Boolean.TYPE.isAssignableFrom(clazz)) ) ? true : false;
            }
        }

        return false;
    }

    /**
     * Combines plain assignability with the boxed-primitive pairing: isType(Number.class,
     * Integer.class) and isType(int.class, Integer.class) are true, while isType(Number.class,
     * int.class) is false.
     */
    public static boolean isType(Class<?> type, Class<?> clazz) {

        if ( (type != null) && (clazz != null) ) {

            if (type.isAssignableFrom(clazz) || isPrimitiveType(type, clazz)) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    public static boolean isType(Class<?> type, Object object) {

        return (object != null) ? isType(type, object.getClass()) : false;
    }

    public static Object traverseContainer(Object attribContainer, String attribName) {

        return traverseContainer(attribContainer, attribName, null);
    }

    /**
     * A null container or name returns the container unchanged. attribName needs at least one
     * token that is not LEVEL, because the first nextToken call is unguarded. For example,
     * traverseContainer(order, "customer.name") invokes getCustomer() on order and then resolves
     * "name" on the result through getName().
     */
    public static Object traverseContainer(Object attribContainer, String attribName, Object attribArgument) {

        // Find method
        Method _method = null;

        // Handle case for null values
        if ( (attribContainer != null) && (attribName != null) ) {
            // Name alternatives are tried left to right and the first non-null result is returned;
            // if every alternative yields null, the result is null.
            if (attribName.contains(Reflector.ONE_OF)) {

                String[] _attributes = attribName.split(Reflector.ONE_OF);

                for (String attribute : _attributes) {
                    Object result = traverseContainer(attribContainer, attribute, attribArgument);

                    if (result != null) {
                        return result;
                    }
                }

                return null;
            } else {

                // Otherwise, create tokens
                StringTokenizer _attribTokenizer = new StringTokenizer(attribName, Reflector.LEVEL);
                String _attribToken = _attribTokenizer.nextToken();

                // An argument string containing ONE_OF is split the same way, and each piece is
                // retried with the whole path. Name alternatives are split first, so each name
                // alternative gets every argument in turn.
                if ( (attribArgument != null) && (attribArgument instanceof String) && (((String) attribArgument).contains(Reflector.ONE_OF)) ) {

                    String[] _arguments = ((String) attribArgument).split(Reflector.ONE_OF);

                    for (String argument : _arguments) {
                        Object result = traverseContainer(attribContainer, attribName, argument);

                        if (result != null) {
                            return result;
                        }
                    }

                    return null;
                }

                try {

                    // Check two most common possibilities for method names
                    if ( (attribArgument != null) && (!_attribTokenizer.hasMoreTokens()) ) {

                        // getMethod needs exact parameter types, so an Integer argument finds
                        // getX(Integer) but not getX(int) or getX(Object). The argument applies
                        // only to the last segment; earlier segments are looked up without
                        // parameters.
                        _method = attribContainer.getClass().getMethod(createGetMethodName(_attribToken), new Class[] { attribArgument.getClass() });
                    } else {

                        _method = attribContainer.getClass().getMethod(createGetMethodName(_attribToken), (Class<?>[]) null);
                    }

                } catch (Throwable _t) {

                    // The is form is tried only after the get lookup threw, so a getter wins when
                    // both forms exist.
                    try {

                        if ( (attribArgument != null) && (!_attribTokenizer.hasMoreTokens()) ) {

                            _method = attribContainer.getClass().getMethod(createIsMethodName(_attribToken), new Class[] { attribArgument.getClass() });
                        } else {

                            _method = attribContainer.getClass().getMethod(createIsMethodName(_attribToken), (Class<?>[]) null);
                        }

                    } catch (Throwable _t2) {

                        // As a last resort the name is looked up verbatim, which covers methods
                        // that follow neither naming form.
                        try {

                            if ( (attribArgument != null) && (!_attribTokenizer.hasMoreTokens()) ) {

                                _method = attribContainer.getClass().getMethod(attribName, new Class[] { attribArgument.getClass() });
                            } else {

                                _method = attribContainer.getClass().getMethod(attribName, (Class<?>[]) null);
                            }

                        } catch (SecurityException _e) {

                            if (logger.isDebugEnabled()) {
                                logger.debug(new StringBuilder("Comparing attributes that are stored in ").append(TextMessage.message("attribContainer", attribContainer.getClass().getSimpleName())).append("; tried ").append(TextMessage.message("methodName", createGetMethodName(_attribToken))).append(" and ").append(TextMessage.message("methodName", createIsMethodName(_attribToken))).append(" and ").append(TextMessage.message("attribName", attribName)).toString());
                            }

                        } catch (NoSuchMethodException _e) {

                            // When all three lookups fail, _method stays null and the failure is
                            // only logged at debug level.
                            if (logger.isDebugEnabled()) {
                                logger.debug(new StringBuilder(attribContainer.getClass().getSimpleName()).append(" does not have ").append(TextMessage.message("methodName", createGetMethodName(_attribToken))).append(" or ").append(TextMessage.message("methodName", createIsMethodName(_attribToken))).append(" or ").append(TextMessage.message("attribName", attribName)).append(" as attributes").toString());
                            }
                        }
                    }
                }

                // For the last segment, getCompareValue computes the value by invoking the method
                // or, when none was found, returning the current container.
                if (!_attribTokenizer.hasMoreTokens()) {
                    return getCompareValue(attribContainer, attribName, attribArgument, _method);
                }

                // When segments remain but no method was found, control falls to the end and the
                // current container is returned.
                if (_method != null) {
                    try {

                        // If the getter returns null, the recursive call sees a null container and
                        // returns null.
                        attribContainer = _method.invoke(attribContainer);
                        // Only the first segment's method is invoked here; the rest of the path
                        // recurses with the argument, which applies to the last segment.
                        return traverseContainer(attribContainer, concatAttribTokens(_attribTokenizer), attribArgument);

                    } catch (Throwable _t) {

                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder("Invoke ").append(TextMessage.message("method", _method.toGenericString())).append(". ").append(_t.getMessage()).toString());
                        }

                        // When invoke throws, the assignment above never happens, so this returns
                        // the container on which the call failed.
                        return attribContainer;
                    }
                }
            }
        }

        return attribContainer;
    }

    /**
     * Shared by all static methods: error level for types that cannot be instantiated, debug level
     * for failed lookups and invocations.
     */
    private static final Logger logger = LoggerFactory.getLogger(Reflector.class);

    /**
     *
     * Invokes the setter for the given attribute on the object.
     *
     * @param object the object to set
     * @param setter the setter to set
     * @param values the new values
     *  
     * @throws Exception the exception
     *
     */
    public static void set(final Object object, final String setter, final Object... values) throws Exception {

        // createSetMethodName turns "name" into "setName", and Statement resolves a public method
        // of that name for the values' types when execute runs; exceptions from execute propagate
        // to the caller.
        Arg.notNull(object, "object");
        Arg.notEmpty(setter, "setter");
        Arg.notNull(values, "values");

        // Instantiate statement
        Statement _statement = new Statement(object, createSetMethodName(setter), values);

        // Invoke the method of the statement
        _statement.execute();
    }
}
