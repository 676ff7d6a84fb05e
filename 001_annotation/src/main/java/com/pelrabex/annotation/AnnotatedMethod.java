/*
 * Pairs a reflected Method with its owning AnnotatedClass wrapper and exposes that method's
 * annotations.
 */
package com.pelrabex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public interface AnnotatedMethod {
	public AnnotatedClass getAnnotatedClass();
	public Method getMethod();
	public Annotation[] getAllAnnotations();
	public Annotation getAnnotation(Class<?> anClz);
}
