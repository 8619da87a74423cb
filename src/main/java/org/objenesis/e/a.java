/*
 * Abstract base for b with no members; subclasses implement a(Class).
 */
package org.objenesis.e;

public abstract class a implements b {
}
