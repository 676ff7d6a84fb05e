package com.pelrabex.annotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates and caches the annotation wrappers of classes.
 */
public class AnnotationManager {

	private static final Map<Class<?>, AnnotatedClass> classes = new ConcurrentHashMap<Class<?>, AnnotatedClass>();

	// get the cached wrapper of the given class, creating it on first use
	public static AnnotatedClass getAnnotatedClass(Class<?> clz) {
		// Atomic per class, so concurrent callers get the same wrapper; entries are never removed.
		return classes.computeIfAbsent(clz, AnnotatedClassImpl::new);
	}
}
