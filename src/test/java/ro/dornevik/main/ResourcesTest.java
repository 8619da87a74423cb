package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.dornevik.android.tablesoccer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void stringsPluralsAndNumbersTakeWhatTheirCallersPass() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // EVBoardsAddToBoardPopupView and AddPlaceFragment format these with two arguments each.
        assertEquals("Old Tram was added to Weekend",
                String.format(res.getString(R.string.boards_popup_added_item), "Old Tram", "Weekend"));
        assertEquals("Step 2 of 4", String.format(res.getString(R.string.ev_add_place_current_step_hint), 2, 4));
        // PlaceCoverHolder and ReviewsAdapter: getQuantityString(id, n, n).
        assertEquals("1 review", res.getQuantityString(R.plurals.no_of_reviews, 1, 1));
        assertEquals("12 reviews", res.getQuantityString(R.plurals.no_of_reviews, 12, 12));
        // EventsCalendarPagerAdapter reads these dimens as integers (pages = days / (items - 1)),
        // MapViewHolder this one as a float.
        int itemsPerPage = res.getInteger(R.dimen.ec_events_calendar_bar_number_of_items_per_page);
        assertTrue(itemsPerPage > 1);
        assertTrue(res.getInteger(R.dimen.ec_events_calendar_bar_number_of_days_to_show) / (itemsPerPage - 1) > 1);
        TypedValue ratio = new TypedValue();
        res.getValue(R.dimen.ec_place_contact_map_ratio, ratio, true);
        assertEquals(2.0f, ratio.getFloat(), 0f);
        // The language list and the name SplashFragment looks up for each code.
        for (String code : res.getStringArray(R.array.language_codes_array)) {
            assertTrue(res.getIdentifier(code + "_locale", "string", RuntimeEnvironment.getApplication().getPackageName()) != 0);
        }
    }

    @Test
    public void theMainThemeGivesTheActionBarHeightTheToolbarReads() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MainActivityTheme);
        TypedValue value = new TypedValue();
        // EVToolbar and the fragments that size themselves under the bar resolve it this way.
        assertTrue(themed.getTheme().resolveAttribute(com.facebook.R.attr.actionBarSize, value, true));
        assertTrue(themed.getResources().getDimensionPixelSize(value.resourceId) > 0);
    }
}
