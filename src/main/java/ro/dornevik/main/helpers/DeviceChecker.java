package ro.dornevik.main.helpers;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import ro.dornevik.main.EVAppController;

/**
 * Tells development and test devices apart from users' devices.
 */
public class DeviceChecker {

    /**
     * @return true on an emulator, the device the app is developed on
     */
    public static boolean isKnownDevice() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     * @return true when the installed app is a debuggable build
     */
    public static boolean isDebuggable() {
        return (EVAppController.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return true on a device of an automated test lab
     */
    public static boolean isFlaggedDevice() {
        return "true".equals(Settings.System.getString(EVAppController.getInstance().getContentResolver(), "firebase.test.lab"));
    }
}
