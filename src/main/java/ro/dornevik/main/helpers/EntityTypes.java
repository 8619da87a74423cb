/*
 * Maps between the app's entity and screen kinds and the lowercase type strings used by the API.
 * fromApiName matches a string case-insensitively against a fixed list and falls back to UNKNOWN.
 * toApiName gives the API string for a constant, and isListType marks the constants that stand for
 * collections. No mapping is derived from the constant names, so a new constant needs an entry in
 * the enum and in both mapping methods, and in isListType if it is a collection.
 */
package ro.dornevik.main.helpers;

public class EntityTypes
{
    /**
     * UNKNOWN is the fallback for unmatched or null strings and the only constant with no API
     * name.
     */
    public static enum EntityType
    {
        UNKNOWN,

        EVENT_GROUP,
        EVENT,
        EVENTS,

        PLACE,
        PLACES,
        PLACES_PARKING,
        PLACE_MENU,
        PLACE_PRICE_LIST,

        BRAND,

        PLACE_GROUP,
        TAXIS,
        TAXI,

        TOUR_ROUTE,
        TOUR_ROUTES,
        SERVICE,
        SERVICES,

        WEBCAMS,
        WEBCAM,

        OFFERS,
        OFFER,

        DAILY_MENUS,
        DAILY_MENU,

        ARTICLES,
        ARTICLE,

        BUS_ROUTES,
        BUS_ROUTE,

        HOME,
        LEFT_MENU,
        SETTINGS,
        USER_SECTION,
        WEBPAGE,
        WEBPAGE_FULLSCREEN,

        USER,
        USER_PROFILE_COLLECTIONS,
        USER_PROFILE_FOLLOWS,
        USER_PROFILE_OFFERS,
        USER_PROFILE_EVENTS,
        USER_PROFILE_JOBS,

        /**
         * BOARD and BOARDS map to board and boards. BOARDS is not among the list types in
         * isListType.
         */
        BOARD,
        BOARDS,

        WEBPAGE_MODAL_SIGNUP,

        PLACE_CATEGORIES,

        LATEST_REVIEWS,

        NOTIFICATIONS,

        PAGE_DESTINATION,
        PAGE_DESTINATIONS,
        PAGE_GROUP_DESTINATION_CATEGORY,
        YOUTUBE_VIDEO,
        ADAPTIVE_MAP,
        ADD_CONTENT_EVENT,
        ADD_CONTENT_PLACE,
        /**
         * These six constants share one line, and each has its own string in both mapping methods.
         * Among them, only INCIDENTS and USER_INCIDENTS are list types.
         */
        NEW_INCIDENT, INCIDENTS, INCIDENT, USER_INCIDENTS, LOGOUT, CITY_CARD;

    }

    /**
     * Each test compares the whole string while ignoring case. "Places" gives PLACES, while
     * "places " with a trailing space matches nothing and gives UNKNOWN. Because only exact
     * matches count, "place" cannot capture "places", and the order of the tests does not change
     * any result.
     */
    public static EntityType fromApiName(String typeString)
    {
        // Null input gives UNKNOWN instead of a NullPointerException on the first comparison.
        if (typeString == null) {
            return EntityType.UNKNOWN;
        }
        // "event" and "group_event" both resolve to EVENT_GROUP.
        if (typeString.compareToIgnoreCase("event") == 0) {
            return EntityType.EVENT_GROUP;
        }
        // The plural "events" stays EVENTS.
        if (typeString.compareToIgnoreCase("events") == 0) {
            return EntityType.EVENTS;
        }
        if (typeString.compareToIgnoreCase("group_event") == 0) {
            return EntityType.EVENT_GROUP;
        }
        if (typeString.compareToIgnoreCase("places") == 0) {
            return EntityType.PLACES;
        }
        if (typeString.compareToIgnoreCase("place_categories") == 0) {
            return EntityType.PLACE_CATEGORIES;
        }
        if (typeString.compareToIgnoreCase("place") == 0) {
            return EntityType.PLACE;
        }
        if (typeString.compareToIgnoreCase("brand") == 0) {
            return EntityType.BRAND;
        }
        // Several API strings differ from the constant names. group_place_category is PLACE_GROUP,
        // and parking-map, with a hyphen, is PLACES_PARKING.
        if (typeString.compareToIgnoreCase("group_place_category") == 0) {
            return EntityType.PLACE_GROUP;
        }
        if (typeString.compareToIgnoreCase("parking-map") == 0) {
            return EntityType.PLACES_PARKING;
        }
        if (typeString.compareToIgnoreCase("taxis") == 0) {
            return EntityType.TAXIS;
        }
        if (typeString.compareToIgnoreCase("taxi") == 0) {
            return EntityType.TAXI;
        }
        if (typeString.compareToIgnoreCase("services") == 0) {
            return EntityType.SERVICES;
        }
        if (typeString.compareToIgnoreCase("service") == 0) {
            return EntityType.SERVICE;
        }
        if (typeString.compareToIgnoreCase("offers") == 0) {
            return EntityType.OFFERS;
        }
        if (typeString.compareToIgnoreCase("offer") == 0) {
            return EntityType.OFFER;
        }
        if (typeString.compareToIgnoreCase("daily_menus") == 0) {
            return EntityType.DAILY_MENUS;
        }
        if (typeString.compareToIgnoreCase("daily_menu") == 0) {
            return EntityType.DAILY_MENU;
        }
        // The API uses tourist_route and tourist_routes where the enum has TOUR_ROUTE and
        // TOUR_ROUTES.
        if (typeString.compareToIgnoreCase("tourist_routes") == 0) {
            return EntityType.TOUR_ROUTES;
        }
        if (typeString.compareToIgnoreCase("tourist_route") == 0) {
            return EntityType.TOUR_ROUTE;
        }
        if (typeString.compareToIgnoreCase("bus_routes") == 0) {
            return EntityType.BUS_ROUTES;
        }
        if (typeString.compareToIgnoreCase("bus_route") == 0) {
            return EntityType.BUS_ROUTE;
        }
        if (typeString.compareToIgnoreCase("webcams") == 0) {
            return EntityType.WEBCAMS;
        }
        if (typeString.compareToIgnoreCase("webcam") == 0) {
            return EntityType.WEBCAM;
        }
        if (typeString.compareToIgnoreCase("articles") == 0) {
            return EntityType.ARTICLES;
        }
        if (typeString.compareToIgnoreCase("article") == 0) {
            return EntityType.ARTICLE;
        }
        if (typeString.compareToIgnoreCase("home") == 0) {
            return EntityType.HOME;
        }
        if (typeString.compareToIgnoreCase("left_menu") == 0) {
            return EntityType.LEFT_MENU;
        }
        if (typeString.compareToIgnoreCase("settings") == 0) {
            return EntityType.SETTINGS;
        }
        if (typeString.compareToIgnoreCase("user_section") == 0) {
            return EntityType.USER_SECTION;
        }
        if (typeString.compareToIgnoreCase("webpage") == 0) {
            return EntityType.WEBPAGE;
        }
        if (typeString.compareToIgnoreCase("webpage_fullscreen") == 0) {
            return EntityType.WEBPAGE_FULLSCREEN;
        }
        // The bare strings menu and price_list map to the place-scoped PLACE_MENU and
        // PLACE_PRICE_LIST.
        if (typeString.compareToIgnoreCase("menu") == 0) {
            return EntityType.PLACE_MENU;
        }
        if (typeString.compareToIgnoreCase("price_list") == 0) {
            return EntityType.PLACE_PRICE_LIST;
        }
        if (typeString.compareToIgnoreCase("user_profile_collections") == 0) {
            return EntityType.USER_PROFILE_COLLECTIONS;
        }
        if (typeString.compareToIgnoreCase("user") == 0) {
            return EntityType.USER;
        }
        if (typeString.compareToIgnoreCase("user_profile_follows") == 0) {
            return EntityType.USER_PROFILE_FOLLOWS;
        }
        if (typeString.compareToIgnoreCase("user_profile_offers") == 0) {
            return EntityType.USER_PROFILE_OFFERS;
        }
        if (typeString.compareToIgnoreCase("user_profile_events") == 0) {
            return EntityType.USER_PROFILE_EVENTS;
        }
        if (typeString.compareToIgnoreCase("user_profile_jobs") == 0) {
            return EntityType.USER_PROFILE_JOBS;
        }
        if (typeString.compareToIgnoreCase("board") == 0) {
            return EntityType.BOARD;
        }
        if (typeString.compareToIgnoreCase("boards") == 0) {
            return EntityType.BOARDS;
        }
        if (typeString.compareToIgnoreCase("webpage_modal_signup") == 0) {
            return EntityType.WEBPAGE_MODAL_SIGNUP;
        }
        if (typeString.compareToIgnoreCase("latest_reviews") == 0) {
            return EntityType.LATEST_REVIEWS;
        }
        if (typeString.compareToIgnoreCase("notifications") == 0) {
            return EntityType.NOTIFICATIONS;
        }
        if (typeString.compareToIgnoreCase("page_destination") == 0) {
            return EntityType.PAGE_DESTINATION;
        }
        if (typeString.compareToIgnoreCase("page_destinations") == 0) {
            return EntityType.PAGE_DESTINATIONS;
        }
        // group_destination_category gains the PAGE_ prefix on the enum side.
        if (typeString.compareToIgnoreCase("group_destination_category") == 0) {
            return EntityType.PAGE_GROUP_DESTINATION_CATEGORY;
        }
        if (typeString.compareToIgnoreCase("youtube_video") == 0) {
            return EntityType.YOUTUBE_VIDEO;
        }
        if (typeString.compareToIgnoreCase("adaptive_map") == 0) {
            return EntityType.ADAPTIVE_MAP;
        }
        if (typeString.compareToIgnoreCase("add_content_event") == 0) {
            return EntityType.ADD_CONTENT_EVENT;
        }
        if (typeString.compareToIgnoreCase("add_content_place") == 0) {
            return EntityType.ADD_CONTENT_PLACE;
        }
        if (typeString.compareToIgnoreCase("new_incident") == 0) {
            return EntityType.NEW_INCIDENT;
        }
        // incidents, user_incidents and incident are distinct full strings, so their order here
        // does not matter.
        if (typeString.compareToIgnoreCase("incidents") == 0) {
            return EntityType.INCIDENTS;
        }
        if (typeString.compareToIgnoreCase("user_incidents") == 0) {
            return EntityType.USER_INCIDENTS;
        }
        if (typeString.compareToIgnoreCase("incident") == 0) {
            return EntityType.INCIDENT;
        }
        if (typeString.compareToIgnoreCase("logout") == 0) {
            return EntityType.LOGOUT;
        }
        if (typeString.compareToIgnoreCase("city_card") == 0) {
            return EntityType.CITY_CARD;
        }
        // Any string not in the list above lands here.
        return EntityType.UNKNOWN;
    }

    /**
     * Maps every constant except UNKNOWN back to its API string. A null type throws
     * NullPointerException at the switch, because switching on a null enum does so.
     */
    public static String toApiName(EntityType type)
    {
        // Cases are grouped by kind rather than by enum order. Each case returns, so the order of
        // the cases has no effect.
        switch (type) {
            case EVENT_GROUP:
                // EVENT_GROUP is sent as group_event, while EVENT below is sent as event.
                return "group_event";
            case EVENT:
                return "event";
            case EVENTS:
                return "events";
            case PLACE:
                return "place";
            case BRAND:
                return "brand";
            case PLACES:
                return "places";
            case PLACE_CATEGORIES:
                return "place_categories";
            case PLACE_GROUP:
                return "group_place_category";
            case PLACES_PARKING:
                // Kept hyphenated to match the string that fromApiName accepts.
                return "parking-map";
            case TAXIS:
                return "taxis";
            case TAXI:
                return "taxi";
            case SERVICES:
                return "services";
            case SERVICE:
                return "service";
            case OFFERS:
                return "offers";
            case OFFER:
                return "offer";
            case DAILY_MENUS:
                return "daily_menus";
            case DAILY_MENU:
                return "daily_menu";
            case TOUR_ROUTE:
                return "tourist_route";
            case TOUR_ROUTES:
                return "tourist_routes";
            case WEBCAMS:
                return "webcams";
            case WEBCAM:
                return "webcam";
            case ARTICLES:
                return "articles";
            case ARTICLE:
                return "article";
            case BUS_ROUTES:
                return "bus_routes";
            case BUS_ROUTE:
                return "bus_route";
            case HOME:
                return "home";
            case LEFT_MENU:
                return "left_menu";
            case SETTINGS:
                return "settings";
            case USER_SECTION:
                return "user_section";
            case WEBPAGE:
                return "webpage";
            case WEBPAGE_FULLSCREEN:
                return "webpage_fullscreen";
            case PLACE_MENU:
                // Short API names: PLACE_MENU is menu and PLACE_PRICE_LIST is price_list.
                return "menu";
            case PLACE_PRICE_LIST:
                return "price_list";
            case USER_PROFILE_COLLECTIONS:
                return "user_profile_collections";
            case USER:
                return "user";
            case USER_PROFILE_FOLLOWS:
                return "user_profile_follows";
            case USER_PROFILE_OFFERS:
                return "user_profile_offers";
            case USER_PROFILE_EVENTS:
                return "user_profile_events";
            case USER_PROFILE_JOBS:
                return "user_profile_jobs";
            case BOARD:
                return "board";
            case BOARDS:
                return "boards";
            case WEBPAGE_MODAL_SIGNUP:
                return "webpage_modal_signup";
            case LATEST_REVIEWS:
                return "latest_reviews";
            case NOTIFICATIONS:
                return "notifications";
            case PAGE_DESTINATION:
                return "page_destination";
            case PAGE_DESTINATIONS:
                return "page_destinations";
            case PAGE_GROUP_DESTINATION_CATEGORY:
                return "group_destination_category";
            case YOUTUBE_VIDEO:
                return "youtube_video";
            case ADAPTIVE_MAP:
                return "adaptive_map";
            case ADD_CONTENT_EVENT:
                return "add_content_event";
            case ADD_CONTENT_PLACE:
                return "add_content_place";
            case NEW_INCIDENT:
                return "new_incident";
            case INCIDENTS:
                return "incidents";
            case USER_INCIDENTS:
                return "user_incidents";
            case INCIDENT:
                return "incident";
            case LOGOUT:
                return "logout";
            case CITY_CARD:
                return "city_card";
        }

        // Reached only for UNKNOWN, the one constant with no case above, so callers building URLs
        // or queries from the result get null.
        return null;
    }

    /**
     * Returns true for 17 collection-style constants and false for all others, including UNKNOWN
     * and null. PLACE_GROUP and PAGE_GROUP_DESTINATION_CATEGORY count as lists, while BOARDS,
     * NOTIFICATIONS and LATEST_REVIEWS do not.
     */
    public static Boolean isListType(EntityType type)
    {
        // Every operand is an identity check on an enum constant, so the boxed Boolean returned is
        // never null.
        return type == EntityType.EVENTS ||
                type == EntityType.OFFERS ||
                type == EntityType.PLACES ||
				type == EntityType.PLACE_CATEGORIES ||
                type == EntityType.DAILY_MENUS ||
                type == EntityType.TOUR_ROUTES ||
                type == EntityType.PLACES_PARKING ||
                type == EntityType.WEBCAMS ||
                type == EntityType.BUS_ROUTES ||
                type == EntityType.PLACE_GROUP ||
                type == EntityType.TAXIS ||
                type == EntityType.SERVICES ||
                type == EntityType.ARTICLES ||
                type == EntityType.PAGE_DESTINATIONS ||
                type == EntityType.PAGE_GROUP_DESTINATION_CATEGORY ||
                type == EntityType.INCIDENTS ||
                type == EntityType.USER_INCIDENTS;
    }
}
