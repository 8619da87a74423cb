/*
 * Drives the splash screen from start-up to the next activity. On create it restores whether login
 * was already offered, then either asks for fine location permission or goes straight to
 * startNextScreen; the permission result also ends in startNextScreen, which shows an intro or
 * splash fragment. checkExtrasAndLaunchApp picks the route: a city popup when no location tag is
 * stored, the offline activity without network, the main activity for a push action or a Branch
 * link with a controller, and otherwise checkLoginAndProceed, which may show a login popup once
 * before opening the main activity. The Branch session is fetched in onStart and used by that link
 * check.
 */
package ro.dornevik.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.ImageView;

import com.dornevik.android.tablesoccer.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import ro.dornevik.main.controllers.SplashFragment;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.controllers.popups.CityPopup;
import ro.dornevik.main.controllers.popups.LoginPopups.LoginPopupWindow;
import ro.dornevik.main.intro.IntroConfig;
import ro.dornevik.main.helpers.BackToast;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.PermissionHelper;

public class EVSplashscreenActivity extends ICSplashscreenActivity {

    private static final String LOG_TAG2 = EVSplashscreenActivity.class.getSimpleName();

    private io.branch.referral.Branch branchSession;
    private BackToast toast;
    /**
     * Set once the login popup is posted, saved under "hasAskedForLogin" and restored in onCreate,
     * so a recreated activity does not offer login again; once true, checkLoginAndProceed goes
     * straight to the main activity.
     */
    private boolean askedForLogin = false;

    /**
     * True only when the launching intent has extras with "doNotShowLoginPage" set to true; a
     * missing intent, missing extras or a missing key all give false.
     */
    private boolean shouldSkipLogin() {
        return (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("doNotShowLoginPage", false));
    }

    /**
     * Does nothing once the activity is finishing. When the city popup runs its callback, the
     * routing is posted back to the main thread and run again, so it moves on only if a location
     * tag was stored by then; otherwise the popup is shown again.
     */
    private void showLocationTags() {
        if (!isFinishing()) {
            getContentFrame().post(new Runnable() {
                @Override
                public void run() {
                    new CityPopup(EVSplashscreenActivity.this, true, new Runnable() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    checkExtrasAndLaunchApp();
                                }
                            });
                        }
                    }).showAsPopup();

                }
            });
        }
    }

    /**
     * Extras carry a push action or a deep link on to EVMainActivity; null extras start it plain.
     * finish() after the fade transition takes the splash off the back stack.
     */
    public void startMainActivity(Bundle extras) {
        Logger.debug(LOG_TAG2, "startMainActivity");

        Intent i = new Intent(getBaseContext(), EVMainActivity.class);
        if (extras != null) {
            i.putExtras(extras);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Takes the splash intent's own extras, so a push action survives into the offline screen.
     */
    public void startOfflineActivity(Bundle extras) {
        Intent i = new Intent(getBaseContext(), EVOfflineActivity.class);
        if (extras != null) {
            i.putExtras(extras);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Checks run in a fixed order: location tag, network, push action, Branch link. Example: tag
     * stored, network up, no "push_action" extra, Branch returns no error but no controller entry,
     * so checkLoginAndProceed decides between the login popup and the main activity.
     */
    public void checkExtrasAndLaunchApp() {
        Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp");
        if (EVAppController.getInstance().getAppSettings().getSelectedLocationTag() == null) {
            Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: show location tags");
            showLocationTags();
        } else {
            if (!EVAppController.getInstance().isNetworkAvailable()) {
                Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: open offline activity");
                startOfflineActivity(getIntent().getExtras());
            } else {
                if (hasPushAction()) {
                    Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: open push message");
                    startMainActivity(getIntent().getExtras());
                } else {
                    Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: make branch request");
                    // The intent's data URI, which may be null, is handed to Branch along with
                    // this activity; both outcomes of the callback end by leaving this screen or
                    // asking for login.
                    branchSession.initSession(new io.branch.referral.Branch.BranchUniversalReferralInitListener() {
                        @Override
                        public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError branchError) {

                            if (branchError == null) {
                                Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: make branch request: init finished");

                                // Only an object that is present and whose lookup of "controller"
                                // is non-null counts as a deep link; it is passed whole as the
                                // parcelable "deep_link_action".
                                if (branchUniversalObject != null && branchUniversalObject.b().get("controller") != null) {
                                    Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: make branch request: branch link found, action: " + branchUniversalObject.b());

                                    Bundle extras = new Bundle();
                                    extras.putParcelable("deep_link_action", branchUniversalObject);
                                    startMainActivity(extras);
                                } else {
                                    Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: make branch request: branch link not found");
                                    checkLoginAndProceed();
                                }
                            } else {
                                // A Branch error is logged and treated like a missing link, so
                                // start-up still continues.
                                Logger.debug(LOG_TAG2, "checkExtrasAndLaunchApp: make branch request: branch populate error: " + branchError.a());
                                checkLoginAndProceed();
                            }
                        }
                    }, getIntent().getData(), this);
                }
            }
        }
    }

    /**
     * A push launch is recognised only by a non-null serializable "push_action" extra.
     */
    public boolean hasPushAction() {
        return getIntent().getExtras() != null && getIntent().getExtras().getSerializable("push_action") != null;
    }

    /**
     * An intro config with at least one visible item gets the intro fragment; a null config or one
     * with none gets the plain splash fragment. showFragment stacks it over whatever is in the
     * content frame.
     */
    public void startNextScreen() {
        IntroConfig introConfig = EVAppController.getInstance().getSettings().getIntroConfig(getApplicationContext());
        if (introConfig != null && introConfig.hasVisibleItems()) {
            showFragment(IntroFragment.newInstance(introConfig));
        } else {
            showFragment(new SplashFragment());
        }
    }

    /**
     * The request code here must equal the one checked in onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                12342);
    }

    public void checkLoginAndProceed() {
        // Any one of the four conditions opens the main activity with no extras.
        if (justCheckMenu || EVAppController.getInstance().getSessionManager().isLoggedIn() || askedForLogin || shouldSkipLogin()) {
            startMainActivity(null);
        } else {
            if (!isFinishing()) {
                // The popup is posted to the content frame's queue; its callback re-enters this
                // method, which then finds askedForLogin true and proceeds, so login is offered at
                // most once.
                getContentFrame().post(new Runnable() {
                    @Override
                    public void run() {
                        new LoginPopupWindow(EVSplashscreenActivity.this, true, new Runnable() {
                            @Override
                            public void run() {
                                checkLoginAndProceed();
                            }
                        }).show();
                    }
                });
                // Set when the popup is posted, not when it closes, so a second call before the
                // popup ends also skips it.
                askedForLogin = true;
            }
        }
    }

    /**
     * Two-press exit: the first press shows a BackToast; a second press while it is still shown
     * cancels it and finishes.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        if (toast != null && toast.isShown()) {
            toast.cancel();
            finish();
        } else {
            toast = new BackToast(this, getResources().getString(R.string.press_back_again_to_exit));
            toast.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            askedForLogin = savedInstanceState.getBoolean("hasAskedForLogin");
        }

        ImageView background = (ImageView) findViewById(R.id.background);
        background.setImageResource(R.drawable.splashscreen_background);

        // Either branch reaches startNextScreen: directly when permission is already granted, or
        // after the permission dialog returns.
        if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
            startNextScreen();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later reads of push action, Branch data and the skip-login
        // flag use the new launch, then the next screen is shown again.
        setIntent(intent);
        startNextScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // grantResults can be empty when the request is interrupted; tracking starts only on a
        // grant, but the next screen is shown either way.
        if (requestCode == 12342 && !isFinishing() && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EVAppController.getInstance().startLocationTracking();
        }

        startNextScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("hasAskedForLogin", askedForLogin);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // Both save overloads store the flag, so it is kept whichever one the system calls.
        outState.putBoolean("hasAskedForLogin", askedForLogin);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetched on every start; checkExtrasAndLaunchApp uses it, so it relies on onStart having
        // run first.
        branchSession = io.branch.referral.Branch.b(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();

        branchSession.c();
    }

}
