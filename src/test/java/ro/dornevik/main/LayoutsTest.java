/*
 * Inflates app layouts under Robolectric and checks that the ids and view classes the screen code
 * looks up are present, with the expected types. Each test inflates a layout with no parent and
 * queries it with findViewById, so a missing id or a changed view class fails an instanceof or
 * not-null assertion. The content frame test also swaps a screen layout into the content stub and
 * checks that the inflated content exposes its list.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dornevik.android.tablesoccer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dornevik.main.views.EVDialogPickPhoneNumberView;
import ro.dornevik.main.views.EVLoadingListItem;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Application context from Robolectric; every inflation and custom view in this class uses it,
     * so resources resolve against the app's own package.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theContentFrameHoldsItsStubsAndTheRetryButtonsInsideTheErrorViews() {
        // As ContentFragment.onCreateView and setupRetryButtons look them up.
        View core = LayoutInflater.from(context).inflate(R.layout.dornevik_core_fragment, null);
        assertTrue(core.findViewById(R.id.page_wrapper) instanceof LinearLayout);
        assertTrue(core.findViewById(R.id.loading_screen) instanceof RelativeLayout);
        assertTrue(core.findViewById(R.id.loading_screen_progress_bar) instanceof ProgressBar);
        assertTrue(core.findViewById(R.id.stub_tabs) instanceof ViewStub);
        // The retry button is looked up inside the 404 error view rather than across the whole
        // tree, so an id used in another error view cannot satisfy this check.
        assertNotNull(core.findViewById(R.id.error_404).findViewById(R.id.button_retry));
        View noInternet = core.findViewById(R.id.error_no_internet);
        for (int id : new int[]{R.id.button_retry_single, R.id.buttons_offline_wrapper, R.id.button_retry_offline, R.id.button_offline}) {
            assertNotNull(noInternet.findViewById(id));
        }
        // Compares the layout's default text, so a changed string resource fails this line.
        assertEquals("Nothing found here.", ((TextView) core.findViewById(R.id.error_no_item_found)).getText().toString());

        // A screen's content goes into the content stub: the boards page.
        ViewStub content = core.findViewById(R.id.stub_content);
        // setLayoutResource must come before inflate, because after inflating, the stub replaces
        // itself in its parent and cannot be inflated again.
        content.setLayoutResource(R.layout.fragment_board);
        assertTrue(content.inflate().findViewById(R.id.board_list) instanceof RecyclerView);
    }

    @Test
    public void theMapScreenAndTheActivityFramesHaveTheirContainers() {
        // AdaptiveMapFragment adds its map to map_placeholder and the selected place to popup_footer.
        View map = LayoutInflater.from(context).inflate(R.layout.fragment_adaptive_map, null);
        assertTrue(map.findViewById(R.id.swipe_layout) instanceof SwipeRefreshLayout);
        assertTrue(map.findViewById(R.id.popup_footer) instanceof RelativeLayout);
        assertTrue(map.findViewById(R.id.map_placeholder) instanceof ViewGroup);
        // EVMainActivity puts its screens into content_frame and its left menu into menu_frame.
        assertEquals(R.id.content_frame, LayoutInflater.from(context).inflate(R.layout.responsive_content_frame, null).getId());
        assertTrue(LayoutInflater.from(context).inflate(R.layout.menu_frame, null).findViewById(R.id.menu_frame) instanceof FrameLayout);
    }

    @Test
    public void viewsThatInflateIntoThemselvesFindTheirParts() {
        // These custom views inflate their own layout when constructed, so a fresh instance is
        // enough to find their child views.
        assertNotNull(new EVDialogPickPhoneNumberView(context).getListView());
        EVLoadingListItem loading = new EVLoadingListItem(context);
        assertTrue(loading.findViewById(R.id.loading_screen_progress_bar) instanceof ProgressBar);
    }
}
