package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.AdaptiveMapFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.addplace.PlaceDetailFragment;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.start.AppHost;

/** The places jobs, each from where the app starts it: lists, maps, group, brand and destinations. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void placesListShowsTheTypesWithAnAdAndFiltersAndSorts() {
        host.launch("places", "club|bar");
        ApiServer.Request first = host.awaitRequest("GET", "/places.json", 5000);
        assertEquals("of_type club|bar", first.query.get("scope"));
        assertNotNull(scrollTo("Golden Goal Pub"));
        assertNotNull(scrollTo("Foosball Arena"));
        assertNotNull(scrollTo("Join the city league"));
        assertNull(scrollTo("Old Town Museum"));

        host.click(host.activity().findViewById(R.id.filterButtonText));
        host.click(shown("Terrace"));
        int before = host.server.requests().size();
        host.click(shown("Apply"));
        ApiServer.Request filtered = awaitAfter(before, "/places.json");
        assertEquals("amenities terrace", filtered.query.get("s2"));
        assertNotNull(scrollTo("Foosball Arena"));
        assertNull(scrollTo("Golden Goal Pub"));

        host.click(host.activity().findViewById(R.id.order_button_text));
        tap(shown("Best rated"));
        before = host.server.requests().size();
        host.click(shown("Apply"));
        ApiServer.Request sorted = awaitAfter(before, "/places.json");
        assertTrue(sorted.query.get("scope"), sorted.query.get("scope").contains("by_rating"));
    }

    @Test
    public void addingOrSuggestingAPlaceAsksForALoginFirst() {
        host.launch("places", "club|bar");
        tap(scrollTo("Add a place"));
        assertNotNull(host.findText("Log in with e-mail"));
        assertTrue(host.contentFragment() instanceof ro.dornevik.main.controllers.addplace.PlacesListFragment);
    }

    @Test
    public void placeRowOpensThePlace() {
        host.launch("places", "club|bar");
        tap(scrollTo("Foosball Arena"));
        host.idle(1500);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.awaitRequest("GET", "/places/102.json", 5000));
        assertNotNull(scrollTo("Calea Victoriei 88, Bucharest"));
    }

    @Test
    public void adaptiveMapLoadsMarkersWhereTheCameraStopsAndOpensThePlaceOfTheCard() {
        host.launch("adaptive_map", "16");
        assertNotNull(host.awaitRequest("GET", "/places/map.json", 5000));
        GoogleMap map = map();
        LatLng pub = new LatLng(44.4325, 26.1039);
        int before = host.server.requests().size();
        drag(map, pub, map.getCameraPosition().target);
        String[] bounds = awaitAfter(before, "/places/map.json").query.get("scope").split(" ");
        assertEquals("in_bounds", bounds[0]);
        assertTrue(Double.parseDouble(bounds[1]) < 44.4325 && Double.parseDouble(bounds[3]) > 44.4325);

        tapMap(map, pub);
        View card = shown("Golden Goal Pub");
        host.click(card);
        host.idle(1500);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.awaitRequest("GET", "/places/101.json", 5000));
    }

    @Test
    public void parkingMapShowsTheParkingsAndNavigatesToOne() {
        host.launch("parking-map", "parking");
        assertEquals("of_type parking", host.awaitRequest("GET", "/places.json", 5000).query.get("scope"));
        host.idle(1000);
        GoogleMap map = map();
        tapMap(map, new LatLng(44.4350, 26.1000));
        assertNotNull(shown("Central Parking"));
        assertNotNull(shown("320 spaces"));

        installMapsApp();
        View window = shown("Central Parking");
        while (!window.hasOnClickListeners()) {
            window = (View) window.getParent();
        }
        window.performClick();
        Intent navigation = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals("geo:0,0?q=44.435,26.1", navigation.getDataString());
    }

    @Test
    public void placeGroupShowsItsNetworkAndItsMap() {
        host.launch("group_place_category", "20");
        assertNotNull(host.awaitRequest("GET", "/groups/20.json", 5000));
        assertEquals("for_profile_network 20", host.awaitRequest("GET", "/places.json", 5000).query.get("scope"));
        host.idle(500);
        assertNotNull(scrollTo("Clubs playing in the city league."));
        assertNotNull(scrollTo("Foosball Arena"));
        assertNull(scrollTo("Cluj Table Club"));

        host.click(host.activity().findViewById(R.id.action_show_on_map));
        assertTrue(host.contentFragment() instanceof AdaptiveMapFragment);
    }

    @Test
    public void brandPageShowsItsSectionsAndOpensTheirPlaces() {
        host.launch("brand", "30");
        assertNotNull(host.awaitRequest("GET", "/groups/30.json", 5000));
        host.idle(500);
        assertNotNull(scrollTo("Every table is assembled and tested by hand."));
        assertNotNull(scrollTo("Sponsored events"));
        tap(scrollTo("Foosball Arena"));
        host.idle(1000);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.awaitRequest("GET", "/places/102.json", 5000));
    }

    @Test
    public void destinationsListOpensADestinationPageWithItsSections() {
        host.launch("page_destinations", "destination");
        assertEquals("of_type destination", host.awaitRequest("GET", "/places.json", 5000).query.get("scope"));
        tap(scrollTo("Riverside Promenade"));
        assertEquals("v2,pages", host.awaitRequest("GET", "/places/109.json", 5000).query.get("fields"));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof PlaceDetailFragment);
        assertNotNull(scrollTo("Four weatherproof tables stand along the promenade, free for everyone."));
        assertNotNull(scrollTo("Summer tables"));
        assertNotNull(scrollTo("Splaiul Independentei, Bucharest"));
        tap(scrollTo("River festival"));
        assertTrue(host.contentFragment() instanceof LinkWebFragment);
    }

    // -- helpers

    /** The map of the shown map screen, as the map fragment hands it out. */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(ready -> map[0] = ready);
        host.idle(300);
        assertNotNull(map[0]);
        return map[0];
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) host.contentFragment().getChildFragmentManager().findFragmentById(R.id.map_placeholder);
    }

    /** Taps the map just above the point, on the marker standing there. */
    private void tapMap(GoogleMap map, LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        p.y -= 8;
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        host.idle(800);
    }

    /** Drags the map so that the point under the finger at `from` ends under `to`. */
    private void drag(GoogleMap map, LatLng from, LatLng to) {
        Point start = map.getProjection().toScreenLocation(from);
        Point end = map.getProjection().toScreenLocation(to);
        touch(MotionEvent.ACTION_DOWN, start);
        touch(MotionEvent.ACTION_MOVE, new Point((start.x + end.x) / 2, (start.y + end.y) / 2));
        touch(MotionEvent.ACTION_MOVE, end);
        touch(MotionEvent.ACTION_UP, end);
        host.idle(800);
    }

    private void touch(int action, Point p) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        mapFragment().getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A maps app on the device, which answers geo: links. */
    private static void installMapsApp() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(maps, filter);
    }

    /** Waits for a GET of the path sent after the first `before` requests. */
    private ApiServer.Request awaitAfter(int before, String path) {
        ApiServer.Request[] found = new ApiServer.Request[1];
        host.runUntil(() -> {
            java.util.List<ApiServer.Request> all = host.server.requests();
            for (int i = before; i < all.size(); i++) {
                if (all.get(i).method.equals("GET") && all.get(i).path.equals(path)) {
                    found[0] = all.get(i);
                    return true;
                }
            }
            return false;
        }, 5000, false);
        host.idle(1000);
        assertNotNull("no request for " + path, found[0]);
        return found[0];
    }

    /** Taps the view: its own or a parent's click listener, else the row click of its list. */
    private void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                host.idle(500);
                return;
            }
            target = (View) target.getParent();
        }
        host.click(view);
    }

    /** The view showing the text, the popup laid out as a full screen first. */
    private View shown(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            AppHost.layOut(popup.getContentView());
        }
        View view = host.findText(text);
        assertNotNull("not shown: " + text, view);
        return view;
    }

    /** Scrolls the lists of the screen until a view showing the text is on screen; null if none. */
    private View scrollTo(String text) {
        View root = host.activity().getWindow().getDecorView();
        AppHost.layOut(root);
        View found = host.findText(text);
        AbsListView list = AppHost.findView(root, AbsListView.class);
        for (int i = 0; found == null && list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            AppHost.layOut(root);
            found = host.findText(text);
        }
        return found;
    }
}
