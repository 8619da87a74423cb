/*
 * Drives the app through AppHost under Robolectric to check three things: sharing a place, saving
 * it for offline use, and browsing and deleting the saved copy with no network. Each test gets a
 * fresh host from startHost and loses it in stopHost. The savePlace helper taps save and polls
 * until the settings hold exactly one saved place. setOnline takes the shadowed connectivity
 * manager's active network away and later puts the captured one back.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dornevik.main.model.Place2;
import ro.dornevik.start.AppHost;

/** Share, save offline and offline mode. */
@RunWith(RobolectricTestRunner.class)
public class ShareOfflineJobsTest {
    /**
     * Created before and stopped after every test; screen lookups, clicks, idling and the server
     * request log all go through it.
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
    public void sharingAPlaceHandsItsLinkToTheChosenApp() {
        // The device has an app that takes shared text.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.notes";
        sharer.activityInfo.name = "com.example.notes.Share";
        // Registering this resolve info for a text/plain ACTION_SEND makes the package manager
        // report an installed app that accepts shared text, so the share menu can offer other
        // apps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        host.launch("place", "101");

        host.click(host.activity().findViewById(R.id.action_share));
        tapListRow(host.findText("Other apps"));

        // The share goes out through a chooser. Its wrapped EXTRA_INTENT carries the text: the
        // link is the first line and the place name comes last.
        Intent chooser = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // split("\n")[0] keeps only the first line; a text without a newline is taken whole as the
        // link.
        Uri link = Uri.parse(text.split("\n")[0]);
        assertEquals("place", link.getQueryParameter("controller"));
        assertEquals("101", link.getQueryParameter("objectID"));
        // The desktop fallback address is built on the local server's host, so the expected value
        // follows whatever host and port the server uses.
        assertEquals(host.server.hostUrl() + "/pages/place-101", link.getQueryParameter("$desktop_url"));
        assertTrue(text.endsWith("Golden Goal Pub"));
    }

    @Test
    public void savingAPlaceKeepsItWithItsImages() {
        host.launch("place", "101");

        Place2 saved = savePlace();

        assertEquals("Golden Goal Pub", saved.getName());
        // A length above zero shows the cover and logo files were written to disk, not just their
        // paths recorded on the place.
        assertTrue(new File(saved.getSavedCoverUri().getPath()).length() > 0);
        assertTrue(new File(saved.getSavedLogoUri().getPath()).length() > 0);
    }

    @Test
    public void offlineModeShowsTheSavedPlaceAndDeletesIt() {
        host.launch("place", "101");
        savePlace();

        // Going offline before the launch is what routes the start to the offline activity instead
        // of the main one.
        setOnline(false);
        Activity offline = host.launch(null, null);

        assertEquals("EVOfflineActivity", offline.getClass().getSimpleName());
        host.click(host.findInList(offline.findViewById(R.id.recycler_view), "See all"));
        assertEquals("OfflinePlacesFragment", host.contentFragment().getClass().getSimpleName());
        assertNotNull(host.findText("Golden Goal Pub"));
        // Back from the saved-places list returns to the offline home. The idle lets that change
        // settle before the place row is looked up in its recycler view.
        offline.onBackPressed();
        host.idle(500);
        host.click(host.findInList(offline.findViewById(R.id.recycler_view), "Golden Goal Pub"));
        assertNotNull(host.findText("Bar, Table soccer club"));
        assertNotNull(host.findText("Schedule"));
        host.click(host.contentFragment().getView().findViewById(R.id.delete_button));
        View confirm = host.popup().getContentView();
        assertEquals("Cancel", ((TextView) confirm.findViewById(R.id.action_cancel)).getText().toString());
        assertEquals("Delete", ((TextView) confirm.findViewById(R.id.action_ok)).getText().toString());
        host.click(confirm.findViewById(R.id.action_ok));
        // Confirming the delete must leave the settings with no saved place and put the offline
        // home back as the content.
        assertEquals(0, EVAppController.getInstance().getSettings().getSavedPlaces().length);
        assertEquals("OfflineHomeFragment", host.contentFragment().getClass().getSimpleName());
    }

    @Test
    public void reconnectingWhileStillOfflineStaysOfflineUntilTheNetworkIsBack() {
        // The first launch runs online, so the app is set up before the network is dropped; the
        // second launch then starts offline.
        host.launch(null, null);
        setOnline(false);
        host.launch(null, null);

        // While still offline, reconnect only shows a message and stays on the offline activity.
        // Once the network is restored, reconnect reaches the main activity.
        host.click(host.findText("RECONNECT"));
        assertNotNull(host.findText("Still no internet connection."));
        assertEquals("EVOfflineActivity", host.activity().getClass().getSimpleName());

        setOnline(true);
        host.click(host.findText("RECONNECT"));
        assertEquals("EVMainActivity", host.runUntilMainScreen().getClass().getSimpleName());
    }

    /** Taps the place page's save button and waits until the place and its images are stored. */
    private Place2 savePlace() {
        host.click(host.activity().findViewById(R.id.action_save));
        // Polls for up to 10000 ms before giving up, since the place and its images are stored
        // asynchronously.
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSettings().getSavedPlaces().length == 1, 10000, false));
        return EVAppController.getInstance().getSettings().getSavedPlaces()[0];
    }

    /**
     * Holds the network captured when going offline so setOnline(true) can restore it. It is
     * static and starts null, so calling setOnline(true) first would set no network, the same as
     * offline.
     */
    private static NetworkInfo network;

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Taps a row of a list view, as a finger on the row does (what it starts is left to read). */
    private void tapListRow(View view) {
        View row = view;
        // Climbs parents until the direct parent is an AbsListView; the view passed in must sit
        // inside a list view for the loop and casts to succeed.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        // Passing the row's adapter position and item id makes performItemClick reach the list's
        // item click listener as a real tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
