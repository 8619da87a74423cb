/*
 * Creates instances through a constructor that SunReflectionFactoryHelper returns for the target
 * class paired with Object's public no-argument constructor. That constructor is made accessible
 * once and reused by every newInstance call, and failures are wrapped in ObjenesisException.
 */
package org.objenesis.d.f;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

public class b<T> implements ObjectInstantiator<T> {

	private final Constructor<T> a_4;

	public b(Class<T> type) {
		this.a_4 = SunReflectionFactoryHelper.newConstructorForSerialization(type, a());
		a_4.setAccessible(true);
	}

	private static Constructor<Object> a() {
		try {
			return Object.class.getConstructor();
		} catch (NoSuchMethodException e) {
			throw new ObjenesisException(e);
		}
	}

	@Override
	public T newInstance() {
		try {
			return a_4.newInstance( (Object[])null);
		} catch (Exception e) {
			throw new ObjenesisException(e);
		}
	}

}
