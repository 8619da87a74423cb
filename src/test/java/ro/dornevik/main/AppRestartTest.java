/*
 * Stores settings, a parsed home section list and an e-mail session through the running app. It
 * then builds a second EVAppController over the same base context and checks that each value reads
 * back. attachBaseContext comes before onCreate, as in a process start.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.models.home.HomeSection;

@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    @Test
    public void preferencesSessionAndStoredObjectsSurviveARestart() throws Exception {
        EVAppController app = EVAppController.getInstance();
        app.getSettings().setUsersDeviceId("dev-9");
        app.getSettings().acceptTerms();
        app.getSettings().setAppSettingsTimestamp(1700000000000L);
        app.getSettings().setHomepageV2Items(HomeSection.parseSections(new JSONObject("{\"sections\":["
                + "{\"items\":[{\"type\":\"text\",\"name\":\"Welcome\",\"action\":{\"type\":\"places\",\"value\":\"bars\"}}]}]}")));
        app.getSessionManager().applyEmailProfile(new JSONObject(
                "{\"user_token\":\"tok-9\",\"user_id\":\"42\",\"first_name\":\"Ana\",\"last_name\":\"Pop\"}"));

        // A new process: a fresh application object over the same storage.
        EVAppController restarted = new EVAppController();
        restarted.attachBaseContext(app.getBaseContext());
        restarted.onCreate();

        // onCreate must make the new object the one getInstance returns, or app code would keep
        // reaching the old state.
        assertSame(restarted, EVAppController.getInstance());
        assertEquals("dev-9", restarted.getSettings().getUsersDeviceId());
        assertTrue(restarted.getSettings().hasAcceptedTerms());
        assertEquals(1700000000000L, restarted.getSettings().getAppSettingsTimestamp());
        // The home items survive down to the nested action's value, "bars".
        assertEquals("bars", restarted.getSettings().getHomepageV2Items()[0].getAction().getValue());
        assertTrue(restarted.getSessionManager().isLoggedIn());
        assertEquals("42", restarted.getSessionManager().getFacebookUserId());
        // The token is read through getFacebookUserToken after an e-mail login.
        assertEquals("tok-9", restarted.getSessionManager().getFacebookUserToken());
    }
}
