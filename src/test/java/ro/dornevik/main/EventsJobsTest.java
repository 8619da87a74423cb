package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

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
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.addevent.AddEventFragment;
import ro.dornevik.main.toolbox.EVFormTextField;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleMementoView;
import ro.dornevik.start.AppHost;

/** The events jobs (list and calendar, detail, adding one), each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventsJobsTest {

    @Test
    public void eventsListPagesByMonthFiltersByTypeAndShowsEventsOutsideTheLocationTag() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("events", null);
            String month = new SimpleDateFormat("MM-yyyy", Locale.ROOT).format(new Date());
            assertEquals("on_month " + month, scopes(host, "/events.json").get(0));
            ListView list = host.activity().findViewById(R.id.dornevik_list_view);
            assertNotNull(scrollTo(host, list, "Spring Cup"));

            // Near the end of the list, the events outside the chosen location tag follow.
            assertNotNull(scrollTo(host, list, "Cluj Open"));
            assertTrue(scopes(host, "/events.json").contains("on_month " + month + ",outside_tag"));

            // The month bar: the next month's events.
            Calendar next = Calendar.getInstance();
            next.add(Calendar.MONTH, 1);
            String nextMonth = "on_month " + new SimpleDateFormat("MM-yyyy", Locale.ROOT).format(next.getTime());
            RecyclerView months = host.activity().findViewById(R.id.date_bar_recycler);
            host.click(((ViewGroup) months.getChildAt(1)).getChildAt(0));
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains(nextMonth), 5000, false));
            assertNotNull(scrollTo(host, list, "Summer League"));
            assertNull(scrollTo(host, list, "Spring Cup"));

            // The type filter: upcoming events of one type.
            host.click(host.activity().findViewById(R.id.action_show_category));
            tapRow(host, (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_list), "Training");
            assertTrue(host.runUntil(() -> scopes(host, "/events.json").contains("upcoming,of_type training"), 5000, false));
            assertNotNull(scrollTo(host, list, "Beginner night"));
            assertNull(scrollTo(host, list, "Spring Cup"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void eventDetailShowsItsDatesPlacesAndSubEventsAndIsFollowedWithACalendarReminder() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("event", "201");
            assertNotNull(host.awaitRequest("GET", "/events/201.json", 5000));
            assertTrue(host.runUntil(() -> host.findText("Spring Cup - Final") != null, 5000, false));
            assertEquals("children_of 201,upcoming", scopes(host, "/events.json").get(0));
            assertNotNull(host.findText("Spring Cup - Group stage"));
            assertNotNull(host.findText("Golden Goal Pub"));
            assertNotNull(host.findText("Foosball Arena"));
            assertNotNull(host.findText("Register"));
            assertTrue(((TextView) host.activity().findViewById(R.id.item_date_time)).getText().length() > 0);

            // The reminder asks for a login first, then follows the event and offers the calendar.
            View remind = ((EVEventOfferContactActionSingleMementoView) ((ViewGroup) host.activity()
                    .findViewById(R.id.memento_and_actions_wrapper)).getChildAt(0)).getMementoButton();
            host.click(remind);
            logIn(host);
            host.click(remind);
            ApiServer.Request follow = host.awaitRequest("POST", "/subscriptions/201.json", 5000);
            assertEquals("event", follow.query.get("type"));
            assertEquals("put", follow.form.get("_method"));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.add_to_calendar_button).performClick();
            Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_EDIT, calendar.getAction());
            assertEquals("Spring Cup", calendar.getStringExtra(CalendarContract.Events.TITLE));
        } finally {
            host.stop();
        }
    }

    @Test
    public void addingAnEventFromTheListAsksForALoginFirst() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.launch("events", null);
            host.click(host.activity().findViewById(R.id.button_wrapper));
            assertNotNull(host.findText("Log in with e-mail"));
            assertFalse(host.contentFragment() instanceof AddEventFragment);
        } finally {
            host.stop();
        }
    }

    /** Logs in from the app's login popup, by e-mail, as the data file's first user. */
    private static void logIn(AppHost host) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        host.click(popup.findViewById(R.id.quick_login_button_user_pass));
        ((EVFormTextField) popup.findViewById(R.id.user_pass_login_field_email)).setText("ana@example.com");
        ((EVFormTextField) popup.findViewById(R.id.user_pass_login_field_password)).setText("secret1");
        host.click(popup.findViewById(R.id.user_pass_login_button_log_in));
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
    }

    /** Scrolls the list row by row, as its user does, until a row shows the text. */
    private static View scrollTo(AppHost host, ListView list, String text) {
        host.runUntil(() -> list.getAdapter() != null, 5000, false);
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            host.idle(100);
            View found = host.findText(text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(AppHost host, ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                host.idle(500);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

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
                scopes.add(request.query.get("scope"));
            }
        }
        return scopes;
    }

    private static ApiServer.Request lastRequest(AppHost host, String path) {
        ApiServer.Request last = null;
        for (ApiServer.Request request : host.server.requests()) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }
}
