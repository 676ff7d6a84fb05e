package com.pelrabex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * A wrapper that provides access to the annotations of a class and its methods.
 */
public interface AnnotatedClass {
	//get the real class
	public Class<?> getTheClass();
	//get all annotations on this class
	public Annotation[] getAllAnnotations();
	// get an annotation of the given type on this class.
	public Annotation getAnnotation(Class<?> anClz);
	/**
	 * Methods of the wrapped class as wrappers, each able to report its own annotations.
	 */
	public AnnotatedMethod[] getAnnotatedMethods();
	/**
	 * Finds a method by name and exact parameter types, since overloads share a name.
	 */
	public AnnotatedMethod getAnnotatedMethod(String mthName, Class<?>[] paramTypes);
	public AnnotatedMethod getAnnotatedMethod(Method mth);
}
