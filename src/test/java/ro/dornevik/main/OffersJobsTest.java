/*
 * Drives the offers and daily menu screens end to end through AppHost, which launches a screen by
 * its deep-link name, records each request the app sends to the embedded ApiServer and lets the
 * test wait on conditions. Each test starts a fresh host, asserts on the request's path, query and
 * form fields, then waits for texts and clicks through the UI. The finally blocks stop the host
 * even when an assertion fails. The private helpers walk the view tree to tap a list row by its
 * text or to collect the daily menus' date separators.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.start.AppHost;
import ro.dornevik.main.views.daily_menu.EVDailyMenusListSeparatorView;

/** The offers and daily menus jobs, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class OffersJobsTest {

    @Test
    public void offersListIsFilteredByType() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("offers", null);
            // awaitRequest waits up to 5000 ms for a matching request; the first list load asks
            // only for the filter fields, plus a timestamp.
            ApiServer.Request first = host.awaitRequest("GET", "/offers.json", 5000);
            assertEquals("filters", first.query.get("fields"));
            assertNotNull(first.query.get("timestamp"));
            // runUntil's result is asserted, so a timeout fails the test here rather than at a
            // later lookup.
            assertTrue(host.runUntil(() -> host.findText("Happy hour tables") != null, 5000, false));
            assertNotNull(host.findText("Free first game"));
            // With no filter applied this offer is left out of the list, and its absence is part
            // of the check.
            assertNull(host.findText("Winter discount"));

            host.click(host.findText("Filter"));
            host.click(host.findText("Gifts"));
            // Apply lives in the filter popup's content view, so it is looked up there and not in
            // the activity.
            host.click(host.popup().getContentView().findViewById(R.id.filter_bar_apply));
            // The filtered reload is found by scanning all recorded requests for the s2 value,
            // since the earlier unfiltered load went to the same path.
            assertTrue(host.runUntil(() -> host.server.requests().stream().anyMatch(r -> "type gift".equals(r.query.get("s2"))), 5000, false));
            assertTrue(host.runUntil(() -> host.findText("Happy hour tables") == null, 5000, false));
            assertNotNull(host.findText("Free first game"));
            assertNotNull(host.findText("Cup entry drink"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aPlacesOffersAreActiveOrPast() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("place", "101");
            ListView place = host.activity().findViewById(R.id.place_list_view);
            host.click(host.scrollTo(place, "Offers"));
            assertEquals("active", host.awaitRequest("GET", "/offers/101.json", 5000).query.get("scope"));
            assertTrue(host.runUntil(() -> host.findText("Happy hour tables") != null, 5000, false));
            assertNull(host.findText("Winter discount"));

            host.click(host.findText("Past"));
            assertTrue(host.runUntil(() -> host.findText("Winter discount") != null, 5000, false));
            // lastRequest is needed because the same path was already requested with the active
            // scope; only the newest request carries past.
            assertEquals("past", host.lastRequest("/offers/101.json").query.get("scope"));
            assertNull(host.findText("Happy hour tables"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void offerDetailIsFollowedAndLeadsToRelatedOffersAndItsCallToAction() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("offer", "301");
            assertEquals("ratings,related", host.awaitRequest("GET", "/offers/301/details.json", 5000).query.get("fields"));
            assertTrue(host.runUntil(() -> host.findText("Half price on tables") != null, 5000, false));
            assertNotNull(host.findText("Golden Goal Pub"));

            // Kept in a collection (after a login), the offer is followed.
            host.click(host.findText("SAVE"));
            logIn(host);
            host.click(host.findText("SAVE"));
            assertTrue(host.runUntil(() -> host.findText("Best clubs") != null, 5000, false));
            host.click(host.findText("Best clubs"));
            // Not asserted: this only waits until the board items have been requested, and the
            // idle lets the popup settle before its add button is clicked.
            host.runUntil(() -> host.server.requests().stream().anyMatch(r -> r.path.endsWith("/board_items.json")), 5000, false);
            host.idle(300);
            host.click(host.popup().getContentView().findViewById(R.id.added_button));
            ApiServer.Request follow = host.awaitRequest("POST", "/subscriptions/301.json", 5000);
            assertEquals("offer", follow.query.get("type"));
            // The follow is sent as a POST whose _method form field says put.
            assertEquals("put", follow.form.get("_method"));

            host.click(host.findText("Cup entry drink"));
            assertNotNull(host.awaitRequest("GET", "/offers/304/details.json", 5000));
            assertTrue(host.runUntil(() -> host.findText("A free drink with every Spring Cup entry.") != null, 5000, false));

            host.click(host.findText("See Golden Goal Pub"));
            assertNotNull(host.awaitRequest("GET", "/places/101.json", 5000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void dailyMenusAreGroupedByDate() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("daily_menus", null);
            assertNotNull(host.awaitRequest("GET", "/daily_menus.json", 5000));
            assertTrue(host.runUntil(() -> host.findText("Player's plate") != null, 5000, false));
            List<String> days = new ArrayList<>();
            collectDays(host.activity().findViewById(R.id.dornevik_list_view), days);
            // Exactly two separators are expected in the daily menus list, and they must carry
            // different dates.
            assertEquals(2, days.size());
            assertNotEquals(days.get(0), days.get(1));

            tapItem(host, host.activity().findViewById(R.id.dornevik_list_view), "Player's plate");
            assertNotNull(host.awaitRequest("GET", "/daily_menus/403.json", 5000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aDailyMenuIsOrderedByEmailFromItsPlacesContacts() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("daily_menu", "401");
            assertTrue(host.runUntil(() -> host.findText("Chicken schnitzel with potatoes") != null, 5000, false));
            assertNotNull(host.findText("35.00 RON"));
            assertNotNull(host.findText("Golden Goal Pub"));
            assertNotNull(host.findText("Great tables"));

            host.click(host.findText("Order"));
            // The order dialog is taken from Robolectric's record of the latest shown dialog.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.order_phone).getVisibility());
            dialog.findViewById(R.id.order_email).performClick();
            // The app starts a chooser, so the e-mail intent is read from the chooser's
            // EXTRA_INTENT extra.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("hello@goldengoal.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Order: Lunch menu", email.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            host.stop();
        }
    }

    @Test
    public void anOfferTheServerDoesNotKnowShowsNoItem() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("offer", "999");
            // The recorded request carries the status the server answered with, here 404 for the
            // unknown offer id.
            assertEquals(404, host.awaitRequest("GET", "/offers/999/details.json", 5000).status);
            assertTrue(host.runUntil(() -> host.activity().findViewById(R.id.error_no_item_found).isShown(), 5000, false));
        } finally {
            host.stop();
        }
    }

    /** Logs in from the app's login popup, by e-mail, as the data file's first user. */
    private static void logIn(AppHost host) {
        host.logIn("ana@example.com", "secret1");
        // Login counts as done only when the session manager reports it, so the wait is on that
        // flag and not on a request.
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
    }

    /** Taps the item of the grid or list that shows the text. */
    private static void tapItem(AppHost host, AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (shows(item, text)) {
                // getChildAt counts only laid-out rows, so the adapter position is the first
                // visible position plus the child index; child 2 with first visible position 5
                // gives position 7.
                list.performItemClick(item, list.getFirstVisiblePosition() + i, 0);
                host.idle(500);
                return;
            }
        }
        // Only rows currently laid out are searched, so a row scrolled out of view ends here as a
        // failure.
        throw new AssertionError("no item shows " + text);
    }

    /**
     * Depth-first search that returns true as soon as a TextView under the view contains the text
     * as a substring; a view that is neither a TextView nor a ViewGroup never matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends each separator's date text in tree order; it does not descend into a separator, so
     * each one is counted once.
     */
    private static void collectDays(View view, List<String> days) {
        if (view instanceof EVDailyMenusListSeparatorView) {
            days.add(((TextView) view.findViewById(R.id.separator_text)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }
}
