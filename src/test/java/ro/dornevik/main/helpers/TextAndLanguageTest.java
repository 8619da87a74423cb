package ro.dornevik.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dornevik.android.tablesoccer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextAndLanguageTest {

    @Test
    public void dateLabelsGetOneLeadingCapital() {
        // Weekday and month names as the date labels pass them in
        assertEquals("Monday", TextHelper.capitalize("MONDAY"));
        assertEquals("Monday", TextHelper.capitalize("monday"));
        assertEquals("Tomorrow, 18:00", TextHelper.capitalizeFirst("tomorrow, 18:00"));
        assertEquals("MyCity", TextHelper.formatTitle(" myCity "));
        // DateHelper turns the dot of an abbreviated month into a NUL character
        assertEquals("Mar", TextHelper.normalize("mar.".replace('.', Character.MIN_VALUE)));
        assertEquals("Cancel", TextHelper.normalize("CANCEL"));
        assertNull(TextHelper.capitalizeFirst(null));
    }

    @Test
    public void languagesAreNamedByTheirLocaleStrings() {
        Context context = RuntimeEnvironment.getApplication();
        for (String code : context.getResources().getStringArray(R.array.language_codes_array)) {
            assertEquals(context.getString(context.getResources().getIdentifier(code + "_locale", "string", context.getPackageName())),
                    LanguageHelper.getLanguageName(context, code));
        }
        // The splash screen offers no button for a code without such a string
        assertNull(LanguageHelper.getStringByName(context, "xx_locale"));
        assertEquals("Română", LanguageHelper.getLanguageName(context, "ro"));
        assertEquals(context.getString(R.string.en_locale), LanguageHelper.getStringByName(context, "en_locale"));
        assertEquals("no_such_section", LanguageHelper.getLocalizedString(context, "no_such_section"));
    }
}
