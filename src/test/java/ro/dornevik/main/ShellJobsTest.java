/*
 * Exercises the main screen and the screens shared across the app end to end: the left sliding
 * menu, home sections, search, settings, notifications, in-app web pages, the home video and a
 * place's contact rows. Each test launches through a fresh AppHost. It finds views by their text,
 * clicks them, and polls with runUntil until the expected fragment or server request appears.
 * Request checks read the host's ApiServer log, so they assert what the app sent. The helpers at
 * the end scroll lists until a text is laid out, climb from a text to its clickable row or list
 * row, and capture intents started for other apps.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.binding.HomeFragmentBinding;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.SearchFragment;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.controllers.addplace.PlacesListFragment;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.controllers.offers.OffersFragment;
import ro.dornevik.main.home.HomeFragment;
import ro.dornevik.start.AppHost;
import ro.dornevik.start.ShadowLegacyToast;

/** The shell jobs: the main screen, its menu and the screens every part of the app uses. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Created before and stopped after every test, so no screen or request log carries over
     * between tests.
     */
    private AppHost host;

    @Before
    public void startHost() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void leftMenuIsBuiltFromTheAppSettingsWithTheNotificationsBadge() {
        host.launch(null, null);
        // The toolbar badge is already visible on home before the menu opens. The menu's own badge
        // row then shows the count 2.
        assertTrue(home().toolbar.badgeView.isShown());
        openMenu();
        assertNotNull(host.findText("Clubs and bars"));
        // The notifications row may lie past the first screen of the menu, so scrollToText scrolls
        // until it is laid out. The badge is then looked up among the siblings of its label.
        View notifications = scrollToText(menu(), "Notifications");
        TextView badge = ((View) notifications.getParent()).findViewById(R.id.badge);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());

        host.click(scrollToText(menu(), "Offers"));
        // Choosing a menu row swaps the content fragment, fetches the offers list from the server
        // and closes the sliding menu.
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof OffersFragment, 3000, false));
        assertNotNull(host.awaitRequest("GET", "/offers.json", 5000));
        assertFalse(slidingMenu().isMenuShowing());
    }

    @Test
    @Config(shadows = ShadowLegacyToast.class)
    public void homeShowsItsSectionsAndOpensTheirActions() {
        host.launch(null, null);
        assertTrue(host.contentFragment() instanceof HomeFragment);
        assertNotNull(host.findText("Play table soccer in town"));
        assertNotNull(host.findText("Featured clubs"));
        assertNotNull(host.findText("Golden Goal Pub"));

        // The toolbar's location row opens the location picker.
        host.click(host.findText("Romania"));
        // The location row on the home toolbar, showing the current country, opens the city picker
        // popup, which is dismissed before going on.
        assertTrue(host.popup().isShowing());
        assertNotNull(host.findText("Change your city"));
        host.popup().dismiss();

        host.click(scrollToText(homeList(), "See all"));
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof PlacesListFragment, 3000, false));
        // The places list opened from the featured clubs' See all gets an item_filter argument
        // joining club and bar with a pipe.
        assertEquals("club|bar", host.contentFragment().getArguments().getString("item_filter"));

        // Back leads home; at the root one back asks to press again, a second one leaves the app.
        host.activity().onBackPressed();
        host.idle(300);
        assertTrue(host.contentFragment() instanceof HomeFragment);
        // The first back at home only shows the exit toast. The second back finishes the activity.
        host.activity().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        host.activity().onBackPressed();
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void searchFromTheHomeToolbarSuggestsAndGroupsItsResults() {
        host.launch(null, null);
        host.click(home().toolbar.trailingIcon);
        assertTrue(host.contentFragment() instanceof SearchFragment);
        assertNotNull(host.findText("All foosball shops"));

        EditText input = host.activity().findViewById(R.id.search_input);
        // G is typed, then Gold after a 300 ms idle, and exactly one search request is expected,
        // for Gold. This shows the shorter text was not sent on its own before the change.
        input.setText("G");
        host.idle(300);
        input.setText("Gold");
        ApiServer.Request search = host.awaitRequest("GET", "/searches.json", 5000);
        assertEquals("Gold", search.query.get("q"));
        assertEquals(1, count("GET", "/searches.json"));
        assertTrue(host.runUntil(() -> host.findText("PLACES") != null, 3000, false));
        // The nonsense text Qzx must end in the empty-results message. Typing Gold again must
        // bring back the grouped PLACES header, so results are replaced on each search.
        input.setText("Q");
        input.setText("Qzx");
        assertTrue(host.runUntil(() -> host.findText("No results found.") != null, 3000, false));
        input.setText("Gold");
        assertTrue(host.runUntil(() -> host.findText("PLACES") != null, 3000, false));

        ListView results = AppHost.findView(host.activity().findViewById(R.id.menu_left_search_results), ListView.class);
        // The list must be laid out before rowOf, so the place row exists as a child the list can
        // click.
        AppHost.layOut(results.getRootView());
        View row = rowOf(results, host.findText("Golden Goal Pub"));
        // The position passed is the row's index among the list's children, which matches its
        // adapter position while the list shows its first rows. The id passed is the row view's
        // id.
        results.performItemClick(row, results.indexOfChild(row), row.getId());
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof PlaceFragment, 3000, false));
        assertNotNull(host.awaitRequest("GET", "/places/101.json", 5000));
    }

    @Test
    public void settingsOpenFeedbackTermsPrivacyAndIntro() {
        host.launch(null, null);
        openMenu();
        host.click(scrollToText(menu(), "Settings"));
        assertTrue(host.contentFragment() instanceof SettingsFragment);
        // Each label is used as its own assertion message, so a failure names the missing row.
        for (String label : new String[] {"Send feedback", "Terms of service", "Privacy policy", "Show the introduction"}) {
            assertNotNull(label, host.findText(label));
        }

        // Feedback is sent through a chooser wrapping an ACTION_SEND with one fixed recipient in
        // EXTRA_EMAIL.
        Intent chooser = tapForIntent(host.activity().findViewById(R.id.settings_send_feedback_wrapper));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Both legal pages are matched on a part of their address that includes the apps layout,
        // the android os and the English lang parameter.
        assertTrue(openedPage(R.id.settings_terms_of_service_wrapper).contains("/pages/terms-of-use/fragment?layout=apps&os=android&lang=en"));
        assertTrue(openedPage(R.id.settings_privacy_policy_wrapper).contains("/pages/privacy-policy/fragment?layout=apps&os=android&lang=en"));

        host.click(host.activity().findViewById(R.id.settings_intro_wrapper));
        assertTrue(host.contentFragment() instanceof IntroFragment);
    }

    @Test
    public void settingsLanguageChangeReloadsTheAppSettingsAndTheScreen() {
        host.launch(null, null);
        openMenu();
        host.click(scrollToText(menu(), "Settings"));
        Activity before = host.activity();
        assertNotNull(host.findText("English"));

        host.click(host.activity().findViewById(R.id.settings_language_wrapper));
        // The language picker is a popup whose list must be laid out before its Română row can be
        // found and clicked.
        ListView languages = host.popup().getContentView().findViewById(R.id.languages_list);
        AppHost.layOut(languages.getRootView());
        View romanian = rowOf(languages, host.findText("Română"));
        languages.performItemClick(romanian, languages.indexOfChild(romanian), 1);

        // The change replaces the activity, so the wait is for a different activity instance that
        // shows the Romanian name.
        assertTrue(host.runUntil(() -> host.activity() != before && host.findText("Română") != null, 5000, false));
        boolean reloaded = false;
        for (ApiServer.Request r : host.server.requests()) {
            // Any request in the log for the app settings with lang set to ro marks the reload as
            // done.
            reloaded |= r.path.equals("/app_settings.json") && "ro".equals(r.query.get("lang"));
        }
        assertTrue(reloaded);
        assertTrue(host.contentFragment() instanceof SettingsFragment);
    }

    @Test
    public void notificationsAreMarkedReadWhenOpenedAndDeletedWhenSwiped() {
        host.launch(null, null);
        openMenu();
        host.click(scrollToText(menu(), "Notifications"));
        assertTrue(host.runUntil(() -> host.findText("Welcome to Table Soccer!") != null, 5000, false));
        RecyclerView list = host.activity().findViewById(R.id.recycler_view);
        AppHost.layOut(list.getRootView());
        // The server returns two notifications. The first row, swiped away below, is the Spring
        // Cup one, so its id 902 is deleted and the count drops to one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(((View) host.findText("The Spring Cup starts soon.").getParent()).findViewById(R.id.time_ago));

        swipeAway(list, list.getChildAt(0));
        assertNotNull(host.awaitRequest("DELETE", "/device_notifications/902.json", 5000));
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 1, 3000, false));
        assertNull(host.findText("The Spring Cup starts soon."));

        // Opening the remaining notification marks it read with a PUT on its id and leads back to
        // home.
        host.click(host.findText("Welcome to Table Soccer!"));
        assertNotNull(host.awaitRequest("PUT", "/device_notifications/901.json", 5000));
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof HomeFragment, 3000, false));
    }

    @Test
    public void webPagesLoadInTheAppAndTheirOwnLinksLeadBack() {
        host.launch(null, null);
        openMenu();
        host.click(scrollToText(menu(), "About"));
        assertTrue(host.contentFragment() instanceof LinkWebFragment);
        WebView page = AppHost.findView(host.contentFragment().getView(), WebView.class);
        // The about page is loaded from the local server's host; startsWith leaves room for any
        // query parameters after the path.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.hostUrl() + "/pages/about"));
        // The web view client returns true for the app's own call-app link, so the app handles it
        // instead of loading it and goes home.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "call-app://closeAndGoToHome"));
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof HomeFragment, 3000, false));

        host.activity().finish();
        // The modal signup target shows the given address in a popup web view with a close button,
        // not as a content fragment.
        host.launch("webpage_modal_signup", host.server.hostUrl() + "/pages/league");
        assertTrue(host.runUntil(() -> host.popup() != null && host.popup().isShowing(), 3000, false));
        WebView modal = AppHost.findView(host.popup().getContentView(), WebView.class);
        assertEquals(host.server.hostUrl() + "/pages/league", shadowOf(modal).getLastLoadedUrl());
        host.click(host.popup().getContentView().findViewById(R.id.close_button));
        assertFalse(host.popup().isShowing());
    }

    @Test
    public void fullScreenWebPageAsksForALoginFirst() {
        // With no logged-in user, the full-screen web page target first shows the login popup.
        // Home or nothing stays as the content until then.
        host.launch("webpage_fullscreen", host.server.hostUrl() + "/pages/league");
        assertTrue(host.runUntil(() -> host.popup() != null && host.popup().isShowing(), 3000, false));
        assertNotNull(host.popup().getContentView().findViewById(R.id.quick_login_button_user_pass));
        assertTrue(host.contentFragment() == null || host.contentFragment() instanceof HomeFragment);
    }

    @Test
    public void homeVideoPlaysThroughTheYoutubePlayer() {
        host.launch(null, null);
        // The home video row starts an ACTION_VIEW intent whose v query parameter carries the
        // video id.
        Intent video = tapForIntent(scrollToText(homeList(), "Play video"));
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("sPr1ngCupF1", video.getData().getQueryParameter("v"));
    }

    @Test
    public void placeContactCallsAfterThePermissionWritesAndNavigates() {
        host.launch("place", "101");
        ListView details = host.activity().findViewById(R.id.place_list_view);

        // Tapping the phone row first opens an alert dialog asking to confirm the number. Its
        // positive button then requests CALL_PHONE.
        host.click(scrollToText(details, "+40721000101"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(host.findText("+40721000101?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(200);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity()).getLastRequestedPermission();
        assertEquals(11221, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // The user allows the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting in the shadow application does not call the activity back, so the result is
        // delivered by hand with the same request code the activity asked with.
        host.activity().onRequestPermissionsResult(11221, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40721000101", call.getDataString());

        // The e-mail row opens a chooser whose wrapped intent addresses the place's own e-mail.
        Intent chooser = tapForIntent(scrollToText(details, "hello@goldengoal.example"));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"hello@goldengoal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A maps app is installed.
        ComponentName maps = new ComponentName("maps.example", "maps.example.Map");
        // A geo-capable activity is registered before the address row is tapped. The map's
        // navigation icon then starts a geo intent at 0,0 with the query holding the place.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        host.click(scrollToText(details, "Strada Lipscani 12"));
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof MapFragment, 3000, false));
        Intent navigate = tapForIntent(host.activity().findViewById(R.id.navigation_icon));
        assertTrue(navigate.getDataString().startsWith("geo:0,0?q="));
    }

    // -- the user's steps

    private HomeFragmentBinding home() {
        // Reads the data binding attached to the content fragment's root view; it only fits while
        // the content fragment is HomeFragment.
        return DataBindingUtil.getBinding(host.contentFragment().getView());
    }

    private RecyclerView homeList() {
        return home().recyclerView;
    }

    private SlidingMenu slidingMenu() {
        // The sliding menu is found by type anywhere under the decor view, so no view id is
        // needed.
        return AppHost.findView(host.activity().getWindow().getDecorView(), SlidingMenu.class);
    }

    private RecyclerView menu() {
        // The recycler id is looked up inside the menu frame, so other views with the same id
        // elsewhere on the screen are not picked.
        return host.activity().findViewById(R.id.menu_frame).findViewById(R.id.recycler);
    }

    /** Opens the left menu with the home toolbar's menu icon. */
    private void openMenu() {
        host.click(home().toolbar.leadingIcon);
        assertTrue(slidingMenu().isMenuShowing());
    }

    /** Scrolls the list until a shown view holds the text. */
    private View scrollToText(RecyclerView list, String text) {
        // Each position is scrolled to and laid out before the search, since only laid-out rows
        // are in the view tree. The first shown match wins, and an AssertionError names the text
        // when no position shows it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.layOut(list.getRootView());
            View found = host.findText(text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private View scrollToText(AbsListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Same search for list views: setSelection moves to each position up to getCount, with
            // a layout before each lookup.
            list.setSelection(i);
            AppHost.layOut(list.getRootView());
            View found = host.findText(text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static View rowOf(ListView list, View view) {
        // Climbs until the direct parent is the given list, returning the row view the list holds;
        // the view must be inside that list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view and returns the intent the app started for another app. */
    private Intent tapForIntent(View view) {
        // The tapped text may not hold the click listener itself, so the walk climbs to the first
        // ancestor that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees a
        // newer start; null means the tap started nothing.
        Intent started = shadowOf(host.activity()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Opens a settings row's web page and returns its address, then goes back. */
    private String openedPage(int row) {
        host.click(host.activity().findViewById(row));
        Fragment page = host.contentFragment();
        assertTrue(page instanceof LinkWebFragment);
        String url = shadowOf(AppHost.findView(page.getView(), WebView.class)).getLastLoadedUrl();
        // Back returns to settings, and the 300 ms idle lets the fragment change settle before the
        // check. That way each call leaves the screen where the next one expects it.
        host.activity().onBackPressed();
        host.idle(300);
        assertTrue(host.contentFragment() instanceof SettingsFragment);
        return url;
    }

    /** Drags the row across the list, as a finger swiping it away. */
    private void swipeAway(RecyclerView list, View row) {
        // A down, ten moves 90 px apart every 10 ms and an up at x 1000 make a fast drag from x
        // 100 to 1000 along the row's vertical middle. For example, a 200 px row at top 0 is
        // swiped at y 100.
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100 + step * 90, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 1000, y, 0));
    }

    private int count(String method, String path) {
        // Counts every logged request whose method and path match exactly, across all requests of
        // the test so far.
        int n = 0;
        for (ApiServer.Request r : host.server.requests()) {
            n += r.method.equals(method) && r.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
