/*
 * Robolectric tests drive the app through an AppHost for profiles, profile lists, following and
 * notification choices, then check both the screens and the requests recorded by the host's
 * ApiServer. startHost gives each test a new host and launches the app with null arguments, and
 * stopHost stops it afterwards. Most tests log in through the login popup first, while the last
 * one opens a user page as a guest. Network work finishes asynchronously, so checks poll with
 * runUntil or awaitRequest under a time limit. follows reads the server's state to confirm that a
 * subscription was stored or removed.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

/** User profile, profile lists, follow, unfollow and notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private AppHost host;

    @Before
    public void startHost() throws Exception {
        host = AppHost.start();
        host.launch(null, null);
    }

    @After
    public void stopHost() {
        // @After runs even when a test fails, so the host is stopped after every test.
        host.stop();
    }

    @Test
    public void ownProfileTakesANewAvatarAndOpensTheSettings() throws IOException {
        // As a guest, the "My profile" menu item opens the login popup, so logging in comes first
        // and the second openMenuItem shows the profile itself.
        logIn("ana@example.com", "secret1");
        host.openMenuItem("My profile");
        assertNotNull(host.findText("Ana Popescu"));

        // The user allows storage access, taps the avatar and picks a photo from the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the avatar opens a chooser that offers "Choose from gallery".
        host.click(host.contentFragment().getView().findViewById(R.id.avatar_wrapper));
        host.click(host.findText("Choose from gallery"));
        // getNextStartedActivityForResult takes the pick intent off the shadow's queue, so the
        // second pick further down gets the newly started intent.
        Intent pick = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Backing out of the gallery leaves no loading dialog over the profile.
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.click(host.contentFragment().getView().findViewById(R.id.avatar_wrapper));
        host.click(host.findText("Choose from gallery"));
        pick = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        // The result carries a file Uri for a JPEG that photo() writes into the cache directory.
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        // The upload is a PUT with exactly one file field, user[avatar], sent for user id 1; the
        // wait is up to 5000 ms.
        ApiServer.Request upload = host.awaitRequest("PUT", "/registrations.json", 5000);
        assertEquals("[user[avatar]]", upload.fileFields.toString());
        assertEquals("1", upload.userId);
        // The session's stored picture URL changes only once the upload reply is handled, so it is
        // polled until it ends with the server's "/uploads/0" path.
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().getUserPicture().endsWith("/uploads/0"), 5000, false));

        host.click(host.contentFragment().getView().findViewById(R.id.settings_button));
        assertEquals("SettingsFragment", host.contentFragment().getClass().getSimpleName());
    }

    @Test
    public void profileListsShowTheUsersCollectionsFollowsPlacesAndFollowers() {
        logIn("ana@example.com", "secret1");
        host.openMenuItem("My profile");
        // The section titles come from a request, so the test waits for "Collections" before
        // tapping any section.
        assertTrue(host.runUntil(() -> host.findText("Collections") != null, 5000, false));

        openSection("Collections", "Best clubs");
        // She deletes the collection, and it stays gone when the list loads again.
        host.click(host.findInList(host.contentFragment().getView().findViewById(R.id.recycler_view), "Collections"));
        host.click(host.contentFragment().getView().findViewById(R.id.edit));
        View clubs = host.findText("Best clubs");
        // The test climbs from the "Best clubs" text up through its ancestors to the first one
        // that holds a remove button, which is that collection's row.
        while (clubs.findViewById(R.id.remove_button) == null) {
            clubs = (View) clubs.getParent();
        }
        host.click(clubs.findViewById(R.id.remove_button));
        // The removal is confirmed with the alert's positive button, and the server then gets a
        // DELETE for board 602.
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(host.awaitRequest("DELETE", "/boards/602.json", 5000));
        host.activity().onBackPressed();
        host.idle(500);
        // Reopening Collections loads it again, and it now shows the empty message, so the
        // deletion held on the server.
        openSection("Collections", "Nothing found here.");
        openSection("Followed events", "Nothing found here.");
        openSection("Followed places", "Foosball Arena");
        // Her eleven followed places come in two pages: the second loads at the end of the list.
        host.click(host.findInList(host.contentFragment().getView().findViewById(R.id.recycler_view), "Followed places"));
        RecyclerView places = AppHost.findView(host.contentFragment().getView(), RecyclerView.class);
        // Scrolling to the last item of the first page makes the list ask for more, which the poll
        // below detects as a subscriptions request with page=2.
        places.scrollToPosition(places.getAdapter().getItemCount() - 1);
        assertTrue(host.runUntil(() -> host.server.requests().stream().anyMatch(r -> r.path.equals("/users/1/subscriptions.json")
                && "2".equals(r.query.get("page"))), 5000, false));
        host.idle(500);
        // "Cluj Table Club" is looked up only after the second page has had 500 ms to load.
        host.findInList(places, "Cluj Table Club");
        host.activity().onBackPressed();
        host.idle(500);
        openSection("My places", "Golden Goal Pub");
        host.click(host.contentFragment().getView().findViewById(R.id.followers_button));
        assertNotNull(host.findText("Radu Ionescu"));
        // The short 1000 ms wait only confirms that a followers list request for user 1 was
        // recorded.
        assertNotNull(host.awaitRequest("GET", "/users/1/subscriptions.json", 1000));
    }

    @Test
    public void anotherUsersProfileIsFollowedWithNotificationSheets() {
        logIn("ana@example.com", "secret1");
        host.openMenuItem("My profile");
        host.click(host.contentFragment().getView().findViewById(R.id.followers_button));
        host.click(host.findText("Radu Ionescu"));
        // Tapping a follower replaces the content with that user's profile, whose toolbar shows
        // the name.
        assertEquals("Radu Ionescu", ((TextView) host.contentFragment().getView().findViewById(R.id.toolbar_title)).getText().toString());

        host.click(host.findText("FOLLOW"));
        // A plain FOLLOW sends push and e-mail both on, and the follower count updates to 1.
        assertFollow("2", "user", true, true);
        assertEquals("1", ((TextView) host.contentFragment().getView().findViewById(R.id.followers_count)).getText().toString());

        host.click(host.contentFragment().getView().findViewById(R.id.notifications_wrapper));
        host.click(host.findText("Turn off notifications"));
        assertFollow("2", "user", false, false);
        host.click(host.contentFragment().getView().findViewById(R.id.notifications_wrapper));
        host.click(host.findText("Turn on notifications"));
        // The first follow already sent has_email "true", so exactly two such requests mean
        // notifications were turned back on once.
        assertTrue(host.runUntil(() -> host.server.requests().stream().filter(r -> r.path.equals("/subscriptions/2.json")
                && "true".equals(r.form.get("subscription[has_email]"))).count() == 2, 5000, false));

        host.click(host.findText("FOLLOWING"));
        host.click(host.findText("Unfollow"));
        // follows returns false once the server has dropped the u1 → user 2 follow.
        assertFalse(follows("u1", "user", "2"));
    }

    @Test
    public void aPlaceIsFollowedWithChosenNotificationsAndUnfollowed() {
        logIn("ana@example.com", "secret1");
        // After login, the "Golden Goal Pub" entry on the start screen opens that place.
        host.click(host.findText("Golden Goal Pub"));

        host.click(findInList(R.id.not_followed_button));
        PopupWindow popup = host.popup();
        assertNotNull(host.findText("Choose how you hear from Golden Goal Pub."));
        assertNotNull(host.findText("Push notifications"));
        // Toggling the e-mail switch once turns e-mail off, since the follow that follows sends
        // push true and e-mail false.
        popup.getContentView().findViewById(R.id.email_switch).performClick();
        host.click(popup.getContentView().findViewById(R.id.ok_button));
        assertFollow("101", "place", true, false);

        // For a followed place, the same popup offers an unfollow button, which sends a DELETE for
        // subscription 101.
        host.click(findInList(R.id.followed_button));
        assertNotNull(host.findText("E-mail notifications"));
        host.click(host.popup().getContentView().findViewById(R.id.unfollow_button));
        host.awaitRequest("DELETE", "/subscriptions/101.json", 5000);
        assertFalse(follows("u1", "place", "101"));
    }

    @Test
    public void followingWithoutLoginAsksForTheLoginFirst() {
        // The app opens user 2's page directly, with no session.
        host.launch("user", "2");
        assertNotNull(host.findText("Radu Ionescu"));

        host.click(host.findText("FOLLOW"));

        assertNotNull(host.popup().getContentView()
                .findViewById(R.id.quick_login_button_user_pass));
        // No request under /subscriptions/ may have been sent before logging in.
        assertTrue(host.server.requests().stream().noneMatch(r -> r.path.startsWith("/subscriptions/")));
    }

    /** Logs in by e-mail through the login popup the left menu's profile row opens for a guest. */
    private void logIn(String email, String password) {
        host.openMenuItem("My profile");
        // The popup is captured before logging in, so the test can wait for that same popup to
        // close.
        PopupWindow popup = host.popup();
        host.logIn(email, password);
        assertTrue(host.runUntil(() -> !popup.isShowing(), 5000, false));
    }

    /** Taps a profile section's title, checks the list it opens and goes back. */
    private void openSection(String title, String item) {
        host.click(host.findInList(host.contentFragment().getView().findViewById(R.id.recycler_view), title));
        assertNotNull(item, host.findText(item));
        host.activity().onBackPressed();
        host.idle(500);
    }

    /** Scrolls the content's list view until the view with the id shows. */
    private View findInList(int id) {
        View root = host.contentFragment().getView();
        // Only laid-out rows have views, so each position is selected and the whole window laid
        // out before looking up the id.
        AbsListView list = AppHost.findView(root, AbsListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppHost.layOut(host.activity().getWindow().getDecorView());
            View view = root.findViewById(id);
            // isShown skips views that exist but are hidden or not in a visible hierarchy.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        // The failure names the id's resource entry name rather than its number.
        throw new AssertionError("not on the page: " + root.getResources().getResourceEntryName(id));
    }

    /**
     * Waits for a PUT (sent as POST with _method=put) whose flags match as strings, for example
     * push=true, email=false needs has_push "true" and has_email "false", then checks that the
     * server stored the follow for viewer u1.
     */
    private void assertFollow(String id, String type, boolean push, boolean email) {
        assertTrue(host.runUntil(() -> host.server.requests().stream().anyMatch(r -> r.path.equals("/subscriptions/" + id + ".json")
                && "put".equals(r.form.get("_method")) && String.valueOf(push).equals(r.form.get("subscription[has_push]"))
                && String.valueOf(email).equals(r.form.get("subscription[has_email]"))), 5000, false));
        assertTrue(follows("u1", type, id));
    }

    private boolean follows(String viewer, String type, String id) {
        // Idling 300 ms first lets a pending request reach the server before its state is read.
        host.idle(300);
        // Scans the server state's "follows" array for an entry whose viewer, type and id all
        // match, comparing every value as a string.
        return host.server.state().getAsJsonArray("follows").asList().stream().map(f -> f.getAsJsonObject())
                .anyMatch(f -> viewer.equals(f.get("viewer").getAsString()) && type.equals(f.get("type").getAsString())
                        && id.equals(f.get("id").getAsString()));
    }

    private File photo() throws IOException {
        File photo = new File(host.activity().getCacheDir(), "photo.jpg");
        // A 400×300 bitmap is filled with one colour and compressed to JPEG at quality 90;
        // try-with-resources closes the stream before the file is handed to the app.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }
}
