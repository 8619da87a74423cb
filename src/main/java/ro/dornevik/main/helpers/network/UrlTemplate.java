/*
 * Expands placeholder tokens in a URL template with values from the app's settings, session and
 * device info. Any result without an http or https scheme gets an http prefix. A null template
 * returns null.
 */
package ro.dornevik.main.helpers.network;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.data.DeviceInfo;

public class UrlTemplate {
    public static String resolveUrl(String url) {
        AppSettings user = EVAppController.getInstance().getAppSettings();
        // App settings are fetched before this check, so the controller instance is used even when
        // url is null.
        if (url == null)
            return null;
        if (url.contains("{channel_id}"))
            url = url.replace("{channel_id}", user.getCityChannelId());
        if (url.contains("{device_id}"))
            url = url.replace("{device_id}", EVAppController.getInstance().getSettings().getUsersDeviceId());
        if (url.contains("{user_id}"))
            url = url.replace("{user_id}", EVAppController.getInstance().getSessionManager().getFacebookUserId());
        if (url.contains("{city_key}"))
            url = url.replace("{city_key}", user.getCityRealm());
        if (url.contains("{lang}"))
            url = url.replace("{lang}", EVAppController.getInstance().getSettings().resolveUserLanguage());
        if (url.contains("{user_token}"))
            url = url.replace("{user_token}", EVAppController.getInstance().getSessionManager().getFacebookUserToken());
        if (url.contains("{app_version}"))
            url = url.replace("{app_version}", DeviceInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext()));
        // The access token is filled in only when the configured provider is a TokenAuthProvider.
        // Any other provider replaces the token with an empty string, and String.replace
        // substitutes every occurrence.
        if (url.contains("{access_token}")) {
            AuthProvider authTokenProvider = EVAppController.getInstance().getAppSettings().getAuthTokenProvider();
            url = url.replace("{access_token}", authTokenProvider instanceof TokenAuthProvider ? ((TokenAuthProvider) authTokenProvider).getToken() : "");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        return url;
    }
}
