/*
 * Drives the place screens through AppHost: the places list with filters and sorting, the adaptive
 * and parking maps, a group, a brand, destinations and the multi-step add-place form. Each test
 * gets a fresh host from setUp, launches a screen by deep-link name, waits for the request
 * ApiServer records and checks its query or form fields, then finds and taps views by their text.
 * The static helpers are package-visible so PlaceDetailJobsTest can reuse them. Map helpers
 * dispatch synthetic touch events to the map fragment's view, and scrollTo re-lays the window and
 * steps the first shown list until a text appears.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.AdaptiveMapFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.addplace.AddPlaceFragment;
import ro.dornevik.main.controllers.addplace.PlaceDetailFragment;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.controllers.addplace.PlacesListFragment;
import ro.dornevik.main.toolbox.EVFormTextField;
import ro.dornevik.start.AppHost;

/**
 * The places jobs, each from where the app starts it (a deep-link target or the list's "+"): the
 * places list, the adaptive and parking maps, a group, a brand, the destinations and adding a
 * place. The helpers below serve PlaceDetailJobsTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    /**
     * Assigned in setUp and stopped in tearDown, so no app or server state leaks between tests.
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

    @Test
    public void placesListShowsTheTypesWithAnAdOtherCitiesFiltersAndSortsAndOpensAPlace() {
        host.launch("places", "club|bar");
        ApiServer.Request first = host.awaitRequest("GET", "/places.json", 5000);
        // The types from the deep link arrive unchanged, bar-separated, in the of_type scope.
        assertEquals("of_type club|bar", first.query.get("scope"));
        assertEquals("ads,ratings,featured,filters", first.query.get("fields"));
        assertNotNull(scrollTo(host, "Golden Goal Pub"));
        assertNotNull(scrollTo(host, "Join the city league"));
        // A place of a type not asked for must stay out of the list.
        assertNull(scrollTo(host, "Old Town Museum"));
        // the country holds the places of both its cities
        assertNotNull(scrollTo(host, "Cluj Table Club"));

        host.click(host.activity().findViewById(R.id.filterButtonText));
        host.click(shown(host, "Terrace"));
        // The request count is taken before Apply so awaitAfter accepts only the reload Apply
        // triggers, not the first load.
        int before = host.server.requests().size();
        host.click(shown(host, "Apply"));
        ApiServer.Request filtered = awaitAfter(host, before, "/places.json");
        // The chosen amenity is sent in the s2 parameter.
        assertEquals("amenities terrace", filtered.query.get("s2"));
        assertNotNull(scrollTo(host, "Foosball Arena"));
        assertNull(scrollTo(host, "Golden Goal Pub"));

        host.click(host.activity().findViewById(R.id.order_button_text));
        // tap instead of click, since the sort option may be a list row with no listener of its
        // own.
        tap(host, shown(host, "Best rated"));
        before = host.server.requests().size();
        host.click(shown(host, "Apply"));
        ApiServer.Request sorted = awaitAfter(host, before, "/places.json");
        // Sorting adds by_rating to the scope; contains allows other terms beside it.
        assertTrue(sorted.query.get("scope"), sorted.query.get("scope").contains("by_rating"));

        tap(host, scrollTo(host, "Foosball Arena"));
        assertNotNull(host.awaitRequest("GET", "/places/102.json", 5000));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(scrollTo(host, "Calea Victoriei 88, Bucharest"));
    }

    @Test
    public void suggestingOrAddingAPlaceAsksForALoginFirst() {
        host.launch("places", "club|bar");
        host.click(host.activity().findViewById(R.id.action_suggest));
        assertNotNull(shown(host, "Log in with e-mail"));
        // The login popup is dismissed so the second way into adding a place can be tried.
        host.popup().dismiss();
        tap(host, scrollTo(host, "Add a place"));
        assertNotNull(shown(host, "Log in with e-mail"));
        assertTrue(host.contentFragment() instanceof PlacesListFragment);
        // A 500 ms wait for the profile types must return null: without a login the add form did
        // not start loading.
        assertNull(host.awaitRequest("GET", "/profile_types.json", 500));
    }

    @Test
    public void adaptiveMapLoadsMarkersWhereTheCameraStopsAndOpensThePlaceOfTheCard() {
        host.launch("adaptive_map", "16");
        assertNotNull(host.awaitRequest("GET", "/places/map.json", 5000));
        GoogleMap map = map(host);
        LatLng pub = new LatLng(44.4325, 26.1039);
        int before = host.server.requests().size();
        // Dragging the pub's point to the camera target moves the camera onto the pub, so the next
        // map load's bounds should contain it.
        drag(host, map, pub, map.getCameraPosition().target);
        // The scope splits on spaces into in_bounds and the bound values; indexes 1 and 3 must
        // enclose the pub's latitude 44.4325.
        String[] bounds = awaitAfter(host, before, "/places/map.json").query.get("scope").split(" ");
        assertEquals("in_bounds", bounds[0]);
        assertTrue(Double.parseDouble(bounds[1]) < 44.4325 && Double.parseDouble(bounds[3]) > 44.4325);

        tapMap(host, map, pub);
        View card = shown(host, "Golden Goal Pub");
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
        GoogleMap map = map(host);
        tapMap(host, map, new LatLng(44.4350, 26.1000));
        assertNotNull(shown(host, "Central Parking"));
        assertNotNull(shown(host, "320 spaces"));

        installMapsApp();
        View window = shown(host, "Central Parking");
        // Climbs from the text to the first ancestor with a click listener, the clickable part of
        // the parking's window.
        while (!window.hasOnClickListeners()) {
            window = (View) window.getParent();
        }
        window.performClick();
        Intent navigation = shadowOf(host.activity()).getNextStartedActivity();
        // The coordinates print in the double's shortest form, so 44.4350 and 26.1000 appear as
        // 44.435 and 26.1.
        assertEquals("geo:0,0?q=44.435,26.1", navigation.getDataString());
    }

    @Test
    public void placeGroupShowsItsNetworkAndItsMap() {
        host.launch("group_place_category", "20");
        assertNotNull(host.awaitRequest("GET", "/groups/20.json", 5000));
        // The group's places are loaded with the for_profile_network scope naming the group id.
        assertEquals("for_profile_network 20", host.awaitRequest("GET", "/places.json", 5000).query.get("scope"));
        host.idle(500);
        assertNotNull(scrollTo(host, "Clubs playing in the city league."));
        assertNotNull(scrollTo(host, "Foosball Arena"));
        // A place outside the group's network must not be listed.
        assertNull(scrollTo(host, "Cluj Table Club"));

        host.click(host.activity().findViewById(R.id.action_show_on_map));
        assertTrue(host.contentFragment() instanceof AdaptiveMapFragment);
        assertNotNull(host.awaitRequest("GET", "/places/map.json", 5000));
    }

    @Test
    public void brandPageShowsItsSectionsAndOpensTheirPlaces() {
        host.launch("brand", "30");
        assertNotNull(host.awaitRequest("GET", "/groups/30.json", 5000));
        host.idle(500);
        assertNotNull(scrollTo(host, "Every table is assembled and tested by hand."));
        assertNotNull(scrollTo(host, "Sponsored events"));
        tap(host, scrollTo(host, "Foosball Arena"));
        host.idle(1000);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.awaitRequest("GET", "/places/102.json", 5000));
    }

    @Test
    public void destinationsListOpensADestinationPageWithItsSections() {
        host.launch("page_destinations", "destination");
        assertEquals("of_type destination", host.awaitRequest("GET", "/places.json", 5000).query.get("scope"));
        tap(host, scrollTo(host, "Riverside Promenade"));
        // The destination page asks for the v2 and pages fields and opens as a
        // PlaceDetailFragment, not a PlaceFragment.
        assertEquals("v2,pages", host.awaitRequest("GET", "/places/109.json", 5000).query.get("fields"));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof PlaceDetailFragment);
        assertNotNull(scrollTo(host, "Four weatherproof tables stand along the promenade, free for everyone."));
        assertNotNull(scrollTo(host, "Summer tables"));
        assertNotNull(scrollTo(host, "Splaiul Independentei, Bucharest"));
        tap(host, scrollTo(host, "River festival"));
        // A section's link opens in the in-app web fragment.
        assertTrue(host.contentFragment() instanceof LinkWebFragment);
    }

    @Test
    public void addingAPlaceAfterLoginSendsItsTypeAddressLogoAndContacts() throws Exception {
        // the user allows the app to use the photos on the device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch("places", "club|bar");
        // Logged out, this tap only brings up the login popup, so it is tapped again after logging
        // in.
        tap(host, scrollTo(host, "Add a place"));
        logIn(host, "radu@example.com", "secret2");
        tap(host, scrollTo(host, "Add a place"));
        assertNotNull(host.awaitRequest("GET", "/profile_types.json", 5000));
        host.idle(500);
        assertTrue(host.contentFragment() instanceof AddPlaceFragment);
        Activity activity = host.activity();

        host.click(activity.findViewById(R.id.pick_type));
        tap(host, host.findText("Bar"));
        host.click(activity.findViewById(R.id.step_1_button));

        // the address alone does not complete the second step: the name is still empty
        host.click(activity.findViewById(R.id.step_2_location_address));
        // searchPlace answers the address search with the query and the address chosen from its
        // results.
        host.searchPlace("unirii", "Piata Unirii 5, Cluj-Napoca");
        host.click(activity.findViewById(R.id.step_2_button));
        // The second step is still shown because the name is empty; the button is tapped again
        // once the name is filled.
        assertTrue(activity.findViewById(R.id.step_2_wrapper).isShown());
        ((EditText) activity.findViewById(R.id.step_2_name)).setText("Corner Kick Bar");
        host.click(activity.findViewById(R.id.step_2_button));

        host.click(activity.findViewById(R.id.step_3_profile_picture_wrapper));
        ShadowDialog.getLatestDialog().findViewById(R.id.local_button).performClick();
        // The local button starts a pick for a result; the test answers that same intent with
        // RESULT_OK and a file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery app answers with the photo the user picked
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        TextView logoHint = activity.findViewById(R.id.step_3_profile_picture_hint);
        // The hint switches to the change-cover text once the picked photo is taken in, which
        // shows the logo was accepted.
        assertTrue(host.runUntil(() -> logoHint.getText().toString().equals(activity.getString(R.string.ev_add_event_cover_title_change)), 5000, false));
        host.click(activity.findViewById(R.id.step_3_button));

        ((EditText) activity.findViewById(R.id.step_4_phone)).setText("+40721000999");
        host.click(activity.findViewById(R.id.step_4_button));
        ApiServer.Request added = host.awaitRequest("POST", "/places.json", 5000);
        assertEquals(200, added.status);
        assertEquals("bar", added.form.get("profile_types"));
        assertEquals("Corner Kick Bar", added.form.get("profile[name]"));
        assertEquals("Piata Unirii 5, Cluj-Napoca", added.form.get("location[address]"));
        // The address's latitude as the form sends it.
        assertEquals("46.77", added.form.get("location[lat]"));
        assertEquals("+40721000999", added.form.get("profile[phone]"));
        // Exactly one file field, the logo, is sent, and its size must be above zero.
        assertEquals("[profile[logo]]", added.fileFields.toString());
        assertTrue(added.fileSizes.get(0) > 0);
        // The server resolves the request to the user logged in above.
        assertEquals("2", added.userId);
        host.idle(500);
        assertTrue(activity.findViewById(R.id.thank_you_page_wrapper).isShown());
    }

    // -- helpers (the other places test class uses them too)

    /** The map of the shown map screen, as the map fragment hands it out. */
    private static GoogleMap map(AppHost host) {
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals; the idle gives getMapAsync time to call back, and the null
        // check fails if it did not.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(host).getMapAsync(ready -> map[0] = ready);
        host.idle(300);
        assertNotNull(map[0]);
        return map[0];
    }

    private static SupportMapFragment mapFragment(AppHost host) {
        // The map fragment is a child of the shown content fragment, placed in map_placeholder.
        return (SupportMapFragment) host.contentFragment().getChildFragmentManager().findFragmentById(R.id.map_placeholder);
    }

    /** Taps the map just above the point, on the marker standing there. */
    private static void tapMap(AppHost host, GoogleMap map, LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        // Screen y grows downward, so this moves the tap 8 pixels up; a marker anchored at y 500
        // is tapped at y 492.
        p.y -= 8;
        touch(host, MotionEvent.ACTION_DOWN, p);
        touch(host, MotionEvent.ACTION_UP, p);
        host.idle(800);
    }

    /** Drags the map so that the point under the finger at `from` ends under `to`. */
    private static void drag(AppHost host, GoogleMap map, LatLng from, LatLng to) {
        Point start = map.getProjection().toScreenLocation(from);
        Point end = map.getProjection().toScreenLocation(to);
        touch(host, MotionEvent.ACTION_DOWN, start);
        // A midpoint move between down and the final move makes the gesture travel; a start of
        // (100, 300) and end of (200, 100) give a midpoint of (150, 200).
        touch(host, MotionEvent.ACTION_MOVE, new Point((start.x + end.x) / 2, (start.y + end.y) / 2));
        touch(host, MotionEvent.ACTION_MOVE, end);
        touch(host, MotionEvent.ACTION_UP, end);
        // The idle lets the camera settle and the app react to the new position.
        host.idle(800);
    }

    private static void touch(AppHost host, int action, Point p) {
        // Down time 0, event time now and meta state 0; each call builds a single-pointer event at
        // the point.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        mapFragment(host).getView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used afterward.
        event.recycle();
    }

    /** A photo in the device's storage. */
    private static File picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "corner.png");
        // A 320 by 240 bitmap filled with one color and compressed to PNG at quality 100, giving a
        // non-empty file for the upload size check.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Logs in with e-mail and password on the shown login popup. */
    static void logIn(AppHost host, String email, String password) {
        host.click(shown(host, "Log in with e-mail"));
        // The popup's root is reached through a text only the login popup shows, so its fields are
        // searched there and not in the activity.
        View popup = shown(host, "Forgot your password?").getRootView();
        ((EVFormTextField) popup.findViewById(R.id.user_pass_login_field_email)).setText(email);
        ((EVFormTextField) popup.findViewById(R.id.user_pass_login_field_password)).setText(password);
        host.click(popup.findViewById(R.id.user_pass_login_button_log_in));
        // The login must answer 200; the idle lets the app store the session before the caller
        // goes on.
        assertEquals(200, host.awaitRequest("POST", "/session.json", 5000).status);
        host.idle(1000);
    }

    /** A maps app on the device, which answers geo: links. */
    static void installMapsApp() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered, then given a VIEW filter on the geo scheme with the DEFAULT
        // category, which implicit intents passed to startActivity need in order to resolve.
        packages.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(maps, filter);
    }

    /** Waits for a GET of the path sent after the first `before` requests. */
    static ApiServer.Request awaitAfter(AppHost host, int before, String path) {
        // A one-element holder, because the lambda cannot assign a captured local.
        ApiServer.Request[] found = new ApiServer.Request[1];
        host.runUntil(() -> {
            List<ApiServer.Request> all = host.server.requests();
            // Starting at index before skips requests sent before the action; the first GET of the
            // path after that wins.
            for (int i = before; i < all.size(); i++) {
                if (all.get(i).method.equals("GET") && all.get(i).path.equals(path)) {
                    found[0] = all.get(i);
                    return true;
                }
            }
            return false;
        }, 5000, false);
        // The idle after a match lets the response reach the views; on timeout found stays null
        // and the assertion names the path.
        host.idle(1000);
        assertNotNull("no request for " + path, found[0]);
        return found[0];
    }

    /** Taps the view: its own or a parent's click listener, else the row click of its list. */
    static void tap(AppHost host, View view) {
        View target = view;
        // Climbs while the view has no listener and its parent is a View; an AdapterView parent
        // means the current view is a row, so the list's item click runs with that row's position
        // and id instead.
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
        // With no listener found and no list met, the original view is clicked, not the last
        // ancestor reached.
        host.click(view);
    }

    /** The view showing the text, the popup laid out as a full screen first. */
    static View shown(AppHost host, String text) {
        PopupWindow popup = host.popup();
        // Only a popup that is showing is laid out before the search; otherwise the activity is
        // searched as it is.
        if (popup != null && popup.isShowing()) {
            AppHost.layOut(popup.getContentView());
        }
        View view = host.findText(text);
        assertNotNull("not shown: " + text, view);
        return view;
    }

    /** Scrolls the lists of the screen until a view showing the text is on screen; null if none. */
    static View scrollTo(AppHost host, String text) {
        View root = host.activity().getWindow().getDecorView();
        layOutAsShown(root);
        View found = host.findText(text);
        AbsListView list = shownList(root);
        // The loop stops once the text is found, when there is no list or adapter, or after every
        // position has been selected; each selection re-lays the window before searching.
        for (int i = 0; found == null && list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            layOutAsShown(root);
            // rows bound through data binding show their texts on the next frame
            host.idle(30);
            found = host.findText(text);
        }
        return found;
    }

    /** The first list on screen. */
    private static AbsListView shownList(View view) {
        // isShown needs the view and all its ancestors visible, so hidden lists are skipped; the
        // search is depth-first, so the first shown list in tree order wins.
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Lays the window out again at its size on the device's screen, as the next frame would. */
    private static void layOutAsShown(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        // Before its first layout the root reports a zero size, so the screen's pixel size is
        // used; after that the root keeps its laid-out size.
        int width = root.getWidth() > 0 ? root.getWidth() : screen.widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : screen.heightPixels;
        // EXACTLY specs force the root to that size regardless of its layout parameters.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }
}
