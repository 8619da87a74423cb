/*
 * Sets up the app process at start: onCreate creates the settings objects, starts third-party
 * SDKs, builds the Volley queue and image loader and registers push handlers, and a static
 * instance gives other classes access to these shared helpers. Outgoing ApiRequests go through one
 * list guarded by the class lock and stay held until resumeAllHttpCalls runs, which launchStartup
 * triggers either at once or after session validation. Activities report resume and pause so an
 * activity count can detect the move to foreground, which starts location tracking and that
 * startup check. The session manager, data store and analytics tracker are built lazily.
 */
package ro.dornevik.main;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dornevik.android.tablesoccer.R;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.data.AppPreferences;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.DataStore;
import ro.dornevik.main.helpers.DeviceChecker;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.files.BitmapMemoryCache;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.toolbox.DeviceRegistrar;

/**
 * Application Controller class
 *
 * contains all the tasks which must be performed at application startup
 * it also exposes the various APIs used in the app as singletons.
 *
 */
public class EVAppController extends Application {

    /**
     *  the tag for this class name
     */
    @NonNull
    public static final String TAG = EVAppController.class.getSimpleName();

    /**
     *  A pointer to this instance
     */
    @NonNull
    protected static EVAppController instance;

    /**
     *  Lazily created helpers
     */
    private volatile SessionManager sessionManager;
    /**
     * Volatile so the double-checked creation in getDataStore hands other threads a fully built
     * object; the same holds for sessionManager above.
     */
    private volatile DataStore dataStore;

    /**
     *  Represents current user settings
     */
    protected AppSettings user;
    protected AppPreferences settings;

    /**
     *  Tracking objects
     */
    private l.a.a.e_2 tracker;
    /**
     * Serves as the location source: started and stopped with app visibility and read by
     * getLocationTracker.
     */
    private ConnectivityUtils locationTracker;
    /**
     * At most one loading dialog exists; showLoading creates it only when this is null, and
     * hideLoading resets it.
     */
    private ProgressDialog progressDialog;

    /**
     *  Alternative image caching/serving
     */
    private BitmapMemoryCache imageCache;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Turns true on the first resume while not visible and back to false when activityCount drops
     * to zero or below.
     */
    private boolean visible = false;
    private int activityCount = 0;

    /**
     * http calls holding
     */
    @NonNull
    private ArrayList<ApiRequest> httpCalls = new ArrayList<>();
    /**
     * Starts true, so requests added before the first resumeAllHttpCalls are only stored, not
     * executed.
     */
    private boolean httpCallsHeld = true;

    @Override
    public void onCreate() {

        // Assigned before anything else, since getInstance returns null until this runs.
        EVAppController.instance = this;

        // load settings of the user if any
        user = new AppSettings();

        // Initialize with a API key from the Google API Console.
        Places.initialize(getApplicationContext(), getString(R.string.googleCloudConsole));

        // tries to create the app settings if they are not loaded
        if (this.settings == null) {
            // Created only when still null, so preferences assigned earlier are kept.
            this.settings = new AppPreferences();
        }

        if(DeviceChecker.isKnownDevice()){
            Branch.m();
        }

        // branch io initialisation
        Branch.a(this);

        // getAppSettings returns user, so this check depends on user having been created above.
        if( this.getAppSettings().isFabricEnabled() ) {
            Fabric.with(this, new Crashlytics());
        }

        locationTracker = new ConnectivityUtils(this.getApplicationContext());

        //Facebook Initialization
        FacebookSdk.sdkInitialize (this.getApplicationContext());

        // Init Fresco Lib
        Fresco.initialize(this.getApplicationContext());

        // in-memory bitmap cache used by the ImageLoader
        this.imageCache = new BitmapMemoryCache();

        // init request queues
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        requestQueue.start();

        // Needs both the request queue and the image cache, so it is built after them.
        this.imageLoader = new ImageLoader(this.requestQueue, this.getImageCache());

        // Initialize the Firebase SDK
        FirebaseApp.initializeApp(this);

        OneSignal.Builder builder;
        builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.a(true);
        builder.setNotificationOpenedHandler(new PushNotificationOpenedHandler());
        builder.init();
        // These tag updates run only after the OneSignal builder's init has completed.
        updateLanguageTag();
        updateLocationTag();

        OneSignal.a(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

                // Runs on every subscription state change and asks DeviceRegistrar to register
                // with a retry count of 3.
                DeviceRegistrar.registerWithRetry(3);
            }
        });

        super.onCreate();
    }

    /**
     * Callback called when a push notification is opened
     */
    public class PushNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // The JSON data taken from the result is wrapped in a ContentTarget and passed to the
            // splash screen under the key push_action.
            JSONObject data = result.a.a.e;
            Intent action = new Intent(getApplicationContext(), EVSplashscreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("push_action", new ContentTarget(data));
            action.putExtras(bundle);
            // Required because the activity is started from the application context rather than
            // from an activity.
            action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EVAppController.this.startActivity(action);
        }
    }

    // empty by default
    public void onContextReady(Context context) {}

    public void updateLanguageTag() {
        OneSignal.a("lang", this.getSettings().resolveUserLanguage());
    }

    public void updateLocationTag() {
        int selectedLocationTagId = this.getAppSettings().getSelectedLocationTagId();

        // Negative ids are skipped: for example, -1 returns here and OneSignal.a is never called
        // for location_tag_id.
        if (selectedLocationTagId < 0) {
            return;
        }

        OneSignal.a("location_tag_id", String.valueOf(selectedLocationTagId));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes from
        // secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Singleton instance accessor
     * @return EVAppController
     */
    public static synchronized EVAppController getInstance() {
        // Returns null until onCreate has assigned instance.
        return instance;
    }

    /**
     * Add a new Request
     * @param request
     */
    public void addHttpCall(ApiRequest request) {
        // All request-list methods lock EVAppController.class, so adding, holding, resuming and
        // clearing never interleave. The lock is re-entrant, which cancelAllHttpCalls relies on.
        synchronized (EVAppController.class) {
            // Every request is kept in the list, even one executed at once, so holdAllHttpCalls
            // can cancel it and resumeAllHttpCalls can execute it again.
            this.httpCalls.add(request);
            Logger.debug(TAG, "addHttpCall");
            if (!this.httpCallsHeld) {
                request.execute();
                Logger.debug(TAG, "addHttpCall (executed)");
            }
        }
    }

    public void removeHttpCall(ApiRequest request) {
        synchronized (EVAppController.class) {
            // A finished request is not cancelled again, but it is removed all the same.
            if(!request.isFinished() ) {
                request.cancel();
            }
            Logger.debug(TAG, "removeHttpCall");
            // Removing a request that is not in the list changes nothing.
            this.httpCalls.remove(request);
        }
    }

    public void holdAllHttpCalls() {
        synchronized (EVAppController.class) {
            this.httpCallsHeld = true;
            Logger.debug(TAG, "holdAllHttpCalls");
            // Requests are cancelled but left in the list so that a later resume can execute them
            // again.
            for (ApiRequest request : this.httpCalls) {
                request.cancel();
            }
        }
    }

    public void resumeAllHttpCalls() {
        synchronized (EVAppController.class) {
            // Acts only while calls are held, so a second resume in a row executes nothing.
            if (this.httpCallsHeld) {
                this.httpCallsHeld = false;
                Logger.debug(TAG, "resumeAllHttpCalls");
                for (ApiRequest request : this.httpCalls) {
                    request.execute();
                }
            }
        }
    }

    public void cancelAllHttpCalls() {
        synchronized (EVAppController.class) {
            this.holdAllHttpCalls();
            // Trace: hold cancels every request, clear empties the list, and resume then only sets
            // httpCallsHeld to false, so later additions execute immediately.
            this.httpCalls.clear();
            this.resumeAllHttpCalls();
        }
    }

    public SessionManager getSessionManager() {
        // Double-checked locking: the unlocked test skips the lock once the manager exists, and
        // the second test stops two threads that both saw null from building two instances.
        if (sessionManager == null) {
            synchronized (EVAppController.class) {
                if (sessionManager == null) {
                    sessionManager = new SessionManager();
                }
            }
        }
        return sessionManager;
    }

    public DataStore getDataStore() {
        if(dataStore == null) {
            synchronized (EVAppController.class) {
                if(dataStore == null) {
                    // Built with the application context, so the store is not tied to any
                    // activity's lifetime.
                    dataStore = new DataStore(getApplicationContext());
                }
            }
        }
        return dataStore;
    }

    @NonNull
    public AppSettings getAppSettings() {
        return this.user;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is still connecting already
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @NonNull
    public AppPreferences getSettings() {
        return this.settings ;
    }

    public void onActivityResumed(Activity activity) {
        Logger.info(TAG,"activity Resumed");
        // Counts resumed activities; only the step from not visible to visible triggers
        // onAppForegrounded.
        this.activityCount++;
        if (!visible) {
            visible = true;
            onAppForegrounded(activity);
        }
    }

    public void onActivityPaused() {
        Logger.info(TAG,"activity Paused");
        this.activityCount--;
        // Uses <= 0 so an extra pause still ends visibility. For example, a count of 1 paused to 0
        // stops location tracking, and the next resume from 0 foregrounds the app again.
        if (activityCount <= 0) {
            this.stopLocationTracking();
            visible = false;
        }
    }

    protected void onAppForegrounded(Activity activity) {
        this.startLocationTracking();
        this.launchStartup(activity);
    }

    private void launchStartup(final Activity activity) {

        // hold http calls until the session has been validated
        if (this.getSessionManager().isLoggedIn() && (!this.getSettings().getUsersDeviceId().isEmpty()) && this.getInstance().getAppSettings().isEnabledByDefault() ) {
            // Taken only when the user is logged in, a device id is stored and isEnabledByDefault
            // is true. Requests are held during validation, and the Runnable resumes them when
            // startSessionValidation runs it.
            holdAllHttpCalls();
            this.getSessionManager().startSessionValidation(
                    new Runnable() {
                        @Override
                        public void run() {
                            resumeAllHttpCalls();
                        }
                    },
                    activity
            );
        } else {
            // In every other case, such as a logged-out user, held requests are released at once.
            resumeAllHttpCalls();
        }
    }

    public void startLocationTracking() {
        this.locationTracker.startTracking();
    }

    protected void stopLocationTracking() {
        this.locationTracker.stopTracking();
    }

    @NonNull
    public ConnectivityUtils getLocationTracker() {
        // Reading the tracker also copies the latest known coordinates into Crashlytics when
        // Fabric is enabled; a null location records nothing.
        Location l = locationTracker.getLocation();
        if (l != null ) {
            if( this.getAppSettings().isFabricEnabled() ) {
                Crashlytics.setDouble("user_lat", l.getLatitude());
                Crashlytics.setDouble("user_long", l.getLongitude());
            }
        }
        return this.locationTracker;
    }

    /**
     * The default analytics tracker for this app
     *
     * @return        tracker instance
     */
    public synchronized l.a.a.e_2 getTracker() {
        // Built once on the first call; because the method is synchronized, concurrent first calls
        // still create only one tracker.
        if (tracker == null) {

            tracker = l.a.a.b.a(this).a(new l.a.a.f_2("https://analytics.app.example/piwik.php", 17, "tracker"));
            String userId = this.getSessionManager().getFacebookUserId();
            // An empty Facebook id is turned into null before it reaches tracker.a. For example,
            // "" becomes null, while a non-empty id passes unchanged.
            if (userId != null && userId.isEmpty()) {
                userId = null;
            }
            tracker.a(userId);
        }
        return tracker;
    }

    /**
    * Display the loading view at application start
    */
    public void showLoading(Activity activity) {

        // A null activity shows nothing, since the dialog needs an activity context.
        if (activity == null) {
            return;
        }

        // While a dialog is stored, later calls return without showing another;
        // setCancelable(false) stops the user from dismissing it.
        if (this.progressDialog == null ) {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setMessage(activity.getResources().getString(R.string.loading_message));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    public void hideLoading(){
        // Clears the stored dialog only when it is showing.
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    @NonNull
    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    @Nullable
    public BitmapMemoryCache getImageCache() {
        // Set in onCreate, so it is null only before startup has run.
        return this.imageCache;
    }

    @NonNull
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

}
