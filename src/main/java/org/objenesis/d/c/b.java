/*
 * Creates instances by calling the class's own declared no-argument constructor, which is looked
 * up once in the constructor and reused by every newInstance call; lookup or call failures become
 * ObjenesisException.
 */
package org.objenesis.d.c;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

public class b<T> implements ObjectInstantiator<T> {

	protected Constructor<T> a;

	public b(Class<T> type) {
		// find the empty-arg constructor
		try {
			a = type.getDeclaredConstructor((Class[]) null);
		}
		catch (Exception e) {
			throw new ObjenesisException(e);
		}
	}

	@Override
	public T newInstance() {
		try {
			return a.newInstance((Object[]) null);
		}
		catch (Exception e) {
			throw new ObjenesisException(e);
		}
	}

}
