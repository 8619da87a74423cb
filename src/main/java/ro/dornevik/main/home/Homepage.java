/*
 * Parses the home JSON into an ordered list of typed sections. The constructor reads the
 * "sections" array, unwraps each element's "section" object, and lets parseType pick one of four
 * subclasses. Each subclass reads its own items or banner after the shared fields that Section
 * sets. Elements that are not objects, lack a section, or have an unknown type are skipped, so the
 * list can be shorter than the array. The whole tree is Serializable, HomeFragment puts it in a
 * Bundle, and PlacesSection also carries the horizontal scroll state that HomeAdapter restores.
 */
package ro.dornevik.main.home;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class Homepage implements Serializable {

    private static final long serialVersionUID = 4677577917415627828L;
    /**
     * Keeps the array order, and HomeAdapter lays its rows out in this order.
     */
    private ArrayList<Section> sections = new ArrayList<>();

    public ArrayList<Section> getSections() {
        return sections;
    }

    /**
     * A missing "sections" array leaves the list empty. For example, an array holding a
     * static_banner section, an element without "section" and one with type "map" gives a single
     * StaticBannerSection.
     */
    public Homepage(JSONObject jsonObject) {
        JSONArray sectionsArr = jsonObject.optJSONArray("sections");
        if (sectionsArr != null) {
            for (int i = 0; i < sectionsArr.length(); i++) {
                JSONObject wrapperObject = sectionsArr.optJSONObject(i);
                if (wrapperObject != null) {
                    JSONObject sectionObject = wrapperObject.optJSONObject("section");
                    if (sectionObject != null) {
                        Section.SectionType type = Section.parseType(sectionObject);
                        if (type != null) {
                            switch (type) {
                                case PLACES_HORIZONTAL:
                                    sections.add(new PlacesSection(sectionObject));
                                    break;
                                case EVENTS_VERTICAL:
                                    sections.add(new EventsSection(sectionObject));
                                    break;
                                case STATIC_BANNER:
                                    sections.add(new StaticBannerSection(sectionObject));
                                    break;
                                case FEATURED_EVENTS_VERTICAL:
                                    sections.add(new FeaturedEventsSection(sectionObject));
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fields shared by every section. The name also names the action and, in HomeAdapter, becomes
     * the title row's text.
     */
    public static class Section implements Serializable {
        private static final long serialVersionUID = -2734654750165274248L;
        private SectionType type;
        private ContentField action = null;
        private String name;
        private String actionLabel;

        public String getActionLabel() {
            return actionLabel;
        }

        public String getName() {
            return name;
        }

        public ContentField getAction() {
            return action;
        }

        public enum SectionType {
            PLACES_HORIZONTAL,
            EVENTS_VERTICAL,
            STATIC_BANNER,
            FEATURED_EVENTS_VERTICAL
        }

        public Section(SectionType type, JSONObject jsonObject) {
            this.type = type;
            name = jsonObject.optString("name");
            JSONObject actionObject = jsonObject.optJSONObject("action");
            if (actionObject != null) {
                // action stays null when the section has no action object.
                action = new ContentField(name, actionObject);
            }
            actionLabel = jsonObject.optString("action_label");
        }

        /**
         * optString returns an empty string when "type" is missing, which matches no case, so null
         * is returned and the caller drops the section. Matching is exact and case-sensitive.
         */
        static SectionType parseType(@NonNull JSONObject jsonObject) {
            String rawType = jsonObject.optString("type");
            switch (rawType) {
                case "static_banner":
                    return SectionType.STATIC_BANNER;
                case "events_vertical":
                    return SectionType.EVENTS_VERTICAL;
                case "places_horizontal":
                    return SectionType.PLACES_HORIZONTAL;
                case "featured_events_vertical":
                    return SectionType.FEATURED_EVENTS_VERTICAL;
            }
            return null;
        }
    }

    public static class FeaturedEventsSection extends Section implements Serializable {

        private static final long serialVersionUID = 6985759863779321995L;
        private ArrayList<Event> items = new ArrayList<>();

        public ArrayList<Event> getItems() {
            return items;
        }

        /**
         * Each element of "items" becomes an Event in array order, and a missing array leaves the
         * list empty.
         */
        FeaturedEventsSection(JSONObject jsonObject) {
            super(SectionType.FEATURED_EVENTS_VERTICAL, jsonObject);
            JSONArray itemsArr = jsonObject.optJSONArray("items");
            if (itemsArr != null) {
                for (int i = 0; i < itemsArr.length(); i++) {
                    items.add(new Event(itemsArr.optJSONObject(i)));
                }
            }
        }

    }

    public static class PlacesSection extends Section implements Serializable {
        private static final long serialVersionUID = -5790433100144712247L;
        private ArrayList<Place2> items = new ArrayList<>();
        /**
         * Scroll offset of this section's horizontal list, kept here so that it outlives any one
         * row holder. HomeAdapter restores it on bind and overwrites it on every scroll.
         */
        private ICLinearLayoutManager.SavedState cachedScrollPosition = new ICLinearLayoutManager.SavedState();

        public ICLinearLayoutManager.SavedState getCachedScrollPosition() {
            return cachedScrollPosition;
        }

        public ArrayList<Place2> getItems() {
            return items;
        }

        PlacesSection(JSONObject jsonObject) {
            super(SectionType.PLACES_HORIZONTAL, jsonObject);
            JSONArray itemsArr = jsonObject.optJSONArray("items");
            if (itemsArr != null) {
                for (int i = 0; i < itemsArr.length(); i++) {
                    // Places keep the array order, which is the order PlacesAdapter shows them in.
                    items.add(new Place2(itemsArr.optJSONObject(i)));
                }
            }
        }

    }

    public static class EventsSection extends Section implements Serializable {
        private static final long serialVersionUID = -8084039651380594309L;

        private ArrayList<Event> items = new ArrayList<>();

        public ArrayList<Event> getItems() {
            return items;
        }

        EventsSection(JSONObject jsonObject) {
            super(SectionType.EVENTS_VERTICAL, jsonObject);
            JSONArray itemsArr = jsonObject.optJSONArray("items");
            if (itemsArr != null) {
                for (int i = 0; i < itemsArr.length(); i++) {
                    // Same parsing as the featured section; only the subclass differs, which gives
                    // HomeAdapter row code 1 instead of 3.
                    items.add(new Event(itemsArr.optJSONObject(i)));
                }
            }
        }
    }

    public static class StaticBannerSection extends Section implements Serializable {

        private static final long serialVersionUID = 6831080039327189473L;
        /**
         * Stays null when "body" is missing, and HomeAdapter then passes null as the banner row's
         * payload.
         */
        private HomeBanner banner = null;

        StaticBannerSection(JSONObject jsonObject) {
            super(SectionType.STATIC_BANNER, jsonObject);
            JSONObject itemObj = jsonObject.optJSONObject("body");
            if (itemObj != null) {
                banner = new HomeBanner(itemObj);
            }
        }

        public HomeBanner getBanner() {
            return banner;
        }

    }

}
