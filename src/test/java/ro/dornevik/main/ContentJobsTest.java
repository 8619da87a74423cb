/*
 * Opens content screens by deep link through AppHost and checks what they show and what they ask
 * the ApiServer for. tapRow finds a list row by its text and fires the AdapterView's item click.
 * tapMap turns a coordinate into a screen point with the map's projection and sends a tap just
 * above it. Waits are idles or runUntil polls with a time limit, after which the recorded requests
 * are searched by path and their query fields compared.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.controllers.articles.ArticleDetailFragment;
import ro.dornevik.main.controllers.busroutes.BusRouteMapFragment;
import ro.dornevik.main.controllers.tourroute.TourRouteFragment;
import ro.dornevik.main.controllers.webcams.WebcamDetailFragment;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.start.AppHost;

/** Articles, webcams, tour and bus routes and the city card, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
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
    public void articlesListFiltersBySource() {
        host.launch("articles", null);
        assertNotNull(host.findText("Spring Cup schedule"));

        // SOURCES opens the source filter; picking a source reloads the articles with a scope.
        host.click(host.findText("SOURCES"));
        assertTrue(host.runUntil(() -> host.findText("Club Blog") != null, 5000, false));
        assertNotNull(host.findText("All sources"));
        tapRow("Club Blog");

        assertTrue(host.runUntil(() -> host.findText("How to hold the rods") != null, 5000, false));
        assertNull(host.findText("Spring Cup schedule"));
        // Takes the first articles request that has a scope, skipping the unscoped first load; the
        // filter goes out as "for_source 2".
        assertEquals("for_source 2", host.server.requests().stream()
                .filter(r -> r.path.equals("/articles.json") && r.query.containsKey("scope"))
                .findFirst().get().query.get("scope"));
    }

    @Test
    public void articleShowsItsTextAuthorAndComments() {
        host.launch("article", "501");
        assertTrue(host.contentFragment() instanceof ArticleDetailFragment);
        assertNotNull(host.findText("New tables at the Golden Goal"));
        assertNotNull(host.findText("Author: Ana Popescu"));
        assertNotNull(host.findText("Six new tournament tables arrived this week."));
        assertNotNull(host.findText("Can't wait to try them."));
        assertNotNull(host.findText("Radu Ionescu"));
        // The article is fetched with fields=ratings.
        assertEquals("ratings", host.awaitRequest("GET", "/articles/501.json", 1000).query.get("fields"));
    }

    @Test
    public void webcamsListOpensTheLiveImage() {
        // The value narrows the list to webcams, so a pub from the same data does not appear.
        host.launch("webcams", "webcam");
        assertNotNull(host.findText("Old Square Webcam"));
        assertNull(host.findText("Golden Goal Pub"));

        tapRow("Old Square Webcam");
        assertTrue(host.contentFragment() instanceof WebcamDetailFragment);
        ImageView live = host.contentFragment().getView().findViewById(R.id.item_image);
        assertTrue(host.runUntil(() -> live.getDrawable() instanceof BitmapDrawable, 5000, false));
        Bitmap first = ((BitmapDrawable) live.getDrawable()).getBitmap();
        // The webcam's first website address (640x360), scaled to the screen's width.
        int width = DeviceInfo.getInstance().getScreenWidth();
        assertEquals(width, first.getWidth());
        // The height keeps the 640x360 ratio in integer math: on a 1080 px wide screen it is 360 *
        // 1080 / 640 = 607.
        assertEquals(360 * width / 640, first.getHeight());
        assertTrue(host.server.requests().stream().anyMatch(r -> r.path.equals("/img/78909c-640x360.png")));
        // A new frame a second later.
        assertTrue(host.runUntil(() -> ((BitmapDrawable) live.getDrawable()).getBitmap() != first, 3000, false));
        // Each second downloads the live image afresh.
        host.idle(3000);
        // At least three downloads of the same image: the first, the next frame, and more during
        // the 3 s idle.
        assertTrue(host.server.requests().stream().filter(r -> r.path.equals("/img/78909c-640x360.png")).count() >= 3);
    }

    @Test
    public void tourRouteShowsItsPointsOnTheMapAndInThePanel() {
        host.launch("tourist_routes", "tourist_route");
        // With the tourist_route value, the list leaves out the pub.
        assertNull(host.findText("Golden Goal Pub"));
        tapRow("Old Town Walk");

        assertTrue(host.contentFragment() instanceof TourRouteFragment);
        // The route is a place record, fetched with its network and linked profiles.
        assertEquals("network,linked_profiles", host.awaitRequest("GET", "/places/107.json", 1000).query.get("fields"));
        assertNotNull(host.findText("A two-hour walk through the old town"));
        assertNotNull(host.findText("Strada Covaci 1, Bucharest"));

        // Tapping the route point's marker fills the info window with that point's address.
        tapMap(44.4295, 26.0990);
        TextView infoName = host.activity().findViewById(R.id.info_window_name);
        assertEquals("Strada Covaci 1, Bucharest", infoName.getText().toString());

        // A linked place in the panel opens its own place screen, which loads place 103.
        host.click(host.findText("Old Town Museum"));
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.awaitRequest("GET", "/places/103.json", 5000));
    }

    @Test
    public void busRouteMapShowsTheStopsOfTheChosenLine() {
        host.launch("bus_routes", "bus_route");
        assertNotNull(host.findText("Line 12"));
        tapRow("River ferry");

        assertTrue(host.contentFragment() instanceof BusRouteMapFragment);
        // A bus route is fetched with the network field only.
        assertEquals("network", host.awaitRequest("GET", "/places/111.json", 1000).query.get("fields"));
        // A stop marker's tap shows the stop's name and its schedule text.
        tapMap(44.4180, 26.0800);
        assertNotNull(host.findText("West pier"));
        assertNotNull(host.findText("Hourly"));
    }

    @Test
    public void cityCardTabsListTheirParticipatingPlaces() {
        host.launch("city_card", "1");
        assertNotNull(host.findText("Table Soccer Player Card"));
        assertNotNull(host.findText("How it works"));
        assertNotNull(host.findText("Get the card"));
        assertTrue(host.runUntil(() -> host.findText("Golden Goal Pub") != null, 5000, false));
        // The first tab lists clubs; its scope joins the card filter and the type with a comma.
        assertEquals("for_city_card 1,of_type club", placesScopes()[0]);

        host.click(host.findText("Bars"));
        // Switching tabs sends a second places request, this time for bars.
        assertTrue(host.runUntil(() -> placesScopes().length == 2, 5000, false));
        assertEquals("for_city_card 1,of_type bar", placesScopes()[1]);
        // The same pub is listed under both tabs; the idle lets the new list render before it is
        // looked for.
        host.idle(500);
        assertNotNull(host.findText("Golden Goal Pub"));
    }

    @Test
    public void aCityCardTheServerDoesNotKnowShowsNoItem() {
        host.launch("city_card", "999");
        // The server answers an unknown card id with 404, and the screen then shows its no-item
        // view instead of card content.
        assertEquals(404, host.awaitRequest("GET", "/city_cards/999.json", 1000).status);
        assertTrue(host.runUntil(() -> host.contentFragment().getView().findViewById(R.id.error_no_item_found).isShown(), 5000, false));
        assertNull(host.findText("Get the card"));
    }

    private String[] placesScopes() {
        // The scope of each places request, in the order sent; a request without a scope gives a
        // null entry.
        return host.server.requests().stream().filter(r -> r.path.equals("/places.json"))
                .map(r -> r.query.get("scope")).toArray(String[]::new);
    }

    /** Taps the row of a list (AdapterView) that shows the text. */
    private void tapRow(String text) {
        View row = host.findText(text);
        assertNotNull(text, row);
        // Climbs from the matched text to the child sitting directly under the AdapterView, the
        // row whose position the list knows.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener with the row's position and id, as
        // a user's tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Gives the screen the row opens 1.5 s to load.
        host.idle(1500);
    }

    /** Taps the map of the content screen just above the point, where a marker's icon stands. */
    private void tapMap(double lat, double lng) {
        SupportMapFragment mapFragment = null;
        // The map is a child fragment of the content fragment; if there are several, the last
        // SupportMapFragment is used.
        for (Fragment child : host.contentFragment().getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                mapFragment = (SupportMapFragment) child;
            }
        }
        GoogleMap[] map = new GoogleMap[1];
        // The map comes through a callback; the idle lets it run before map[0] is read.
        mapFragment.getMapAsync(ready -> map[0] = ready);
        host.idle(300);
        Point at = map[0].getProjection().toScreenLocation(new LatLng(lat, lng));
        View view = mapFragment.getView();
        long now = SystemClock.uptimeMillis();
        // Touches 10 px above the point, where a marker's icon stands over its anchor. A down,
        // then an up 50 ms later, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
        // Gives the screen a second to react to the tap before the caller checks it.
        host.idle(1000);
    }
}
