/*
 * Builds absolute API URLs. getBaseUrl picks the API root, which can be overridden by a system
 * property, and adds the city channel id and realm when both are set. buildUrl joins a path to
 * that root, and appendParams adds the lang and device_id query parameters. One lazily created
 * instance serves getUrl, which resolves any PathProvider.
 */
package ro.dornevik.main.helpers.network;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppSettings;

public class ApiUrls {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile ApiUrls instance;

    private ApiUrls() {}

    public interface PathProvider {
        String getPath();
    }

    static public String getUrl(PathProvider provider) {
        return getInstance().buildUrl(provider.getPath());
    }

    public static ApiUrls getInstance() {
        if (instance == null) {
            synchronized (ApiUrls.class) {
                if (instance == null)
                    instance = new ApiUrls();
            }
        }

        return instance;
    }

    public String appendParams(String url) {
        if (EVAppController.getInstance().getSettings().resolveUserLanguage() != null) {
            if (url.contains("?"))
                url += "&";
            else
                url += "?";

            url += "lang=" + EVAppController.getInstance().getSettings().resolveUserLanguage();
        }

        String deviceParam = deviceParam();
        if (!deviceParam.isEmpty()) {
            if (url.contains("?"))
                url += "&";
            else
                url += "?";

            url += deviceParam;
        }

        return url;
    }

    public String buildUrl(String path) {
        String baseUrl = getBaseUrl();
        // A path without a leading slash gets one, so "x.json" becomes root + "/x.json"; an empty
        // path leaves the root unchanged.
        if (path.length() > 0) {
            if (path.charAt(0) != '/')
                baseUrl += "/";

            baseUrl += path;
        }

        return appendParams(baseUrl);
    }

    private String deviceParam() {
        if (!EVAppController.getInstance().getSettings().getUsersDeviceId().isEmpty())
            return "device_id=" + EVAppController.getInstance().getSettings().getUsersDeviceId();
        else
            return "";
    }

    public String getBaseUrl() {
        AppSettings settings = EVAppController.getInstance().getAppSettings();

        String channelId = settings.getCityChannelId();
        String realm = settings.getCityRealm();

        // The system property ro.dornevik.api.url, when set, points the app at another API address.
        String apiUrl = System.getProperty("ro.dornevik.api.url", "https://api.example/api/v2.0");

        // Both values must be non-empty; if either one is empty, the plain root is used.
        if (!channelId.isEmpty() && !realm.isEmpty())
            return apiUrl + "/" + channelId + "/" + realm;
        else
            return apiUrl;
    }
}
