/*
 * Same instantiator as b, but also makes non-public no-argument constructors callable.
 */
package org.objenesis.d.c;

public class a<T> extends b<T> {

	public a(Class<T> type) {
		super(type);

		// set accessible
		if (a != null)
			a.setAccessible(true);
	}

}
