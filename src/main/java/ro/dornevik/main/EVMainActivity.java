/*
 * Hosts the app's navigation: each screen is a fragment added to content_frame with one back-stack
 * entry, a sliding side menu wraps the content view, and an action bar switches its icon by stack
 * depth. onCreate picks the first screen from the current city, a push payload, a deep link or the
 * settings state, and createFragment with createContentFragment maps an entity type to a fragment
 * and its argument bundle. navigateTo, openAction, openPushAction, the left menu and MainNavigator
 * all end in showFragment, which requires a session for the add screens and hands the fragment to
 * replaceContentFragment. Back presses go through onBackRequested, which lets the current fragment
 * intercept before handleBack pops, asks for a second press to exit, or hands over to the sliding
 * menu. Subscription snapshots, the phone number waiting on the call permission and the last stop
 * time survive recreation, and a resume more than three hours after a stop restarts from the
 * splash screen.
 */
package ro.dornevik.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dornevik.android.tablesoccer.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.dornevik.main.controllers.AdaptiveMapFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.ModalWebFragment;
import ro.dornevik.main.controllers.NotificationsFragment;
import ro.dornevik.main.controllers.ParkingMapFragment;
import ro.dornevik.main.controllers.SearchFragment;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.addevent.AddEventFragment;
import ro.dornevik.main.controllers.addevent.EventDetailsFragment;
import ro.dornevik.main.controllers.addevent.EventsFragment;
import ro.dornevik.main.controllers.addplace.AddPlaceFragment;
import ro.dornevik.main.controllers.addplace.PlaceDetailFragment;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.controllers.addplace.PlaceGroupFragment;
import ro.dornevik.main.controllers.addplace.PlaceListFragment;
import ro.dornevik.main.controllers.addplace.PlacesListFragment;
import ro.dornevik.main.controllers.brand.BrandFragment;
import ro.dornevik.main.controllers.placemenu.PlaceMenuPriceListFragment;
import ro.dornevik.main.controllers.articles.ArticleDetailFragment;
import ro.dornevik.main.controllers.articles.ArticleListFragment;
import ro.dornevik.main.controllers.boards.BoardFragment;
import ro.dornevik.main.controllers.boards.BoardsFragment;
import ro.dornevik.main.controllers.busroutes.BusRouteMapFragment;
import ro.dornevik.main.controllers.busroutes.BusRoutesFragment;
import ro.dornevik.main.controllers.citycard.CityCardFragment;
import ro.dornevik.main.controllers.dailymenu.DailyMenuFragment;
import ro.dornevik.main.controllers.dailymenu.DailyMenusFragment;
import ro.dornevik.main.controllers.incidents.IncidentFragment;
import ro.dornevik.main.controllers.incidents.IncidentReportFragment;
import ro.dornevik.main.controllers.incidents.IncidentsMapFragment;
import ro.dornevik.main.controllers.incidents.UserIncidentsFragment;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment2;
import ro.dornevik.main.controllers.offers.OfferFragment;
import ro.dornevik.main.controllers.offers.OffersFragment;
import ro.dornevik.main.controllers.offline.OfflineEventFragment;
import ro.dornevik.main.controllers.offline.OfflineEventsFragment;
import ro.dornevik.main.controllers.offline.OfflinePlaceFragment;
import ro.dornevik.main.controllers.offline.OfflinePlacesFragment;
import ro.dornevik.main.controllers.popups.CityPopup;
import ro.dornevik.main.controllers.popups.LoginPopups.LoginPopupWindow;
import ro.dornevik.main.controllers.popups.PhoneValidationPopup;
import ro.dornevik.main.controllers.popups.WebPagePopup;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.tourroute.TourRouteFragment;
import ro.dornevik.main.controllers.tourroute.TourRoutesFragment;
import ro.dornevik.main.controllers.webcams.WebcamDetailFragment;
import ro.dornevik.main.controllers.webcams.WebcamListFragment;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.ActionBarToggler;
import ro.dornevik.main.helpers.BackToast;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.RemoteFetcher;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.SettingsChecker;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVActionBarTitleView;

public class EVMainActivity extends ICMainActivity {

    /**
     * Gives fragments a narrower set of navigation calls on this activity. All methods except
     * forwardAction return without acting once isFinishing() is true, so a late callback starts no
     * transaction or intent. getNavigator returns null until the end of onCreate, where the
     * instance is created.
     */
    public class MainNavigator {
        public void forwardAction(ContentField content) {
            openAction(content);
        }

        /**
         * Opened as a non-root screen, so the current back stack stays and back returns to the
         * caller.
         */
        public void openEventMap(Event event) {
            if (!isFinishing()) {
                OfflineEventFragment eventfragment = OfflineEventFragment.newInstance(event);
                showFragment(eventfragment, false);
            }
        }

        public void openEventGroup(Event event) {
            if (!isFinishing()) {
                // Wraps the event as an EVENT_GROUP target with its id as value and its name as
                // title; openAction then routes it by EntityTypes.isListType.
                ContentField content = new ContentField(EntityTypes.EntityType.EVENT_GROUP, event.getId(), event.getName());
                openAction(content);
            }
        }

        public void openPlaceMap(Place2 place) {
            if (!isFinishing()) {
                OfflinePlaceFragment placefragment = OfflinePlaceFragment.newInstance(place);
                showFragment(placefragment, false);
            }
        }

        public void openCityMap() {
            if (!isFinishing()) {
                OfflineEventsFragment eventlist = new OfflineEventsFragment();
                showFragment(eventlist, false);
            }
        }

        public void openParkingMap() {
            if (!isFinishing()) {
                OfflinePlacesFragment placesList = new OfflinePlacesFragment();
                showFragment(placesList, false);
            }
        }

        public void openNavigation(double destinationLatitude, double destinationLongitude) {
            if (!isFinishing()) {
                // The map centre is 0,0 and the destination goes into the query; for 47.5 and 25.3
                // the URI reads geo:0,0?q=47.5,25.3.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + String.valueOf(destinationLatitude) + "," + String.valueOf(destinationLongitude)));
                startActivity(i);
            }
        }

        public void goBack() {
            if (!isFinishing()) {
                // Uses the full onBackPressed path, so a BackPressInterceptor fragment can still
                // consume it and the root asks for exit confirmation.
                onBackPressed();
            }
        }

        public void openUserIncidents() {
            if (!isFinishing()) {
                SearchFragment searchFragment = new SearchFragment();
                showFragment(searchFragment, false);
            }
        }


        public void showSignInPopup() {
            if (!isFinishing()) {
                new CityPopup(EVMainActivity.this, false, null).showAsPopup();
            }
        }
    }

    /**
     * Implemented by content fragments that want the first say on back: isBackHandled returning
     * true consumes the press, false lets handleBack run. onBackRequested asks only when the
     * fragment is added.
     */
    public interface BackPressInterceptor {
        boolean isBackHandled();
    }

    public enum ContentState {
        LOADING, SHOW_404, SHOW_NO_INTERNET, SHOW_CONTENT, SHOW_NO_ITEM_FOUND
    }

    /**
     * Called from onPause before the superclass pause; the activity keeps a reference to each
     * registered listener until removePauseListener is called.
     */
    public interface PauseListener {
        void onPaused();
    }

    /**
     * Wall-clock millis from the last onStop; 0 means no stop has been recorded, which onResume
     * treats as a fresh start. Saved and restored under app_stop_time.
     */
    private long appStopTime = 0;
    /**
     * Holds at most one UserProfileSnapshot per id, kept that way by addSubscriptionChange;
     * cleared by handleDisconnect on each popAllFragments and saved as a Serializable across
     * recreation.
     */
    private ArrayList<UserProfile.UserProfileSnapshot> subscriptionChanges = new ArrayList<>();
    private ActionBarToggler actionBarHelper;
    /**
     * Created at the start of initContent; setContentView(View, LayoutParams), the findViewById
     * fallback, onKeyUp and the saved-state callbacks all dereference it, so none of them may run
     * before initContent.
     */
    private com.jeremyfeinstein.slidingmenu.lib.app.a slidingMenu;
    /**
     * Left menu fragment attached to menu_frame under the tag mMenu; initContent creates one only
     * while this is null.
     */
    protected Fragment menuFragment;
    private EVActionBarTitleView titleView;
    /**
     * Last back-to-exit toast; confirmExit finishes the activity only while this toast is still
     * shown.
     */
    private BackToast toast;
    private PlacesClient placesClient;
    private MainNavigator navigator;
    /**
     * Number waiting for the CALL_PHONE grant: set by callPhone, read in
     * onRequestPermissionsResult, saved across recreation and reset to null by dismissCallDialog.
     */
    private String pendingPhoneNo = null;
    /**
     * Confirmation dialog from callPhone, kept so dismissCallDialog can close it when the
     * permission flow ends.
     */
    private AlertDialog dialog;
    /**
     * Whether a rationale could be shown just before the permission request;
     * onRequestPermissionsResult compares it with the value after a denial.
     */
    private boolean rationaleShown;

    private ArrayList<PauseListener> pauseListeners = new ArrayList<>();


    //region method_overrides

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard is hidden when some view has focus and it is not an EditText, or the touch
        // lands outside that EditText; touches inside the focused field keep it open.
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        View v = getCurrentFocus();
        if (v != null && (!(v instanceof EditText) || !isTouchInsideView(ev, v))) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The event is dispatched in every case, so hiding the keyboard never swallows a touch.
        return super.dispatchTouchEvent(ev);
    }

    // falls back to the views held by the sliding menu
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view != null) {
            return view;
        }
        // The cast is unchecked: a view of another type under this id surfaces as a
        // ClassCastException at the caller's assignment.
        return (T) slidingMenu.a(id);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Must exist before setContentView below, because the overridden setContentView(View,
        // LayoutParams) passes the view on to it.
        slidingMenu = new com.jeremyfeinstein.slidingmenu.lib.app.a(this);
        slidingMenu.a(savedInstanceState);

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so the MATCH_PARENT params are applied where the frame is
        // attached.
        final View frame = getLayoutInflater().inflate(R.layout.menu_frame, null);
        slidingMenu.b(frame, params);
        // Sliding is off whenever AppConfig.apiVersion is NONE; setSlidingEnabled2 later applies
        // the same rule.
        slidingMenu.a().setSlidingEnabled(AppConfig.apiVersion != AppSettings.ApiVersion.NONE);

        registerSlidingMenuListeners();
        // Goes through the overridden setContentView(int), which inflates the layout and ends in
        // setContentView(View, LayoutParams).
        setContentView(R.layout.responsive_content_frame);

        if (menuFragment == null) {
            // check if the content frame contains the menu frame
            if (findViewById(R.id.menu_frame) != null) {
                // createFragment yields null for LEFT_MENU when the settings hold no left menu or
                // the API version is neither V1 nor V2; nothing is added then.
                menuFragment = createFragment(EntityTypes.EntityType.LEFT_MENU, null, null, null, null);
                if (menuFragment == null)
                    return;
                androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                // The tag mMenu is the same key onCreate uses when restoring menuFragment.
                t.add(R.id.menu_frame, menuFragment, "mMenu");
                t.commit();
            } else {
                return;
            }
        }

    }

    /**
     * Pushes one screen. Pushing the configured items fragment class, or passing eraseBackStack,
     * empties the stack first, so the home screen ends up as the only entry.
     */
    private void replaceContentFragment(Fragment fragment, boolean eraseBackStack) {
        if (fragment.getClass() == AppConfig.getItemsFragmentClass() || eraseBackStack) {
            popAllFragments();
        }

        // Flushes queued commits, including the pops above, so findFragmentById sees the fragment
        // that is now on top.
        getSupportFragmentManager().executePendingTransactions();
        Fragment curentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The tag and the back-stack name given before the commit are the class name. handleBack
        // compares getName() results with SettingsFragment and ProfileFragment class names, so
        // this naming must stay class based.
        String fragmentTag = fragment.getClass().getName();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old screen is hidden rather than removed, so popping this entry shows it again with
        // its state.
        if (curentFragment != null)
            transaction.hide(curentFragment);
        transaction.add(R.id.content_frame, fragment, fragmentTag);
        // Each call adds exactly one back-stack entry; isAtRootLevel and handleBack count screens
        // with getBackStackEntryCount() on that basis.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // After the activity sets the view, the same view and params are passed to slidingMenu.
        slidingMenu.a(view, params);
    }

    public void handleDisconnect() {
        // Drops the recorded subscription snapshots; popAllFragments calls this after each full
        // pop.
        subscriptionChanges.clear();
    }

    /**
     * Renders an EVActionBarButton offscreen: the height comes from the theme's actionBarSize
     * attribute, the width is whatever the button measures under UNSPECIFIED, then layout and the
     * drawing cache supply the pixels for the returned BitmapDrawable.
     */
    public Drawable createActionBarIcon(EVActionBarButton.ButtonConfig config) {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(com.facebook.R.attr.actionBarSize, tv, true);
        int height = getResources().getDimensionPixelSize(tv.resourceId);
        EVActionBarButton button = new EVActionBarButton(this);
        button.bind(config);
        button.setDrawingCacheEnabled(true);
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, button.getMeasuredWidth(), height);
        button.buildDrawingCache(true);
        // The bitmap is taken from the cache before setDrawingCacheEnabled(false) turns the cache
        // off.
        Bitmap bitmap = Bitmap.createBitmap(button.getDrawingCache());
        button.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Returns null while getBackStackEntryCount() reports zero, even if content_frame holds a fragment.
     */
    public Fragment getCurrentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return null;
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public MainNavigator getNavigator() {
        return navigator;
    }

    public Fragment getMenuFragment() {
        return menuFragment == null ? null : menuFragment;
    }

    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    @Override
    public void onBackPressed() {
        // Hardware back passes true so the root can ask to exit; the action bar home button passes
        // false.
        onBackRequested(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getPlacesClient returns this client from here on.
        placesClient = Places.createClient(this);

        // Keys match those written in onSaveInstanceState; on a first launch the defaults 0, an
        // empty list and null remain.
        if (savedInstanceState != null) {
            appStopTime = savedInstanceState.getLong("app_stop_time");
            // Unchecked cast of the Serializable written from this same field.
            subscriptionChanges = (ArrayList<UserProfile.UserProfileSnapshot>) savedInstanceState.getSerializable("user_subscription_changes");
            pendingPhoneNo = savedInstanceState.getString("pendingPermissionGrantPhoneNo");
        }

        // Each push or pop refreshes the action bar icon here, so callers never update it
        // themselves.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionBarNavigation();
            }
        });

        // Reads the fragment stored under mMenu, the same string initContent uses as the fragment
        // tag.
        if (savedInstanceState != null)
            menuFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");

        // startSplashscreen finishes this activity, so actionBarHelper stays null on this path and
        // each method that uses it checks for null first.
        if (EVAppController.getInstance().getAppSettings().getCurrentCity() == null) { // there is no chosen city, so start from splashscreen
            startSplashscreen(null);
        } else {
            // Initial routing runs only when getBackStackEntryCount() reports zero.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Routing starts from an empty stack; this pop also clears subscriptionChanges
                // through the popAllFragments override.
                popAllFragments();

                // Without downloaded app settings the SETTINGS screen opens as root, ahead of any
                // push, link or home target.
                if (EVAppController.getInstance().getAppSettings().getAppSettingsDownloaded()) {
                    Bundle extras = getIntent().getExtras();
                    // A push payload takes precedence over a deep link; both come from the
                    // launching intent's extras.
                    if (extras != null && extras.getSerializable("push_action") != null) {
                        ContentTarget target = (ContentTarget) extras.getSerializable("push_action");
                        // Content is fetched only when the target carries a notification type; the
                        // navigation happens either way.
                        if (target.getNotificationType() != null)
                            RemoteFetcher.fetchContent(target.getNotificationType(), target.getId());
                        openPushAction(target);
                    } else if (extras != null && extras.getParcelable("deep_link_action") != null) {
                        BranchUniversalObject target = extras.getParcelable("deep_link_action");
                        HashMap<String, String> data = target.b();
                        // The link opens in the app only with a current city and either exactly
                        // one configured city or a link city equal to the current city's name
                        // ignoring case. With three cities, current city Arad and a link city of
                        // ARAD, compareToIgnoreCase returns 0 and the target opens in the app; a
                        // link for another city opens as a web page.
                        if (EVAppController.getInstance().getAppSettings().getCurrentCity() != null && (EVAppController.getInstance().getAppSettings().getCities().length == 1 || data.get("city") != null && data.get("city").compareToIgnoreCase(EVAppController.getInstance().getAppSettings().getCurrentCity().getName()) == 0)) {
                            openPushAction(new ContentTarget(data));
                        } else {
                            // The fallback shows the link's $og_title and $desktop_url as a root
                            // web page.
                            LinkWebFragment fragment = new LinkWebFragment(data.get("$og_title"), data.get("$desktop_url"));
                            showFragment(fragment, true);
                        }
                    } else {
                        // With no payload the home screen becomes the root.
                        navigateTo(EntityTypes.EntityType.HOME, null, null, null, null, true);
                    }
                } else {
                    Fragment fragment = createFragment(EntityTypes.EntityType.SETTINGS, null, null, null, null);
                    showFragment(fragment, true);
                }
            }
            TextView actionBarTitle = null;
            // try to get the title view
            int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (actionBarTitleId > 0) {
                actionBarTitle = findViewById(actionBarTitleId);
            }

            if (actionBarTitle != null) {
                actionBarTitle.setTextColor(getResources().getColor(R.color.nav_bar_items_color));
            }

            // Both icons are rendered at action bar height from AppConfig colours;
            // updateActionBarNavigation switches between them by stack depth.
            Drawable primaryIcon = createActionBarIcon(AppConfig.ActionBarColors.getPrimaryButton());
            Drawable secondaryIcon = createActionBarIcon(AppConfig.ActionBarColors.getSecondaryButton());
            actionBarHelper = new ActionBarToggler(getSupportActionBar(), primaryIcon, secondaryIcon,
                    getResources().getColor(R.color.nav_bar_bg_color),
                    getResources().getColor(R.color.nav_bar_items_color),
                    getResources().getColor(R.color.nav_bar_items_color),
                    getResources().getColor(R.color.nav_bar_items_color));
        }

        // Created on every path, including after startSplashscreen, so getNavigator is non-null
        // once onCreate returns.
        navigator = new MainNavigator();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is given to slidingMenu.c() and consumed; other keys go to slidingMenu
        // first and reach the superclass only when it reports them unhandled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenu.c();
            return true;
        } else {
            boolean handled = slidingMenu.a(keyCode, event);
            if (handled) return handled;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button uses onBackRequested(false), so at the root it hands over to the sliding
        // menu instead of asking to exit; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackRequested(false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is still displayed;
        // onPrepareOptionsMenu tints whatever items it holds.
        return true;
    }

    @Override
    protected void onPause() {
        // Listeners run before super.onPause. The list is walked with a for-each loop, so a
        // listener must not call addPauseListener or removePauseListener from onPaused, or a
        // ConcurrentModificationException follows.
        for (PauseListener listener : pauseListeners)
            listener.onPaused();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Passes the saved state to slidingMenu after the superclass post-create step.
        slidingMenu.b(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuIcons(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11221 is the request code callPhone uses for CALL_PHONE; other codes go straight to
        // super.
        if (requestCode == 11221) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the number stored by callPhone; dismissCallDialog then clears it along with
                // the dialog.
                String call = "tel:" + pendingPhoneNo;
                // perform the call
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(call));
                startActivity(i);
                dismissCallDialog();
            } else {
                // After a denial, no rationale before the request and none now is read as future
                // prompts being blocked, and the settings dialog is offered while the call dialog
                // and pending number stay. Any other denial closes the dialog and clears the
                // number.
                boolean showRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE);
                if (!rationaleShown && !showRationale) { // the do not ask again was probably checked
                    showPermissionSettingsDialog();
                } else {
                    dismissCallDialog();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the data check so the icon and sliding menu match the current stack and API
        // version on each resume.
        updateActionBarNavigation();
        configureSlidingMenu();

        // With no stop recorded, settings are checked at once.
        if (appStopTime != 0) {
            Time now = new Time();
            now.setToNow();
            long diff = now.toMillis(false) - appStopTime;
            // 3 * 60 * 60 * 1000 is 10,800,000 ms, three hours. A stop at 10:00 resumed at 13:30
            // gives 12,600,000 ms and restarts from the splash screen with just_check_menu set,
            // which finishes this activity; a resume at 11:00 gives 3,600,000 ms and only reloads
            // settings.
            if (diff > 3 * 60 * 60 * 1000) {
                Bundle ex = new Bundle();
                ex.putBoolean("just_check_menu", true);
                startSplashscreen(ex);
            } else {
                loadInitialData();
            }
        } else {
            loadInitialData();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three keys are the ones onCreate reads back; slidingMenu writes its own state
        // after super.
        outState.putLong("app_stop_time", appStopTime);
        outState.putSerializable("user_subscription_changes", subscriptionChanges);
        outState.putString("pendingPermissionGrantPhoneNo", pendingPhoneNo);
        super.onSaveInstanceState(outState);
        slidingMenu.c(outState);
    }

    @Override
    protected void onStop() {
        Time now = new Time();
        now.setToNow();
        // Recorded on each stop; onResume compares it with the current time.
        appStopTime = now.toMillis(false);
        super.onStop();
    }

    /**
     * One entry is the root screen, since each push adds exactly one; updateActionBarNavigation
     * shows the secondary icon in that case.
     */
    public boolean isAtRootLevel() {
        // True when getBackStackEntryCount() reports fewer than two.
        return getSupportFragmentManager().getBackStackEntryCount() < 2;
    }

    public ArrayList<UserProfile.UserProfileSnapshot> getSubscriptionChanges() {
        // Returns the live list, so changes made by callers are what onSaveInstanceState later
        // writes.
        return subscriptionChanges;
    }

    //region Protected

    protected Fragment createContentFragment(EntityTypes.EntityType contentType, String key, String filter) {
        // Maps a type to a new fragment; createFragment adds the generic bundle afterwards.
        // createFragment passes the title as key and the item id as filter, so BOARDS and
        // LATEST_REVIEWS receive the title and ADAPTIVE_MAP and USER the item id. The result is
        // null for types without a branch, for login-gated types when no user is signed in, and
        // for LOGOUT.
        Fragment f = null;
        if (contentType == EntityTypes.EntityType.OFFERS) {
            f = new OffersFragment();
        } else if (contentType == EntityTypes.EntityType.EVENTS) {
            f = new EventsFragment();
        } else if (contentType == EntityTypes.EntityType.PLACES || contentType == EntityTypes.EntityType.PLACE_CATEGORIES || contentType == EntityTypes.EntityType.TAXIS || contentType == EntityTypes.EntityType.SERVICES) {
            f = new PlacesListFragment();
        } else if (contentType == EntityTypes.EntityType.PAGE_DESTINATIONS) {
            f = new PlaceListFragment();
        } else if (contentType == EntityTypes.EntityType.PAGE_GROUP_DESTINATION_CATEGORY) {
            f = new PlaceListFragment();
        } else if (contentType == EntityTypes.EntityType.DAILY_MENUS) {
            f = new DailyMenusFragment();
        } else if (contentType == EntityTypes.EntityType.TOUR_ROUTES) {
            f = new TourRoutesFragment();
        } else if (contentType == EntityTypes.EntityType.WEBCAMS) {
            f = new WebcamListFragment();
        } else if (contentType == EntityTypes.EntityType.ARTICLES) {
            f = new ArticleListFragment();
        } else if (contentType == EntityTypes.EntityType.BUS_ROUTES) {
            f = new BusRoutesFragment();
        }
        //region item_pages
        else if (contentType == EntityTypes.EntityType.EVENT_GROUP) {
            f = new EventDetailsFragment();
        } else if (contentType == EntityTypes.EntityType.PLACE || contentType == EntityTypes.EntityType.SERVICE || contentType == EntityTypes.EntityType.TAXI) {
            f = new PlaceFragment();
        } else if (contentType == EntityTypes.EntityType.PAGE_DESTINATION) {
            f = new PlaceDetailFragment();
        } else if (contentType == EntityTypes.EntityType.PLACE_GROUP) {
            f = new PlaceGroupFragment();
        } else if (contentType == EntityTypes.EntityType.BRAND) {
            f = new BrandFragment();
        } else if (contentType == EntityTypes.EntityType.OFFER) {
            f = new OfferFragment();
        } else if (contentType == EntityTypes.EntityType.NOTIFICATIONS) {
            f = new NotificationsFragment();
        } else if (contentType == EntityTypes.EntityType.DAILY_MENU) {
            f = new DailyMenuFragment();
        } else if (contentType == EntityTypes.EntityType.TOUR_ROUTE) {
            f = new TourRouteFragment();
        } else if (contentType == EntityTypes.EntityType.WEBCAM) {
            f = new WebcamDetailFragment();
        } else if (contentType == EntityTypes.EntityType.ARTICLE) {
            f = new ArticleDetailFragment();
        } else if (contentType == EntityTypes.EntityType.BUS_ROUTE) {
            f = new BusRouteMapFragment();
        } else if (contentType == EntityTypes.EntityType.PLACE_MENU) {
            // PLACE_MENU and PLACE_PRICE_LIST share this fragment; content_type tells them apart.
            f = new PlaceMenuPriceListFragment();
        } else if (contentType == EntityTypes.EntityType.PLACE_PRICE_LIST) {
            f = new PlaceMenuPriceListFragment();
        } else if (contentType == EntityTypes.EntityType.ADD_CONTENT_EVENT) {
            f = new AddEventFragment();
        } else if (contentType == EntityTypes.EntityType.ADD_CONTENT_PLACE) {
            f = new AddPlaceFragment();
        }
        //endregion
        else if (contentType == EntityTypes.EntityType.NEW_INCIDENT) {
            // Signed out, the login popup is shown and null returned, so showFragment pushes
            // nothing.
            if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                View currentContentView = getContentView();
                if (!isFinishing() && currentContentView != null)
                    showLoginPopup(currentContentView);
                f = null;
            } else {
                // A signed-in user also needs a confirmed phone; otherwise the phone validation
                // popup is posted with a NEW_INCIDENT target and null is returned.
                if (EVAppController.getInstance().getSessionManager().getUserPhoneConfirmed()) {
                    f = new IncidentReportFragment();
                } else {
                    final View contentView = getContentView();
                    // Returns before posting when there is no content view to anchor the popup.
                    if (contentView == null)
                        return null;
                    // Posting defers the popup until the current UI work is done, and isFinishing
                    // is checked again when it runs.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new PhoneValidationPopup(EVMainActivity.this, new ContentField(EntityTypes.EntityType.NEW_INCIDENT, null, null)).showAtBottom(contentView);
                            }
                        }
                    });
                    f = null;
                }
            }
        }

        //alternative fragments handling
        else if (contentType == EntityTypes.EntityType.USER_PROFILE_COLLECTIONS) {
            // The profile types build the same bundle from the session; signed out or finishing,
            // they fall through to null without a login popup.
            if (!isFinishing()) {
                SessionManager manager = EVAppController.getInstance().getSessionManager();
                if (manager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("has_limited_user_data", true);
                    bundle.putString("user_id", manager.getFacebookUserId());
                    bundle.putString("user_name", manager.getUserName());
                    bundle.putString("user_avatar", manager.getUserPicture());
                    f = new ProfileFragment();
                    f.setArguments(bundle);
                    // These arguments are merged over createFragment's bundle, so user_id and the
                    // other keys set here win over same-named keys.
                    return f;
                }
            }
        } else if (contentType == EntityTypes.EntityType.USER_PROFILE_FOLLOWS) {
            if (!isFinishing()) {
                SessionManager manager = EVAppController.getInstance().getSessionManager();
                if (manager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("has_limited_user_data", true);
                    bundle.putString("user_id", manager.getFacebookUserId());
                    bundle.putString("user_name", manager.getUserName());
                    bundle.putString("user_avatar", manager.getUserPicture());
                    f = new ProfileFragment();
                    f.setArguments(bundle);
                    return f;
                }
            }
        } else if (contentType == EntityTypes.EntityType.USER_PROFILE_OFFERS || contentType == EntityTypes.EntityType.USER_PROFILE_EVENTS || contentType == EntityTypes.EntityType.USER_PROFILE_JOBS) {
            if (!isFinishing()) {
                SessionManager manager = EVAppController.getInstance().getSessionManager();
                if (manager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("has_limited_user_data", true);
                    bundle.putString("user_id", manager.getFacebookUserId());
                    bundle.putString("user_name", manager.getUserName());
                    bundle.putString("user_avatar", manager.getUserPicture());
                    f = new ProfileFragment();
                    f.setArguments(bundle);
                    return f;
                }
            }
        } else if (contentType == EntityTypes.EntityType.USER_SECTION) {
            if (!isFinishing()) {
                SessionManager manager = EVAppController.getInstance().getSessionManager();
                if (manager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("has_limited_user_data", true);
                    bundle.putString("user_id", manager.getFacebookUserId());
                    bundle.putString("user_name", manager.getUserName());
                    bundle.putString("user_avatar", manager.getUserPicture());
                    f = new ProfileFragment();
                    f.setArguments(bundle);
                    return f;
                }
            }
        } else if (contentType == EntityTypes.EntityType.USER) {
            // With no filter the signed-in user's id is used, and signed out shows the login popup
            // and returns null; a given filter opens that user's profile with no login check. For
            // item id 42, user_id becomes 42.
            if (filter == null) {
                if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    View currentContentView = getContentView();
                    if (!isFinishing() && currentContentView != null)
                        showLoginPopup(currentContentView);
                    return null;
                } else {
                    filter = EVAppController.getInstance().getSessionManager().getFacebookUserId();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_limited_user_data", true);
            bundle.putString("user_id", filter);
            f = new ProfileFragment();
            f.setArguments(bundle);
        } else if (contentType == EntityTypes.EntityType.BOARD) {
            f = new BoardFragment();
        } else if (contentType == EntityTypes.EntityType.BOARDS) {
            // key here is the title that createFragment passes.
            f = BoardsFragment.newInstance(key);
        } else if (contentType == EntityTypes.EntityType.PLACES_PARKING) {
            f = new ParkingMapFragment();
        } else if (contentType == EntityTypes.EntityType.LATEST_REVIEWS) {
            f = ReviewsFragment.newInstance(key);
        } else if (contentType == EntityTypes.EntityType.ADAPTIVE_MAP) {
            f = AdaptiveMapFragment.newInstance(filter);
        } else if (contentType == EntityTypes.EntityType.INCIDENTS) {
            f = new IncidentsMapFragment();
        } else if (contentType == EntityTypes.EntityType.USER_INCIDENTS) {
            f = new UserIncidentsFragment();
        } else if (contentType == EntityTypes.EntityType.INCIDENT) {
            f = new IncidentFragment();
        } else if (contentType == EntityTypes.EntityType.CITY_CARD) {
            f = new CityCardFragment();
        } else if (contentType == EntityTypes.EntityType.LOGOUT) {
            // Logout asks the session manager to confirm and leaves f null, so no screen is
            // pushed.
            if (!isFinishing()) {
                SessionManager manager = EVAppController.getInstance().getSessionManager();
                manager.confirmLogout(this);
            }
        }

        return f;
    }

    /**
     * Asks for confirmation before calling; the dialog is kept in the dialog field for
     * dismissCallDialog.
     */
    public void callPhone(final String phone) {
        //open a dialog
        dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_yes) + " " + phone + "?")
                .setPositiveButton(getString(R.string.call_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With CALL_PHONE already granted the call starts at once and the dialog
                        // field is cleared.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(EVMainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            String call = "tel:" + phone;
                            // perform the call
                            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(call));
                            EVMainActivity.this.startActivity(i);
                            EVMainActivity.this.dialog = null;
                        } else {
                            // The rationale flag is read before requesting, for the comparison in
                            // onRequestPermissionsResult; the number waits in pendingPhoneNo under
                            // request code 11221.
                            rationaleShown = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(EVMainActivity.this, Manifest.permission.CALL_PHONE);
                            androidx.core.app.ActivityCompat.requestPermissions(EVMainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 11221);
                            pendingPhoneNo = phone;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.label_cancel), null)
                .show();
    }

    /**
     * Argument slots shift here: key becomes createFragment's filter and filter becomes its
     * itemId. root maps to forceHome, which empties the stack first, and a null fragment leaves
     * the stack unchanged.
     */
    public void navigateTo(EntityTypes.EntityType type, String key, String filter, String title, Bundle arguments, boolean root) {
        showFragment(createFragment(type, key, filter, title, arguments), root);
    }

    public void showFragment(final Fragment content, boolean forceHome) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread, normally the UI thread; after 50 ms slidingMenu.a().c() runs even when content
        // is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingMenu.a().c();
            }
        }, 50);

        if (content != null) {
            // The add screens need a session: signed out they show the login popup and push
            // nothing. forceHome is ignored for them, so they never clear the stack.
            if (content instanceof AddEventFragment || content instanceof AddPlaceFragment) { // require a logged in user
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    replaceContentFragment(content, false);
                } else {
                    if (!isFinishing()) {
                        showLoginPopup(getContentView());
                    }
                }
            } else {
                replaceContentFragment(content, forceHome);
            }
        }
    }

    /**
     * A Settings entry on top of a Profile entry with no signed-in user resets to the home root
     * instead of returning to the profile.
     */
    public void handleBack(Boolean exitIfRoot) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null)
            return;

        // Requiring more than one entry keeps the index getBackStackEntryCount() - 2 at zero or above. With three
        // entries it reads indices 2 and 1.
        if (fm.getBackStackEntryCount() > 1 && fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals(SettingsFragment.class.getName()) && fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName().equals(ProfileFragment.class.getName()) && !EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            navigateTo(EntityTypes.EntityType.HOME, null, null, null, null, true);
        } else {

            // Root means at most one entry. Three entries pop to two; one entry with exitIfRoot
            // true goes to confirmExit; one entry with exitIfRoot false reaches the else branch
            // and calls slidingMenu.a().d(), as toggleSideMenu does.
            boolean atRoot = (fm.getBackStackEntryCount() <= 1);
            if (!atRoot || exitIfRoot) {
                // Pending commits are flushed and the count read again, since a queued transaction
                // can change it between the two checks.
                fm.executePendingTransactions();
                if (fm.getBackStackEntryCount() > 1) {
                    if (!isFinishing()) {
                        try {
                            // An IllegalStateException from popBackStackImmediate() is swallowed, so back handling
                            // does not crash the activity.
                            fm.popBackStackImmediate();
                        } catch (IllegalStateException e) {
                            // ignored
                        }
                    }
                } else if (exitIfRoot) {
                    confirmExit();
                }
                // The fade transition is set on both the pop and the exit path.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else // atRoot and not exitIfRoot
                slidingMenu.a().d();
        }
    }

    /**
     * The signup web page opens as a popup, YouTube links play in the standalone player, and every
     * other type goes through navigateTo with root set only for HOME.
     */
    public void openAction(final ContentField content) {
        if (content.getContentType() == EntityTypes.EntityType.WEBPAGE_MODAL_SIGNUP) {
            // The popup is anchored to the action bar container but posted through the content
            // view.
            final View currentContentView = getActionBarContainer();
            if (!isFinishing() && currentContentView != null) {
                getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        new WebPagePopup(content.getValue(), EVMainActivity.this).showAtBottom(currentContentView);
                    }
                });
            }
        } else if (content.getContentType() == EntityTypes.EntityType.YOUTUBE_VIDEO) {
            // The player opens only when the YouTube service reports SUCCESS; otherwise an alert
            // asks to install or update it.
            String videoId = YoutubeUtils.extractYoutubeId(content.getValue());
            YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getApplicationContext());
            if (result.equals(YouTubeInitializationResult.SUCCESS)) {
                // The second argument is the developer key read from string resources.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getResources().getString(R.string.googleCloudConsole), videoId);
                startActivity(intent);
            } else {
                KeyboardUtils.showAlert("Error", "You need to install or update Youtube before playing videos", EVMainActivity.this);
            }
        } else {

            // List types carry the value as key and non-list types as the item id, so they reach
            // createFragment in different slots.
            if (EntityTypes.isListType(content.getContentType())) {
                navigateTo(content.getContentType(), content.getValue(), null, content.getTitle(), null, false);
            } else {
                navigateTo(content.getContentType(), null, content.getValue(), content.getTitle(), null, (content.getContentType() == EntityTypes.EntityType.HOME));
            }
        }
    }

    //manages the action of the tap of a notification. also used upon launching the app from a pushnotification
    public void openPushAction(final ContentTarget target) {
        // A null target is ignored.
        if (target == null)
            return;
        Bundle args = null;
        // Filters go into places_list_filters, but the bundle reaches navigateTo only on the list
        // path; item targets drop it.
        if (target.getFilters() != null) {
            args = new Bundle();
            args.putString("places_list_filters", target.getFilters());
        }
        if (target.getContentType() == EntityTypes.EntityType.WEBPAGE_MODAL_SIGNUP) {
            final View currentContentView = getActionBarContainer();
            if (!isFinishing() && currentContentView != null) {
                getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        new WebPagePopup(target.getFilter(), EVMainActivity.this).showAtBottom(currentContentView);
                    }
                });
            }
        } else {

            // For a list target with filter X, navigateTo gets X as key and createFragment stores
            // it as item_filter; an item target gets X stored as item_id.
            if (EntityTypes.isListType(target.getContentType())) {
                navigateTo(target.getContentType(), target.getFilter(), null, target.getName(), args, false);
            } else {
                navigateTo(target.getContentType(), null, target.getFilter(), target.getName(), null, (target.getContentType() == EntityTypes.EntityType.HOME));
            }
        }
    }

    public void onBackRequested(Boolean exitEnabled) {
        // getCurrentFragment is null with an empty back stack, which goes straight to handleBack.
        Fragment current = getCurrentFragment();
        if (current != null && current.isAdded() && current instanceof BackPressInterceptor) {
            if (!((BackPressInterceptor) current).isBackHandled()) {
                handleBack(exitEnabled);
            }
        } else {
            handleBack(exitEnabled);
        }
    }

    public void onLeftMenuItemSelected(final EVLeftMenuItem item) {
        // Tracked before any navigation, including taps that end in a login popup.
        AnalyticsTracker.trackAction(AnalyticsCategory.MENU, AnalyticsAction.TAP, item.getFilter(), EntityTypes.toApiName(item.getContentType()));

        EntityTypes.EntityType type = item.getContentType();

        if (type == EntityTypes.EntityType.WEBPAGE_MODAL_SIGNUP) {
            final View currentContentView = getContentView();
            if (!isFinishing() && currentContentView != null) {
                getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        new WebPagePopup(item.getFilter(), EVMainActivity.this).showAtBottom(currentContentView);
                    }
                });
            }
        } else if (type == EntityTypes.EntityType.USER_SECTION) {
            // When signed in, USER_SECTION opens the collections profile as root; otherwise the
            // login popup is shown.
            if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {

                if (!isFinishing()) {
                    navigateTo(EntityTypes.EntityType.USER_PROFILE_COLLECTIONS, null, null, null, null, true);
                }
            } else {
                final View currentContentView = getContentView();
                if (!isFinishing() && currentContentView != null) {
                    showLoginPopup(currentContentView);
                }
            }
        } else {
            Bundle arguments = null;
            // Filters are attached only for PLACES items and used only on the list path.
            if (type == EntityTypes.EntityType.PLACES && item.getFilters() != null) {
                arguments = new Bundle();
                arguments.putString("places_list_filters", item.getFilters());
            }
            // Every left-menu target opens as root, clearing the back stack.
            if (EntityTypes.isListType(type)) {
                navigateTo(type, item.getFilter(), null, item.getName(), arguments, true);
            } else {
                navigateTo(type, null, item.getFilter(), item.getName(), null, true);
            }
        }
    }

    /**
     * Keeps one snapshot per id, with the newest last. The index advances only when nothing was
     * removed, so an entry sliding into the freed slot is still checked. For ids [1, 2, 1] and a
     * new snapshot with id 1, both id-1 entries go and the list ends as [2, new].
     */
    public void addSubscriptionChange(UserProfile.UserProfileSnapshot snapshot) {
        for (int i = 0; i < subscriptionChanges.size(); ) {
            UserProfile.UserProfileSnapshot compared = subscriptionChanges.get(i);
            if (compared.getId() == snapshot.getId()) {
                subscriptionChanges.remove(compared);
            } else {
                i++;
            }
        }
        subscriptionChanges.add(snapshot);
    }

    @Override
    public void popAllFragments() {
        // Each full pop also drops the subscription snapshots through handleDisconnect.
        super.popAllFragments();
        handleDisconnect();
    }

    public void addPauseListener(PauseListener listener) {
        // Duplicates are not checked: the same listener added twice runs twice per pause, and one
        // remove drops only one occurrence.
        pauseListeners.add(listener);
    }

    public void removePauseListener(PauseListener listener) {
        pauseListeners.remove(listener);
    }

    @Override
    public void setDisplayFlag(boolean show) {
        // Does nothing until onCreate builds actionBarHelper, and on the splash-screen path where
        // it is never built.
        if (actionBarHelper != null) {
            actionBarHelper.setShowPrimary(show);
        }
    }

    public void setActionBarTitleRes(int resource) {
        if (actionBarHelper != null) {
            actionBarHelper.setCustomViewResource(resource);
        }
    }

    @Override
    public void setCustomTitle(View view) {
        if (actionBarHelper != null) {
            actionBarHelper.setCustomView(view);
        }
    }

    /**
     * The title view is created once and reused; hasSubtitle adjusts its right padding, and a null
     * title clears the text instead of being formatted.
     */
    public void setTitle2(CharSequence title, boolean hasSubtitle) {
        if (actionBarHelper != null) {
            if (titleView == null) {
                titleView = new EVActionBarTitleView(this);
            }
            titleView.setRightSidePadding(hasSubtitle);
            actionBarHelper.setCustomView(titleView);
            titleView.getTitle().setText(title == null ? null : TextHelper.formatTitle(title.toString()));
        }
    }

    public void showLoginPopup(View currentContentView) {
        // Posted to the content view so the popup opens after the current UI work; its completion
        // callback does nothing.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                LoginPopupWindow popup = new LoginPopupWindow(EVMainActivity.this, false, new Runnable() {
                    @Override
                    public void run() {
                        // nothing to do after login
                    }
                });
                popup.show();
            }
        });
    }

    protected void updateActionBarNavigation() {
        if (actionBarHelper != null) {
            // At most one entry shows the secondary icon, a deeper stack the primary one.
            if (isAtRootLevel())
                actionBarHelper.showSecondaryIcon();
            else
                actionBarHelper.showPrimaryIcon();
        }
    }

    public void updateActionBar() {
        if (actionBarHelper != null) {
            actionBarHelper.hide();
        }
    }

    public void toggleSideMenu() {
        slidingMenu.a().d();
    }

    protected void confirmExit() {
        // Exit takes two presses: the first shows the toast, a second while it is still shown
        // cancels it and finishes. Once the toast is gone, the next press starts over.
        if (isFinishing()) return;
        if (toast == null || !toast.isShown()) {
            toast = new BackToast(this, getResources().getString(R.string.press_back_again_to_exit));
            toast.show();
        } else {
            if (toast != null && toast.isShown()) {
                toast.cancel();
            }
            finish();
        }

    }

    public void refreshCurrentFragment() {
        // Uses the menu fragment, only while it is attached, and passes it to the one-argument
        // showFragment overload.
        Fragment fr = this.getMenuFragment();
        if (fr != null && fr.isAdded()) {
            showFragment(fr);
        }
    }

    public void startSplashscreen(Bundle args) {
        // Starts the splash screen with NEW_TASK and CLEAR_TOP and finishes this activity right
        // after, so callers should do no further UI work after it.
        Intent intent = new Intent(getBaseContext(), EVSplashscreenActivity.class);
        if (args != null)
            intent.putExtras(args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent, then sent through setContentView(View), which supplies
        // MATCH_PARENT params and reaches the two-argument override.
        final View container = inflater.inflate(layoutResID, null);
        setContentView(container);
    }

    public void setSlidingEnabled2(boolean enabled) {
        // Returns early before initContent has created slidingMenu. Sliding stays off whenever
        // apiVersion is NONE, whatever enabled says.
        if (slidingMenu == null) {
            return;
        }
        slidingMenu.a().setSlidingEnabled(AppConfig.apiVersion != AppSettings.ApiVersion.NONE && enabled);
    }

    @Override
    public View getContentView() {
        // Goes through the overridden findViewById, so the sliding menu views are searched too.
        return findViewById(R.id.content_frame);
    }


    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(view, params);
    }

    /**
     * SETTINGS and HOME return bare fragments without the argument bundle. LEFT_MENU returns
     * LeftMenuFragment for V1 or LeftMenuFragment2 for V2 when the settings hold a left menu;
     * otherwise it falls through to createContentFragment, which has no LEFT_MENU branch and
     * returns null.
     */
    public Fragment createFragment(EntityTypes.EntityType contentType, String filter, String itemId, String title, Bundle arguments) {
        if (contentType == EntityTypes.EntityType.SETTINGS) {
            return new SettingsFragment();
        }
        if (contentType == EntityTypes.EntityType.HOME) {
            return AppConfig.newItemsFragment();
        }
        if (contentType == EntityTypes.EntityType.LEFT_MENU) {
            if (EVAppController.getInstance().getSettings().getLeftMenu() != null && AppConfig.apiVersion != AppSettings.ApiVersion.NONE) {
                if (AppConfig.apiVersion == AppSettings.ApiVersion.V1) {
                    return new LeftMenuFragment();
                }
                if (AppConfig.apiVersion == AppSettings.ApiVersion.V2) {
                    return new LeftMenuFragment2();
                }
            }
        } else {
            if (contentType == EntityTypes.EntityType.WEBPAGE) {
                // itemId is the page address and title its heading, matching the deep-link
                // fallback in onCreate.
                return new LinkWebFragment(title, itemId);
            }
            if (contentType == EntityTypes.EntityType.WEBPAGE_FULLSCREEN) {
                // Full-screen pages need a session; signed out shows the login popup and returns
                // null.
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    return new ModalWebFragment(itemId);
                }
                showLoginPopup(getContentView());
                return null;
            }
        }
        // A caller's bundle is written into directly, so the caller sees these keys afterwards.
        if (arguments == null) {
            arguments = new Bundle();
        }
        // For USER with itemId 42 the bundle gets item_id 42, then ProfileFragment's own
        // has_limited_user_data and user_id are merged over it.
        arguments.putString("item_filter", filter);
        arguments.putString("item_id", itemId);
        arguments.putString("title", title);
        arguments.putSerializable("content_type", contentType);
        // Arguments go in as title then itemId, so createContentFragment's key is the title and
        // its filter the item id.
        Fragment fragment = createContentFragment(contentType, title, itemId);
        // The fragment's own arguments are merged over the generic keys, so its values win on a
        // clash, and the merged bundle then replaces its arguments.
        if (fragment != null && fragment.getArguments() != null) {
            arguments.putAll(fragment.getArguments());
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void changeLanguage(String language) {
        super.changeLanguage(language);
        // The settings timestamp is set to -1 before a SettingsChecker is created; once settings
        // load the loader is hidden and the activity recreated, while server or network errors
        // only hide the loader.
        EVAppController.getInstance().getSettings().setAppSettingsTimestamp(-1L);
        new SettingsChecker(new SettingsChecker.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean menuChanged, boolean contentTypesChanged, boolean contentsChanged) {
                EVAppController.getInstance().hideLoading();
                // runOnUiThread makes recreate run on the main thread whichever thread calls the
                // listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }

            @Override
            public void onServerError(String message) {
                EVAppController.getInstance().hideLoading();
            }

            @Override
            public void onNoInternet() {
                EVAppController.getInstance().hideLoading();
            }
        });
    }

    //endregion

    //region Private
    private void configureSlidingMenu() {
        // Runs on each onResume. V1 sets a behind offset, shadow width and shadow drawable; other
        // versions set a fixed behind width. Both use a 0.25 scroll scale and fade degree.
        SlidingMenu sliding = slidingMenu.a();
        if (AppConfig.apiVersion == AppSettings.ApiVersion.V1) {
            sliding.setBehindOffsetRes(R.dimen.ev_sliding_menu_v1_offset);
            sliding.setShadowWidthRes(R.dimen.ev_sliding_menu_v1_shadow_width);
            sliding.setShadowDrawable(R.drawable.shadow);
        } else {
            sliding.setBehindWidthRes(R.dimen.ev_sliding_menu_v2_width);
        }
        sliding.setBehindScrollScale(0.25f);
        sliding.setFadeDegree(0.25f);
    }

    private void dismissCallDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Cleared even when no dialog exists, so a later grant never dials an old number.
        pendingPhoneNo = null;
    }

    /**
     * registers all the listeners needed to hide the map gesture overlay when the sliding menu is open
     */
    private void registerSlidingMenuListeners() {
        SlidingMenu sliding = slidingMenu.a();
        // Opening the menu hides the legacy map wrapper and closing it shows the wrapper again,
        // through the two methods below.
        sliding.setOnOpenListener(new SlidingMenu.f_2() {
            @Override
            public void a() {
                hideMapWrapperIfLegacy();
            }
        });
        sliding.setOnClosedListener(new SlidingMenu.e_2() {
            @Override
            public void a() {
                showMapWrapperIfLegacy();
            }
        });
    }

    /**
     * hides the overlay that manages the gestures for the map. Does nothing on API 16 and above.
     */
    private void hideMapWrapperIfLegacy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && findViewById(R.id.map_wrapper) != null) {
            findViewById(R.id.map_wrapper).setVisibility(View.GONE);
        }
    }

    /**
     * displays the map wrapper again. Does nothing on API 16 and above.
     */
    private void showMapWrapperIfLegacy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && findViewById(R.id.map_wrapper) != null) {
            findViewById(R.id.map_wrapper).setVisibility(View.VISIBLE);
        }
    }

    private void loadInitialData() {
        // A changed menu goes through refreshCurrentFragment, and changed content types or
        // contents through removeVisibleFragmentsOfType. The loader is hidden only on success;
        // server and network errors are ignored here.
        new SettingsChecker(new SettingsChecker.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean menuChanged, boolean contentTypesChanged, boolean contentsChanged) {
                if (menuChanged)
                    refreshCurrentFragment();
                if (contentTypesChanged || contentsChanged) {
                    removeVisibleFragmentsOfType();
                }
                EVAppController.getInstance().hideLoading();
            }

            @Override
            public void onServerError(String message) {

            }

            @Override
            public void onNoInternet() {

            }
        });
    }

    public void removeVisibleFragmentsOfType() {
        // A null or empty list and null entries are skipped; only visible instances of the items
        // fragment class go to the one-argument showFragment.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null && !frags.isEmpty()) {
            for (Fragment f : frags) {
                if (f != null && f.getClass() == AppConfig.getItemsFragmentClass() && f.isVisible()) {
                    showFragment(f);
                }
            }
        }
    }

    private void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.request_phone_permission_go_to_settings_hint))
                .setPositiveButton(getString(R.string.request_phone_permission_go_to_settings_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings, where
                                // CALL_PHONE can be granted by hand; 6753 is the request code for
                                // that start.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, 6753);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(getString(R.string.label_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * The notifications item keeps its icon; other icons get the enabled or disabled menu colour,
     * and items without an icon are skipped.
     */
    private void tintMenuIcons(Menu menu) {
        if (menu != null) {
            int color;
            Drawable icon;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() != R.id.action_notifications) {
                    icon = item.getIcon();
                    if (icon != null) {
                        color = getResources().getColor(item.isEnabled() ? R.color.ev_menu_v1_item : R.color.ev_menu_v1_item_disabled);
                        DrawableTinter.tint(icon, color);
                        item.setIcon(icon);
                    }
                }
            }
        }
    }

    //endregion

}
