/*
 * Holds a plain String title with a CharSequence subtitle, so the subtitle can carry styled text.
 * Both values are set only in the constructor.
 */
package ro.dornevik.main.pair;

public class TextPair {
    private String title;
    private CharSequence subtitle;

    public TextPair(String title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
