/*
 * Covers how the app starts and comes back: splash and intro, device registration and location
 * choice, the login popup, an offline launch, OneSignal and Firebase pushes, deep links and
 * returns from the background. Lifecycles are driven by hand through Instrumentation: background
 * pauses and stops every resumed activity, and foreground restarts, starts and resumes the host's
 * current one. Server effects are read from the host's request log. firstAfter looks only at
 * requests logged after a saved log size, so each step is judged by the calls it caused.
 * closeSession ends a session directly on the server to model signing out on another device.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.dornevik.android.tablesoccer.R;
import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.SplashFragment;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.home.HomeFragment;
import ro.dornevik.main.onesignal.PushListenerService;
import ro.dornevik.start.AppHost;

/** The start-up jobs, from the launcher (or a push, a link, the return to the foreground). */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * Created before and stopped after every test, so each starts from a fresh app and an empty
     * request log.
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
    public void setUpHoldsCallsUntilAnActivityResumesAndReRegistersThePushSubscription() {
        host.launch(null, null);
        // The first launch registers the device, so its id is known before the process start is
        // repeated.
        String deviceId = EVAppController.getInstance().getSettings().getUsersDeviceId();
        assertFalse(deviceId.isEmpty());

        // The process starts again: the push SDK reports its subscription right after init.
        EVAppController restarted = new EVAppController();
        restarted.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        restarted.onCreate();
        // The log size is saved here so the lookups below skip everything sent before the repeated
        // start.
        int before = host.server.requests().size();
        // For 1000 ms no device update may appear while no activity has resumed. After the next
        // launch the held update goes out with a non-empty OneSignal id and gets a 200.
        assertNull("calls wait for an activity", firstAfter(before, "PUT", "/devices/" + deviceId + ".json", 1000));

        host.launch(null, null);
        ApiServer.Request update = firstAfter(before, "PUT", "/devices/" + deviceId + ".json", 5000);
        assertFalse(update.form.get("device[onesignal_id]").isEmpty());
        assertEquals(200, update.status);
    }

    @Test
    public void splashRegistersTheDevicePicksTheLocationTagAndLoadsTheSettings() {
        // Opening the launcher intent runs the whole splash flow, which is why the wait allows
        // 30000 ms.
        host.open(host.launcherIntent(null, null));
        assertTrue(host.runUntil(() -> host.findText("Cluj-Napoca") != null, 30000, true));
        assertTrue(EVAppController.getInstance().getSettings().hasAcceptedTerms());
        ApiServer.Request registration = host.awaitRequest("POST", "/devices.json", 0);
        // Before any city is picked, the registration sends -1 as the location tag. Picking
        // Cluj-Napoca then updates the device with tag 2.
        assertEquals("-1", registration.form.get("device[location_tag_id]"));
        assertEquals("en", host.awaitRequest("GET", "/app_settings.json", 0).query.get("lang"));

        host.click(host.findText("Cluj-Napoca"));
        host.runUntilMainScreen();
        assertTrue(host.contentFragment() instanceof HomeFragment);
        assertNotNull(host.findText("Cluj-Napoca"));
        String deviceId = EVAppController.getInstance().getSettings().getUsersDeviceId();
        ApiServer.Request update = host.awaitRequest("PUT", "/devices/" + deviceId + ".json", 0);
        assertEquals("2", update.form.get("device[location_tag_id]"));
    }

    @Test
    public void introPagesEndWithGetStartedWhichOpensTheSplash() throws Exception {
        host.open(host.launcherIntent(null, null));
        assertTrue(host.runUntil(() -> host.findText("Places to play") != null, 10000, false));
        View skip = host.activity().findViewById(R.id.skip);
        View getStarted = host.activity().findViewById(R.id.get_started);
        assertTrue(skip.isShown());
        assertFalse(getStarted.isShown());

        ((ViewPager) host.activity().findViewById(R.id.pager)).setCurrentItem(2);
        host.idle(500);
        assertNotNull(host.findText("Your collections"));
        assertFalse(skip.isShown());
        assertTrue(getStarted.isShown());

        host.click(getStarted);
        // Waits for a dialog holding a web view, the terms page the splash shows after get
        // started.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null, 10000, false));
        assertTrue(visibleFragment() instanceof SplashFragment);
        WebView terms = AppHost.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // This terms address carries no lang parameter, unlike the legal pages opened from
        // settings.
        assertTrue(shadowOf(terms).getLastLoadedUrl().endsWith("/pages/terms-of-use/fragment?layout=apps&os=android"));
        // The page comes from the web host, as the web view loads it.
        try (okhttp3.Response page = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(shadowOf(terms).getLastLoadedUrl()).build()).execute()) {
            assertTrue(page.body().string().contains("Terms of use"));
        }
        assertEquals(200, host.awaitRequest("GET", "/pages/terms-of-use/fragment", 0).status);
    }

    @Test
    public void launchShowsTheLoginPopupThenTheHomeScreen() {
        host.open(host.launcherIntent(null, null));
        assertTrue(host.runUntil(host::loginPopupShown, 30000, true));
        // Just enter goes on without logging in, so home loads while the session manager stays
        // logged out.
        host.click(host.popup().getContentView().findViewById(R.id.quick_login_button_just_enter));
        host.runUntilMainScreen();
        assertTrue(host.contentFragment() instanceof HomeFragment);
        assertNotNull(host.findText("Golden Goal Pub"));
        assertFalse(EVAppController.getInstance().getSessionManager().isLoggedIn());
    }

    @Test
    public void noNetworkAtLaunchOpensTheOfflineScreen() {
        host.launch(null, null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network cleared, the next launch opens EVOfflineActivity and its
        // saved-places section.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity shown = host.launch(null, null);
        assertEquals(EVOfflineActivity.class, shown.getClass());
        assertNotNull(host.findText("Saved places"));
    }

    @Test
    public void openedOneSignalPushOpensItsTarget() throws Exception {
        host.launch(null, null);
        // The opened OneSignal payload leads through the splash, whose intent carries a
        // push_action extra, and ends on the place screen.
        OneSignal.notificationOpened(new JSONObject("{\"1\": \"101\", \"message\": \"Golden Goal Pub has a new table\"}"));
        host.runUntil(() -> host.activity() instanceof EVSplashscreenActivity, 5000, false);
        assertNotNull(host.activity().getIntent().getExtras().getSerializable("push_action"));
        host.runUntilMainScreen();
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.findText("Golden Goal Pub"));
    }

    @Test
    public void firebasePushShowsANotificationThatOpensItsTargetAndMarksItRead() {
        host.launch(null, null);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("1", "101").putExtra("message", "Golden Goal Pub has a new table.").putExtra("nid", "901");
        // Starts PushListenerService with a Firebase messaging intent, with start flags 0 and
        // start id 1. Exactly one notification must show the message text.
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Golden Goal Pub has a new table.", shadowOf(shown.get(0)).getContentText().toString());

        // The notification's pending intent is opened as a tap would. The app then marks
        // notification 901 read and shows the place.
        host.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        host.runUntilMainScreen();
        ApiServer.Request read = host.awaitRequest("PUT", "/device_notifications/901.json", 5000);
        assertEquals(200, read.status);
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.findText("Golden Goal Pub"));
    }

    @Test
    public void deepLinkOpensTheLinkedItem() {
        // A link opened in a browser reaches the splash through its link filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/a?controller=place&objectID=101")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with MATCH_DEFAULT_ONLY and the BROWSABLE category shows the manifest sends
        // such links to the splash activity.
        assertEquals(EVSplashscreenActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        host.launch("place", "101");
        assertNotNull(host.activity().getIntent().getExtras().getParcelable("deep_link_action"));
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        assertNotNull(host.findText("Golden Goal Pub"));
    }

    @Test
    public void returnToTheForegroundValidatesTheSessionBeforeTheSettingsRefresh() {
        String token = launchLoggedIn("ana@example.com", "secret1");
        // Searching from index 0 shows no session validation was sent at any point during the
        // launch itself.
        assertNull("going on from the splash to the main screen is no return", firstAfter(0, "PUT", "/session.json", 0));
        background();
        int before = host.server.requests().size();
        foreground();
        ApiServer.Request validation = firstAfter(before, "PUT", "/session.json", 5000);
        // The validation sends the user token and the device id as query parameters.
        assertEquals(token, validation.query.get("auth_token"));
        assertEquals(EVAppController.getInstance().getSettings().getUsersDeviceId(), validation.query.get("device_id"));
        ApiServer.Request refresh = firstAfter(before, "GET", "/app_settings.json", 5000);
        host.idle(1000);
        // The idle gives later calls time to arrive; the validation must still sit earlier in the
        // log than the settings refresh.
        assertTrue(host.server.requests().indexOf(validation) < host.server.requests().indexOf(refresh));
        assertTrue(EVAppController.getInstance().getSessionManager().isLoggedIn());
        assertTrue(host.activity() instanceof EVMainActivity);

        // The session was closed elsewhere: the next validation ends it here too.
        closeSession(token);
        background();
        before = host.server.requests().size();
        // With the session closed on the server, this return logs the user out, and the settings
        // refresh that follows carries no auth token.
        foreground();
        assertTrue(host.runUntil(() -> !EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
        assertNull(firstAfter(before, "GET", "/app_settings.json", 5000).query.get("auth_token"));
    }

    @Test
    public void forbiddenAnswerToAnAuthenticatedCallLogsOutAndRestartsTheApp() {
        String token = launchLoggedIn("ana@example.com", "secret1");
        closeSession(token);
        // Opening a place with a closed session gets 403. That logs out, shows the session-ended
        // toast and restarts at the splash.
        host.click(host.findText("Golden Goal Pub"));
        assertTrue(host.runUntil(() -> host.activity() instanceof EVSplashscreenActivity, 5000, false));
        assertFalse(EVAppController.getInstance().getSessionManager().isLoggedIn());
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(403, host.awaitRequest("GET", "/places/101.json", 0).status);
    }

    @Test
    public void threeHoursAwayRestartsThroughTheSplashWithoutTheLoginPopup() {
        host.launch(null, null);
        PopupWindow lastPopup = host.popup();
        background();
        // Advancing the main looper clock by three hours and one minute, just past three hours,
        // makes the return restart through the splash with just_check_menu set.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(3).plusMinutes(1));
        foreground();
        host.runUntil(() -> host.activity() instanceof EVSplashscreenActivity, 5000, false);
        assertTrue(host.activity().getIntent().getBooleanExtra("just_check_menu", false));
        host.runUntilMainScreen();
        assertTrue(host.contentFragment() instanceof HomeFragment);
        // The host still reports the same popup object as before going away, so no new login popup
        // was shown.
        assertSame(lastPopup, host.popup());
    }

    @Test
    public void menuLocationRowChangesTheLocationTagAndReloadsHome() {
        host.launch(null, null);
        host.click(host.findText("Romania"));
        View menu = ((EVMainActivity) host.activity()).getMenuFragment().getView();
        // The home location row opens the menu, whose location label lists the places to choose
        // from.
        host.click(menu.findViewById(R.id.location_label));
        assertTrue(host.runUntil(() -> host.findText("Cluj-Napoca") != null, 5000, false));
        int before = host.server.requests().size();
        // Romania is chosen; its city Bucharest is another location.
        host.click(host.findText("Bucharest"));

        String deviceId = EVAppController.getInstance().getSettings().getUsersDeviceId();
        // Choosing Bucharest sends tag 1 and reloads home. After the idle, home and the menu label
        // both show the new city.
        assertEquals("1", firstAfter(before, "PUT", "/devices/" + deviceId + ".json", 5000).form.get("device[location_tag_id]"));
        assertNotNull(firstAfter(before, "GET", "/home.json", 5000));
        host.idle(1000);
        assertTrue(host.contentFragment() instanceof HomeFragment);
        assertNotNull(host.findText("Bucharest"));
        assertTrue(((TextView) menu.findViewById(R.id.location_label)).getText().toString().startsWith("Bucharest"));
    }

    /** Launches the app and logs in by e-mail on the login popup the splash shows; the user token. */
    private String launchLoggedIn(String email, String password) {
        // Returns the session manager's user token, later compared with the auth_token of
        // validations and used to close the session.
        host.launchLoggedIn(email, password);
        assertTrue(EVAppController.getInstance().getSessionManager().isLoggedIn());
        return EVAppController.getInstance().getSessionManager().getFacebookUserToken();
    }

    /** Closes the session on the server, as signing out elsewhere does. */
    private void closeSession(String token) {
        // The form's _method field asks the server to treat the POST as a session delete. An
        // IOException becomes an AssertionError, so callers need not declare it.
        try {
            new OkHttpClient().newCall(new okhttp3.Request.Builder().url(host.server.baseUrl() + "/session.json")
                    .post(new FormBody.Builder().add("_method", "delete").add("user_token", token).build()).build()).execute().close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app goes to the background: each of its resumed activities pauses and stops. */
    private void background() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Each resumed activity is paused and then stopped, in the platform's order. The idle lets
        // the app's own callbacks run.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        host.idle(200);
    }

    private void foreground() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Only the host's current activity comes back, through restart, start and resume in that
        // order.
        instrumentation.callActivityOnRestart(host.activity());
        instrumentation.callActivityOnStart(host.activity());
        instrumentation.callActivityOnResume(host.activity());
    }

    private ApiServer.Request firstAfter(int index, String method, String path, long timeoutMs) {
        // A one-element array lets the polling lambda hand back its match. skip(index) drops
        // earlier requests and the first later match is returned, or null on timeout. For example,
        // with index 12 only the thirteenth request onward counts.
        ApiServer.Request[] found = new ApiServer.Request[1];
        host.runUntil(() -> {
            List<ApiServer.Request> later = host.server.requests().stream().skip(index)
                    .filter(r -> r.method.equals(method) && r.path.equals(path)).collect(Collectors.toList());
            found[0] = later.isEmpty() ? null : later.get(0);
            return found[0] != null;
        }, timeoutMs, false);
        return found[0];
    }

    private androidx.fragment.app.Fragment visibleFragment() {
        // Returns the first visible fragment in the support manager, or null when none is visible.
        // This finds the splash fragment without relying on which fragment is the content.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) host.activity()).getSupportFragmentManager().getFragments())
            if (f.isVisible())
                return f;
        return null;
    }
}
