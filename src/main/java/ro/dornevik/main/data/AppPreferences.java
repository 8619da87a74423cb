/*
 * Persists per-user app state in the app data store reached through EVAppController, under fixed
 * string keys, and keeps two in-memory caches for the left menu and home page objects parsed with
 * Gson. Saved events and places are stored as whole arrays: each add or remove reads the array,
 * edits it as a list and writes it back. A save first puts the item on a pending list while its
 * images are stored, and writes it to the array only when that step finishes. Language handling
 * reads the stored code, falls back to the default_language resource when the code is missing or
 * unsupported, and applies the locale to the app resources before storing the code.
 */
package ro.dornevik.main.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.dornevik.android.tablesoccer.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.LanguageHelper;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.models.home.EVHomeAllItems;
import ro.dornevik.main.models.left_menu.EVLeftMenu;

public class AppPreferences {
    /**
     * Shared Gson instance used to write and parse the left menu and home page JSON strings.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * Lazily filled cache of the parsed left menu; it stays null while nothing is stored, so each
     * get call reads the store again until a menu is set.
     */
    private EVLeftMenu leftMenu = null;
    private EVHomeAllItems homeAllItems = null;

    /**
     * Items whose images are still being stored by savePlace or saveEvent; isPlacePending and
     * isEventPending answer from these lists, not from the data store.
     */
    private ArrayList<Place2> pendingPlaces = new ArrayList<>();
    private ArrayList<Event> pendingEvents = new ArrayList<>();



    /**
     * @return Returns the stored device id
     */
    public String getUsersDeviceId() {
        return EVAppController.getInstance().getDataStore().getString("usersDeviceId2", "");
    }

    /**
     * Loads the whole saved array on every call and compares with Event.equals; an empty store
     * yields false because getSavedEvents returns an empty array.
     */
    public boolean isEventSaved(Event event) {
        Event[] savedEvents = getSavedEvents();

        for (Event savedEvent : savedEvents) {
            if (event.equals(savedEvent)) return true;
        }

        return false;
    }

    public boolean isPlaceSaved(Place2 place) {
        Place2[] savedPlaces = getSavedPlaces();

        for (Place2 savedPlace : savedPlaces) {
            if (savedPlace.equals(place)) return true;
        }

        return false;
    }

    /**
     * @return Returns a left menu config loaded locally
     */
    public EVLeftMenu getLeftMenu() {
        // Only a JSON syntax error is caught, and it makes the call return null without caching,
        // so the next call tries to parse again.
        try {
            if (leftMenu == null) {
                String storedLeftMenu = EVAppController.getInstance().getDataStore().getString("leftMenuObject", "");
                // An empty string is how setLeftMenu records a cleared menu, so it maps back to
                // null instead of being parsed.
                if (storedLeftMenu.equals("")) {
                    leftMenu = null;
                } else {
                    leftMenu = gson.fromJson(storedLeftMenu, EVLeftMenu.class);
                }
            }
            return leftMenu;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public int getLastVersionWithShownIntro() {
        return EVAppController.getInstance().getDataStore().getInt("lastVersionWithShownIntro", 0);
    }

    // Saved events
    public Event[] getSavedEvents() {
        // getObject yields null when nothing is stored; returning an empty array lets callers loop
        // without a null check.
        Event[] events = EVAppController.getInstance().getDataStore().getObject("savedEvents", Event[].class);
        if (events == null) return new Event[0];

        return events;
    }

    public boolean hasAcceptedTerms() {
        return EVAppController.getInstance().getDataStore().getBoolean("hasAcceptedTerms", false);
    }

    public EVHomeAllItems getHomeAllItems() {
        // Same lazy cache as getLeftMenu: while a value is present the stored JSON is parsed at
        // most once per instance, and an empty string means no home page.
        if (homeAllItems == null) {
            String storedHomepage = EVAppController.getInstance().getDataStore().getString("homepageObject", "");
            if (storedHomepage.equals("")) {
                homeAllItems = null;
            } else {
                homeAllItems = gson.fromJson(storedHomepage, EVHomeAllItems.class);
            }
        }
        return homeAllItems;
    }

    /**
     * Unlike the other home page data this array is not cached, so every call reads the data
     * store.
     */
    public ro.dornevik.main.models.home.HomeSection[] getHomepageV2Items() {
        return EVAppController.getInstance().getDataStore()
                .getObject("homepageV2Object", ro.dornevik.main.models.home.HomeSection[].class);
    }

    public boolean isEventPending(Event event) {
        return pendingEvents.contains(event);
    }

    /**
     * Saves an event once its images are stored
     */
    public void saveEvent(Context context, final Event event) {
        // Marking the event pending first lets isEventPending report it while its images are
        // stored, before it appears in the saved array.
        pendingEvents.add(event);

        // Removing any earlier copy first keeps the event from appearing twice once the callback
        // prepends it; that removal also releases the old copy's images.
        removeSavedEvent(event);

        event.saveImages(context, new Event.SaveCallback() {
            @Override
            public void onDone() {
                // The array is read again inside the callback instead of being captured earlier,
                // so saves or removals that finished in the meantime are kept.
                Event[] savedEvents = getSavedEvents();

                ArrayList<Event> eventsList = new ArrayList<>(Arrays.asList(savedEvents));

                // Prepending at index 0 keeps the saved array newest first; with saved [B, C] and
                // new A the stored array becomes [A, B, C].
                eventsList.add(0, event);
                EVAppController.getInstance().getDataStore().putObject("savedEvents",
                        eventsList.toArray(new Event[eventsList.size()]));

                // The event leaves the pending list only after the store write, so there is no
                // moment when it is neither pending nor saved.
                pendingEvents.remove(event);
            }
        });
    }

    public boolean isProfileEdited() {
        // Defaults to true, so a device that never stored the flag counts as having edited the
        // profile.
        return EVAppController.getInstance().getDataStore().getBoolean("hasEditedProfile", true);
    }

    public void setUsersDeviceId(String deviceId) {
        EVAppController.getInstance().getDataStore().putString("usersDeviceId2", deviceId);
    }

    public int getAppSettingsVersionCode() {
        // -1 is returned when no settings version code has been stored yet.
        return EVAppController.getInstance().getDataStore().getInt("appSettingsVersionCode", -1);
    }

    public int getTotalNotificationSize() {
        return EVAppController.getInstance().getDataStore().getInt("totalNotificationSize", 0);
    }

    public boolean isPlacePending(Place2 place) {
        return pendingPlaces.contains(place);
    }

    public void savePlace(Context context, final Place2 place) {
        // Follows the same order as saveEvent: mark pending, drop any stored copy, then prepend
        // and write once saveImagesLocally completes.
        pendingPlaces.add(place);

        removeSavedPlace(place);

        place.saveImagesLocally(context, new Place2.SaveCallback() {
            @Override
            public void onComplete() {

                Place2[] savedPlaces = getSavedPlaces();

                ArrayList<Place2> placesList = new ArrayList<>(Arrays.asList(savedPlaces));

                placesList.add(0, place);
                EVAppController.getInstance().getDataStore().putObject("savedPlaces",
                        placesList.toArray(new Place2[placesList.size()]));

                pendingPlaces.remove(place);
            }
        });
    }

    public String getFirebasePushToken() {
        // Returns null, not an empty string, when no token has been stored.
        return EVAppController.getInstance().getDataStore().getString("firebasePushToken", (String)null);
    }

    public void acceptTerms() {
        EVAppController.getInstance().getDataStore().putBoolean("hasAcceptedTerms", true);
    }

    public void setProfileEdited(boolean editedProfile) {
        EVAppController.getInstance().getDataStore().putBoolean("hasEditedProfile", editedProfile);
    }

    public void setHomepageV2Items(ro.dornevik.main.models.home.HomeSection[] homepage) {
        EVAppController.getInstance().getDataStore().putObject("homepageV2Object", homepage);
    }

    public void removeSavedPlace(Place2 place) {
        Place2[] savedPlaces = getSavedPlaces();

        // Works on a mutable copy because Arrays.asList gives a fixed-size list that cannot remove
        // items.
        ArrayList<Place2> placesList = new ArrayList<>(Arrays.asList(savedPlaces));

        // Use regular for loop with index, otherwise Concurrent modification exception
        for (int i = 0; i < placesList.size(); i++) {
            // Every element equal to the place is removed, not just the first, and each removed
            // copy has deleteUnusedImages called on it before it goes.
            if (placesList.get(i).equals(place)) {
                placesList.get(i).deleteUnusedImages();
                placesList.remove(i);
                // Stepping back one index re-checks the element that shifted into slot i; with [A,
                // A, B] and place A both copies are removed, leaving [B].
                i--;
            }
        }

        // The array is written back even when nothing matched, which stores the same contents
        // again.
        EVAppController.getInstance().getDataStore().putObject("savedPlaces",
                placesList.toArray(new Place2[placesList.size()]));
    }

    // Saved places
    public Place2[] getSavedPlaces() {
        Place2[] places = EVAppController.getInstance().getDataStore().getObject("savedPlaces", Place2[].class);
        if (places == null) return new Place2[0];

        return places;
    }

    public void setLeftMenu(EVLeftMenu leftMenu) {
        if (leftMenu == null) {
            // A null menu is stored as an empty string, which getLeftMenu reads back as no menu.
            EVAppController.getInstance().getDataStore().putString("leftMenuObject", "");
        } else {
            EVAppController.getInstance().getDataStore().putString("leftMenuObject", gson.toJson(leftMenu));
        }
        // Updating the cache too keeps getLeftMenu from returning an older parsed menu or
        // re-parsing what was just written.
        this.leftMenu = leftMenu;
    }

    public ro.dornevik.main.intro.IntroConfig getIntroConfig(Context context) {
        // Reads the raw intro resource through LanguageHelper; a null result from it becomes a
        // null config instead of an exception.
        JSONObject json = LanguageHelper.readRawJson(context, R.raw.intro);
        if (json == null) return null;
        return new ro.dornevik.main.intro.IntroConfig(json);
    }

    public void setLastVersionWithShownIntro(int versionCode) {
        EVAppController.getInstance().getDataStore().putInt("lastVersionWithShownIntro", versionCode);
    }

    public void setTotalNotificationSize(int totalNotificationSize) {
        EVAppController.getInstance().getDataStore().putInt("totalNotificationSize", totalNotificationSize);
    }

    public void setFirebasePushToken(String firebasePushToken) {
        EVAppController.getInstance().getDataStore().putString("firebasePushToken", firebasePushToken);
    }

    public void removeSavedEvent(Event event) {
        Event[] savedEvents = getSavedEvents();

        ArrayList<Event> eventsList = new ArrayList<>(Arrays.asList(savedEvents));

        // Use regular for loop with index, otherwise Concurrent modification exception
        for (int i = 0; i < eventsList.size(); i++) {
            if (eventsList.get(i).equals(event)) {
                // Each removed event has its images released before it leaves the list, mirroring
                // deleteUnusedImages in removeSavedPlace.
                eventsList.get(i).releaseImages();
                eventsList.remove(i);
                i--;
            }
        }

        EVAppController.getInstance().getDataStore().putObject("savedEvents",
                eventsList.toArray(new Event[eventsList.size()]));
    }

    public void setHomeAllItems(EVHomeAllItems homepage) {
        if (homepage == null) {
            // Same empty-string convention as setLeftMenu, so getHomeAllItems maps it back to
            // null.
            EVAppController.getInstance().getDataStore().putString("homepageObject", "");
        } else {
            EVAppController.getInstance().getDataStore().putString("homepageObject", gson.toJson(homepage));
        }
        this.homeAllItems = homepage;
    }

    /**
     * @return returns lang code selected by the user
     */
    private String getUserLanguage() {
        return EVAppController.getInstance().getDataStore().getString("userLanguage", (String)null);
    }

    private void applyLocale(String lang, Context context) {
        // new Locale(lang) uses the stored code as the language part, and Locale.setDefault also
        // changes the JVM default used by formatting outside the app resources.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, and updateConfiguration applies it to
        // this context's resources with the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Retrieves the user selected lang code, or resources default if an apps selected lang code
     * cannot be found.
     * @return returns selected lang code
     */
    public String resolveUserLanguage() {
        String selectedLanguage = getUserLanguage();
        Context context = EVAppController.getInstance().getApplicationContext();

        // A missing code means no language was ever stored, so the default_language resource is
        // applied and stored through setLanguage.
        if (selectedLanguage == null) {
            setLanguage(context.getResources().getString(R.string.default_language), context);
        } else {
            List languages = Arrays.asList(context.getResources()
                    .getStringArray(R.array.language_codes_array));
            // Reset language settings to default if saved language does not exist in the app
            if (!languages.contains(selectedLanguage)) {
                setLanguage(context.getResources().getString(R.string.default_language), context);
                // After a reset the app settings timestamp is set to -1, the same value
                // getAppSettingsTimestamp returns when none is stored.
                EVAppController.getInstance().getSettings().setAppSettingsTimestamp(-1);
            }
        }
        // Reads the store again so the returned code reflects any reset done above.
        return getUserLanguage();
    }

    public long getAppSettingsTimestamp() {
        // -1 is the value returned when no timestamp has been stored.
        return EVAppController.getInstance().getDataStore().getLong("appSettingsTimestampLong", (long)-1);
    }

    public void setAppSettingsTimestamp(long appSettingsTimestamp) {
        EVAppController.getInstance().getDataStore().putLong("appSettingsTimestampLong", appSettingsTimestamp);
    }

    public void setAppSettingsVersionCode(int appSettingsVersionCode) {
        EVAppController.getInstance().getDataStore().putInt("appSettingsVersionCode", appSettingsVersionCode);
    }

    /**
     * Saves the language selected by the user
     */
    private void setUserLanguage(String language) {
        EVAppController.getInstance().getDataStore().putString("userLanguage", language);
    }

    /**
     * Sets the language of the app and updates the resources
     */
    public void setLanguage(String lang, Context context) {
        // The locale is applied before the code is stored, and the controller's language tag is
        // updated last, after the new code is in the store.
        applyLocale(lang, context);
        setUserLanguage(lang);
        EVAppController.getInstance().updateLanguageTag();
    }

    public void setDeviceRegisterMd5(byte[] md5) {
        // Base64.DEFAULT turns the raw bytes into a storable string; a null argument stores null,
        // which getDeviceRegisterMd5Bytes reads back as null.
        String md5Encoded = md5 == null ? null : Base64.encodeToString(md5, Base64.DEFAULT);
        EVAppController.getInstance().getDataStore().putString("deviceRegisterMD5", md5Encoded);
    }

    public byte[] getDeviceRegisterMd5Bytes() {
        String md5Encoded = EVAppController.getInstance().getDataStore()
                .getString("deviceRegisterMD5", (String)null);
        if (md5Encoded == null) return null;
        // Decoding with the same DEFAULT flag reverses setDeviceRegisterMd5 and returns the
        // original bytes.
        return Base64.decode(md5Encoded, Base64.DEFAULT);
    }
}
