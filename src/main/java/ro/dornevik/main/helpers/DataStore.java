package ro.dornevik.main.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's key-value store, kept in the app's shared preferences. Objects are stored as the
 * Base64 text of their Java serialization; one that can no longer be read comes back as null.
 * get and put are the same as the typed getters and setters.
 */
public class DataStore {
    private static final String TAG = "DataStore";

    private final SharedPreferences preferences;

    public DataStore(Context context) {
        preferences = context.getSharedPreferences("data_store", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so the default is read back.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * @return the stored object, or null when nothing is stored under the key or the stored
     * object is not of the type (or its class changed since it was stored)
     */
    public <T> T getObject(String key, Class<T> type) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) return null;

        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
            try {
                return type.cast(in.readObject());
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            Logger.error(TAG, "cannot read " + key + ": " + e);
            return null;
        }
    }

    /**
     * A null object removes the key. An object that cannot be serialized leaves the stored value
     * as it was.
     */
    public void putObject(String key, Serializable object) {
        if (object == null) {
            preferences.edit().remove(key).apply();
            return;
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            Logger.error(TAG, "cannot store " + key + ": " + e);
        }
    }
}
