/*
 * Turns a "sections" JSON array, whose parents each hold an "items" row, into a flat array of
 * HomeSection objects. Each object carries a type, a layout width, a position, some texts and an
 * optional ContentField action. A row with one item gives width 2 and CENTER, and in wider rows
 * each item gets width 1, with the first LEFT and the rest RIGHT. Only items with an action of
 * known content type are kept.
 */
package ro.dornevik.main.models.home;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.helpers.EntityTypes;

public class HomeSection implements Serializable {

    private static final long serialVersionUID = 366810165838471918L;

    public enum SectionPosition {
        LEFT,
        RIGHT,
        CENTER
    }

    public enum SectionType {
        SIMPLE,
        TEXT,
        YOUTUBE_VIDEO
    }

    private SectionPosition    position;
    private SectionType        type;
    /**
     * Set to 2 for a lone item in its row and to 1 otherwise, as decided in parseSections.
     */
    private int                width;
    private String             name;
    private String             caption;
    private String             videoUrl;
    private String             imageUrl;
    private ContentField       action;

    public ContentField getAction() {
        return action;
    }

    /**
     * Private, so instances come only from parseSections, which chooses the width and the
     * position.
     */
    private HomeSection(JSONObject section, int width, SectionPosition position) {

        // Any other type string, including a missing one read as an empty string, maps to SIMPLE.
        switch (section.optString("type")) {
            case "text"             : this.type = SectionType.TEXT;             break;
            case "youtube_video"    : this.type = SectionType.YOUTUBE_VIDEO;    break;
            default                 : this.type = SectionType.SIMPLE;           break;
        }

        this.width      = width;
        this.position   = position;
        this.name       = section.optString("name");
        this.imageUrl   = section.optString("image_url");
        this.caption    = section.optString("caption");
        // A JSON null caption comes through as the text "null" and is replaced by an empty string,
        // not by null.
        if(this.caption != null && this.caption.compareToIgnoreCase("null") == 0) {
            this.caption = "";
        }
        this.videoUrl   = section.optString("video_url");

        JSONObject actionJson = section.optJSONObject("action");
        // action stays null when it is absent, and parseSections then leaves the section out.
        if(actionJson != null) {
            this.action = new ContentField(actionJson);
        }
    }

    public static HomeSection[] parseSections(JSONObject jsonObject) {

        ArrayList<HomeSection> tmpSections = new ArrayList<>();

        JSONArray sections = jsonObject.optJSONArray("sections");
        if(sections != null) {

            for(int i = 0; i < sections.length(); i++) {

                JSONObject parentSection = sections.optJSONObject(i);
                if(parentSection != null) {

                    JSONArray items = parentSection.optJSONArray("items");
                    // A missing items array counts as zero, so that parent adds nothing.
                    int itemsNumber = items != null ? items.length() : 0;

                    for(int j = 0; j < itemsNumber; j++) {

                        JSONObject sectionItem = items.optJSONObject(j);
                        // Slots that are not objects are skipped but still count in itemsNumber.
                        // In a two-slot row with one bad slot, the other item still gets width 1
                        // and a side position.
                        if(sectionItem != null) {

                            // Example: a row of 3 items gives widths 1, 1, 1 and positions LEFT,
                            // RIGHT, RIGHT, and a row of 1 gives width 2 at CENTER.
                            HomeSection section = new HomeSection(sectionItem,
                                    itemsNumber == 1 ? 2 : 1,
                                    itemsNumber > 1 ? (j == 0 ? SectionPosition.LEFT : SectionPosition.RIGHT) : SectionPosition.CENTER
                            );

                            // Sections with no action, or whose action maps to an unknown content
                            // type, are left out.
                            if(section.getAction() != null
                                    && section.getAction().getContentType() != EntityTypes.EntityType.UNKNOWN) {
                                tmpSections.add(section);
                            }
                        }
                    }
                }
            }
        }

        // Returns an empty array, not null, when no section qualifies.
        return tmpSections.toArray(new HomeSection[tmpSections.size()]);
    }
}
