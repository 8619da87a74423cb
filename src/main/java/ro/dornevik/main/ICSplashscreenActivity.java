/*
 * Base for the splash screen on a plain FragmentActivity, with the same Facebook and Google
 * sign-in wiring as the main screens plus keyboard dismissal and a stack of fragments in one
 * frame. onCreate sets up the login helpers, fetches the profile when a logged-in user has no
 * Facebook id, reads the "just_check_menu" flag and sets the splash layout, whose content_frame
 * the fragment helpers use. Activity results are handled only when not cancelled and carrying
 * data. The Google client connects in onStart and disconnects in onStop, between the controller's
 * resumed and paused notices.
 */
package ro.dornevik.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.toolbox.ICEditText;

public abstract class ICSplashscreenActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ICSplashscreenActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    MessageDialog messageDialog;

    private GoogleApiClient googleApiClient;

    /**
     * Read from the "just_check_menu" extra, false when absent; subclasses use it to skip the
     * login prompt.
     */
    protected Boolean justCheckMenu = false;

    private void handleDisconnect() {
        Logger.debug(LOG_TAG, "onDisconnected");
        EVAppController.getInstance().getSessionManager().refreshProfile();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    //region FB stuff
    public MessageDialog getMessageDialog() {
        return messageDialog;
    }

    public ShareDialog getShareDialog() {
        return shareDialog;
    }
    //endregion

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // A touch inside a focused text field passes through unchanged; with any other focused
        // view the keyboard is hidden first. The event is dispatched in every case.
        if (v != null && (v instanceof EditText || v instanceof ICEditText) && isTouchInsideView(ev, v)) {
            return super.dispatchTouchEvent(ev);
        } else if (v != null) {
            InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.dispatchTouchEvent(ev);
    }

    //region Google stuff START
    public void startGoogleSignIn() {
        Logger.debug(LOG_TAG, "isConnecting:" + googleApiClient.isConnecting() + "__sessionState=" + EVAppController.getInstance().getSessionManager().getSessionState());

        // The result comes back through onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_GOOGLE_SIGN_IN);
    }

    public void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status arg0) {
                handleDisconnect();
            }
        });
    }

    /**
     * Request code 0 marks Google sign-in; any other code goes to the Facebook callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 0;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    //endregion

    //region Facebook stuff

    public void loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, EVAppController.getInstance().getSessionManager().getReadPermissions());
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or one without data is dropped for both Google and Facebook.
        if (resultCode != RESULT_CANCELED && data != null) {

            if (requestCode == RC_GOOGLE_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, EVAppController.getInstance().getSessionManager().createFacebookCallback(this));

        shareDialog = new ShareDialog(this);
        messageDialog = new MessageDialog(this);

        // Built with this activity as failure listener and the callbacks from
        // getConnectionCallbacks, which are null unless a subclass overrides it.
        googleApiClient = EVAppController.getInstance().getSessionManager().buildGoogleClient(this, this, getConnectionCallbacks());

        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            // fetch the user id if it is missing
            String userId = EVAppController.getInstance().getSessionManager().getFacebookUserId();
            // The id counts as missing when null, empty, or the literal text "null".
            if (userId == null || userId.equals("null") || userId.isEmpty()) {
                EVAppController.getInstance().getSessionManager().fetchProfile();
            }
        }

        if (getIntent().getExtras() != null) {
            // getBoolean gives false when the key is absent.
            justCheckMenu = getIntent().getExtras().getBoolean("just_check_menu");
        }

        // The layout is set last; after super.onCreate returns, subclasses find background and
        // content_frame in it.
        setContentView(R.layout.activity_splashscreen);
    }

    protected GoogleApiClient.ConnectionCallbacks getConnectionCallbacks() {
        return null;
    }

    /**
     * Back does nothing here; subclasses override it to allow leaving.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled here
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the whole image cache to free memory.
        EVAppController.getInstance().getImageCache().evictAll();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Counted from start to stop, so going on to another screen of the app is no return to the
        // foreground.
        EVAppController.getInstance().onActivityResumed(this);

        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Any loading indicator is hidden when the splash leaves the screen.
        EVAppController.getInstance().hideLoading();

        googleApiClient.disconnect();

        EVAppController.getInstance().onActivityPaused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Called every time the window regains focus.
            EVAppController.getInstance().onContextReady(this);
        }
    }

    //region UI

    //region public

    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            if (!isFinishing()) {
                // Pending transactions run first so the lookup below sees the latest top fragment.
                getSupportFragmentManager().executePendingTransactions();

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
                fTrans.addToBackStack(null);

                // The current fragment is hidden, not removed, so it keeps its state and the back
                // stack entry can restore it; the new one is added with its class name as tag.
                if (currentFragment != null) {
                    fTrans.hide(currentFragment);
                }
                fTrans.add(R.id.content_frame, fragment, fragment.getClass().getName());
                fTrans.commit();
            }
        }
    }

    public View getContentFrame() {
        return findViewById(R.id.content_frame);
    }

    //endregion

    private boolean isTouchInsideView(MotionEvent event, View view) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        // Bounds are strict, so a touch exactly on an edge counts as outside and dismisses the
        // keyboard.
        return event.getRawX() > viewLocation[0] && event.getRawY() > viewLocation[1]
                && event.getRawX() < viewLocation[0] + view.getWidth() && event.getRawY() < viewLocation[1] + view.getHeight();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Logger.info(LOG_TAG, "handleSignInResult:" + result.isSuccess());
        // Only a successful sign-in reaches the session manager; a failure is just logged.
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();
            EVAppController.getInstance().getSessionManager().onConnectedWithGoogle(acct, this);
        }
    }

    //endregion

}
