/*
 * Describes one intro page. Its title, subtitle and image are looked up as resources whose names
 * are built from its "name" value. Whether the page is shown depends on comparing its "android"
 * threshold with the version stored in the settings.
 */
package ro.dornevik.main.intro;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.LanguageHelper;

public class IntroItem implements Serializable {
    private static final long serialVersionUID = -1222575391350975773L;
    private int minVersion;
    private String name;

    public IntroItem(JSONObject values) {
        // When "android" is absent, optInt yields 0, so the item is shown only if the stored
        // version is below 0.
        this.minVersion = values.optInt("android");
        this.name = values.optString("name");
    }

    // Compares the stored intro version from the settings with this item's Android version.
    public boolean isSupported() {
        // For example, a stored value of 5 and minVersion 7 gives true, while a stored value of 7
        // gives false.
        return EVAppController.getInstance().getSettings().getLastVersionWithShownIntro() < minVersion;
    }

    public String getSubtitle(Context ctx) {
        // The resource key is the prefix plus the name, so a name "maps" looks up
        // "intro_subtitle_maps".
        return LanguageHelper.getStringByName(ctx, "intro_subtitle_" + name);
    }

    public String getTitle(Context ctx) {
        return LanguageHelper.getStringByName(ctx, "intro_title_" + name);
    }

    public Drawable getImage(Context ctx) {
        return LanguageHelper.getDrawableByName("intro_image_" + name, ctx);
    }
}
