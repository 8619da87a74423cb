/*
 * Holds the intro screen colors. Each one is parsed once, at construction, from a string field of
 * the style JSON through DrawableTinter.parseColor. After that they are exposed only through
 * getters, so a style never changes once built.
 */
package ro.dornevik.main.intro;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.DrawableTinter;

public class IntroStyle implements Serializable {
    private static final long serialVersionUID = -7091904967046874304L;
    private int textColor;
    private int titleColor;
    private int backgroundColor;
    private int dotColor;
    private int dotSelectedColor;
    private int skipColor;
    private int startColor;

    public IntroStyle(JSONObject values) {
        // optString returns an empty string for a missing key, so parseColor receives "" rather
        // than null. What an unset color becomes therefore depends on that parser.
        this.textColor = DrawableTinter.parseColor(values.optString("text_color"));
        this.titleColor = DrawableTinter.parseColor(values.optString("title_color"));
        this.backgroundColor = DrawableTinter.parseColor(values.optString("background_color"));
        this.dotColor = DrawableTinter.parseColor(values.optString("dot_color"));
        this.dotSelectedColor = DrawableTinter.parseColor(values.optString("dot_selected_color"));
        this.skipColor = DrawableTinter.parseColor(values.optString("skip_color"));
        this.startColor = DrawableTinter.parseColor(values.optString("start_color"));
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDotColor() {
        return dotColor;
    }

    public int getDotSelectedColor() {
        return dotSelectedColor;
    }

    public int getSkipColor() {
        return skipColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

}
