/*
 * Collects device facts once, when the singleton is first requested, and serves them from fields
 * afterwards, so later changes such as a new network operator are not picked up. The constructor
 * stores the context and telephony service first because the load methods read them, then fills
 * each field in turn. The static version helpers work apart from the singleton and read the
 * package info of the context they are given.
 */
package ro.dornevik.main.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import ro.dornevik.main.EVAppController;

/**
 * Singleton holding text-detailed information about current device
 */
public class DeviceInfo {

    private String androidId;
    private String deviceType;
    private String deviceModel;
    private String platform;
    private String osVersion;
    private String networkOperator;
    private int screenHeight;
    private int screenWidth;

    private TelephonyManager telephonyManager;
    private Context context;

    /**
     * volatile makes a fully constructed instance visible to other threads once the double-checked
     * lock in getInstance assigns it.
     */
    private static volatile DeviceInfo instance;

    private DeviceInfo(Context context){
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        loadAndroidId();
        loadPlatform();
        loadDeviceModel();
        loadOsVersion();
        loadNetworkOperator();
        loadScreenSize();
        loadDeviceType();
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     *
     * @return current instance of DeviceInfo
     */
    public static DeviceInfo getInstance() {

        if (instance == null) {
            synchronized (DeviceInfo.class) {
                //Double check
                if (instance == null) {

                    // Uses the application context, so the singleton holds no reference to an
                    // activity.
                    instance = new DeviceInfo(EVAppController.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void loadNetworkOperator(){
        this.networkOperator = telephonyManager.getNetworkOperatorName();
    }

    private void loadAndroidId(){
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void loadDeviceType(){
        // Masks screenLayout down to its size bucket; LARGE and XLARGE count as tablet, SMALL and
        // NORMAL as phone.
        int screenCategory = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenCategory >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            this.deviceType = "tablet";
        else
            this.deviceType = "phone";
    }


    private void loadDeviceModel(){
        this.deviceModel = Build.BRAND + " " + Build.MODEL;
    }

    private void loadPlatform(){
        this.platform = "android";
    }

    private void loadOsVersion(){
        this.osVersion = Build.VERSION.RELEASE;
    }

    private void loadScreenSize(){
        WindowManager manager = (WindowManager) EVAppController.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT < 13) {
            this.screenHeight = display.getHeight();
            this.screenWidth = display.getWidth();
        } else {
            Point point = new Point();
            display.getSize(point);
            this.screenHeight = point.y;
            this.screenWidth = point.x;
        }
        //If screen height is smaller than screen width in very weird situations
        //Swap height - width
        if (this.screenWidth > this.screenHeight){
            int swap1 = this.screenWidth;
            int swap2 = this.screenHeight;
            this.screenHeight = swap1;
            this.screenWidth = swap2;
        }

    }

    /**
     * @param context Context
     * @return Returns the application version code.
     */
    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup fails, after the stack trace is printed.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return Returns the application version name
     */
    public static String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails, which getAppVersionNumber then maps to 0.
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionNumber(Context context) {
        String versionName = getAppVersionName(context);
        int versionNumber = 0;

        if (versionName != null && !versionName.isEmpty()) {
            // Drops every non-digit character and joins what remains, so "2.10.3" becomes 2103.
            versionNumber = Integer.parseInt(versionName.replaceAll("[^0-9]", ""));
        }

        return versionNumber;
    }
}
