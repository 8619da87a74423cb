/*
 * Drives each account job through the real screens under Robolectric, against the local ApiServer
 * that AppHost starts. The test taps and types like a user, then checks two things: the requests
 * the server recorded, and the SessionManager state the app ended in. The helpers at the end hold
 * the user's steps: opening the left menu, finding a menu row by scrolling, filling form fields,
 * and picking out requests made after a given point. Taking the request count before an action and
 * searching only what follows lets a test tell a second POST to the same path from the first.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.binding.HomeFragmentBinding;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.incidents.IncidentReportFragment;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.toolbox.EVFormTextField;
import ro.dornevik.start.AppHost;

/** The account jobs, each from where the app offers it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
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
    public void emailLoginShowsTheServersMessageForAWrongPasswordThenSignsIn() {
        host.launch(null, null);
        View login = openLoginFromTheMenu();
        host.click(login.findViewById(R.id.quick_login_button_user_pass));
        type(login, R.id.user_pass_login_field_email, "ana@example.com");
        type(login, R.id.user_pass_login_field_password, "secret2");
        host.click(login.findViewById(R.id.user_pass_login_button_log_in));
        // The recorded status of the first attempt: the server answers the wrong password with
        // 401.
        assertEquals(401, host.awaitRequest("POST", "/session.json", 5000).status);
        // Gives the app 300 ms to handle the answer and post its toast before the toast text is
        // read.
        host.idle(300);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.user_pass_login_field_password, "secret1");
        // The count taken before the second click lets requestsSince skip the failed first POST to
        // the same path.
        int before = host.server.requests().size();
        host.click(login.findViewById(R.id.user_pass_login_button_log_in));
        // The login popup closing is what marks the second attempt as accepted.
        assertTrue(host.runUntil(() -> !host.popup().isShowing(), 5000, false));
        ApiServer.Request request = requestsSince(before, "POST", "/session.json");
        assertEquals("email", request.form.get("auth_type"));
        assertEquals("ana@example.com", request.form.get("email"));
        assertEquals("Ana Popescu", session().getUserName());
        // The account's user id is read through getFacebookUserId, even after an e-mail login.
        assertEquals("1", session().getFacebookUserId());
    }

    @Test
    public void facebookLoginOnTheSplashEndsInTheAppsOwnSessionCall() {
        // Opens only the launcher intent, so the test starts on the splash screen and can act on
        // its quick-login popup there.
        host.open(host.launcherIntent(null, null));
        // Waits up to 30 s for the splash popup to be showing and to contain the Facebook button.
        assertTrue(host.runUntil(() -> host.popup() != null && host.popup().isShowing()
                && host.popup().getContentView().findViewById(R.id.quick_login_button_facebook) != null, 30000, true));
        Activity splash = host.activity();
        assertEquals("EVSplashscreenActivity", splash.getClass().getSimpleName());

        host.popup().getContentView().findViewById(R.id.quick_login_button_facebook).performClick();

        ApiServer.Request request = host.awaitRequest("POST", "/session.json", 5000);
        assertEquals("facebook", request.form.get("auth_type"));
        // The provider's answer travels as a JSON string in the auth field, so the test looks for
        // the e-mail inside that string instead of parsing it.
        assertTrue(request.form.get("auth").contains("\"email\":\"tester@example.com\""));
        host.runUntilMainScreen();
        // The tests expect session state 1 here, 4 after Google sign-in and 5 after registration.
        assertEquals(1, session().getSessionState());
        assertEquals("Test User", session().getUserName());
    }

    @Test
    public void googleSignInEndsInTheAppsOwnSessionCall() {
        host.launch(null, null);
        openLoginFromTheMenu().findViewById(R.id.quick_login_button_google).performClick();

        ApiServer.Request request = host.awaitRequest("POST", "/session.json", 5000);
        assertEquals("google", request.form.get("auth_type"));
        assertTrue(request.form.get("auth").contains("\"value\":\"tester@example.com\""));
        assertTrue(host.runUntil(() -> session().getSessionState() == 4, 5000, false));
        assertEquals("Test User", session().getUserName());
    }

    @Test
    public void registrationCreatesTheAccountAndSignsIn() {
        host.launch(null, null);
        host.click(openLoginFromTheMenu().findViewById(R.id.quick_login_button_create_account));
        // Lets the registration form popup come up before its content view is read.
        host.idle(300);
        View form = host.popup().getContentView();
        type(form, R.id.field_first_name, "Dan");
        type(form, R.id.field_last_name, "Pop");
        type(form, R.id.field_email, "dan@example.com");
        type(form, R.id.field_password, "secret9");
        type(form, R.id.field_repeat_password, "secret9");
        host.click(form.findViewById(R.id.button_create));

        ApiServer.Request request = host.awaitRequest("POST", "/registrations.json", 5000);
        assertEquals("dan@example.com", request.form.get("user[email]"));
        // Registration fields use nested user[...] names, flattened into the form keys.
        assertEquals("secret9", request.form.get("user[password_confirmation]"));
        assertTrue(host.runUntil(() -> session().isLoggedIn(), 5000, false));
        assertEquals("Dan Pop", session().getUserName());
        assertEquals(5, session().getSessionState());
    }

    @Test
    public void passwordRecoverySendsTheAddressAndShowsTheAnswer() {
        host.launch(null, null);
        View login = openLoginFromTheMenu();
        host.click(login.findViewById(R.id.quick_login_button_user_pass));
        host.click(login.findViewById(R.id.user_pass_login_button_forgot));
        host.idle(300);
        View form = host.popup().getContentView();
        type(form, R.id.field_email, "radu@example.com");
        host.click(form.findViewById(R.id.button_send));

        assertEquals("radu@example.com", host.awaitRequest("POST", "/passwords.json", 5000).form.get("email"));
        // The toast comes only after the server's answer. Once it shows, the test checks that
        // recovery did not sign anyone in.
        assertTrue(host.runUntil(() -> "We sent the reset instructions to radu@example.com".equals(ShadowToast.getTextOfLatestToast()), 5000, false));
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void settingsLogsInAndLogsOut() {
        host.launch(null, null);
        openMenu();
        tapMenuItem("Settings");
        // The Log in row is found by its label; host.logIn then fills in the login popup that this
        // tap opens.
        host.click(host.findText("Log in"));
        host.logIn("ana@example.com", "secret1");
        assertTrue(host.runUntil(() -> host.findText("Ana Popescu") != null, 5000, false));
        assertTrue(host.contentFragment() instanceof SettingsFragment);

        host.click(host.findText("Ana Popescu"));
        // Tapping the signed-in name opens a confirm dialog, taken as the latest dialog
        // Robolectric saw.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(host.findText("Logged in as: Ana Popescu"));
        int before = host.server.requests().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.runUntil(() -> !session().isLoggedIn() && host.findText("Log in") != null, 5000, false));
        // Logout goes out as a POST to the session path with _method set to delete.
        assertEquals("delete", requestsSince(before, "POST", "/session.json").form.get("_method"));
        assertNull(host.findText("Ana Popescu"));
    }

    @Test
    public void reportingAProblemAsksToVerifyThePhoneBySmsCode() {
        host.launch(null, null);
        logInAsAna();
        openMenu();
        tapMenuItem("Report a problem");
        View sms = host.popup().getContentView();
        ((EditText) sms.findViewById(R.id.ask_phone_edit_text)).setText("712345678");
        host.click(sms.findViewById(R.id.ask_phone_checkbox_image));
        host.click(sms.findViewById(R.id.ask_phone_button));
        assertEquals("+40712345678", host.awaitRequest("POST", "/sms.json", 5000).form.get("phone"));
        assertTrue(host.runUntil(() -> host.findText("+40712345678") != null, 5000, false));

        ((EditText) sms.findViewById(R.id.ask_code_edit_text)).setText("1234");
        host.click(sms.findViewById(R.id.ask_code_button_ok));
        // The wrong code, 1234, brings up the error text on the same popup and leaves the phone
        // unconfirmed.
        assertTrue(host.runUntil(() -> host.findText("The code is not correct") != null, 5000, false));
        assertFalse(session().getUserPhoneConfirmed());

        ((EditText) sms.findViewById(R.id.ask_code_edit_text)).setText("5678");
        host.click(sms.findViewById(R.id.ask_code_button_ok));
        // Only the right code, 5678, confirms the phone, opens the report screen and closes the
        // popup.
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof IncidentReportFragment, 5000, false));
        assertTrue(session().getUserPhoneConfirmed());
        assertFalse(host.popup().isShowing());
    }

    @Test
    public void splashRefreshesAMissingUserIdFromTheAccount() {
        host.launch(null, null);
        logInAsAna();
        // A stored session whose user id was lost: the next start fetches the account.
        session().setFacebookUserId("");
        // Finishing the activity lets the next launch go through the splash again, with the rest
        // of the session still stored.
        host.activity().finish();
        int before = host.server.requests().size();
        // The count is taken before relaunching, so only the requests of this second start are
        // searched.
        host.launch(null, null);

        assertNotNull(requestsSince(before, "GET", "/my_account.json"));
        assertTrue(host.runUntil(() -> "1".equals(session().getFacebookUserId()), 5000, false));
        assertEquals("Ana Popescu", session().getUserName());
    }

    // -- the user's steps

    private View openLoginFromTheMenu() {
        // Every caller is signed out at this point, and My profile then shows the login popup; its
        // content view is returned for the caller to tap in.
        openMenu();
        tapMenuItem("My profile");
        return host.popup().getContentView();
    }

    private void logInAsAna() {
        openLoginFromTheMenu();
        host.logIn("ana@example.com", "secret1");
        // Waits for both the session and the popup closing, so the next step does not tap into a
        // popup that is still going away.
        assertTrue(host.runUntil(() -> session().isLoggedIn() && !host.popup().isShowing(), 5000, false));
    }

    /** Opens the left menu with the home toolbar's menu icon, unless it is open. */
    private void openMenu() {
        // Checks SlidingMenu's state first, so that a call made while the menu already shows does
        // not tap the icon again.
        if (!AppHost.findView(host.activity().getWindow().getDecorView(), SlidingMenu.class).isMenuShowing()) {
            // The home fragment's data binding is taken from its root view, to reach the toolbar's
            // leading icon.
            HomeFragmentBinding home = DataBindingUtil.getBinding(host.contentFragment().getView());
            host.click(home.toolbar.leadingIcon);
        }
    }

    /** Scrolls the left menu to the item and taps it. */
    private void tapMenuItem(String name) {
        // The menu is a RecyclerView, so rows far from view may have no view to find. The loop
        // scrolls to each position in turn and lays the tree out before searching for the text.
        RecyclerView menu = host.activity().findViewById(R.id.menu_frame).findViewById(R.id.recycler);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            AppHost.layOut(menu.getRootView());
            View item = host.findText(name);
            // Only a TextView match is tapped; anything else moves the loop on to the next
            // position.
            if (item instanceof TextView) {
                host.click(item);
                return;
            }
        }
        // Reached once every position has been shown without a match.
        throw new AssertionError("the menu has no item " + name);
    }

    private static void type(View form, int field, String text) {
        ((EVFormTextField) form.findViewById(field)).setText(text);
    }

    private static SessionManager session() {
        // Read from the app's singleton at each call, so it reflects the session as it is at that
        // moment.
        return EVAppController.getInstance().getSessionManager();
    }

    /**
     * Returns the first request from index onward with this method and path, or null. Callers pass
     * a requests().size() taken before their action.
     */
    private ApiServer.Request requestsSince(int index, String method, String path) {
        for (ApiServer.Request r : host.server.requests().subList(index, host.server.requests().size())) {
            if (r.method.equals(method) && r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }
}
