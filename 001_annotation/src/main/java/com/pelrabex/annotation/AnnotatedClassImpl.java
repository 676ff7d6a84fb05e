/*
 * Merges the annotations of a class with those of all its superclasses and interfaces, and does
 * the same for its methods. The constructor walks the type hierarchy breadth first, once, and
 * stores the order in hierarchy. That list then drives both the class annotation merge and every
 * method lookup, so nearer types always win. Method wrappers are built lazily and cached by name
 * and parameter types in a concurrent map. getAnnotatedMethods goes through the same cache.
 */
package com.pelrabex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Annotations of a class merged with those of its superclasses and interfaces; the nearest
 * declaration of an annotation type wins.
 */
class AnnotatedClassImpl implements AnnotatedClass {

	private final Class<?> theClass;
	private final List<Class<?>> hierarchy = new ArrayList<Class<?>>();
	private final Annotation[] annotations;
	private final Map<String, AnnotatedMethod> methods = new ConcurrentHashMap<String, AnnotatedMethod>();

	AnnotatedClassImpl(Class<?> theClass) {
		this.theClass = theClass;
		// the class first, then its superclasses and interfaces breadth first
		Set<Class<?>> _seen = new LinkedHashSet<Class<?>>();
		Deque<Class<?>> _queue = new ArrayDeque<Class<?>>();
		_queue.add(theClass);
		while (!_queue.isEmpty()) {
			Class<?> _c = _queue.poll();
			// add returns false for a type already reached, such as an interface reached through
			// two paths, so each type is expanded once and keeps its first, nearest position.
			if (_seen.add(_c)) {
				if (_c.getSuperclass() != null) {
					_queue.add(_c.getSuperclass());
				}
				_queue.addAll(Arrays.asList(_c.getInterfaces()));
			}
		}
		hierarchy.addAll(_seen);
		Map<Class<?>, Annotation> _found = new LinkedHashMap<Class<?>, Annotation>();
		for (Class<?> _c : hierarchy) {
			for (Annotation _a : _c.getDeclaredAnnotations()) {
				// putIfAbsent keeps the first annotation of each type in hierarchy order: if both
				// the class and its superclass carry the same annotation type, the class's one
				// stays.
				_found.putIfAbsent(_a.annotationType(), _a);
			}
		}
		annotations = _found.values().toArray(new Annotation[_found.size()]);
	}

	public Class<?> getTheClass() {
		return theClass;
	}

	public Annotation[] getAllAnnotations() {
		// A copy, so callers cannot reorder or replace the entries of the cached array.
		return annotations.clone();
	}

	public Annotation getAnnotation(Class<?> anClz) {
		return find(annotations, anClz);
	}

	public AnnotatedMethod[] getAnnotatedMethods() {
		Set<AnnotatedMethod> _result = new LinkedHashSet<AnnotatedMethod>();
		for (Class<?> _c : hierarchy) {
			for (Method _m : _c.getDeclaredMethods()) {
				// An overriding and an overridden declaration share one cache key, so the same
				// wrapper object comes back and the set keeps it once.
				_result.add(getAnnotatedMethod(_m));
			}
		}
		return _result.toArray(new AnnotatedMethod[_result.size()]);
	}

	public AnnotatedMethod getAnnotatedMethod(String mthName, Class<?>[] paramTypes) {
		Class<?>[] _types = (paramTypes != null) ? paramTypes : new Class<?>[0];
		// The key is the name plus Arrays.toString of the types, e.g. "run[class
		// java.lang.String]"; null parameter types give the same key as an empty array, "run[]". A
		// null result is not stored, so unknown signatures are looked up again on each call.
		return methods.computeIfAbsent(mthName + Arrays.toString(_types), _k -> {
			// every declaration of that signature up the hierarchy
			List<Method> _declared = new ArrayList<Method>();
			for (Class<?> _c : hierarchy) {
				try {
					_declared.add(_c.getDeclaredMethod(mthName, _types));
				} catch (NoSuchMethodException _e) {
					// not declared on this level
				}
			}
			// The first entry is the nearest declaration and becomes the wrapper's method.
			return _declared.isEmpty() ? null : new AnnotatedMethodImpl(this, _declared);
		});
	}

	public AnnotatedMethod getAnnotatedMethod(Method mth) {
		return getAnnotatedMethod(mth.getName(), mth.getParameterTypes());
	}

	static Annotation find(Annotation[] annotations, Class<?> anClz) {
		for (Annotation _a : annotations) {
			// Compares the annotation type by identity and returns the first match, or null if
			// none matches.
			if (_a.annotationType() == anClz) {
				return _a;
			}
		}
		return null;
	}
}
