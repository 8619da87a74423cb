/*
 * Drives the app's event screens end to end through AppHost, which launches a screen by name, taps
 * views, waits, and records every request the app sends to the local ApiServer. Each test starts
 * its own host and stops it in a finally block, so a failed assertion still releases the host.
 * Most checks compare what a list shows with the "scope" query the app put on each /events.json
 * request, which scopes collects in the order sent. The private helpers log in, set dates and
 * times in the pickers, answer an activity started for a result, and find list rows by their text.
 * Every test runs on a window 400 dp wide and 1400 dp tall.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.addevent.AddEventFragment;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleMementoView;
import ro.dornevik.start.AppHost;

/** The events jobs (list and calendar, detail, adding one), each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventsJobsTest {

    @Test
    public void eventsListGoesByMonthAndTypeAndShowsEventsOutsideTheLocationTag() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("events", null);
            // Locale.ROOT keeps the digits plain, giving a two-digit month, a dash and a
            // four-digit year; get(0) reads only the first request, because later filter changes
            // append more scopes.
            String month = new SimpleDateFormat("MM-yyyy", Locale.ROOT).format(new Date());
            assertEquals("on_month " + month, scopes(host, "/events.json").get(0));
            ListView list = host.activity().findViewById(R.id.dornevik_list_view);
            // scrollTo serves as a presence check here, non-null when the list can show the text
            // and null when it cannot.
            assertNotNull(host.scrollTo(list, "Summer League"));

            // The month bar: three months on, after the last of the league's matches.
            Calendar later = Calendar.getInstance();
            // Calendar.add carries into the next year when needed, so the expected scope is three
            // months ahead whatever the current month is.
            later.add(Calendar.MONTH, 3);
            String laterMonth = "on_month " + new SimpleDateFormat("MM-yyyy", Locale.ROOT).format(later.getTime());
            RecyclerView months = host.activity().findViewById(R.id.date_bar_recycler);
            // The scroll makes the RecyclerView lay out position 3;
            // findViewHolderForAdapterPosition returns null for a position that has no laid-out
            // holder.
            months.scrollToPosition(3);
            host.idle(300);
            host.click(((ViewGroup) months.findViewHolderForAdapterPosition(3).itemView).getChildAt(0));
            // The month request is sent asynchronously, so the test polls for up to 5000 ms
            // instead of checking at once.
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains(laterMonth), 5000, false));
            // After the month change the league's events are gone and the list shows its empty
            // text.
            assertNull(host.scrollTo(list, "Summer League"));
            assertNotNull(host.scrollTo(list, "Nothing found here."));

            // The type filter: upcoming events of one type, then those outside the location tag.
            host.click(host.activity().findViewById(R.id.action_show_category));
            // The category button opens a dialog, and tapRow finds and taps the type's row in that
            // dialog's popup_list.
            tapRow(host, (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_list), "Tournaments");
            // Choosing a type replaces the month scope with "upcoming" followed by the type.
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains("upcoming,of_type tournament"), 5000, false));
            assertNotNull(host.scrollTo(list, "Spring Cup"));
            assertNotNull(host.scrollTo(list, "Cluj Open"));
            // A second request with outside_tag in front of the same scope must also have been
            // sent.
            assertTrue(scopes(host, "/events.json").contains("outside_tag,upcoming,of_type tournament"));
            // An event of another type must not appear under the tournaments filter.
            assertNull(host.scrollTo(list, "Beginner night"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aPlacesEventsAreUpcomingOrPast() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("place", "101");
            host.click(host.scrollTo(host.activity().findViewById(R.id.place_list_view), "Events"));
            // The place's events open on its upcoming ones, scoped with for_profile and the place
            // id 101.
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains("for_profile 101,upcoming"), 5000, false));
            ListView list = host.activity().findViewById(R.id.dornevik_list_view);
            assertNotNull(host.scrollTo(list, "Spring Cup"));
            assertNull(host.scrollTo(list, "Winter Cup"));

            // The Past tab sends a past scope and swaps which of the two cups is listed.
            host.click(host.findText("Past"));
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains("for_profile 101,past"), 5000, false));
            assertNotNull(host.scrollTo(list, "Winter Cup"));
            assertNull(host.scrollTo(list, "Spring Cup"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void eventDetailShowsItsDatesPlacesAndSubEventsAndIsFollowedWithACalendarReminder() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("event", "201");
            // The event itself is fetched first; the waits below then cover its sub-events,
            // requested with a children_of scope.
            assertNotNull(host.awaitRequest("GET", "/events/201.json", 5000));
            assertTrue(host.runUntil(() -> host.findText("Spring Cup - Final") != null, 5000, false));
            assertEquals("children_of 201,upcoming", scopes(host, "/events.json").get(0));
            assertNotNull(host.findText("Spring Cup - Group stage"));
            assertNotNull(host.findText("Golden Goal Pub"));
            assertNotNull(host.findText("Suggest an edit"));
            assertNotNull(host.scrollTo(host.activity().findViewById(R.id.header_grid_view), "Foosball Arena"));
            assertNotNull(host.findText("Register"));
            // Only checks that some date text is set, not its format.
            assertTrue(((TextView) host.activity().findViewById(R.id.item_date_time)).getText().length() > 0);

            // The reminder asks for a login first, then follows the event and offers the calendar.
            View remind = ((EVEventOfferContactActionSingleMementoView) ((ViewGroup) host.activity()
                    .findViewById(R.id.memento_and_actions_wrapper)).getChildAt(0)).getMementoButton();
            // The first tap as a guest brings up the login; the second tap, once the user is
            // logged in, follows the event.
            host.click(remind);
            logIn(host);
            host.click(remind);
            // The follow goes out as a POST that carries a _method=put form field, with the type
            // given in the query string.
            ApiServer.Request follow = host.awaitRequest("POST", "/subscriptions/201.json", 5000);
            assertEquals("event", follow.query.get("type"));
            assertEquals("put", follow.form.get("_method"));
            // After the follow, a popup offers to add the event to the calendar.
            PopupWindow popup = host.popup();
            popup.getContentView().findViewById(R.id.add_to_calendar_button).performClick();
            // The app asks for the calendar entry through an ACTION_EDIT intent; Robolectric
            // records the intent instead of launching it, and getNextStartedActivity takes it from
            // the queue.
            Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_EDIT, calendar.getAction());
            assertEquals("Spring Cup", calendar.getStringExtra(CalendarContract.Events.TITLE));

            // A single-date event without video, IMDb entry, price, address or other organiser.
            host.launch("event", "206");
            // Waiting for event 206's own text makes sure the new page has loaded before the
            // visibility checks run.
            assertTrue(host.runUntil(() -> host.findText("A league with one match a week") != null, 5000, false));
            for (int id : new int[] {R.id.background_youtube, R.id.imdb_background, R.id.item_price, R.id.more_dates_button,
                    R.id.address_wrapper, R.id.organizer_wrapper, R.id.suggest_edit_wrapper}) {
                // Each optional section must be GONE, not merely empty or INVISIBLE.
                assertEquals(View.GONE, host.contentFragment().getView().findViewById(id).getVisibility());
            }
        } finally {
            host.stop();
        }
    }

    @Test
    public void addingAnEventFromTheListAsksForALoginFirst() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("events", null);
            // As a guest, tapping the add button shows the login choices and leaves the content on
            // the list.
            host.click(host.activity().findViewById(R.id.button_wrapper));
            assertNotNull(host.findText("Log in with e-mail"));
            assertFalse(host.contentFragment() instanceof AddEventFragment);
        } finally {
            host.stop();
        }
    }

    @Test
    public void anEventIsAddedWithTypeOrganiserAddressAndCoverAfterALogin() throws Exception {
        AppHost host = AppHost.start();
        try {
            // The add screen wants a login; logged in, its user opens it from the menu.
            host.launch("add_content_event", null);
            logIn(host);
            Toolbar bar = host.activity().findViewById(R.id.action_bar);
            // Tapping the toolbar's first child opens the menu frame.
            host.click(bar.getChildAt(0));
            RecyclerView menu = host.activity().findViewById(R.id.menu_frame).findViewById(R.id.recycler);
            // The entry is reached by scrolling to the last item, so that findText can find it
            // among the laid-out rows.
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            host.idle(300);
            host.click(host.findText("Add an event"));
            // This wait's result is not asserted; the event types request below shows that the
            // form loaded.
            host.runUntil(() -> host.contentFragment() instanceof AddEventFragment, 5000, false);
            assertNotNull(host.awaitRequest("GET", "/event_types.json", 5000));
            host.idle(300);
            // The form's activity is kept so that later lookups go to it even while dialogs are
            // shown over it.
            Activity form = host.activity();

            host.click(form.findViewById(R.id.pick_type));
            // Picking "Training" is later sent as "training" in the event_types field.
            host.click(host.findText("Training"));
            ((EditText) form.findViewById(R.id.add_event_name)).setText("Autumn Cup");

            // The organiser, found by its name.
            host.click(form.findViewById(R.id.add_event_organiser));
            ((EditText) form.findViewById(R.id.pick_location_edit_text)).setText("Golden");
            // The organiser search sends the typed text as q; tapping the result row makes 101 the
            // organiser id.
            assertEquals("Golden", host.awaitRequest("GET", "/searches.json", 5000).query.get("q"));
            assertTrue(host.runUntil(() -> host.findText("Golden Goal Pub") != null, 5000, false));
            host.click(host.findText("Golden Goal Pub"));

            // June 1st (months count from 0), 18:00 to 21:30.
            pickDateTime(host, form.findViewById(R.id.date_time_start), 2030, 5, 1, 18, 0);
            pickDateTime(host, form.findViewById(R.id.date_time_end), 2030, 5, 1, 21, 30);

            // The address, from the place search the app asks for.
            host.click(form.findViewById(R.id.add_event_location));
            host.click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_address_button));
            // searchPlace completes the place search with the given query and result address, and
            // the field then shows it with a "Location: " prefix.
            host.searchPlace("franceza", "Strada Franceza 20, Bucharest");
            assertEquals("Location: Strada Franceza 20, Bucharest", ((EditText) form.findViewById(R.id.add_event_location)).getText().toString());

            // The cover, picked from the gallery.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            host.click(form.findViewById(R.id.add_event_picture_wrapper));
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
            // The image is fetched from the test server and saved under the app's external files,
            // giving a real file Uri to hand back as the pick.
            try (InputStream in = new URL(host.server.hostUrl() + "/img/9575cd-320x180.png").openStream()) {
                Files.copy(in, photo.toPath());
            }
            // answer delivers that Uri as the result of the activity the gallery button starts.
            answer(host, ShadowDialog.getLatestDialog().findViewById(R.id.local_button), new Intent().setData(Uri.fromFile(photo)));
            // The button label switching to "Change the cover photo" shows the picture was
            // accepted.
            assertTrue(host.runUntil(() -> host.findText("Change the cover photo") != null, 5000, false));

            host.click(form.findViewById(R.id.add_event_create_button));
            // Each form field is checked against the choices made above, and event[avatar] must be
            // the only file part.
            ApiServer.Request sent = host.awaitRequest("POST", "/events.json", 5000);
            assertEquals("training", sent.form.get("event_types"));
            assertEquals("Autumn Cup", sent.form.get("event[name]"));
            assertEquals("2030-06-01T18:00:00", sent.form.get("event_dates[start_at]"));
            assertEquals("2030-06-01T21:30:00", sent.form.get("event_dates[end_at]"));
            assertEquals("101", sent.form.get("event_organizer_id"));
            assertEquals("Strada Franceza 20, Bucharest", sent.form.get("location[address]"));
            // The latitude comes from the place search result, not from the typed text.
            assertEquals("44.4301", sent.form.get("location[lat]"));
            assertEquals(List.of("event[avatar]"), sent.fileFields);
            assertTrue(host.runUntil(() -> host.findText("Thank you!") != null, 5000, false));

            // The event (the stand-in's first new id) keeps its address as its place: its page links to its map.
            host.launch("event", "10001");
            assertTrue(host.runUntil(() -> host.findText("Strada Franceza 20, Bucharest") != null, 5000, false));
            // Tapping the address row of the new event's page opens a MapFragment.
            host.click(host.activity().findViewById(R.id.address_wrapper));
            assertTrue(host.runUntil(() -> host.contentFragment() instanceof MapFragment, 3000, false));
        } finally {
            host.stop();
        }
    }

    /** Taps the view, and answers the activity the app starts for a result with the data. */
    private static void answer(AppHost host, View view, Intent data) {
        // Throws a NullPointerException if the tap started no activity for a result, because the
        // request read next would then be null.
        view.performClick();
        ShadowActivity.IntentForResult request = shadowOf(host.activity()).getNextStartedActivityForResult();
        shadowOf(host.activity()).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The idle gives the app time to handle the result before the caller checks it.
        host.idle(500);
    }

    /** Sets a date, then a time, in the pickers the field opens. */
    private static void pickDateTime(AppHost host, View field, int year, int month, int day, int hour, int minute) {
        host.click(field);
        // Each picker is read as the latest dialog, so the time picker is looked up only after the
        // date picker's positive button has opened it.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        host.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        host.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Logs in from the app's login popup, by e-mail, as the data file's first user. */
    private static void logIn(AppHost host) {
        host.logIn("ana@example.com", "secret1");
        // The login is judged done when the session manager reports a logged-in user, not when the
        // popup closes.
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(AppHost host, ListView list, String text) {
        // Only rows currently laid out are searched; performItemClick takes the adapter position,
        // so the child index is offset by the first visible position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                host.idle(500);
                return;
            }
        }
        // A missing row fails the test with its text, instead of going on with nothing tapped.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Joins the texts of every leaf TextView, one per line, so the contains check in tapRow also
     * matches a row where the text is only part of one view.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /** The scope of each request for the path, in the order sent. */
    private static List<String> scopes(AppHost host, String path) {
        List<String> scopes = new ArrayList<>();
        for (ApiServer.Request request : host.server.requests()) {
            if (request.path.equals(path)) {
                // A request without a scope adds null, so positions in the list still match the
                // order the requests were sent.
                scopes.add(request.query.get("scope"));
            }
        }
        return scopes;
    }
}
