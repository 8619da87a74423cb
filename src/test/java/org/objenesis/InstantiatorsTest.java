/*
 * Checks four instantiator classes against one Serializable fixture. The fixture's constructors
 * bump a shared static counter, and its field initializer sets name. From name and the counter,
 * each test tells which of the fixture's constructors, if any, ran for the object it got back.
 */
package org.objenesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;

import org.junit.Test;

public class InstantiatorsTest {

    static class Counted implements Serializable {
        /**
         * Static, so it keeps its value from test to test; every test zeroes it before making an
         * instance.
         */
        static int constructed;
        /**
         * The initializer runs as part of either constructor, so a null name means neither of them
         * ran.
         */
        String name = "set by the constructor";

        private Counted() {
            constructed++;
        }

        Counted(String name) {
            this.name = name;
            constructed++;
        }
    }

    @Test
    public void unsafeAllocationRunsNoConstructor() {
        Counted.constructed = 0;
        Counted counted = new org.objenesis.d.f.c_2<>(Counted.class).newInstance();
        // A null name and a zero count together mean the object exists without any of Counted's
        // constructors having run.
        assertNull(counted.name);
        assertEquals(0, Counted.constructed);
    }

    @Test
    public void accessibleInstantiatorRunsTheNonPublicNoArgConstructor() {
        Counted.constructed = 0;
        Counted counted = new org.objenesis.d.c.a<>(Counted.class).newInstance();
        // Here the private no-arg constructor ran exactly once: its initializer set name and it
        // bumped the counter.
        assertEquals("set by the constructor", counted.name);
        assertEquals(1, Counted.constructed);
    }

    @Test
    public void serializationConstructorRunsOnlyObjectsConstructor() {
        Counted.constructed = 0;
        Counted counted = new org.objenesis.d.f.b<>(Counted.class).newInstance();
        assertNull(counted.name);
        assertEquals(0, Counted.constructed);
    }

    /**
     * Passes only if the failure surfaces as the library's own ObjenesisException.
     */
    @Test(expected = ObjenesisException.class)
    public void plainInstantiatorCannotReachAPrivateConstructor() {
        new org.objenesis.d.c.b<>(Counted.class).newInstance();
    }
}
