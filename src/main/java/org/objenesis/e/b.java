package org.objenesis.e;

import org.objenesis.instantiator.ObjectInstantiator;

/**
 * Interface to implements for building an ObjectInstantiator for a given class.<br/>
 */
public interface b {

	/**
	 * Creates a new ObjectInstantiator for a given class
	 * 
	 * @param type Class to be instantiated
	 * @return A new ObjectInstantiator dedicated to this class
	 */
	<T> ObjectInstantiator<T> a(Class<T> type);

}
