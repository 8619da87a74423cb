/*
 * Tests the screens reached from one place's page, each with a fresh AppHost made before the test
 * and stopped after it. Most tests open place 101 through openPlace, find texts with the scrolling
 * helpers shared from PlacesJobsTest, tap them, and assert on the request the server recorded and
 * on the class of the content fragment now shown. Follow state is checked against the server's
 * JSON state, gallery pages by comparing Fresco image requests, and the audio guide by durations
 * registered with Robolectric's media player shadow.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.PlacesJobsTest.installMapsApp;
import static ro.dornevik.main.PlacesJobsTest.logIn;
import static ro.dornevik.main.PlacesJobsTest.scrollTo;
import static ro.dornevik.main.PlacesJobsTest.shown;
import static ro.dornevik.main.PlacesJobsTest.tap;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.relex.photodraweeview.PhotoDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.addevent.EventsFragment;
import ro.dornevik.main.controllers.addplace.SubscribersFragment;
import ro.dornevik.main.controllers.boards.BoardsFragment2;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.start.AppHost;

/** The jobs reached from a place's page (place 101, "Golden Goal Pub", in the stand-in's data). */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailJobsTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test has its own app and server state.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Launches the place screen by its deep-link name and waits for the detail request; the idle
     * lets the response reach the views before tests search for texts.
     */
    private void openPlace() {
        host.launch("place", "101");
        assertNotNull(host.awaitRequest("GET", "/places/101.json", 5000));
        host.idle(500);
    }

    @Test
    public void placePageShowsItsDetailsAndTheEventsCountOpensItsEvents() {
        openPlace();
        for (String text : new String[] {"Golden Goal Pub", "Show the card at any partner club", "One person follows this place",
                "Garlando", "Book a table", "+40721000101", "hello@goldengoal.example", "Strada Lipscani 12, Bucharest",
                "Six tournament tables, cold drinks", "Free Wi-Fi", "In the whole venue", "Partners", "City Taxi", "Well kept tables and friendly staff."}) {
            // The text doubles as the failure message, so a missing entry names itself.
            assertNotNull(text, scrollTo(host, text));
        }
        // Tapping the current hours row shows the weekly hours, checked by the Sunday entry; the
        // right icon in that view's title is clicked before moving on.
        tap(host, scrollTo(host, "now (12:00 - "));
        assertNotNull(shown(host, "Sunday"));
        host.click(shown(host, "Opening hours").getRootView().findViewById(R.id.title_right_icon));

        tap(host, scrollTo(host, "Events"));
        ApiServer.Request events = host.awaitRequest("GET", "/events.json", 5000);
        // The scope is checked with contains, so other terms may sit beside for_profile 101; the
        // scope itself is the failure message.
        assertTrue(events.query.get("scope"), events.query.get("scope").contains("for_profile 101"));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof EventsFragment);
        assertNotNull(scrollTo(host, "Movie night: The Kick"));
        // An event of another place must not appear in this place's events list.
        assertNull(scrollTo(host, "Cluj Open"));
    }

    @Test
    public void anUnknownPlaceShowsTheNotFoundPage() {
        host.launch("place", "999");
        assertEquals(404, host.awaitRequest("GET", "/places/999.json", 5000).status);
        host.idle(500);
        assertTrue(host.activity().findViewById(R.id.error_no_item_found).isShown());
    }

    @Test
    public void followersListFollowsAndUnfollowsAUserAfterLogin() {
        openPlace();
        assertNotNull(scrollTo(host, "One person follows this place"));
        host.click(host.activity().findViewById(R.id.avatars_clickable_area));
        assertNotNull(host.awaitRequest("GET", "/places/101/subscribers.json", 5000));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof SubscribersFragment);
        assertNotNull(scrollTo(host, "Radu Ionescu"));

        // Logged out, the first follow tap brings up the login popup; after logging in the button
        // is tapped again to send the follow.
        host.click(host.activity().findViewById(R.id.follow_view));
        logIn(host, "ana@example.com", "secret1");
        host.idle(1000);
        host.click(host.activity().findViewById(R.id.follow_view));
        // The followed user's id is in the path, and the form's _method field says put.
        ApiServer.Request follow = host.awaitRequest("POST", "/subscriptions/2.json", 5000);
        assertEquals("put", follow.form.get("_method"));
        // userId is the session user the server resolved for this request.
        assertEquals("1", follow.userId);
        assertTrue(anaFollowsRadu());

        host.click(host.activity().findViewById(R.id.unfollow_text));
        host.click(host.findText("Unfollow"));
        // Unfollowing takes a confirmation tap; runUntil's result is ignored and the assertFalse
        // below reports the failure.
        host.runUntil(() -> !anaFollowsRadu(), 5000, false);
        assertFalse(anaFollowsRadu());
    }

    /**
     * Scans the follows array of the server's state at call time for an entry with viewer u1, type
     * user and id 2, so it reflects the latest handled request.
     */
    private boolean anaFollowsRadu() {
        for (JsonElement follow : host.server.state().getAsJsonArray("follows")) {
            JsonObject f = follow.getAsJsonObject();
            if (f.get("viewer").getAsString().equals("u1") && f.get("type").getAsString().equals("user") && f.get("id").getAsString().equals("2")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boardsWithThePlaceAreListedAndOpen() {
        openPlace();
        tap(host, scrollTo(host, "Collections with"));
        assertNotNull(host.awaitRequest("GET", "/places/101/boards.json", 5000));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof BoardsFragment2);
        assertNotNull(scrollTo(host, "Weekend plan"));
        tap(host, scrollTo(host, "Best clubs"));
        assertNotNull(host.awaitRequest("GET", "/boards/602.json", 5000));
    }

    @Test
    public void menuAndPriceListShowTheStandInsItemsAndTheMenuFindsAKeyword() {
        openPlace();
        tap(host, scrollTo(host, "Menu"));
        assertNotNull(host.awaitRequest("GET", "/menus/101.json", 5000));
        host.idle(500);
        for (String text : new String[] {"Drinks", "Lemonade", "Fresh, with mint", "12 RON", "Food", "Club sandwich"}) {
            assertNotNull(text, scrollTo(host, text));
        }
        ((EditText) host.activity().findViewById(R.id.search_input)).setText("sandwich");
        host.idle(300);
        assertNotNull(scrollTo(host, "Club sandwich"));
        assertNull(scrollTo(host, "Lemonade"));

        // The price list is launched directly by its deep-link name, not from the place page.
        host.launch("price_list", "101");
        assertNotNull(host.awaitRequest("GET", "/price_lists/101.json", 5000));
        assertNotNull(scrollTo(host, "Coaching session"));
        assertNotNull(scrollTo(host, "60 RON"));
    }

    @Test
    public void addressOpensTheMapWhichNavigatesThere() {
        openPlace();
        // A handler for geo: links must exist before the navigation click, or the started intent
        // would have no activity to resolve to.
        installMapsApp();
        tap(host, scrollTo(host, "Strada Lipscani 12, Bucharest"));
        assertTrue(host.contentFragment() instanceof MapFragment);
        assertNotNull(shown(host, "Golden Goal Pub"));
        View directions = host.activity().findViewById(R.id.navigation_icon);
        directions.performClick();
        Intent navigation = shadowOf(host.activity()).getNextStartedActivity();
        // The navigation intent carries the place's coordinates as the query of a geo URI.
        assertEquals("geo:0,0?q=44.4325,26.1039", navigation.getDataString());
    }

    @Test
    public void galleryShowsThePlacesPhotos() {
        openPlace();
        tap(host, scrollTo(host, "Photos"));
        assertTrue(host.contentFragment() instanceof GalleryFragment);
        assertNotNull(shown(host, "Golden Goal Pub"));
        ViewPager pager = host.activity().findViewById(R.id.pager);
        // The adapter counts two photos, but only pages the pager holds as children are searched,
        // hence setCurrentItem before the second check.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pageShows(pager, "/img/8d6e63-800x600.png"));
        pager.setCurrentItem(1);
        host.idle(300);
        assertTrue(pageShows(pager, "/img/6d4c41-800x600.png"));
    }

    /** Whether a page of the gallery shows the picture at the stand-in's path. */
    private boolean pageShows(ViewPager pager, String path) {
        // Builds a controller for the server URL plus path and asks each page's controller whether
        // it requests the same image, so the comparison is on the image request and not on URL
        // text.
        DraweeController wanted = Fresco.newDraweeControllerBuilder().setUri(host.server.hostUrl() + path).build();
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoDraweeView picture = pager.getChildAt(i).findViewById(R.id.image_container);
            if (((PipelineDraweeController) picture.getController()).isSameImageRequest(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void audioGuidePlaysPausesAndSwitchesLanguage() {
        // The device's media player knows the two streams of the place (five and four seconds).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.hostUrl() + "/audio/guide-en.wav"),
                new ShadowMediaPlayer.MediaInfo(5000, 200));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.hostUrl() + "/audio/guide-ro.wav"),
                new ShadowMediaPlayer.MediaInfo(4000, 200));
        openPlace();
        host.click(host.activity().findViewById(R.id.media_button));
        // After 1500 ms of playback the elapsed time reads 00:01, beside the total of 00:05.
        host.idle(1500);
        assertNotNull(shown(host, "00:05"));
        View pause = shown(host, "00:05").getRootView().findViewById(R.id.pause_button);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertNotNull(shown(host, "00:01"));

        // Paused, the play button shows and the elapsed text must stay unchanged through 1200 ms
        // of idle.
        host.click(pause);
        assertEquals(View.VISIBLE, pause.getRootView().findViewById(R.id.play_button).getVisibility());
        TextView progress = pause.getRootView().findViewById(R.id.time_progress);
        String pausedAt = progress.getText().toString();
        host.idle(1200);
        assertEquals(pausedAt, progress.getText().toString());

        // Choosing the other language loads the second stream, whose total reads 00:04.
        host.click(shown(host, "Română"));
        host.idle(1000);
        assertNotNull(shown(host, "00:04"));
    }
}
