package ro.dornevik.main.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.data.AppSettings;

/**
 * Network state, and the device location: the last known one, kept up to date from the enabled
 * providers while tracking runs (the app tracks while it is in the foreground). Without a location
 * permission nothing is tracked and no location is known.
 */
public class ConnectivityUtils implements LocationListener {
    private static final String TAG = "ConnectivityUtils";

    /** Updates come at most every 30 s, or after 20 m. */
    private static final long MIN_TIME_MS = 30000L;
    private static final float MIN_DISTANCE_M = 20f;

    private final Context context;
    private final LocationManager locationManager;
    private volatile Location location;
    private boolean tracking = false;

    public ConnectivityUtils(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Listens to every enabled provider. Calling it again while tracking does nothing.
     */
    public void startTracking() {
        if (tracking || locationManager == null || !hasLocationPermission()) return;
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
            tracking = true;
        } catch (SecurityException e) {
            Logger.error(TAG, "location updates refused: " + e);
        }
    }

    public void stopTracking() {
        if (!tracking) return;
        locationManager.removeUpdates(this);
        tracking = false;
    }

    /**
     * @return the last location tracking received, or null
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @return the last location tracking received or, before any, the newest last known location
     * of the providers; null when none is known
     */
    public Location getLastLocation() {
        if (location == null && locationManager != null && hasLocationPermission()) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (location == null || known.getTime() > location.getTime()))
                        location = known;
                }
            } catch (SecurityException e) {
                Logger.error(TAG, "last location refused: " + e);
            }
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * @return the distance in metres from the location to the coordinates
     */
    public static float distanceTo(Location location, double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    /**
     * Formats a distance given in kilometres, in the app's unit system: "350 m" or "2.4 km", or
     * "0.2 mi". Text that is not a number is returned as it is.
     */
    public static String formatDistance(String kilometres) {
        double km;
        try {
            km = Double.parseDouble(kilometres);
        } catch (NumberFormatException e) {
            return kilometres;
        }
        if (AppConfig.unitSystem == AppSettings.MeasurementSystem.IMPERIAL)
            return String.format(Locale.US, "%.1f mi", km / 1.609344);
        if (km < 1)
            return String.format(Locale.US, "%d m", Math.round(km * 1000));
        return String.format(Locale.US, "%.1f km", km);
    }

    /**
     * @return true when a network is connected
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return true when a network is connected or connecting
     */
    public static boolean isConnectivityEnabled(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
