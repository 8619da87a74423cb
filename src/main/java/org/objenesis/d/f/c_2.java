/*
 * Creates instances with sun.misc.Unsafe.allocateInstance, which allocates an object without
 * running any constructor. On first construction the Unsafe object is read by reflection from its
 * static theUnsafe field and cached in a static field shared by all instances.
 */
package org.objenesis.d.f;

import java.lang.reflect.Field;

import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

import sun.misc.Unsafe;

public class c_2<T> implements ObjectInstantiator<T> {

	private static Unsafe b;
	private final Class<T> a;

	public c_2(Class<T> type) {
		if (b == null) {
			Field field;
			try {
				field = Unsafe.class.getDeclaredField("theUnsafe");
			} catch (NoSuchFieldException e) {
				throw new ObjenesisException(e);
			}

			field.setAccessible(true);
			try {
				b = (Unsafe) field.get(null);
			} catch (IllegalAccessException e) {
				throw new ObjenesisException(e);
			}
		}

		this.a = type;
	}

	@Override
	public T newInstance() {
		try {
			return a.cast(b.allocateInstance(a));
		} catch (InstantiationException e) {
			throw new ObjenesisException(e);
		}
	}

}
