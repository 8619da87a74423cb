package ro.dornevik.main;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives activities the language chosen in the app instead of the device's. Used from
 * attachBaseContext, so every resource the activity resolves is already in that language.
 */
public class LocaleWrapper {

    /**
     * The base context with the user's language (or the app's default language) applied. The
     * process default locale follows, so dates and number formats match the texts.
     */
    public static Context wrap(Context base) {
        EVAppController controller = EVAppController.getInstance();
        if (controller == null) {
            return base;
        }
        String language = controller.getSettings().resolveUserLanguage();
        if (language == null || language.isEmpty()) {
            return base;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
