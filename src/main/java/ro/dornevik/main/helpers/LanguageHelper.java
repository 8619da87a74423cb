package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resources looked up by name at run time, and language names. Each language code of
 * language_codes_array has a string resource "<code>_locale" holding its name as shown to users.
 */
public class LanguageHelper {

    /**
     * The string resource of that name in the current language, or null if there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    /**
     * The name of a language from its "<code>_locale" string, e.g. "en" reads "en_locale". Codes
     * without such a string fall back to the system's name for the language, in that language.
     */
    public static String getLanguageName(Context context, String languageCode) {
        if (languageCode == null || languageCode.isEmpty()) {
            return null;
        }
        String name = getStringByName(context, languageCode + "_locale");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        Locale locale = new Locale(languageCode);
        return TextHelper.capitalizeFirst(locale.getDisplayLanguage(locale));
    }

    /**
     * The translation of a key such as a section type; a key without a string resource is
     * returned as it is.
     */
    public static String getLocalizedString(Context context, String key) {
        String localized = getStringByName(context, key);
        return localized != null ? localized : key;
    }

    public static Drawable getDrawableByName(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * A raw resource parsed as one JSON object, or null when it cannot be read or parsed.
     */
    public static JSONObject readRawJson(Context context, int rawResId) {
        InputStream input = null;
        try {
            input = context.getResources().openRawResource(rawResId);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new JSONObject(output.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger.error("LanguageHelper", "Cannot read raw json: " + e.getMessage());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
