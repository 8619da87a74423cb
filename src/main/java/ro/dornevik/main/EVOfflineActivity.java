/*
 * Shows the offline screens when there is no connection. onCreate puts the home fragment on an
 * empty back stack and creates an OfflineNavigator, which moves between events, places, details, a
 * map and a reconnect attempt. Each navigation method returns early while the activity is
 * finishing, and showFragment stacks each new fragment on top of the hidden current one.
 * Reconnecting with a network relaunches the splash screen with this activity's extras and
 * finishes it. On the last fragment, back needs two presses to exit.
 */
package ro.dornevik.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.controllers.offline.OfflineEventFragment;
import ro.dornevik.main.controllers.offline.OfflineEventsFragment;
import ro.dornevik.main.controllers.offline.OfflineHomeFragment;
import ro.dornevik.main.controllers.offline.OfflinePlaceFragment;
import ro.dornevik.main.controllers.offline.OfflinePlacesFragment;
import ro.dornevik.main.controllers.popups.MessagePopup;
import ro.dornevik.main.helpers.BackToast;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;

/**
 * Offline views controller, used for displaying appropriate view and messages when
 * the user has no connectivity on launch or during usage.
 *
 */

public class EVOfflineActivity extends ICMainActivity {

    /**
     * Kept between presses so the next back press can tell whether the exit hint is still showing.
     */
    private BackToast backToast;
    /**
     * Created in onCreate; handleDisconnect returns null before that.
     */
    private OfflineNavigator navigator;

    @Override
    protected void initContent(Bundle savedActivityInstance) {
        setContentView(R.layout.ev_activity_offline);
    }

    /**
     * When user tries to reconnect from an offline state
     * we kill all and launch a safe fresh instance of the app
     * which will propagate the original intent parameters, eg.
     * push notifications actions.
     */
    public void relaunchSplash(Bundle params) {
        Intent i = new Intent(getBaseContext(), EVSplashscreenActivity.class);
        if (params != null) {
            // Null params add no extras, so the splash starts with a plain intent.
            i.putExtras(params);
        }
        // CLEAR_TOP removes activities above an existing splash instance in the task, and
        // finishing this activity keeps the offline screen out of the way.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.finish();
    }

    @Override
    public View getContentView() {
        return findViewById(R.id.content_frame);
    }

    public OfflineNavigator handleDisconnect() {
        return this.navigator;
    }

    @Override
    public void onBackPressed() {
        // More than one entry means a fragment sits above the bottom one, so back simply pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {

            if(isFinishing()) {
                return ;
            }

            // Trace: the first press shows the toast, a second press while it is shown cancels it
            // and finishes, and once it has gone the next press starts over with a new toast.
            if (this.backToast != null && this.backToast.isShown()) {
                this.backToast.cancel();
                this.finish();
            } else {
                this.backToast = new BackToast(
                    this,
                    getResources().getString(R.string.press_back_again_to_exit)
                );
                this.backToast.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // An empty back stack means a fresh start; after recreation the restored stack already
        // holds fragments, so home is not added twice.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment homeFragment = OfflineHomeFragment.newInstance();
            this.showFragment(homeFragment, false);
        }
        this.navigator = new OfflineNavigator();
    }

    /**
     * Navigation class for offline fragments
     */
    public class OfflineNavigator {

        // shows the list of events
        public void showDefaultFragment() {

            // Each navigator method returns early while finishing, so no fragment transaction or
            // activity start runs on a closing screen.
            if(isFinishing()) {
                return ;
            }

            Fragment eventsFragment = new OfflineEventsFragment();
            // false keeps the existing stack; the fragment is still pushed on top, because
            // showFragment always adds to the back stack.
            showFragment(eventsFragment, false);
        }

        // shows the list of places
        public void showSecondaryFragment() {

            if(isFinishing()) {
                return ;
            }

            Fragment placesFragment = new OfflinePlacesFragment();
            showFragment(placesFragment, false);
        }
        // shows the details of an event
        public void showDetailFragment(Event event) {

            if(isFinishing()) {
                return ;
            }

            Fragment fragment = OfflineEventFragment.newInstance(event);
            showFragment(fragment, false);
        }
        // retry should redirect to splashscreen and on error show regular no connectivity popup
        public void retryConnection() {

            if(isFinishing()) {
                return ;
            }

            if(EVAppController.getInstance().isNetworkAvailable()) {
                // Passes the extras this activity was started with on to the splash screen.
                relaunchSplash(getIntent().getExtras());
            } else {
                // Still offline: a MessagePopup shows the failure title and button text instead.
                String t = getString(R.string.ev_offline_reconnect_failed_popup_title);
                String b = getString(R.string.ev_offline_reconnect_failed_popup_button);
                MessagePopup popup = new MessagePopup(EVOfflineActivity.this, t, b, false);
                popup.show();
            }
        }
        // showInfoFragment maps to a place fragment
        public void showInfoFragment(Place2 p) {

            if(isFinishing()) {
                return ;
            }

            Fragment placeFragment = OfflinePlaceFragment.newInstance(p);
            showFragment(placeFragment, false);
        }
        // goes back as if the back button was pressed
        public void goBack() {

            if(isFinishing()) {
                return ;
            }

            // When only one fragment remains, this uses the same two-press exit logic as the back
            // button.
            onBackPressed();
        }
        // when user wants to open a map
        public void openMap(double lat, double lng) {

            if(isFinishing()) {
                return ;
            }

            // Example: lat 44.43 and lng 26.1 build geo:0,0?q=44.43,26.1, a geo query for that
            // point.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + String.valueOf(lat) + "," + String.valueOf(lng))
            );
            startActivity(intent);
        }
    }

    public void showFragment(@Nullable Fragment fragment, boolean inBackstack) {
        if (fragment == null) {
            return;
        }

        // The home fragment, or inBackstack set to true, clears the stack first; otherwise the new
        // fragment goes on top of the existing ones.
        if (fragment instanceof OfflineHomeFragment || inBackstack ) {
            this.popAllFragments();
        }

        // Runs queued transactions so findFragmentById sees the fragment currently on top,
        // including one just committed.
        getSupportFragmentManager().executePendingTransactions();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        FragmentTransaction b = getSupportFragmentManager().beginTransaction();
        // Recorded on the back stack, so popping it removes the new fragment and shows the hidden
        // one again.
        b.addToBackStack((String) null);
        if (currentFragment != null) {
            b.hide(currentFragment);
        }

        // Tagged with its class name, so findFragmentByTag can locate it by that name.
        b.add(R.id.content_frame, fragment, fragment.getClass().getName());
        b.commit();
    }
}
