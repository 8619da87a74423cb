/*
 * Base for instantiators built around ObjectInputStream's newObject(Class, Class) method. Each
 * constructor stores the target class. On first use it looks up that method, makes it accessible
 * and builds a bare stream, caching both in static fields shared by all instances.
 */
package org.objenesis.d.d;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

public abstract class b<T> implements ObjectInstantiator<T> {

	static Method b_3;
	static ObjectInputStream c;

	protected final Class<T> a;

	public b(Class<T> type) {
		this.a = type;
		a();
	}

	private static void a() {
		if (b_3 == null) {
			try {
				b_3 = ObjectInputStream.class.getDeclaredMethod("newObject", new Class[] { Class.class, Class.class });
				b_3.setAccessible(true);
				c = new a();
			}
			catch (RuntimeException e) {
				throw new ObjenesisException(e);
			}
			catch (NoSuchMethodException e) {
				throw new ObjenesisException(e);
			}
			catch (IOException e) {
				throw new ObjenesisException(e);
			}
		}
	}

	/**
	 * A subclass is needed because ObjectInputStream's no-argument constructor is protected.
	 */
	private static class a extends ObjectInputStream {
		public a() throws IOException {
			super();
		}
	}

}
