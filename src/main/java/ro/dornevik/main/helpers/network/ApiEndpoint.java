/*
 * Supplies the API paths that ApiUrls.getUrl turns into full URLs. Each static factory returns an
 * instance holding one fixed path, and only forDevice builds its path from an argument.
 */
package ro.dornevik.main.helpers.network;

import java.util.Formatter;

public class ApiEndpoint implements ApiUrls.PathProvider {
    private String path;

    protected ApiEndpoint(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public static ApiEndpoint forDevice(String deviceUid) {
        // A uid of "abc" gives "/devices/abc.json"; the uid is inserted as given, with no
        // escaping.
        String path = new Formatter().format("/devices/%s.json", deviceUid).toString();
        return new ApiEndpoint(path);
    }

    public static ApiEndpoint forDevices() {
        return new ApiEndpoint("/devices.json");
    }

    public static ApiEndpoint forRegisterSettings() {
        return new ApiEndpoint("/user_setting/register_settings.json");
    }

    public static ApiEndpoint forMyAccount() {
        return new ApiEndpoint("/my_account.json");
    }

    public static ApiEndpoint forSession() {
        return new ApiEndpoint("/session.json");
    }
}
