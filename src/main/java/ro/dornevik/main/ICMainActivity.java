/*
 * Base for the app's main screens on AppCompatActivity, wiring Facebook login and sharing, Google
 * sign-in through a GoogleApiClient, locale wrapping and fragment helpers. onCreate builds each
 * helper before calling the subclass's initContent, so subclasses can use them there. The Google
 * client connects in onStart and disconnects in onStop, bracketed by the app controller's resumed
 * and paused notices. Activity results carrying the Google request code go to sign-in handling;
 * every other result goes to the Facebook callback manager.
 */
package ro.dornevik.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.google.android.gms.maps.MapsInitializer;

import java.util.List;

import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.toolbox.DeviceRegistrar;

public abstract class ICMainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ICMainActivity.class.getSimpleName();

    /**
     * Receives every non-Google activity result; registered with LoginManager in onCreate.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    MessageDialog messageDialog;

    /**
     * Built in onCreate with this activity as the failure listener and the callbacks from
     * getConnectionCallbacks.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Runs after Google sign-out completes, whatever its status, and reloads the session profile.
     */
    private void handleDisconnect() {
        Logger.debug(LOG_TAG, "onDisconnected");
        EVAppController.getInstance().getSessionManager().refreshProfile();
    }

    public abstract View getContentView();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before any resource lookup, so the whole activity uses the app's chosen
        // language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public View getActionBarContainer() {
        // The action bar container's id is looked up by name at run time; if no view has it, the
        // result is null.
        return getWindow().getDecorView().findViewById(getResources().getIdentifier("action_bar_container", "id", getPackageName()));
    }

    //region FB stuff
    public MessageDialog getMessageDialog() {
        return messageDialog;
    }

    public ShareDialog getShareDialog() {
        return shareDialog;
    }
    //endregion

    //region Google stuff START
    public void startGoogleSignIn() {
        Logger.debug(LOG_TAG, "isConnecting:" + googleApiClient.isConnecting() + "__sessionState=" + EVAppController.getInstance().getSessionManager().getSessionState());

        // The sign-in result comes back through onActivityResult under RC_GOOGLE_SIGN_IN.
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
     * Request code 0 marks Google sign-in; any other code is treated as a Facebook result.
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
        // The result arrives in onActivityResult and is routed to callbackManager, whose callback
        // comes from the session manager.
        LoginManager.getInstance().logInWithReadPermissions(this, EVAppController.getInstance().getSessionManager().getReadPermissions());
    }

    /**
     * Each visible fragment is detached and reattached by showFragment, which rebuilds its view; a
     * null list or null entries are skipped.
     */
    public void showVisibleFragments() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment frag : frags) {
                if (frag != null && frag.isVisible()) {
                    showFragment(frag);
                }
            }
        }
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Logger.verbose("ICMAinActivity", "onActivityResultForGoogle");

            // data may be null here; a null result is ignored.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                handleSignInResult(result);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapsInitializer.initialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, EVAppController.getInstance().getSessionManager().createFacebookCallback(this));

        shareDialog = new ShareDialog(this);
        messageDialog = new MessageDialog(this);
        // Data errors in a message share are not treated as failures.
        messageDialog.setShouldFailOnDataError(false);

        googleApiClient = EVAppController.getInstance().getSessionManager().buildGoogleClient(this, this, getConnectionCallbacks());

        // Runs last, after every helper above exists.
        initContent(savedInstanceState);
    }

    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Returns null by default; subclasses override it to get connection events.
     */
    protected GoogleApiClient.ConnectionCallbacks getConnectionCallbacks() {
        return null;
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

        // Any loading indicator is hidden before the client disconnects and the controller is told
        // the activity paused.
        EVAppController.getInstance().hideLoading();

        googleApiClient.disconnect();

        EVAppController.getInstance().onActivityPaused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Called every time the window regains focus, not just once.
            EVAppController.getInstance().onContextReady(this);
        }
    }

    @Deprecated
    public void setDisplayFlag(boolean setDisplayFlag) {
        // no-op
    }

    @Deprecated
    public void setCustomTitle(View mTitleView) {
        // no-op
    }

    /**
     * Overridden to do nothing, so titles set this way never appear.
     */
    @Override
    @Deprecated
    public void setTitle(CharSequence title) {
        // no-op
    }

    //region UI

    public void changeLanguage(String screen) {
        // Stores the language first, then tells DeviceRegistrar so the device record matches.
        EVAppController.getInstance().getSettings().setLanguage(screen, getApplicationContext());
        DeviceRegistrar.updateLanguage();
    }

    public void popAllFragments() {
        FragmentManager fragMgr = getSupportFragmentManager();

        // The count is read once; each pass pops one entry. Example: 3 entries give 3 pops. Passes
        // after the activity starts finishing do nothing, and an IllegalStateException from a pop
        // is swallowed so the loop goes on.
        int count = fragMgr.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            if (!isFinishing()) {
                try {
                    fragMgr.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Unlike the splash version, this adds nothing: it detaches and reattaches the same fragment
     * so its view is rebuilt, on the UI thread, with reordering off.
     */
    protected void showFragment(final Fragment fragment) {
        if (fragment != null) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
                        fTrans.setReorderingAllowed(false);
                        fTrans.detach(fragment);
                        fTrans.attach(fragment);
                        fTrans.commit();
                    }
                });
            }
        }
    }

    protected boolean isTouchInsideView(MotionEvent event, View view) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        // Bounds are strict, so a touch exactly on an edge counts as outside. Example: a view at
        // (100, 200) sized 50 by 40 takes raw x from 101 to 149 and y from 201 to 239.
        return event.getRawX() > viewLocation[0] && event.getRawY() > viewLocation[1]
                && event.getRawX() < viewLocation[0] + view.getWidth() && event.getRawY() < viewLocation[1] + view.getHeight();
    }

    /**
     * Only a successful sign-in reaches the session manager; a failure is just logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.info(LOG_TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();
            EVAppController.getInstance().getSessionManager().onConnectedWithGoogle(acct, this);
        }
    }

    //endregion

}
