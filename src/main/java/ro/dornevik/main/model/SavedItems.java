/*
 * Turns a JSON saved-items payload into a typed list chosen by its 'type' string: boards, followed
 * places, followed events, followed offers or 'my_profiles'. Each concrete list is created empty
 * by a private factory and then filled by the shared SavedList.load, which reads the name and
 * count and hands each unwrapped item to the subclass's addItem. MyProfiles reuses the
 * FollowedPlaces parsing, so its items are Place2 objects read through getPlaces.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.board.Board;

public class SavedItems {
    /**
     * Matching is exact and case-sensitive; an unknown or missing type returns null, so for
     * example "Boards" gives null.
     */
    public static SavedList parse(JSONObject json) {
        String type = json.optString("type");

        if(type.equals("boards")) {
            return Boards.fromJson(json);
        } else if(type.equals("followed_places")) {
            return FollowedPlaces.fromJson(json);
        } else if(type.equals("followed_events")) {
            return FollowedEvents.fromJson(json);
        } else if(type.equals("followed_offers")) {
            return FollowedOffers.fromJson(json);
        } else if(type.equals("my_profiles")) {
            // Yields a MyProfiles whose items are parsed as places, since it inherits addItem from
            // FollowedPlaces.
            return MyProfiles.fromJson2(json);
        } else {
            return null;
        }
    }

    public static class Boards extends SavedList implements Serializable {
        private static final long serialVersionUID = 2258153364389475834L;

        private ArrayList<Board> boards = new ArrayList<Board>();

        /**
         * load runs after construction, so the subclass's list field is already initialised when
         * addItem is called.
         */
        private static Boards fromJson(JSONObject json) {
            Boards result = new Boards();
            result.load(json);
            return result;
        }

        @Override
        protected void addItem(JSONObject json) {
            boards.add(new Board(json));
        }

        public ArrayList<Board> getBoards() {
            return boards;
        }
    }

    public static class FollowedPlaces extends SavedList implements Serializable {
        private static final long serialVersionUID = -5341705763288148939L;

        private ArrayList<Place2> places = new ArrayList<Place2>();

        private static FollowedPlaces fromJson(JSONObject json) {
            FollowedPlaces result = new FollowedPlaces();
            result.load(json);
            return result;
        }

        @Override
        protected void addItem(JSONObject json) {
            places.add(new Place2(json));
        }

        public ArrayList<Place2> getPlaces() {
            return places;
        }
    }
    /**
     * Adds no fields or parsing of its own; it differs from FollowedPlaces only in its runtime
     * type, which callers can check.
     */
    public static class MyProfiles extends FollowedPlaces implements Serializable{
        private static final long serialVersionUID = 9150077262987272513L;

        private  static MyProfiles fromJson2(JSONObject json) {
            MyProfiles result = new MyProfiles();
            result.load(json);
            return result;
        }
    }
    public static class FollowedEvents extends SavedList implements Serializable {
        private static final long serialVersionUID = 6842694275043083153L;

        private ArrayList<Event> events = new ArrayList<Event>();

        private static FollowedEvents fromJson(JSONObject json) {
            FollowedEvents result = new FollowedEvents();
            result.load(json);
            return result;
        }

        @Override
        protected void addItem(JSONObject json) {
            events.add(new Event(json));
        }

        public ArrayList<Event> getEvents() {
            return events;
        }
    }

    public static class FollowedOffers extends SavedList implements Serializable {
        private static final long serialVersionUID = 862387916126457986L;

        private ArrayList<Offer> offers = new ArrayList<Offer>();

        private static FollowedOffers fromJson(JSONObject json) {
            FollowedOffers result = new FollowedOffers();
            result.load(json);
            return result;
        }

        @Override
        protected void addItem(JSONObject json) {
            offers.add(new Offer(json));
        }

        public ArrayList<Offer> getOffers() {
            return offers;
        }
    }

    public static abstract class SavedList implements Serializable {
        private static final long serialVersionUID = -2117092653162628133L;

        private String name;
        /**
         * Taken from the 'count' key as given, not from the number of parsed items, so it can
         * differ from the list size; it is 0 when missing.
         */
        private int count;

        /**
         * Shared by every subclass: each element of 'items' is expected to be an object whose
         * 'item' key holds the payload, and elements without an 'item' object are skipped.
         */
        protected void load(JSONObject json) {
            name = json.optString("name");
            count = json.optInt("count");
            JSONArray array = json.optJSONArray("items");
            if(array != null) {
                for(int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i).optJSONObject("item");
                    if(item != null) {
                        addItem(item);
                    }
                }
            }
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        /**
         * Each subclass builds its own model from the unwrapped item and appends it to its list,
         * keeping the order of the JSON array.
         */
        protected abstract void addItem(JSONObject json);
    }
}
