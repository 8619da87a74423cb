/*
 * Checks that each public constant in the hard-coded id classes names a resource whose entry name
 * equals the field name and whose type matches the class: drawable, layout or string. Classes and
 * type names are paired by index across the two arrays.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void everyHardCodedIdNamesItsResourceInTheApp() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Class<?>[][] kinds = {{DrawableIds.class}, {LayoutIds.class}, {StringIds.class}};
        String[] types = {"drawable", "layout", "string"};
        for (int k = 0; k < kinds.length; k++) {
            for (Field field : kinds[k][0].getFields()) {
                // getInt(null) reads a static int field; a public field that is not a static int
                // throws here.
                int id = field.getInt(null);
                // The field name is the expected value, so a failing comparison shows which
                // constant no longer matches its resource.
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                assertEquals(types[k], resources.getResourceTypeName(id));
            }
        }
    }
}
