/*
 * Parses a homepage JSON whose sections each hold a group of items, and checks that parseSections
 * returns one flat array with one entry per item whose action is known, in the order given.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.models.home.HomeSection;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionParserTest {

    @Test
    public void flattensTheHomeGroupsAndDropsUnknownActions() throws Exception {
        // Three items in two groups; the third item's action type is unknown, so only two sections
        // should remain.
        JSONObject homepage = new JSONObject("{\"sections\":["
                + "{\"items\":[{\"type\":\"text\",\"name\":\"Welcome\",\"action\":{\"type\":\"places\",\"value\":\"bars\"}}]},"
                + "{\"items\":[{\"type\":\"simple\",\"name\":\"Events\",\"action\":{\"type\":\"event\",\"value\":\"7\"}},"
                + "{\"type\":\"simple\",\"name\":\"Gone\",\"action\":{\"type\":\"no_such_screen\"}}]}]}");

        HomeSection[] sections = HomeSection.parseSections(homepage);

        assertEquals(2, sections.length);
        assertEquals(EntityType.PLACES, sections[0].getAction().getContentType());
        assertEquals("bars", sections[0].getAction().getValue());
        // An "event" action maps to EntityType.EVENT_GROUP and keeps its value as the string "7".
        assertEquals(EntityType.EVENT_GROUP, sections[1].getAction().getContentType());
        assertEquals("7", sections[1].getAction().getValue());
    }
}
