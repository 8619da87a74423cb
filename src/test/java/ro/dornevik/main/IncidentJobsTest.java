/*
 * Exercises the incident screens end to end: the map with its status filter, the user's own
 * reports, one report's thread with its assets, and sending a new report. Each test gets a fresh
 * AppHost from @Before, which @After stops even when an assertion fails. Tests reach screens by
 * launching them, through the left menu and through popups. The assertions read both the texts on
 * screen and what ApiServer recorded or stored. The helpers log in through the menu's profile row,
 * find the asset list of the shown message, and write a JPEG for the gallery pick.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.start.AppHost;

/** Incidents map, my incidents, incident detail, report an incident. */
@RunWith(RobolectricTestRunner.class)
public class IncidentJobsTest {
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
    public void incidentsMapListsReportsAndFiltersThemByStatus() {
        host.launch("incidents", null);
        assertNotNull(host.findText("Bent stop sign at the corner."));
        assertNotNull(host.findText("Street lamp off for a week."));

        // Tapping SOURCES opens the status choices, and Solved sends a by_status solved scope that
        // swaps the listed reports.
        host.click(host.findText("SOURCES"));
        host.click(host.findText("Solved"));

        assertTrue(host.runUntil(() -> host.findText("Deep pothole in front of the club entrance.") != null, 5000, false));
        assertNull(host.findText("Bent stop sign at the corner."));
        assertTrue(host.server.requests().stream().anyMatch(r -> r.path.equals("/incidents.json")
                && "by_status solved".equals(r.query.get("scope"))));
    }

    @Test
    public void myIncidentsShowTheLoggedInUsersReports() {
        host.launch("user_incidents", null);
        // As a guest the screen shows none of the user's reports.
        assertNull(host.findText("Street lamp off for a week."));

        logIn("ana@example.com", "secret1");

        assertTrue(host.runUntil(() -> host.findText("Street lamp off for a week.") != null, 5000, false));
        assertNull(host.findText("Bent stop sign at the corner."));
        // The recorded request carries the id of the user it was made as, here user 1.
        assertEquals("1", host.awaitRequest("GET", "/users/1/my_incidents.json", 1000).userId);
    }

    @Test
    public void incidentDetailShowsTheThreadAndOpensItsAssets() {
        host.launch("incident", "801");
        assertNotNull(host.findText("Deep pothole in front of the club entrance."));

        // The thread's messages live in a RecyclerView, and findInList looks for each message in
        // it.
        RecyclerView detail = host.contentFragment().getView().findViewById(R.id.recycler);
        assertNotNull(host.findInList(detail, "It is getting bigger after the rain."));
        assertNotNull(host.findInList(detail, "The road team fixed it. Report attached."));
        assertNotNull(host.findText("City Hall Desk"));

        // Of the two assets of the shown message, index 1 opens as a page in a WebView and index 0
        // opens a gallery.
        RecyclerView assets = assetList(host.contentFragment().getView());
        assertEquals(2, assets.getAdapter().getItemCount());
        host.click(assets.getChildAt(1));
        WebView page = AppHost.findView(host.contentFragment().getView(), WebView.class);
        // Only checks that the file's URL is part of the loaded URL, not that the two are equal.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(host.server.hostUrl() + "/files/report-801.pdf"));

        host.activity().onBackPressed();
        host.idle(500);
        // Finds the message that holds the assets again, and the asset list is looked up once more
        // on the current view before the tap.
        host.findInList(detail, "The road team fixed it. Report attached.");
        host.click(assetList(host.contentFragment().getView()).getChildAt(0));
        assertEquals("GalleryFragment", host.contentFragment().getClass().getSimpleName());
    }

    @Test
    public void aReportIsSentWithCategoryPhotoAddressAndSummary() throws IOException {
        // A null screen name opens the app's start screen, from which the menu is used.
        host.launch(null, null);
        logIn("radu@example.com", "secret2");
        host.openMenuItem("Report a problem");
        // Opening the report form makes the app reverse geocode a position, which yields the
        // address shown further down.
        assertNotNull(host.awaitRequest("GET", "/maps/api/geocode/json", 5000));

        // Category: the group opens its subcategories.
        ExpandableListView categories = host.activity().findViewById(R.id.categories_expandable_list);
        View group = host.findText("Roads");
        // Climbs from the label up to the list's direct child, because getPositionForView and
        // performItemClick need the row view itself.
        while (group.getParent() != categories) {
            group = (View) group.getParent();
        }
        int position = categories.getPositionForView(group);
        categories.performItemClick(group, position, categories.getItemIdAtPosition(position));
        host.idle(300);
        // The layout pass lets the newly shown subcategory rows be found and tapped.
        AppHost.layOut(host.activity().getWindow().getDecorView());
        host.click(host.findText("Pothole"));

        // Photo from the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(host.activity().findViewById(R.id.images_add_first_button));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.local_button));
        Intent pick = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        // The picked image is delivered as a RESULT_OK answer to the gallery request.
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The added-images button shows once the photo has been taken in.
        assertTrue(host.runUntil(() -> host.activity().findViewById(R.id.images_added_button).isShown(), 5000, false));
        host.click(host.activity().findViewById(R.id.images_added_button));

        // Address from the reverse geocoding; part of a street offers each of its addresses, one is picked.
        assertNotNull(host.findText("Splaiul Independentei, Bucharest"));
        host.click(host.activity().findViewById(R.id.address_text_click_area));
        AppHost.findView(host.activity().findViewById(R.id.address_edit_text), EditText.class).setText("strada");
        RecyclerView addresses = host.activity().findViewById(R.id.address_autocomplete_recycler);
        // Part of a street name gives exactly two suggestions, and the second one is picked.
        assertTrue(host.runUntil(() -> addresses.getAdapter().getItemCount() == 2, 5000, false));
        assertNotNull(host.findText("Strada Lipscani 12, Bucharest"));
        host.click(host.findText("Strada Franceza 20, Bucharest"));
        // Going back closes the address list and leaves the chosen address shown.
        host.activity().onBackPressed();
        assertNotNull(host.findText("Strada Franceza 20, Bucharest"));
        host.click(host.activity().findViewById(R.id.address_button));
        AppHost.findView(host.activity().findViewById(R.id.message_input), EditText.class).setText("The pothole is back.");
        host.click(host.activity().findViewById(R.id.message_button));
        host.click(host.activity().findViewById(R.id.confirm_send_button));

        ApiServer.Request report = host.awaitRequest("POST", "/incidents.json", 5000);
        assertEquals("The pothole is back.", report.form.get("incident[summary]"));
        assertEquals("pothole", report.form.get("incident[category_key]"));
        assertEquals("Strada Franceza 20, Bucharest", report.form.get("incident[location_attributes][address]"));
        // The latitude is compared as a number with a 1e-6 tolerance, since the form carries it as
        // text.
        assertEquals(44.4301, Double.parseDouble(report.form.get("incident[location_attributes][lat]")), 1e-6);
        // Exactly one file part, named assets[], is sent.
        assertEquals("[assets[]]", report.fileFields.toString());
        assertTrue(host.runUntil(() -> host.findText("Your report INC-") != null, 5000, false));
        // The server stored the new report: its incidents array now holds 4 entries.
        assertEquals(4, host.server.state().getAsJsonArray("incidents").size());
    }

    @Test
    public void reportingNeedsALoginAndThenAConfirmedPhone() {
        host.launch("new_incident", null);

        // A guest opening the form gets the login popup, and the categories are not requested.
        PopupWindow login = host.popup();
        assertNotNull(login.getContentView().findViewById(R.id.quick_login_button_user_pass));
        assertTrue(host.server.requests().stream().noneMatch(r -> r.path.equals("/incident_categories.json")));

        login.dismiss();
        logIn("ana@example.com", "secret1");
        host.openMenuItem("Report a problem");

        // Once logged in, the form asks for a phone number and still requests no categories.
        assertNotNull(host.popup().getContentView()
                .findViewById(R.id.ask_phone_checkbox_text));
        assertTrue(host.server.requests().stream().noneMatch(r -> r.path.equals("/incident_categories.json")));
    }

    /** Logs in by e-mail through the login popup the left menu's profile row opens for a guest. */
    private void logIn(String email, String password) {
        // The popup is captured before the login so that its closing can be awaited as the sign
        // that the login is done.
        host.openMenuItem("My profile");
        PopupWindow popup = host.popup();
        host.logIn(email, password);
        assertTrue(host.runUntil(() -> !popup.isShowing(), 5000, false));
    }

    /** The shown message's list of assets. */
    private static RecyclerView assetList(View view) {
        // Only a shown asset list matches, so lists on other messages are skipped; the search is
        // depth-first and returns null when no match exists.
        if (view.getId() == R.id.assets_recycler && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = assetList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private File photo() throws IOException {
        File photo = new File(host.activity().getCacheDir(), "photo.jpg");
        // A 400 by 300 bitmap in one flat colour, compressed as JPEG at quality 90, gives a real
        // image file in the cache directory to hand back as the gallery pick.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff795548);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }
}
