/*
 * Builds relative request paths and full URLs for a backend JSON API. Static factories set a fixed
 * base path directly. The public constructor first reads comma separated scope tokens from the
 * filter, then maps an entity type, filter and id to default flags and a base path. Setters then
 * adjust scopes, fields, ordering and paging, and getPath turns that state into query parameters
 * each time it is called. Building the scope also changes state: it can rewrite the upcoming/past
 * filter and caches the first device position it reads.
 */
package ro.dornevik.main.helpers.network;

import android.location.Location;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.helpers.dates.DateHelper;

/**
 * A mutable builder: setters, resetFilters and buildScopeParam all change fields, so getPath
 * reflects whatever state the instance holds at the moment it is called.
 */
public class ApiQuery implements Serializable {

    private static final long serialVersionUID = -6214822653000652527L;
    /** Backend API paths base root. */
    private String urlBase = null;
    /**
     * Day for the on_day scope. setHasDay, setOnMonth and setOnDate keep it and onMonth from both
     * being set.
     */
    private Date hasDay = null;
    /**
     * Month scope value written as month-year by setOnDate, or copied from an on_month token in
     * parseScope.
     */
    private String onMonth;
    private String byStatus;
    private String forCityCard;
    /**
     * Latitude and longitude, separated by a space, from the first position read in
     * buildScopeParam. Once set it is reused on later builds and never cleared by this class.
     */
    private String cachedParsedGpsDistance;
    private String ofType;
    /**
     * Drives the upcoming, past or active scope token. buildScopeParam itself can overwrite it,
     * not only the setters.
     */
    private ActiveFilter upcomingActiveOrPast;
    private GpsFilter hasGps;
    private ScopeFilter scopeFilter;
    private Order order;
    private Direction direction;
    /**
     * A limit, perPage or pageNr of zero or less is left out of the path, so the default of 0
     * means "not sent".
     */
    private int limit;
    private int perPage;
    private int pageNr;
    /**
     * These Boolean flags are unboxed in buildFieldsParam, so none of them may be set to null
     * through its setter.
     */
    private Boolean fieldsFeatured = false;
    private Boolean fieldsPages = false;
    /**
     * UNKNOWN for every query made by a static factory, so those queries match none of the type
     * checks in resetFilters or buildScopeParam.
     */
    private final EntityType contentType;
    private Boolean hasBusinessHours = false;
    private Boolean hasRatings = false;
    private Boolean hasNetwork = false;
    private Boolean hasDornevikAds = false;
    private Boolean hasAdMobAds = false;
    private Boolean hasMostFeatured = false;
    private Boolean hasFilters = false;
    private Boolean hasRemoteAttr = false;
    private Boolean hasActions = false;
    private Boolean hasLinkedProfiles = false;
    private Boolean hasV3Cover = false;
    private Boolean hasOriginalAndThumbGallery = false;
    private Boolean hasAppVersion = false;
    private Boolean v2 = false;
    private Boolean related = false;
    private Boolean withCategories = false;
    private Boolean r2 = false;
    private Boolean map = false;
    private String forSource = null;
    /**
     * When true, this adds the outside_tag scope and also suppresses every GPS scope token.
     */
    private boolean outsideTag = false;
    private String childrenOf = null;
    private String itemFilter = null;
    private String itemId = null;
    private String forProfileId = null;
    private String scopeAttributes = null;
    private String forProfileNetwork = null;
    private String withIds = null;
    private boolean scopeFeatured = false;
    private String orderSort = null;
    private String filterSort = null;
    /**
     * -1 means no timestamp parameter. Any other value, including 0, is sent.
     */
    private long timestamp = -1;

    /**
     * Used only by the static factories, which set urlBase themselves. No content-type defaults
     * are applied.
     */
    private ApiQuery() {
        // Apply default params.
        upcomingActiveOrPast = ActiveFilter.NONE;
        hasGps = GpsFilter.NONE;
        scopeFilter = ScopeFilter.NONE;
        order = Order.NONE;
        direction = Direction.NONE;
        limit = 0;
        perPage = 0;
        pageNr = 0;

        // Misc.
        contentType = EntityType.UNKNOWN;
    }

    /**
     * The order of steps matters. Scope tokens in the filter are parsed first.
     * applyContentTypeDefaults then runs and may overwrite parsed values, such as ofType or
     * forProfileNetwork, which several types copy from the filter. The base path is chosen last,
     * from contentType and itemId.
     */
    public ApiQuery(EntityType contentType, String itemFilter, String itemId) {
        // Apply default params.
        upcomingActiveOrPast = ActiveFilter.NONE;
        hasGps = GpsFilter.NONE;
        scopeFilter = ScopeFilter.NONE;
        order = Order.NONE;
        direction = Direction.NONE;
        limit = 0;
        perPage = 0;
        pageNr = 0;

        this.contentType = contentType;
        this.itemFilter = itemFilter;
        this.itemId = itemId;
        // A comma separated filter keeps its first part and carries scope values after it.
        if (itemFilter != null && itemFilter.contains(",")) {
            int scopeStart = 0;
            String[] filterParts = this.itemFilter.split(",");
            // A filter made only of commas splits to an empty array, because Java drops trailing
            // empty strings. itemFilter then becomes a single space, and the text after the first
            // character is parsed.
            if (filterParts.length > 0) {
                this.itemFilter = filterParts[0];
                scopeStart = this.itemFilter.length();
            } else {
                this.itemFilter = " ";
            }
            scopeStart++;
            this.parseScope(itemFilter.substring(scopeStart, itemFilter.length()));
        } else if (this.itemFilter != null && this.itemFilter.startsWith("scope=")) {
            this.parseScope(this.itemFilter.substring(6));
        }
        applyContentTypeDefaults();
        urlBase = buildEndpointPath();
    }

    /**
     * Coordinates are appended as plain decimal strings. Without a location, the path carries no
     * lat or long parameters.
     */
    public static ApiQuery forLocation(Location location) {
        if (location == null) {
            ApiQuery query = new ApiQuery();
            query.urlBase = "/location_tags.json?fields=jul17";
            return query;
        } else {
            ApiQuery query = new ApiQuery();
            query.urlBase = "/location_tags.json?fields=jul17&lat=" +
                    String.valueOf(location.getLatitude()) + "&long=" +
                    String.valueOf(location.getLongitude());
            return query;
        }
    }

    /**
     * Limit request to specific profile ratings.
     *
     * @param profileId    Profile id for which to load info.
     * @param patchRequest Requests the ratings patch path instead of the full ratings path.
     */
    public static ApiQuery forProfileRatings(String profileId, boolean patchRequest) {
        // The profile id is inserted into the path exactly as given.
        ApiQuery query = new ApiQuery();
        if (patchRequest)
            query.urlBase = "/profiles/" + profileId + "/ratings/patch.json";
        else
            query.urlBase = "/profiles/" + profileId + "/ratings.json";
        return query;
    }

    /**
     * Builds the comma separated fields value in a fixed token order, whatever order the flags
     * were set in. Example: hasRatings and v2 give "ratings,v2", and adding withCategories appends
     * ",with_categories" last. hasAdMobAds passes the empty check but adds no token, so with only
     * that flag the result is still empty.
     */
    private String buildFieldsParam() {
        String fields = "";
        if (!hasBusinessHours && !hasRemoteAttr && !hasRatings && !hasNetwork && !hasDornevikAds && !hasFilters
                && !hasActions && !hasLinkedProfiles && !hasV3Cover && !v2 && !hasOriginalAndThumbGallery
                && !hasAdMobAds && !related && !withCategories && !r2 && !map && !fieldsFeatured && !fieldsPages) {
            return "";
        }
        if (hasBusinessHours) fields = fields + "hours";
        if (hasDornevikAds) fields = appendSeparator(fields) + "ads";
        if (hasRatings) fields = appendSeparator(fields) + "ratings";
        if (hasNetwork) fields = appendSeparator(fields) + "network";
        if (hasRemoteAttr) fields = appendSeparator(fields) + "remote_attr";
        if (hasActions) fields = appendSeparator(fields) + "actions2";
        if (hasLinkedProfiles) fields = appendSeparator(fields) + "linked_profiles";
        if (hasV3Cover) fields = appendSeparator(fields) + "v3cover";
        if (hasOriginalAndThumbGallery) fields = appendSeparator(fields) + "original_and_thumb_gallery";
        if (v2) fields = appendSeparator(fields) + "v2";
        if (r2) fields = appendSeparator(fields) + "r2";
        if (map) fields = appendSeparator(fields) + "map";
        if (fieldsFeatured) fields = appendSeparator(fields) + "featured";
        if (fieldsPages) fields = appendSeparator(fields) + "pages";
        if (hasFilters) fields = appendSeparator(fields) + "filters";
        if (related) fields = appendSeparator(fields) + "related";
        if (withCategories) return appendSeparator(fields) + "with_categories";
        return fields;
    }

    /**
     * With no flags set, getPath returns this base path unchanged unless setters are called later.
     */
    public static ApiQuery forHome() {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/home.json";
        return query;
    }

    /**
     * Center of the range search: the current location when it is within 15 km of the
     * configured coordinates, otherwise the configured coordinates.
     */
    private String buildRangeCenter() {
        // Reads global settings and the live location tracker on every build, so two builds of the
        // same query can give different centres.
        AppSettings settings = EVAppController.getInstance().getAppSettings();
        double latitude = settings.getCityLat();
        double longitude = settings.getCityLng();
        Location location = EVAppController.getInstance().getLocationTracker().getLastLocation();
        if (location != null) {
            if (ConnectivityUtils.distanceTo(location, latitude, longitude) <= 15000L) {
                // Latitude and longitude are joined by a space, the same format the distance scope
                // tokens use.
                return location.getLatitude() + " " + location.getLongitude();
            }
        }
        return latitude + " " + longitude;
    }

    /**
     * Example: CREATED_AT with DESC gives "created_at+DESC", RATING with NONE gives "rating+", and
     * NONE with ASC gives just "ASC". The plus sign is literal text in the path.
     */
    private String buildOrderParam() {
        String orderParam = "";
        if (order == Order.CREATED_AT) {
            orderParam = orderParam + "created_at+";
        } else if (order == Order.RATING) {
            orderParam = orderParam + "rating+";
        }
        if (direction == Direction.ASC) {
            orderParam = orderParam + "ASC";
        } else if (direction == Direction.DESC) {
            orderParam = orderParam + "DESC";
        }
        return orderParam;
    }

    /**
     * Tokens are comma separated, each a key with an optional space separated value, and are
     * appended in the fixed order below; getPath URL-encodes the result. The guard also checks
     * order, which adds no token, so a query with only an order set still gets an empty string.
     */
    private String buildScopeParam() {
        String scope = "";
        if (hasDay == null && childrenOf == null && forSource == null && upcomingActiveOrPast == ActiveFilter.NONE
                && scopeAttributes == null && hasGps == GpsFilter.NONE && ofType == null && !outsideTag
                && !hasMostFeatured && forProfileId == null && order == Order.NONE
                && scopeFilter == ScopeFilter.NONE && forProfileNetwork == null && orderSort == null
                && withIds == null && !scopeFeatured && onMonth == null && byStatus == null
                && forCityCard == null) {
            return "";
        }
        // Side effect: an events query with a type filter is switched to the upcoming scope, and
        // the change stays on the instance.
        if (ofType != null && contentType == EntityType.EVENTS) {
            upcomingActiveOrPast = ActiveFilter.UPCOMING;
        }
        // A day filter permanently clears the upcoming/past state, so on_day and upcoming do not
        // appear together. This branch is skipped when ofType or scopeFeatured is set.
        if (hasDay != null && ofType == null && !scopeFeatured) {
            upcomingActiveOrPast = ActiveFilter.NONE;
            // Locale.ROOT keeps the digits ASCII on any device locale. The day is formatted in the
            // default time zone as zero-padded month-day-year.
            scope = "on_day " + new SimpleDateFormat("MM-dd-yyyy", Locale.ROOT).format(hasDay);
        }
        if (onMonth != null) scope = appendSeparator(scope) + "on_month " + onMonth;
        if (byStatus != null) scope = appendSeparator(scope) + "by_status " + byStatus;
        if (forCityCard != null) scope = appendSeparator(scope) + "for_city_card " + forCityCard;
        if (outsideTag) scope = appendSeparator(scope) + "outside_tag";
        if (scopeAttributes != null) scope = appendSeparator(scope) + "with_attribute " + scopeAttributes;
        if (scopeFeatured) scope = appendSeparator(scope) + "featured";
        if (forSource != null) scope = appendSeparator(scope) + "for_source " + forSource;
        if (childrenOf != null) scope = appendSeparator(scope) + "children_of " + childrenOf;
        // BY_SERVICES is sent as by_price_list, the same token that parseScope maps back to
        // BY_SERVICES.
        if (scopeFilter != ScopeFilter.NONE) {
            scope = appendSeparator(scope);
            if (scopeFilter == ScopeFilter.BY_MENU) {
                scope = scope + "by_menu";
            } else if (scopeFilter == ScopeFilter.BY_PROMOTION) {
                scope = scope + "by_promotion";
            } else if (scopeFilter == ScopeFilter.BY_RATING) {
                scope = scope + "by_rating";
            } else if (scopeFilter == ScopeFilter.BY_SERVICES) {
                scope = scope + "by_price_list";
            } else if (scopeFilter == ScopeFilter.BY_CREATED_AT) {
                scope = scope + "by_created_at";
            }
        }
        if (forProfileId != null) scope = appendSeparator(scope) + "for_profile " + forProfileId;
        if (upcomingActiveOrPast != ActiveFilter.NONE) {
            scope = appendSeparator(scope);
            if (upcomingActiveOrPast == ActiveFilter.UPCOMING) {
                scope = scope + "upcoming";
            } else if (upcomingActiveOrPast == ActiveFilter.PAST) {
                scope = scope + "past";
            } else if (upcomingActiveOrPast == ActiveFilter.ACTIVE) {
                scope = scope + "active";
            }
        }
        if (hasMostFeatured) scope = appendSeparator(scope) + "most_featured";
        // GPS tokens are skipped when outsideTag is set. The distance modes need a position: the
        // first successful read is cached and reused on every later build. With no cache and no
        // position, no distance token is added.
        if (hasGps != GpsFilter.NONE && !outsideTag) {
            ConnectivityUtils connectivityUtils = EVAppController.getInstance().getLocationTracker();
            if (hasGps == GpsFilter.BY_DISTANCE || hasGps == GpsFilter.HAS_DISTANCE) {
                if (cachedParsedGpsDistance == null) {
                    Location location = connectivityUtils.getLastLocation();
                    if (location != null) {
                        cachedParsedGpsDistance = location.getLatitude() + " " + location.getLongitude();
                    }
                }
                if (cachedParsedGpsDistance != null) {
                    String gpsScope = appendSeparator(scope);
                    if (hasGps == GpsFilter.BY_DISTANCE) {
                        gpsScope = gpsScope + "closest ";
                    } else if (hasGps == GpsFilter.HAS_DISTANCE) {
                        gpsScope = gpsScope + "with_distance ";
                    }
                    scope = gpsScope + cachedParsedGpsDistance;
                }
            }
            if (hasGps == GpsFilter.WITHIN_RANGE) {
                // The range centre is not cached. It is recomputed on each build and followed by a
                // fixed value of 15.
                scope = appendSeparator(scope) + "within_range " + buildRangeCenter() + " 15";
            }
        }
        if (forProfileNetwork != null) scope = appendSeparator(scope) + "for_profile_network " + forProfileNetwork;
        if (ofType != null) scope = appendSeparator(scope) + "of_type " + ofType;
        // orderSort is appended as a complete token, with no key added.
        if (orderSort != null) scope = appendSeparator(scope) + orderSort;
        // Example: an EVENTS query whose only input is ofType "art" first gets its state set to
        // UPCOMING. It yields "upcoming,of_type art", because with_ids, when present, is always
        // placed last.
        if (withIds != null) return appendSeparator(scope) + "with_ids " + withIds;
        return scope;
    }

    /**
     * Requests the same field flags as a PLACE detail from the constructor. A BRAND query from the
     * constructor hits this same groups path with no fields at all.
     */
    public static ApiQuery forGroup(String id) {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/groups/" + id + ".json";

        query.setHasOriginalAndThumbGallery(true);
        query.setV2(true);
        query.setHasRatings(true);
        query.setHasBusinessHours(true);
        query.setHasRemoteAttr(true);
        query.setHasActions(true);
        query.setHasLinkedProfiles(true);
        return query;
    }

    /**
     * The v2 flag makes getPath add fields=v2.
     */
    public static ApiQuery forAppSettings() {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/app_settings.json";
        query.setV2(true);
        return query;
    }

    public static ApiQuery forDeviceNotifications(String deviceNotificationId) {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/device_notifications/" + deviceNotificationId + ".json";
        return query;
    }

    public static ApiQuery forDeviceNotificationList() {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/device_notifications.json";
        return query;
    }

    public static ApiQuery forNotifications() {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/notifications.json";
        return query;
    }

    public static ApiQuery forNotification(String id) {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/notifications/" + id + ".json";
        return query;
    }

    public static ApiQuery forArticleSources() {
        ApiQuery query = new ApiQuery();
        query.urlBase = "/articles/sources.json";
        return query;
    }

    public Date getHasDay() {
        return hasDay;
    }

    public void setHasAdMobAds(Boolean hasAdMobAds) {
        this.hasAdMobAds = hasAdMobAds;
    }

    public String getOfType() {
        return ofType;
    }

    public ActiveFilter getUpcomingActiveOrPast() {
        return upcomingActiveOrPast;
    }

    public void setHasLinkedProfiles(Boolean hasLinkedProfiles) {
        this.hasLinkedProfiles = hasLinkedProfiles;
    }

    public void setHasActions(Boolean hasActions) {
        this.hasActions = hasActions;
    }

    public void setChildrenOf(String childrenOf) {
        this.childrenOf = childrenOf;
    }

    public void setHasBusinessHours(Boolean hasBusinessHours) {
        this.hasBusinessHours = hasBusinessHours;
    }

    public void setHasDornevikAds(Boolean hasDornevikAds) {
        this.hasDornevikAds = hasDornevikAds;
    }

    public String getForProfileNetwork() {
        return forProfileNetwork;
    }

    public void setForProfileNetwork(String forProfileNetwork) {
        this.forProfileNetwork = forProfileNetwork;
    }

    public void setHasNetwork(Boolean hasNetwork) {
        this.hasNetwork = hasNetwork;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setFilterSort(String filterSort) {
        this.filterSort = filterSort;
    }

    public void setForCityCard(String forCityCard) {
        this.forCityCard = forCityCard;
    }

    /**
     * True if GPS latitude/longitude have been parsed already and cached.
     *
     * @return true if GPS latitude / longitude have already been obtained and cached.
     */
    public boolean hasCachedGpsDistance() {
        // Becomes true only after a build in a distance GPS mode has found a position, and it
        // stays true for the life of the instance.
        return (cachedParsedGpsDistance != null);
    }

    public void setOfType(String ofType) {
        this.ofType = ofType;
    }

    public void setScopeFeatured(boolean scopeFeatured) {
        this.scopeFeatured = scopeFeatured;
    }

    public void setByStatus(String byStatus) {
        this.byStatus = byStatus;
    }

    public static ApiQuery forArticleRatings(String articleId, boolean patchRequest) {
        ApiQuery query = new ApiQuery();
        if (patchRequest)
            query.urlBase = "/articles/" + articleId + "/ratings/patch.json";
        else
            query.urlBase = "/articles/" + articleId + "/ratings.json";
        return query;
    }

    /**
     * Request for the subscriptions with the given id, limited to a content type.
     *
     * @param profileId   Profile ID.
     * @param contentType Content type of the subscribed items.
     */
    public static ApiQuery forSubscriptions(String profileId, EntityType contentType) {
        // Three types map to fixed model names, and all others go through EntityTypes.toApiName.
        // Example: EVENT_GROUP with id "42" gives "/subscriptions/42.json?type=event".
        ApiQuery query = new ApiQuery();
        String modelName;
        if (contentType == EntityType.EVENT_GROUP)
            modelName = "event";
        else if (contentType == EntityType.BRAND)
            modelName = "place";
        else if (contentType == EntityType.USER_SECTION)
            modelName = "user";
        else modelName = EntityTypes.toApiName(contentType);
        query.urlBase = new Formatter()
                .format("/subscriptions/%s.json?type=", profileId).toString() + modelName;
        return query;
    }

    public static ApiQuery forSearch(String searchQuery) {
        ApiQuery query = new ApiQuery();
        // The types list is already percent-encoded, with %7C standing for a vertical bar.
        // searchQuery is appended exactly as passed, so any encoding is left to the caller.
        query.urlBase = "/searches.json?types=events%7Cplaces%7Coffers%7Cmenus%7Cprice_list%7Cusers&q=" + searchQuery;
        return query;
    }

    public void setV2(Boolean v2) {
        this.v2 = v2;
    }

    public void setWithCategories(Boolean withCategories) {
        this.withCategories = withCategories;
    }

    /**
     * Parse and set scope values from given scope string.
     *
     * @param scope Scope information, required to filter content chunk.
     */
    public void parseScope(String scope) {
        // Null is ignored. Parsing only adds to the current state and never clears fields, so
        // tokens from several calls accumulate.
        if (scope == null) return;
        // Tokens are split on commas and trimmed, and keys and words match case-insensitively.
        // Unknown keys or words are skipped without error. Example: "of_type art, featured" sets
        // ofType "art" and scopeFeatured.
        String[] tokens = scope.split(",");
        for (String token : tokens) {
            token = token.trim();
            if (token.contains(" ")) {
                String[] tokenParts = token.split(" ");
                String key = tokenParts[0];
                // The value is everything after the first space, so it may hold further spaces:
                // "with_ids 1 2" gives key with_ids and value "1 2".
                String value = token.substring(key.length() + 1);
                if (key.compareToIgnoreCase("for_profile_network") == 0) {
                    this.setForProfileNetwork(value);
                } else if (key.compareToIgnoreCase("with_attribute") == 0) {
                    this.scopeAttributes = value;
                } else if (key.compareToIgnoreCase("with_ids") == 0) {
                    this.withIds = value;
                } else if (key.compareToIgnoreCase("children_of") == 0) {
                    this.setChildrenOf(value);
                } else if (key.compareToIgnoreCase("for_profile") == 0) {
                    this.setForProfileId(value);
                } else if (key.compareToIgnoreCase("of_type") == 0) {
                    this.ofType = value;
                } else if (key.compareToIgnoreCase("for_profile_network") == 0) {
                    this.setForProfileNetwork(value);
                } else if (key.compareToIgnoreCase("for_source") == 0) {
                    this.setForSource(value);
                } else if (key.compareToIgnoreCase("on_month") == 0) {
                    this.setOnMonth(value);
                } else if (key.compareToIgnoreCase("by_status") == 0) {
                    this.setByStatus(value);
                } else if (key.compareToIgnoreCase("for_city_card") == 0) {
                    this.setForCityCard(value);
                }
            } else {
                // Bare words fill single fields, so a later word overrides an earlier one:
                // "past,upcoming" leaves UPCOMING.
                if (token.compareToIgnoreCase("most_featured") == 0) {
                    this.setHasMostFeatured(true);
                } else if (token.compareToIgnoreCase("active") == 0) {
                    this.setUpcomingActiveOrPast(ActiveFilter.ACTIVE);
                } else if (token.compareToIgnoreCase("featured") == 0) {
                    this.setScopeFeatured(true);
                } else if (token.compareToIgnoreCase("outside_tag") == 0) {
                    this.setOutsideTag(true);
                } else if (token.compareToIgnoreCase("past") == 0) {
                    this.setUpcomingActiveOrPast(ActiveFilter.PAST);
                } else if (token.compareToIgnoreCase("upcoming") == 0) {
                    this.setUpcomingActiveOrPast(ActiveFilter.UPCOMING);
                } else if (token.compareToIgnoreCase("by_price_list") == 0) {
                    this.setScopeFilter(ScopeFilter.BY_SERVICES);
                } else if (token.compareToIgnoreCase("by_rating") == 0) {
                    this.setScopeFilter(ScopeFilter.BY_RATING);
                } else if (token.compareToIgnoreCase("by_promotion") == 0) {
                    this.setScopeFilter(ScopeFilter.BY_PROMOTION);
                } else if (token.compareToIgnoreCase("by_menu") == 0) {
                    this.setScopeFilter(ScopeFilter.BY_MENU);
                } else if (token.compareToIgnoreCase("by_created_at") == 0) {
                    this.setScopeFilter(ScopeFilter.BY_CREATED_AT);
                }
            }
        }
    }

    public void setRelated(Boolean related) {
        this.related = related;
    }

    public void setHasOriginalAndThumbGallery(Boolean hasOriginalAndThumbGallery) {
        this.hasOriginalAndThumbGallery = hasOriginalAndThumbGallery;
    }

    public void setOnMonth(String onMonth) {
        this.onMonth = onMonth;
        // A non-null month clears the day. Passing null leaves any day untouched.
        if (onMonth != null) hasDay = null;
    }

    public void setHasRatings(Boolean hasRatings) {
        this.hasRatings = hasRatings;
    }

    /**
     * Create api path from the base path, appending the scope, fields, order, paging, timestamp,
     * app version and filter sort parameters that are set and not already present.
     */
    public String getPath() {
        // Each builder runs twice per parameter, once for the emptiness test and once for the
        // value. The first buildScopeParam call may already change upcomingActiveOrPast and fill
        // the GPS cache.
        String path = urlBase;
        // urlBase must be non-null. Each parameter is skipped when its name already appears
        // anywhere in the path, using a plain substring test; page is matched with its leading
        // "?" or "&" so per_page does not count. For example, the forLocation bases
        // already carry fields=, so field flags never add a second fields parameter.
        if (!buildScopeParam().isEmpty() && !path.contains("scope="))
            path = path + (path.contains("?") ? "&" : "?") + "scope=" + encodeScope(buildScopeParam());
        // Parameters are added in the order scope, fields, order, limit, per_page, page,
        // timestamp, app_version, s2. Example: a PLACES query with no filter, no id and no known
        // position gives "/places.json?fields=ratings,featured,filters", because its scope comes
        // out empty.
        if (!buildFieldsParam().isEmpty() && !path.contains("fields="))
            path = path + (path.contains("?") ? "&" : "?") + "fields=" + buildFieldsParam();
        if (!buildOrderParam().isEmpty() && !path.contains("order="))
            path = path + (path.contains("?") ? "&" : "?") + "order=" + buildOrderParam();
        if (limit > 0 && !path.contains("limit="))
            path = path + (path.contains("?") ? "&" : "?") + "limit=" + limit;
        if (perPage > 0 && !path.contains("per_page="))
            path = path + (path.contains("?") ? "&" : "?") + "per_page=" + perPage;
        if (pageNr > 0 && !path.contains("?page=") && !path.contains("&page="))
            path = path + (path.contains("?") ? "&" : "?") + "page=" + pageNr;
        if (timestamp != -1 && !path.contains("timestamp="))
            path = path + (path.contains("?") ? "&" : "?") + "timestamp=" + String.valueOf(timestamp);
        // The version name is read from the application context on every build that has this flag.
        if (hasAppVersion && !path.contains("app_version="))
            path = path + (path.contains("?") ? "&" : "?") + "app_version="
                    + DeviceInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext());
        // Unlike the other parameters, s2 has no check for an existing s2= in the path, and its
        // value is appended exactly as given.
        if (filterSort != null)
            return path + (!path.contains("?") ? "?" : "&") + "s2=" + filterSort;
        return path;
    }

    /**
     * The blocks run top to bottom and some types hit several of them, so later blocks win.
     * Example: OFFERS with an id first gets ACTIVE and ofType copied from the filter, then GPS set
     * to NONE with the filters field left off. Without an id, filters is turned on.
     */
    private void applyContentTypeDefaults() {
        // Set default and attribute-related flags.
        if (contentType == EntityType.PAGE_GROUP_DESTINATION_CATEGORY) {
            if (itemFilter != null) {
                this.setForProfileNetwork(itemFilter);
            }
        }
        if (contentType == EntityType.PLACE_MENU)
            this.setPerPage(1000);
        if (contentType == EntityType.PLACE_PRICE_LIST) {
            this.setPerPage(1000);
            this.setWithCategories(true);
        }
        if (contentType == EntityType.OFFER) {
            this.setHasRatings(true);
            this.setRelated(true);
        }
        // For OFFERS, forProfileNetwork can only come from a for_profile_network token parsed in
        // the constructor at this point.
        if (contentType == EntityType.OFFERS && (itemId != null || forProfileNetwork != null)) {
            this.setUpcomingActiveOrPast(ActiveFilter.ACTIVE);
        }
        if (contentType == EntityType.EVENTS
                || contentType == EntityType.PLACES
                || contentType == EntityType.PAGE_DESTINATIONS
                || contentType == EntityType.PLACE_CATEGORIES
                || contentType == EntityType.OFFERS
                || contentType == EntityType.TOUR_ROUTES
                || contentType == EntityType.WEBCAMS
                || contentType == EntityType.BUS_ROUTES
        ) {
            // Replaces any of_type parsed from the filter with the filter's own first part, which
            // may be null.
            ofType = itemFilter;
        }
        if (contentType == EntityType.PLACES_PARKING) {
            ofType = itemFilter;
            this.setLimit(1000);
        }
        if (contentType == EntityType.ARTICLE) {
            this.setHasRatings(true);
        }
        if (contentType == EntityType.ARTICLES) {
            this.setHasDornevikAds(true);
            this.setHasAdMobAds(true);
        }
        // Events with a filter get the upcoming scope. With only an id they become that profile's
        // upcoming events. With neither, they are limited to today via on_day, or to the current
        // month via on_month. buildScopeParam later drops the upcoming state when only a day is
        // set.
        if (contentType == EntityType.EVENTS) {
            hasV3Cover = true;
            if (itemFilter != null) {
                this.setUpcomingActiveOrPast(ActiveFilter.UPCOMING);
            } else if (itemId != null) {
                this.setUpcomingActiveOrPast(ActiveFilter.UPCOMING);
                this.setForProfileId(itemId);
            } else {
                Date today = new Date(System.currentTimeMillis());
                if (AppConfig.period == AppSettings.DurationUnit.DAYS) {
                    this.setHasDay(today);
                    upcomingActiveOrPast = ActiveFilter.UPCOMING;
                } else {
                    this.setOnDate(new DateHelper(today));
                }
            }
        }
        // Overwrites any parsed for_profile_network with the filter, and uses the with_distance
        // GPS token rather than closest.
        if (contentType == EntityType.PLACE_GROUP) {
            forProfileNetwork = itemFilter;
            this.setHasGps(GpsFilter.HAS_DISTANCE);
            this.setHasRatings(true);
        }
        if (contentType == EntityType.PLACES) {
            this.setHasGps(GpsFilter.BY_DISTANCE);
            this.setHasRatings(true);
            this.setHasFilters(true);
            this.setFieldsFeatured(true);
        }
        if (contentType == EntityType.PLACE_CATEGORIES) {
            this.setHasGps(GpsFilter.BY_DISTANCE);
            this.setHasRatings(true);
            this.setHasFilters(true);
        }
        if (contentType == EntityType.TAXIS
                || contentType == EntityType.SERVICES) {
            ofType = itemFilter;
            this.setHasRatings(true);
            this.setHasFilters(true);
        }
        // For offers and daily menus, GPS scope is always off. The filters field is added only
        // when no id is given.
        if (contentType == EntityType.OFFERS
                || contentType == EntityType.DAILY_MENUS) {
            if (itemId == null) {
                this.setHasGps(GpsFilter.NONE);
                this.setHasFilters(true);
            } else {
                this.setHasGps(GpsFilter.NONE);
            }
        }
        if (contentType == EntityType.PLACE) {
            this.setHasOriginalAndThumbGallery(true);
            this.setV2(true);
            this.setHasRatings(true);
            this.setHasBusinessHours(true);
            this.setHasRemoteAttr(true);
            this.setHasActions(true);
            this.setHasLinkedProfiles(true);
        }
        if (contentType == EntityType.PAGE_DESTINATION) {
            this.setV2(true);
            this.setFieldsPages(true);
        }
        if (contentType == EntityType.TAXI) {
            this.setHasOriginalAndThumbGallery(true);
            this.setV2(true);
            this.setHasRatings(true);
            this.setHasBusinessHours(true);
            this.setHasRemoteAttr(true);
            this.setHasActions(true);
            this.setHasLinkedProfiles(true);
        }
        if (contentType == EntityType.SERVICE) {
            this.setHasOriginalAndThumbGallery(true);
            this.setV2(true);
            this.setHasRatings(true);
            this.setHasBusinessHours(true);
            this.setHasRemoteAttr(true);
            this.setHasActions(true);
            this.setHasLinkedProfiles(true);
        }
        // Lists the upcoming children of the given id on the events endpoint.
        if (contentType == EntityType.EVENT_GROUP) {
            this.setUpcomingActiveOrPast(ActiveFilter.UPCOMING);
            this.setChildrenOf(itemId);
        }
        if (contentType == EntityType.BUS_ROUTE) {
            this.setHasNetwork(true);
        }
        if (contentType == EntityType.DAILY_MENUS) {
            if (itemId != null)
                this.setForProfileId(itemId);
        }
        if (contentType == EntityType.EVENT) {
            this.setHasOriginalAndThumbGallery(true);
            this.setHasActions(true);
            this.setHasV3Cover(true);
        }
        if (contentType == EntityType.TOUR_ROUTE) {
            this.setHasLinkedProfiles(true);
            this.setHasNetwork(true);
        }
    }

    public void setHasV3Cover(Boolean hasV3Cover) {
        this.hasV3Cover = hasV3Cover;
    }

    public void setHasMostFeatured(Boolean hasMostFeatured) {
        this.hasMostFeatured = hasMostFeatured;
    }

    public void setForSource(String forSource) {
        this.forSource = forSource;
    }

    /**
     * Create Backend API path based on item navigation parameters.
     */
    private String buildEndpointPath() {
        // Ids are inserted as given. Types with no branch, UNKNOWN included, return null. Several
        // list types share /places.json and differ only in scope and fields. Example: PLACES with
        // id "7" gives "/places/7.json", while OFFER with "7" gives "/offers/7/details.json".
        if (contentType == EntityType.OFFERS) {
            if (itemId == null)
                return "/offers.json";
            else
                return "/offers/" + itemId + ".json";
        } else if (contentType == EntityType.PLACE_MENU) {
            return "/menus/" + itemId + ".json";
        } else if (contentType == EntityType.PLACE_PRICE_LIST) {
            return "/price_lists/" + itemId + ".json";
        } else if (contentType == EntityType.EVENTS) {
            return "/events.json";
        } else if (contentType == EntityType.ARTICLES) {
            return "/articles.json";
        } else if (contentType == EntityType.PLACES
                || contentType == EntityType.PLACE_CATEGORIES) {
            if (itemId == null)
                return "/places.json";
            else
                return "/places/" + itemId + ".json";
        } else if (contentType == EntityType.PAGE_GROUP_DESTINATION_CATEGORY) {
            return "/places.json";
        } else if (contentType == EntityType.PAGE_DESTINATIONS) {
            return "/places.json";
        } else if (contentType == EntityType.DAILY_MENUS) {
            return "/daily_menus.json";
        } else if (contentType == EntityType.TOUR_ROUTES
                || contentType == EntityType.WEBCAMS
                || contentType == EntityType.BUS_ROUTES
                || contentType == EntityType.TAXIS
                || contentType == EntityType.SERVICES) {
            return "/places.json";
        } else if (contentType == EntityType.EVENT) {
            return "/events/" + itemId + ".json";
        } else if (contentType == EntityType.PLACE) {
            return "/places/" + itemId + ".json";
        } else if (contentType == EntityType.PAGE_DESTINATION) {
            return "/places/" + itemId + ".json";
        } else if (contentType == EntityType.BRAND) {
            return "/groups/" + itemId + ".json";
        } else if (contentType == EntityType.DAILY_MENU) {
            return "/daily_menus/" + itemId + ".json";
        } else if (contentType == EntityType.OFFER) {
            return "/offers/" + itemId + "/details.json";
        } else if (contentType == EntityType.EVENT_GROUP) {
            return "/events.json";
        } else if (contentType == EntityType.PLACES_PARKING
                || contentType == EntityType.PLACE_GROUP
        ) {
            return "/places.json";
        } else if (contentType == EntityType.WEBCAM
                || contentType == EntityType.TAXI
                || contentType == EntityType.SERVICE
                || contentType == EntityType.BUS_ROUTE
        ) {
            return "/places/" + itemId + ".json";
        } else if (contentType == EntityType.TOUR_ROUTE) {
            return "/places/" + itemId + ".json";
        } else if (contentType == EntityType.ARTICLE) {
            return "/articles/" + itemId + ".json";
        } else if (contentType == EntityType.INCIDENTS) {
            return "/incidents.json";
        } else if (contentType == EntityType.USER_INCIDENTS) {
            return "/users/" + itemId + "/my_incidents.json";
        } else if (contentType == EntityType.CITY_CARD) {
            return "/city_cards/" + itemId + ".json";
        }
        return null;
    }

    public void setOrderSort(String orderSort) {
        this.orderSort = orderSort;
    }

    public String appendSeparator(String scopePart) {
        // Adds a comma only after non-empty text, so the first token never gets a leading comma. A
        // null argument throws when its length is read.
        if (scopePart.length() > 0)
            return (scopePart + ",");
        return scopePart;
    }

    public void resetFilters() {
        // Resets only filter-screen state: attributes, order, scope filter, and for some types day
        // and GPS mode. Type, profile, ids, ofType, upcoming state and field flags are kept.
        scopeAttributes = null;
        if (contentType != EntityType.OFFERS && contentType != EntityType.DAILY_MENUS) {
            this.setOrder(Order.NONE, Direction.NONE);
        } else {
            // Offers and daily menus fall back to "created_at+DESC" instead of no order.
            this.setOrder(Order.CREATED_AT, Direction.DESC);
        }
        this.setScopeFilter(ScopeFilter.NONE);
        if (contentType == EntityType.EVENTS) {
            // Events go back to today, which also clears onMonth through setHasDay.
            this.setHasDay(new Date(System.currentTimeMillis()));
        }
        if (contentType != EntityType.PLACES
                && contentType != EntityType.PLACE_CATEGORIES
                && contentType != EntityType.OFFERS
                && contentType != EntityType.DAILY_MENUS) {
            hasGps = GpsFilter.NONE;
        } else {
            // These four types return to the with_distance GPS mode rather than none.
            hasGps = GpsFilter.HAS_DISTANCE;
        }
    }

    public void setHasFilters(Boolean hasFilters) {
        this.hasFilters = hasFilters;
    }

    public void setScopeFilter(ScopeFilter scopeFilter) {
        this.scopeFilter = scopeFilter;
    }

    public void setHasDay(Date hasDay) {
        this.hasDay = hasDay;
        // A non-null day clears onMonth. Passing null leaves the month untouched.
        if (hasDay != null) setOnMonth(null);
    }

    public void setUpcomingActiveOrPast(ActiveFilter upcomingActiveOrPast) {
        this.upcomingActiveOrPast = upcomingActiveOrPast;
    }

    public void setHasGps(GpsFilter hasGps) {
        this.hasGps = hasGps;
    }

    public void setOrder(Order order, Direction direction) {
        this.order = order;
        this.direction = direction;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFieldsFeatured(Boolean fieldsFeatured) {
        this.fieldsFeatured = fieldsFeatured;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHasAppVersion(boolean hasAppVersion) {
        this.hasAppVersion = hasAppVersion;
    }

    public void setForProfileId(String profileId) {
        forProfileId = profileId;
    }

    public String getUrl() {
        ApiUrls apiUrls = ApiUrls.getInstance();
        // Resolved at call time: the ApiUrls singleton supplies the base URL and post-processes
        // the relative path.
        return apiUrls.getBaseUrl() + apiUrls.appendParams(getPath());
    }

    public void setOutsideTag(boolean outsideTag) {
        this.outsideTag = outsideTag;
    }

    public void setPageNr(int pageNr) {
        this.pageNr = pageNr;
    }

    public void setFieldsPages(Boolean fieldsPages) {
        this.fieldsPages = fieldsPages;
    }

    /** URL-encodes the scope value, keeping a leading "key=" part as it is. */
    private String encodeScope(String scope) {
        try {
            // Scope text from buildScopeParam normally contains no "=", so the whole string goes
            // through URLEncoder. Spaces become "+" and commas "%2C", so "upcoming,of_type art"
            // becomes "upcoming%2Cof_type+art". UTF-8 is always supported by Java, so the catch
            // branch returning raw text is not expected to run.
            if (scope.split("=").length > 1)
                return scope.split("=")[0] + "=" + URLEncoder.encode(scope.split("=")[1], "UTF-8");
            return URLEncoder.encode(scope, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return scope;
        }
    }

    public void setHasRemoteAttr(Boolean hasRemoteAttr) {
        this.hasRemoteAttr = hasRemoteAttr;
    }

    public void setOnDate(DateHelper dateHelper) {
        // Null clears only onMonth. Otherwise the day is cleared and the month is stored month
        // first, joined to the year by a dash.
        if (dateHelper == null) onMonth = null;
        else {
            hasDay = null;
            onMonth = dateHelper.getMonthNumber() + "-" + dateHelper.getYear();
        }
    }

    /**
     * Direction and Order together form the order parameter in buildOrderParam.
     */
    public enum Direction {
        NONE, ASC, DESC
    }
    public enum Order {
        NONE, CREATED_AT, RATING
    }
    /**
     * Each value except NONE maps to one scope word, with BY_SERVICES written as by_price_list.
     */
    public enum ScopeFilter {
        NONE, BY_MENU, BY_PROMOTION, BY_RATING, BY_SERVICES, BY_CREATED_AT
    }
    /**
     * BY_DISTANCE is sent as closest with the cached position, HAS_DISTANCE as with_distance, and
     * WITHIN_RANGE as within_range around buildRangeCenter.
     */
    public enum GpsFilter {
        NONE, BY_DISTANCE, HAS_DISTANCE, WITHIN_RANGE
    }
    /**
     * UPCOMING, PAST and ACTIVE are sent as the lower-case scope words upcoming, past and active.
     */
    public enum ActiveFilter {
        NONE, UPCOMING, PAST, ACTIVE
    }
}
