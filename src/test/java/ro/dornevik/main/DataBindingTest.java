/*
 * Checks that the generated binding for the home section title layout inflates as its
 * implementation class, and that a title set on it appears as text in the inflated views once
 * pending bindings run.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dornevik.main.binding.HomeSectionTitleBinding;
import ro.dornevik.main.binding.HomeSectionTitleBindingImpl;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void homeSectionTitleIsBoundThroughTheAppMapper() {
        // The inflate the home list uses: DataBindingUtil, then DataBinderMapperImpl, then AppDataBinderMapper.
        HomeSectionTitleBinding binding = HomeSectionTitleBinding.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), null, false);
        // Only the implementation class carries the binding logic, so any other subtype would mean
        // the inflate took a different route.
        assertTrue(binding instanceof HomeSectionTitleBindingImpl);

        binding.setTitle("Events this week");
        // Bindings are applied lazily, so without this call the text view would still hold the
        // layout's own text when it is read.
        binding.executePendingBindings();

        assertEquals("Events this week", firstText(binding.getRoot()));
    }

    /**
     * Searches depth-first in child order and returns the text of the first TextView found, or
     * null when the tree has none; for a view that is neither a TextView nor a ViewGroup the loop
     * guard fails at once and null is returned.
     */
    private static CharSequence firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
