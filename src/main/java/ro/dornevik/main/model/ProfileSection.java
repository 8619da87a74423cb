/*
 * Parses one profile-page section from JSON into a typed section with an optional gallery and
 * action, some text fields and, for list-type sections, a list of parsed items. The incoming
 * object is unwrapped first. The type text is then mapped to SectionType, and that type picks
 * which list parser fills items. The section also holds an ICLinearLayoutManager saved-state
 * object that callers reach through its getter.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.parsers.BoardListParser;
import ro.dornevik.main.helpers.parsers.EventListParser;
import ro.dornevik.main.helpers.parsers.OfferListParser;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class ProfileSection implements Serializable
{
    private static final long serialVersionUID = 1214801188893605897L;

    public enum SectionType { CONTENT, OFFER_LIST, PHOTO_GALLERY, EVENT_LIST, PLACE_LIST, BOARD_LIST, LINK, YOUTUBE_VIDEO }

    private Gallery gallery;
    private ContentField action;
    private String url;
    private SectionType type;
    private String name;
    private String caption;
    private String description;
    /**
     * Starts as a fresh SavedState for each section, and the getter hands out this same instance,
     * so state written into it stays with the section.
     */
    private ICLinearLayoutManager.SavedState scrollPosition = new ICLinearLayoutManager.SavedState();

    /**
     * Holds offers, events, places or boards depending on the type, hence the Object element type.
     * It stays empty for the other four types.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    public ProfileSection(JSONObject section) {
        // The argument is a wrapper: every later read uses the inner profile_section object, which
        // must be present.
        section = section.optJSONObject("profile_section");

        JSONArray gallery = section.optJSONArray("gallery");
        if (gallery != null) {
            // An empty gallery array is treated like a missing one and leaves gallery null.
            if (gallery.length() > 0)
                this.gallery = new Gallery(gallery);
        }
        JSONObject action = section.optJSONObject("action");
        if (action != null)
            this.action = new ContentField(action);
        url = section.optString("url");
        // Matching is exact and case-sensitive. Any other text, including an empty string, falls
        // through to CONTENT, so "Offer_List" becomes CONTENT.
        String type = section.optString("type");
        if (type.equals("offer_list"))
            this.type = SectionType.OFFER_LIST;
        else if (type.equals("photo_gallery"))
            this.type = SectionType.PHOTO_GALLERY;
        else if (type.equals("event_list"))
            this.type = SectionType.EVENT_LIST;
        else if (type.equals("place_list"))
            this.type = SectionType.PLACE_LIST;
        else if (type.equals("board_list"))
            this.type = SectionType.BOARD_LIST;
        else if (type.equals("link"))
            this.type = SectionType.LINK;
        else if (type.equals("youtube_video"))
            this.type = SectionType.YOUTUBE_VIDEO;
        else
            this.type = SectionType.CONTENT;
        name = section.optString("name");
        caption = section.optString("caption");
        description = section.optString("description");

        // This runs after the type is set, because the type chooses the parser. Each parser reads
        // from the same inner section object.
        switch (this.type) {
            case OFFER_LIST:
                this.items.addAll(new OfferListParser(section).getOffers());
                break;
            case EVENT_LIST:
                this.items.addAll(new EventListParser(section, null).getItems());
                break;
            case PLACE_LIST:
                this.items.addAll(new PlaceListParser(section).getItems());
                break;
            case BOARD_LIST:
                this.items.addAll(new BoardListParser(section).getBoards());
                break;
            case CONTENT:
            case LINK:
            case PHOTO_GALLERY:
            case YOUTUBE_VIDEO:
            default:
                break;
        }
    }

    public ContentField getAction() {
        return action;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public ICLinearLayoutManager.SavedState getScrollPosition() {
        return scrollPosition;
    }

    public SectionType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
