package org.objenesis.d.f;

import java.lang.reflect.Constructor;

import sun.reflect.ReflectionFactory;

/**
 * Makes serialization constructors: a constructor of the type that runs the given constructor of a
 * superclass in place of any of the type's own.
 */
final class SunReflectionFactoryHelper {

	private SunReflectionFactoryHelper() {
	}

	@SuppressWarnings("unchecked")
	static <T> Constructor<T> newConstructorForSerialization(Class<T> type, Constructor<Object> constructor) {
		return (Constructor<T>) ReflectionFactory.getReflectionFactory().newConstructorForSerialization(type, constructor);
	}

}
