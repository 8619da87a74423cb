/*
 * Values come from the data store, the app resources and the static AppConfig.sites array. The
 * current city is stored as a whole object, but each read checks it against AppConfig.sites and
 * swaps in the matching entry, falling back to the only site when exactly one exists. The selected
 * location tag lives under two keys, one for a city item and one for a country item, and the
 * setter keeps at most one of them filled.
 */
package ro.dornevik.main.data;

import android.content.Context;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.location.CityItem;
import ro.dornevik.main.location.CountryItem;
import ro.dornevik.main.location.LocatableItem;
import ro.dornevik.main.helpers.DeviceChecker;

/**
 * Reads and writes app-wide settings in the app data store, and builds page URLs from the
 * website_host resource, or from the system property ro.dornevik.web.url when it is set.
 */
public class AppSettings {
    /**
     * Supplies a button configuration for each of fifteen numbered action bar slots.
     */
    public interface ActionBarProvider {
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton1();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton2();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton3();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton4();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton5();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton6();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton7();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton8();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton9();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton10();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton11();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton12();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton13();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton14();
        public ro.dornevik.main.views.EVActionBarButton.ButtonConfig getActionButton15();
    }

    public enum ApiVersion {
        NONE, V1, V2
    }

    public enum DurationUnit {
        DAYS, MONTHS
    }

    public enum MeasurementSystem {
        METRIC, IMPERIAL
    }

    /** The website_host resource, or the system property ro.dornevik.web.url when it is set. */
    private static String websiteHost(Context context) {
        return System.getProperty("ro.dornevik.web.url", context.getResources().getString(R.string.website_host));
    }

    public String getPrivacyPolicyUrl(Context context) {
        String hostUrl = websiteHost(context);
        return hostUrl + "/pages/privacy-policy/fragment?layout=apps&os=android";
    }

    public int getFeedbackReceiverResId() {
        return R.string.feedback_receiver;
    }

    public String getEmptyValue() { return ""; }

    public String getPrivacyPolicyUrlForLanguage(Context context) {
        String hostUrl = websiteHost(context);
        // Calling resolveUserLanguage can also rewrite the stored language when it is missing or
        // unsupported, before the code is appended as the lang parameter.
        return hostUrl + "/pages/privacy-policy/fragment?layout=simple&os=android&lang="
                + EVAppController.getInstance().getSettings().resolveUserLanguage();
    }

    public String getCityChannelId() {
        City city = getCurrentCity();
        // No current city gives a null channel id rather than an exception.
        if (city == null) return null;
        return city.getChannelId();
    }

    /**
     * @return Latitude of current city. Returns 0 if not set or cannot be found.
     */
    public double getCityLat() {
        City city = getCurrentCity();
        if (city == null) return 0;
        return city.getLat();
    }

    /**
     * @return Longitude of current city. Returns 0 if not set or cannot be found.
     */
    public double getCityLng() {
        City city = getCurrentCity();
        if (city == null) return 0;
        return city.getLng();
    }

    /**
     * @return Returns the current city, or null.
     */
    public City getCurrentCity() {
        // The stored copy is read outside the lock; only the checks and the write-backs below run
        // under the AppSettings class lock.
        City city = EVAppController.getInstance().getDataStore()
                .getObject("currentCity", City.class);

        synchronized (AppSettings.class) {
            if (city == null) {
                // With nothing stored and a single configured site, that site becomes the current
                // city and is saved; with several sites the result stays null.
                if (AppConfig.sites.length == 1) {
                    city = AppConfig.sites[0];
                    setCurrentCity(city);
                }
            } else {
                boolean shouldRemove = true;
                for (City afterUpdateCity : AppConfig.sites) {
                    // City.equals compares realms only, so a stored city matches the configured
                    // site with the same realm even if its other fields differ, and the configured
                    // instance is returned.
                    if (city.equals(afterUpdateCity)) {
                        shouldRemove = false;
                        city = afterUpdateCity;
                    }
                }

                // A stored city whose realm no longer appears in AppConfig.sites falls back to the
                // only site when there is exactly one, and otherwise yields null without clearing
                // the stored value.
                if (shouldRemove) {
                    if (AppConfig.sites.length == 1) {
                        city = AppConfig.sites[0];
                        setCurrentCity(city);
                    } else {
                        city = null;
                    }
                }
            }
        }

        return city;
    }

    public LocatableItem getSelectedLocationTag() {
        // A stored city tag takes precedence; the country tag is read only when no city tag
        // exists.
        LocatableItem locationTag = loadSelectedCityTag();
        if (locationTag == null) locationTag = loadSelectedCountryTag();
        return locationTag;
    }

    public int getSelectedLocationTagId() {
        LocatableItem locationTag = getSelectedLocationTag();
        // -1 stands for no selection and also for a tag that is neither a CityItem nor a
        // CountryItem.
        if (locationTag == null) return -1;
        if (locationTag instanceof CityItem) {
            return ((CityItem)locationTag).getId();
        } else if (locationTag instanceof CountryItem) {
            return ((CountryItem)locationTag).getId();
        }
        return -1;
    }

    public String getCityRealm() {
        City city = getCurrentCity();
        if (city == null) return null;
        return city.getRealm();
    }

    public boolean isFabricEnabled() {
        // True only when the uses_fabric resource is true and DeviceChecker reports the device as
        // neither debuggable nor flagged.
        return EVAppController.getInstance().getResources().getBoolean(R.bool.uses_fabric)
                && DeviceChecker.isDebuggable() == false
                && DeviceChecker.isFlaggedDevice() == false;
    }

    public ro.dornevik.main.helpers.network.AuthProvider getAuthTokenProvider() {
        City city = getCurrentCity();
        // Without a current city there is no app secret, so requests get a provider built without
        // one.
        if (city == null) {
            return new ro.dornevik.main.helpers.network.NoAuthProvider();
        }
        // The secret comes from the City that getCurrentCity resolved, which is the
        // AppConfig.sites entry whenever the stored city matched one.
        return new ro.dornevik.main.helpers.network.DeviceHmacAuthProvider(city.getAppSecret(), "auth_token");
    }

    public City[] getCities() {
        return AppConfig.sites;
    }

    public String getTermsOfUseUrl(Context context) {
        String hostUrl = websiteHost(context);
        return hostUrl + "/pages/terms-of-use/fragment?layout=apps&os=android";
    }

    public void setSelectedLocationTag(Object locationTag) {
        // Null clears both keys; a city tag clears the country key and a country tag clears the
        // city key, so only one kind is stored at a time.
        if (locationTag == null) {
            setSelectedCityTag(null);
            setSelectedCountryTag(null);
        } else if (locationTag instanceof CityItem) {
            setSelectedCountryTag(null);
            setSelectedCityTag((CityItem) locationTag);
        } else if (locationTag instanceof CountryItem) {
            setSelectedCountryTag((CountryItem) locationTag);
            setSelectedCityTag(null);
        }

        // Runs for every argument, including one of another type that leaves both keys unchanged.
        EVAppController.getInstance().updateLocationTag();
    }

    /**
     * These four accessors synchronize on the AppSettings instance, which is a different lock from
     * the class lock used in getCurrentCity.
     */
    private synchronized CityItem loadSelectedCityTag() {
        return EVAppController.getInstance().getDataStore()
                .getObject("current_selected_location_tag_city", CityItem.class);
    }

    private synchronized CountryItem loadSelectedCountryTag() {
        return EVAppController.getInstance().getDataStore()
                .getObject("current_selected_location_tag_country", CountryItem.class);
    }

    private synchronized void setSelectedCityTag(CityItem tag) {
        EVAppController.getInstance().getDataStore().putObject("current_selected_location_tag_city", tag);
    }

    private synchronized void setSelectedCountryTag(CountryItem tag) {
        EVAppController.getInstance().getDataStore().putObject("current_selected_location_tag_country", tag);
    }



    public void setAppSettingsDownloaded(Boolean downloaded) {
        EVAppController.getInstance().getDataStore().putBoolean("appSettingsDownloaded", downloaded);
    }

    public Boolean getAppSettingsDownloaded() {
        return EVAppController.getInstance().getDataStore().getBoolean("appSettingsDownloaded", false);
    }

    /**
     @return Returns the user list suggestions base url loaded locally
     */
    public String getUserListsSuggestionsUrl(Context context) {
        // The resource path is followed by "&layout=apps&os=android", so it must already contain
        // the start of a query string.
        return websiteHost(context)
                + context.getResources().getString(R.string.user_lists_suggestions_url) + "&layout=apps&os=android";
    }

    public boolean isEnabledByDefault() { return true;}

    /**
     * Sets the current city
     */
    public void setCurrentCity(City city) {
        // getCurrentCity reads this key back and may overwrite it with the matching configured
        // site.
        EVAppController.getInstance().getDataStore().putObject("currentCity", city);
    }
}
