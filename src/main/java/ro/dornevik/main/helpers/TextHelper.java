package ro.dornevik.main.helpers;

import java.util.Locale;

/**
 * Letter case for labels built from resources and date names, in the app's current locale. Null
 * stays null and empty text stays empty.
 */
public class TextHelper {

    /**
     * Upper-cases the first letter and leaves the rest as it is: "mar" gives "Mar", "iPhone" gives
     * "IPhone".
     */
    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        int firstLength = Character.charCount(text.codePointAt(0));
        return text.substring(0, firstLength).toUpperCase(Locale.getDefault()) + text.substring(firstLength);
    }

    /**
     * First letter upper case, all others lower case: "MONDAY" and "monday" both give "Monday".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return capitalizeFirst(text.toLowerCase(Locale.getDefault()));
    }

    /**
     * Cleans a label before capitalizing it: DateHelper turns the dot of abbreviated month names
     * into a NUL character, so control characters are dropped and the ends trimmed. A short month
     * name with such a character at its end gives "Mar", and "CANCEL" gives "Cancel".
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder cleaned = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c)) {
                cleaned.append(c);
            }
        }
        return capitalize(cleaned.toString().trim());
    }

    public static String format(String text) {
        return normalize(text);
    }

    /**
     * Screen titles keep their own case after the first letter, so names like "MyCity" survive.
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return null;
        }
        return capitalizeFirst(title.trim());
    }
}
