/*
 * Exercises the text helpers under Robolectric. It covers case fixing and trimming of labels, and
 * an event date label that names a weekday only for dates in the coming week and otherwise starts
 * with the day of the month. It also checks empty labels for an empty date, and language names
 * read from string resources named after each code. Events are built from JSON relative to the
 * current time, so only the start of each date label is checked.
 */
package ro.dornevik.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornevik.android.tablesoccer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.model.Event;

@RunWith(RobolectricTestRunner.class)
public class TextAndLanguageTest {

    @Test
    public void dateLabelsGetOneLeadingCapital() {
        // Weekday and month names as the date labels pass them in
        assertEquals("Monday", TextHelper.capitalize("MONDAY"));
        assertEquals("Monday", TextHelper.capitalize("monday"));
        assertEquals("Tomorrow, 18:00", TextHelper.capitalizeFirst("tomorrow, 18:00"));
        assertEquals("MyCity", TextHelper.formatTitle(" myCity "));
        // A NUL character in a month name is dropped
        assertEquals("Mar", TextHelper.normalize("mar.".replace('.', Character.MIN_VALUE)));
        // normalize lowercases all but the first letter, so a fully upper-case word comes out as a
        // title.
        assertEquals("Cancel", TextHelper.normalize("CANCEL"));
        assertNull(TextHelper.capitalizeFirst(null));
    }

    @Test
    public void eventDatesNameTheWeekdayOnlyWithinTheComingWeek() throws Exception {
        Calendar start = Calendar.getInstance();
        // Thirty days back is outside the coming week, so the label must start with the day number
        // without a leading zero, then a space, for example "5 ".
        start.add(Calendar.DAY_OF_YEAR, -30);
        Event past = twoHourEvent(start);
        // The display date is passed as the failure message, so a wrong label shows up in the
        // report.
        assertTrue(past.getDisplayDate(), past.getDisplayDate().startsWith(new DateHelper(start.getTime()).getDayWithoutZero() + " "));

        // Adding 33 days to that lands 3 days ahead, inside the coming week, so the label starts
        // with the capitalized short weekday and a comma.
        start.add(Calendar.DAY_OF_YEAR, 33);
        Event coming = twoHourEvent(start);
        assertTrue(coming.getDisplayDate(), coming.getDisplayDate().startsWith(
                TextHelper.capitalizeFirst(new DateHelper(start.getTime()).getShortWeekdayName()) + ", "));
    }

    @Test
    public void aMissingDateGivesEmptyTimeLabels() {
        // An article, notification or incident sent without its date
        assertEquals("", new DateHelper("").getTimeAgo());
        assertEquals("", new DateHelper("").getFriendlyDate());
    }

    private static Event twoHourEvent(Calendar start) throws Exception {
        // Local date and time with no zone, the form the event JSON's start_at and end_at fields
        // carry.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Calendar is mutable, so the end is computed on a copy; adding to start itself would
        // shift the date the caller keeps using.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        return new Event(new JSONObject().put("start_at", format.format(start.getTime())).put("end_at", format.format(end.getTime())));
    }

    @Test
    public void languagesAreNamedByTheirLocaleStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // Each code in the language list must have a string resource named code plus "_locale",
        // and that string is the language's name.
        for (String code : context.getResources().getStringArray(R.array.language_codes_array)) {
            assertEquals(context.getString(context.getResources().getIdentifier(code + "_locale", "string", context.getPackageName())),
                    LanguageHelper.getLanguageName(context, code));
        }
        // The splash screen offers no button for a code without such a string
        assertNull(LanguageHelper.getStringByName(context, "xx_locale"));
        assertEquals("Română", LanguageHelper.getLanguageName(context, "ro"));
        assertEquals(context.getString(R.string.en_locale), LanguageHelper.getStringByName(context, "en_locale"));
        // A key with no string resource comes back unchanged.
        assertEquals("no_such_section", LanguageHelper.getLocalizedString(context, "no_such_section"));
    }
}
