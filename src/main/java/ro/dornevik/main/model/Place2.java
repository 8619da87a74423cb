/*
 * Parses a place profile from a JSON object into fields read through getters, turning empty or
 * literal "null" strings into null for several text fields and building nested models such as the
 * gallery, location, hours, contacts and networks from their sub-objects. Nested places in
 * 'parent' and 'networks' are parsed recursively with the same constructor. Identity is the id
 * alone: equals and hashCode compare only it, and deleteUnusedImages relies on that to skip this
 * place among the saved places. saveImagesLocally downloads the cover and logo to disk, records
 * their local paths and calls back after both downloads have reported; deleteUnusedImages later
 * removes those files unless a saved event or another saved place still uses them.
 */
package ro.dornevik.main.model;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.files.ImageUtils;

public class Place2 implements Serializable {
    private static final String TAG = Place2.class.getSimpleName();

    private static final long serialVersionUID = 7928347469603372063L;

    public enum OpenStatus {
        OPEN, CLOSED, NO_SCHEDULE;
    }

    /**
     * Indicates if this place can have followers.
     */
    private boolean canHaveFollowers;
    /**
     * Boxed, but always assigned from optBoolean in the constructor, so getHasDeliveries unboxes a
     * non-null value.
     */
    private Boolean hasDeliveries;

    private ArrayList<ContactDetail> contactDetails = new ArrayList<ContactDetail>();

    private boolean isPremium;
    private Boolean hasEvents;
    private Boolean hasMenu;
    private Boolean hasOffers;
    private Boolean hasPriceList;
    private ReviewSummary ratings;
    private ArrayList<Attribute> attributes;
    private Gallery gallery;
    private Venue location;
    /**
     * Three-valued: NO_SCHEDULE when the JSON has no 'is_open' key at all, as opposed to an
     * explicit false.
     */
    private OpenStatus isOpen;
    private IconLabel badge = null;
    private PageCard cityCard = null;
    private SubscriptionStatus subscription;
    private int menuProductCount;
    private int activeOffersCount;
    private int boardsCount;
    private int priceListCount;
    private int upcomingEventsCount;
    private int dailyMenuCount;
    private int activeSubscriptionsCount;
    private String distanceInKmFromUserLocation;
    private ArrayList<ModelGroup> tableProducers = new ArrayList<ModelGroup>();
    private String updatedAt;
    /**
     * Set to 1 when there is no 'cover' object, or when the cover object has no 'ratio'.
     */
    private float coverRatio;
    private ContentField action;
    private String categoryLabels;

    /**
     * This field is the id of the place
     * or the uid. The API can give info using
     * 'uid' or 'id'.
     */
    private String id;

    private String pkey;
    private String name;

    private String editFormUrl;

    private String videoUrl;

    private String description;

    private String dornevikPageUrl;

    /**
     * Indicates if business has panorama url provided.
     */
    private boolean hasPanorama;

    private String logoUrl;

    /**
     * Local paths of the downloaded cover and logo; set only by the saveImagesLocally callbacks,
     * and null until a save succeeds or after one fails.
     */
    private String savedCoverPath = null;
    private String savedLogoPath = null;

    private String coverUrl;

    private ArrayList<UserProfile> followerUsers = new ArrayList<UserProfile>();
    /**
     * For places with custom sections configuration this
     * field contains the list of sections.
     */
    private ArrayList<ProfileSection> profileSections = new ArrayList<ProfileSection>();

    private String category;

    /**
     * The parent ({@link Place2} object) of this profile.
     * This field might be null.
     */
    private Place2 parent;
    /**
     * The panorama link of the place.
     * This field can be null.
     */
    private BackgroundLink panorama;
    /**
     * List of actions of the place. Null if none were provided.
     */
    private ActionList actions;

    private ActionList defaultActions;
    /**
     * List of profiles which are linked with this place.
     * Null if none were provided.
     */
    private ArrayList<ProfileGroup> linkedProfiles;

    /**
     * Business hours for the current day, if provided.
     */
    private BusinessHours todayBusinessHours;


    private ArrayList<BusinessHours> businessHours = new ArrayList<BusinessHours>();

    /**
     * Networks of this place; each entry is either a {@link Place2}
     * or a {@link Venue}. Null if none were provided.
     */
    private ArrayList<Serializable> networks;
    private ArrayList<LocalizedLink> multimedia= new ArrayList<LocalizedLink>();
    private AccessInfo owners;

    public Place2(JSONObject placeJson) {
        // An empty or missing 'id' falls back to 'uid'; if both are missing, the id is an empty
        // string, which equals and hashCode then share with any other place lacking both keys.
        id = placeJson.optString("id");
        if (id == null || id.isEmpty()) {
            id = placeJson.optString("uid");
        }

        // A missing or blank value, or the literal text "null" in any case, becomes null; for
        // example, "NULL" or "  " both yield null.
        editFormUrl = placeJson.optString("edit_form_url", "");
        if (editFormUrl.compareToIgnoreCase("null") == 0 || editFormUrl.trim().isEmpty()) {
            editFormUrl = null;
        }

        updatedAt = placeJson.optString("updated_at", "");
        if (updatedAt.compareToIgnoreCase("null") == 0 || updatedAt.trim().isEmpty()) {
            updatedAt = null;
        }

        name = placeJson.optString("name");
        isPremium = placeJson.optBoolean("is_premium");
        description = placeJson.optString("description");
        if (description.compareToIgnoreCase("null") == 0 || description.trim().isEmpty()) {
            description = null;
        }
        // Unlike the fields above, only an empty value or exactly lowercase "null" is cleared
        // here, so "NULL" or whitespace is kept.
        videoUrl = placeJson.optString("video_url");
        if (videoUrl.isEmpty() || videoUrl.equals("null")) {
            videoUrl = null;
        }

        // Falls back to 'image_url' when 'logo_url' is empty; the result is also passed into the
        // location Venue below, so this assignment must run first.
        logoUrl = placeJson.optString("logo_url");
        if (logoUrl == null || logoUrl.isEmpty()) {
            logoUrl = placeJson.optString("image_url");
        }
        // This value can be replaced later by 'cover.url' when the cover object carries one.
        coverUrl = placeJson.optString("cover_url");
        category = placeJson.optString("category");
        categoryLabels = placeJson.optString("category_labels");
        activeSubscriptionsCount = placeJson.optInt("active_subscriptions_count");
        dornevikPageUrl = placeJson.optString("dornevik_page_url");
        hasMenu = placeJson.optBoolean("has_menu");
        hasOffers = placeJson.optBoolean("has_offers");
        hasPriceList = placeJson.optBoolean("has_price_list");
        hasEvents = placeJson.optBoolean("has_events");
        hasDeliveries = placeJson.optBoolean("has_deliveries");
        // SubscriptionStatus is constructed even when 'subscription' is absent, and then it
        // receives null from optJSONObject.
        subscription = new SubscriptionStatus(placeJson.optJSONObject("subscription"));
        menuProductCount = placeJson.optInt("menu_product_count");
        boardsCount = placeJson.optInt("boards_count");
        activeOffersCount = placeJson.optInt("active_offers_count");
        priceListCount = placeJson.optInt("price_list_count");
        upcomingEventsCount = placeJson.optInt("upcoming_events_count");
        dailyMenuCount = placeJson.optInt("daily_menu_count");
        // Kept as the raw string; it is empty when the key is missing.
        distanceInKmFromUserLocation = placeJson.optString("distance_in_km_from_user_location");
        if (placeJson.optJSONObject("ratings") != null){
            ratings = new ReviewSummary(placeJson.optJSONObject("ratings"));
        }else{
            ratings = null;
        }

        // has() tells a missing key (NO_SCHEDULE) apart from an explicit false (CLOSED);
        // optBoolean alone would give false for both.
        if (placeJson.has("is_open")) {
            if (placeJson.optBoolean("is_open")) {
                isOpen = OpenStatus.OPEN;
            } else {
                isOpen = OpenStatus.CLOSED;
            }
        } else {
            isOpen = OpenStatus.NO_SCHEDULE;
        }

        JSONArray jGallery = placeJson.optJSONArray("gallery");
        // The gallery stays null for a missing or empty array, so a non-null gallery always holds
        // at least one entry and non-null thumbnails.
        if (jGallery != null && jGallery.length() > 0) {
            gallery = new Gallery(jGallery);
        }

        JSONArray jAttributes = placeJson.optJSONArray("attributes");
        // A missing or empty array yields null rather than an empty list; non-object entries are
        // skipped, so the list can still end up empty when every entry is a non-object.
        if (jAttributes == null || placeJson.optJSONArray("attributes").length() == 0) {
            attributes = null;
        } else {
            jAttributes = placeJson.optJSONArray("attributes");
            attributes = new ArrayList<Attribute>();
            for (int i = 0; i < jAttributes.length(); i++) {
                if (jAttributes.optJSONObject(i) != null) {
                    attributes.add(new Attribute(jAttributes.optJSONObject(i)));
                }
            }
        }

        if (placeJson.optJSONObject("parent") == null) {
            parent = null;
        } else {
            // Parsed recursively with this same constructor, so the parent's own parent chain is
            // built too.
            parent = new Place2(placeJson.optJSONObject("parent"));
        }

        if (placeJson.optJSONObject("location") == null) {
            location = null;
        } else {
            // The Venue receives this place's id, name and logo URL, which is why those fields are
            // assigned earlier in the constructor.
            location = new Venue(placeJson.optJSONObject("location"), id, name, logoUrl);
        }

        canHaveFollowers = placeJson.optBoolean("can_have_followers");
        hasPanorama = placeJson.optBoolean("has_panorama");
        JSONObject panoramaJson = placeJson.optJSONObject("panorama");
        if (panoramaJson == null) {
            panorama = null;
        } else {
            panorama = new BackgroundLink(panoramaJson);
        }

        JSONArray actionsJson = placeJson.optJSONArray("actions");
        // actions and defaultActions stay null unless a non-empty array is given.
        if (actionsJson != null && actionsJson.length() > 0) {
            actions = new ActionList(actionsJson);
        }

        JSONArray defaultActionsJson = placeJson.optJSONArray("default_actions");
        if (defaultActionsJson != null && defaultActionsJson.length() > 0) {
            defaultActions = new ActionList(defaultActionsJson);
        }

        // linkedProfiles stays null when the key is absent, is not an array, or holds an empty
        // array.
        if ( placeJson.has("linked_profiles") ) {
            JSONArray jLinkedProfiles = placeJson.optJSONArray("linked_profiles");
            if ( jLinkedProfiles != null && jLinkedProfiles.length() > 0 ) {
                linkedProfiles = new ArrayList<ProfileGroup>();
                for (int i = 0; i < jLinkedProfiles.length(); i++) {
                    linkedProfiles.add( new ProfileGroup(jLinkedProfiles.optJSONObject(i)));
                }
            }
        }

        JSONArray jProfileSections = placeJson.optJSONArray("profile_sections");
        if (jProfileSections != null ) {
            // Unlike attributes, the profile sections, follower users, business hours, contact
            // details, table producers and multimedia stay empty lists when absent, and each array
            // entry is passed on, with null for any non-object entry.
            for (int i=0; i<jProfileSections.length(); i++) {
                JSONObject json = jProfileSections.optJSONObject(i);
                profileSections.add(new ProfileSection(json));
            }
        }

        JSONArray jFollowerUsers = placeJson.optJSONArray("follower_users");
        if (jFollowerUsers != null ) {
            for (int i=0; i<jFollowerUsers.length(); i++) {
                JSONObject json = jFollowerUsers.optJSONObject(i);
                followerUsers.add(new UserProfile(json));
            }
        }

        pkey = placeJson.optString("pkey");
        // An empty value, or "null" in any case, becomes null.
        if ( pkey != null && ( pkey.isEmpty() || pkey.compareToIgnoreCase("null") == 0) ) {
            pkey = null;
        }

        JSONArray jNetworks = placeJson.optJSONArray("networks");
        if ( jNetworks == null || jNetworks.length() == 0 ) {
            networks = null;
        }
        else {
            networks = new ArrayList<Serializable>();

            for ( int i = 0; i < jNetworks.length(); i++ ) {

                JSONObject json = jNetworks.optJSONObject(i);

                if ( json != null ) {
                    // An entry with an 'id' key is taken as a nested place and parsed recursively;
                    // any other object entry becomes a Venue; non-object entries are skipped.
                    if ( json.has("id") ) {
                        networks.add( new Place2(json) );
                    }
                    else {
                        networks.add( new Venue(json) );
                    }
                }
            }
        }

        JSONObject jTodayBusinessHours = placeJson.optJSONObject("today_business_hours");
        if ( jTodayBusinessHours != null ) {
            todayBusinessHours = new BusinessHours(jTodayBusinessHours);
        }

        JSONArray jBusinessHours = placeJson.optJSONArray("business_hours");
        if ( jBusinessHours != null ) {
            for ( int i=0; i<jBusinessHours.length(); i++ ) {
                JSONObject json = jBusinessHours.optJSONObject(i);
                businessHours.add(new BusinessHours(json));
            }
        }

        JSONObject jOwners = placeJson.optJSONObject("owners");
        if ( jOwners != null ) {
            owners = new AccessInfo(jOwners);
        }

        JSONObject jCover = placeJson.optJSONObject("cover");
        if ( jCover != null ) {
            // optDouble falls back to 1 when 'ratio' is missing or cannot be read as a number; for
            // example, {"ratio":0.5} gives 0.5f and {} gives 1f.
            coverRatio = (float) ( 1d * Double.valueOf(jCover.optDouble("ratio",1d)));
            // A 'url' inside the cover object overrides the 'cover_url' read earlier, even when
            // that url is empty.
            if ( jCover.has("url") ) {
                coverUrl = jCover.optString("url");
            }
        }
        else {
            coverRatio = 1f;
        }

        JSONObject jHeaderAction = placeJson.optJSONObject("action");
        if ( jHeaderAction != null ) {
            // The header action is built with the place name, so name must already be set at this
            // point.
            action = new ContentField(name, jHeaderAction);
        }

        JSONArray jContactDetails = placeJson.optJSONArray("contact_details");
        if ( jContactDetails != null ) {
            for ( int i=0; i<jContactDetails.length(); i++ ) {
                contactDetails.add(
                        new ContactDetail(jContactDetails.optJSONObject(i))
                );
            }
        }

        JSONObject jBadge = placeJson.optJSONObject("badge");
        if (jBadge != null) {
            badge = new IconLabel(jBadge);
        }

        JSONArray jTableProducers = placeJson.optJSONArray("table_producers");
        if (jTableProducers != null) {
            for ( int i=0; i<jTableProducers.length(); i++ ) {
                tableProducers.add(new ModelGroup(
                        jTableProducers.optJSONObject(i))
                );
            }
        }

        JSONObject jCityCard = placeJson.optJSONObject("city_card");
        if ( jCityCard != null ) {
            cityCard = new PageCard(jCityCard);
        }

        JSONArray  jMultimedia= placeJson.optJSONArray("multimedia");
        if (jMultimedia!= null)
            for (int i = 0; i < jMultimedia.length(); i++)
                multimedia.add(new LocalizedLink(jMultimedia.optJSONObject(i)));
    }


    public Boolean getHasPriceList() {
        return hasPriceList;
    }

    public String getId() {
        return id;
    }

    public OpenStatus getIsOpen() {
        return isOpen;
    }

    /**
     * Returns null rather than an empty list when no linked profiles were given.
     */
    public ArrayList<ProfileGroup> getLinkedProfiles() {
        return linkedProfiles;
    }

    public Venue getLocation() {
        return location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMenuProductCount() {
        return menuProductCount;
    }

    public ArrayList<LocalizedLink> getMultimedia() {
        return multimedia;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no networks were given; elements are either Place2 or Venue, so callers
     * need an instanceof check.
     */
    public ArrayList<Serializable> getNetworks() {
        return networks;
    }

    public AccessInfo getOwners() {
        return owners;
    }
    public BackgroundLink getPanorama() {
        return panorama;
    }
    public String getPkey() {
        return pkey;
    }

    public int getPriceListCount() {
        return priceListCount;
    }

    public ArrayList<ProfileSection> getProfileSections() {
        return profileSections;
    }

    public ReviewSummary getRatings() {
        return ratings;
    }

    /**
     * Builds a Uri from the stored local path; the result is null until saveImagesLocally has
     * saved the cover.
     */
    public Uri getSavedCoverUri() {
        if (savedCoverPath == null) {
            return null;
        }
        return Uri.parse(savedCoverPath);
    }

    public Uri getSavedLogoUri() {
        if (savedLogoPath == null) {
            return null;
        }
        return Uri.parse(savedLogoPath);
    }
    public SubscriptionStatus getSubscription() {
        return subscription;
    }
    public ArrayList<ModelGroup> getTableProducers() {
        return tableProducers;
    }
    public BusinessHours getTodayBusinessHours() {
        return todayBusinessHours;
    }
    public int getUpcomingEventsCount() {
        return upcomingEventsCount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
    public boolean getCanHaveFollowers() {
        return canHaveFollowers;
    }
    public boolean getHasDeliveries() {
        return hasDeliveries;
    }

    public boolean getHasPanorama() {
        return hasPanorama;
    }
    public boolean getIsPremium() {
        return isPremium;
    }

    public ActionList getActions() {
        return actions;
    }

    public int getActiveOffersCount() {
        return activeOffersCount;
    }

    public int getActiveSubscriptionsCount() {
        return activeSubscriptionsCount;
    }

    @Override
    public boolean equals(Object otherPlace) {
        // Places are equal when their ids are equal, whatever the other fields hold; hashCode
        // below uses the same id, so the two stay consistent.
        if (otherPlace instanceof Place2 && ((Place2)otherPlace).getId().equals(getId())) {
            return true;
        }
        return false;
    }


    /**
     * Returns null when attributes were missing or given as an empty array.
     */
    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public IconLabel getBadge() {
        return badge;
    }

    public int getBoardsCount() {
        return boardsCount;
    }
    @Override
    public int hashCode(){
        return getId().hashCode();
    }


    public ArrayList<BusinessHours> getBusinessHours() {
        return businessHours;
    }


    public String getCategory() {
        return category;
    }

    public String getCategoryLabels() {
        return categoryLabels;
    }

    public PageCard getCityCard() {
        return cityCard;
    }

    public ArrayList<ContactDetail> getContactDetails() {
        return contactDetails;
    }
    public float getCoverRatio() {
        return coverRatio;
    }


    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDailyMenuCount() {
        return dailyMenuCount;
    }


    public ActionList getDefaultActions() {
        return defaultActions;
    }

    public String getDescription() {
        return description;
    }

    public String getDistanceInKmFromUserLocation() {
        return distanceInKmFromUserLocation;
    }

    public String getEditFormUrl() {
        return editFormUrl;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }


    public ArrayList<UserProfile> getFollowerUsers() {
        return followerUsers;
    }
    /**
     * Returns null when no gallery, or an empty one, was given.
     */
    public Gallery getGallery() {
        return gallery;
    }
    public Boolean getHasEvents() {
        return hasEvents;
    }
    public Boolean getHasMenu() {
        return hasMenu;
    }
    public Boolean getHasOffers() {
        return hasOffers;
    }

    /**
     * Counts finished image saves; reports true once both have finished.
     */
    private static class ClickGate {
        /**
         * The limit is two because saveImagesLocally starts two downloads; tick returns true on
         * the second call and on any later call.
         */
        private int limit = 2;
        private int hits = 0;

        /**
         * Increments the count and reports whether the limit is reached; the first call gives
         * false (1 < 2) and the second gives true (2 >= 2).
         */
        private boolean tick() {
            hits++;

            if (hits >= limit) {
                return true;
            }

            return false;
        }
    }

    /**
     * Notified after both image downloads started by saveImagesLocally have reported, whether they
     * succeeded or failed.
     */
    public static interface SaveCallback {
        public void onComplete();
    }

    /**
     * Downloads the cover and the logo into the 'saved_places_images' folder through ImageUtils;
     * each success or failure stores or clears the matching saved path, then ticks the shared
     * gate, and the second report to reach the gate triggers callback.onComplete.
     */
    public void saveImagesLocally(final Context context, final SaveCallback callback) {
        final ClickGate gate = new ClickGate();

        ImageUtils.downloadImageToDisk(context, coverUrl,
                "saved_places_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaveSuccess(Uri imagePath) {
                // The path is stored before the tick, so when onComplete runs, both saved paths
                // already reflect their download results.
                savedCoverPath = imagePath.toString();
                Logger.log(TAG, "Cover saved : " + savedCoverPath);
                if ( gate.tick() ) {
                    callback.onComplete();
                }
            }

            @Override
            public void onSaveFailed() {
                // A failed save clears the path, so getSavedCoverUri returns null and
                // deleteUnusedImages skips the cover.
                savedCoverPath = null;
                Logger.log(TAG, "Failed to save cover");
                if ( gate.tick() ) {
                    callback.onComplete();
                }
            }
        });

        ImageUtils.downloadImageToDisk(context, logoUrl,
                "saved_places_images", new ImageUtils.SaveCallback() {
            @Override
            public void onSaveSuccess(Uri imagePath) {
                savedLogoPath = imagePath.toString();
                Logger.log(TAG, "Logo saved : " + savedLogoPath);
                if ( gate.tick() ) {
                    callback.onComplete();
                }
            }

            @Override
            public void onSaveFailed() {
                savedLogoPath = null;
                Logger.log(TAG, "Failed to save logo");
                if ( gate.tick() ) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Return the header action if exists.
     * @return a {@link ContentField} field if the place have a header action. Can be null.
     */
    public ContentField getAction() {
        return action;
    }
    /**
     * Called by deleteUnusedImages on other saved places to see whether they share a local file;
     * imagePath must not be null.
     */
    public boolean matchesSavedImage(String imagePath) {
        return imagePath.equals(savedCoverPath) || imagePath.equals(savedLogoPath);
    }

    /**
     * For each saved image path, scans all saved events and every other saved place, and deletes
     * the file only when none of them uses the same path.
     */
    public void deleteUnusedImages() {
        if(savedCoverPath != null) {
            boolean isUsedLocally = false;

            Event[] events = EVAppController.getInstance().getSettings().getSavedEvents();
            for(Event e : events) {
                if(e.usesImagePath(savedCoverPath)) {
                    isUsedLocally = true;
                }
            }

            Place2[] places = EVAppController.getInstance().getSettings().getSavedPlaces();
            for(Place2 p : places) {
                // This place is skipped through id equality, so a saved copy of the same place
                // does not keep its own images from being deleted.
                if(!p.equals(this) && p.matchesSavedImage(savedCoverPath)) {
                    isUsedLocally = true;
                }
            }

            if(!isUsedLocally) {
                ImageUtils.deleteFile(Uri.parse(savedCoverPath));
            }
        }

        // Runs the same check as the cover, separately for the logo path.
        if(savedLogoPath != null) {
            boolean isUsedLocally = false;

            Event[] events = EVAppController.getInstance().getSettings().getSavedEvents();
            for(Event e : events) {
                if(e.usesImagePath(savedLogoPath)) {
                    isUsedLocally = true;
                }
            }

            Place2[] places = EVAppController.getInstance().getSettings().getSavedPlaces();
            for(Place2 p : places) {
                if(!p.equals(this) && p.matchesSavedImage(savedLogoPath)) {
                    isUsedLocally = true;
                }
            }

            if(!isUsedLocally) {
                ImageUtils.deleteFile(Uri.parse(savedLogoPath));
            }
        }
    }
    /**
     * The only setter; apart from the saved image paths, this is the only field changed after
     * construction.
     */
    public void setActiveSubscriptionsCount(int activeSubscriptionsCount) {
        this.activeSubscriptionsCount = activeSubscriptionsCount;
    }
}
