/*
 * Merges the annotations of a method with those of every declaration of the same signature up the
 * hierarchy, taken in the order AnnotatedClassImpl passes them.
 */
package com.pelrabex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Annotations of a method merged with those of the methods it overrides or implements; the
 * nearest declaration of an annotation type wins.
 */
class AnnotatedMethodImpl implements AnnotatedMethod {

	private final AnnotatedClass annotatedClass;
	private final Method method;
	private final Annotation[] annotations;

	AnnotatedMethodImpl(AnnotatedClass annotatedClass, List<Method> declarations) {
		this.annotatedClass = annotatedClass;
		// declarations must not be empty; index 0 is the nearest declaration.
		this.method = declarations.get(0);
		Map<Class<?>, Annotation> _found = new LinkedHashMap<Class<?>, Annotation>();
		for (Method _m : declarations) {
			for (Annotation _a : _m.getDeclaredAnnotations()) {
				// putIfAbsent keeps, for each annotation type, the one from the nearest
				// declaration that carries it.
				_found.putIfAbsent(_a.annotationType(), _a);
			}
		}
		annotations = _found.values().toArray(new Annotation[_found.size()]);
	}

	public AnnotatedClass getAnnotatedClass() {
		return annotatedClass;
	}

	public Method getMethod() {
		return method;
	}

	public Annotation[] getAllAnnotations() {
		return annotations.clone();
	}

	public Annotation getAnnotation(Class<?> anClz) {
		return AnnotatedClassImpl.find(annotations, anClz);
	}
}
