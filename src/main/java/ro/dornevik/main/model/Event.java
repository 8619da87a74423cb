/*
 * Holds an event parsed from JSON and derives display text and offline image copies from it. The
 * constructor reads the plain fields and the nested venue, host, organizer, gallery, actions and
 * badge, leaving any absent part null. Start and end dates fall back to the first upcoming date
 * range, and getDisplayDate turns them into a short label. saveImages downloads the cover and
 * logo, asks the host and organizer to save theirs, and signals once every task has reported.
 * releaseImages deletes each saved file that no other saved event or place references. Equality
 * and hashing use only the id.
 */
package ro.dornevik.main.model;

import android.content.Context;
import android.net.Uri;

import com.dornevik.android.tablesoccer.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.DateRange;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.helpers.files.ImageUtils;

public class Event implements Serializable {

    private static final long serialVersionUID = -6852525535022794085L;
    private static final String TAG = Event.class.getSimpleName();

    private String id;
    private String editFormUrl;
    private String name;
    private String description;
    private String videoUrl;
    private String price;
    private ActionList actions;
    private String logoUrl;
    private String coverUrl;
    private String startAt;
    private String endAt;
    private Venue location;
    private Gallery gallery;
    private Place2 host;
    private Place2 organizer;
    private ArrayList<DateRange> upcomingDates;
    private String eventTypeNameLabel;
    private String parentName;
    private String dornevikWebsiteUrl;
    private Boolean hasReminder;
    private Boolean isGroup;
    private int subeventsCount;
    private String parentId;
    private MovieInfo imdb;
    private boolean showOnlyEvents;
    private SubscriptionStatus subscription;
    private float coverRatio;
    private ContentField action;

    /**
     * Local URI strings of downloaded images. They are null until saveImages succeeds and are
     * reset to null when a download fails. As non-transient fields they are serialized with the
     * event.
     */
    private String savedCoverPath = null;
    private String savedLogoPath = null;
    private IconLabel badge = null;

    public String getPrice() {
        return price;
    }

    public Event(JSONObject jsn) {
        id = jsn.optString("id");
        editFormUrl = jsn.optString("edit_form_url", "");
        // The edit URL becomes null when absent, blank or the literal "null". The default "" makes
        // a missing key fall into the blank case.
        if (editFormUrl.compareToIgnoreCase("null") == 0 || editFormUrl.trim().isEmpty()) editFormUrl = null;
        name = jsn.optString("name");
        description = jsn.optString("description");
        price = jsn.optString("price");
        // Price gets the same rule: empty or "null" becomes null, so callers need only test for
        // null.
        if (price!=null && (price.isEmpty() || price.compareToIgnoreCase("null")==0)) price=null;
        videoUrl = jsn.optString("video_url");
        coverUrl = jsn.optString("cover_url");
        logoUrl = jsn.optString("logo_url");
        startAt = jsn.optString("start_at");
        endAt = jsn.optString("end_at");
        dornevikWebsiteUrl = jsn.optString("dornevik_website_url");
        eventTypeNameLabel = (jsn.optString("event_type_name_label"));
        hasReminder = jsn.optBoolean("has_reminder", false);
        // Subscription is always built, receiving null when the key is absent, so getSubscription
        // never returns null.
        subscription = new SubscriptionStatus(jsn.optJSONObject("subscription"));
        // parentName stays null when there is no "parent" object.
        if (jsn.optJSONObject("parent")!=null) parentName = jsn.optJSONObject("parent").optString("name");
        if (jsn.optJSONObject("location")!=null) location = new Venue(jsn.optJSONObject("location"));
        else location = null;
        if (jsn.optJSONObject("host")!=null) host = new Place2(jsn.optJSONObject("host"));
        else host = null;
        if (jsn.optJSONObject("organizer")!=null) organizer = new Place2(jsn.optJSONObject("organizer"));
        else organizer = null;

        JSONArray dates = jsn.optJSONArray("upcoming_dates");
        // A missing or empty "upcoming_dates" array leaves upcomingDates null rather than an empty
        // list. getStartDate and getEndDate check for this.
        if (dates!=null && dates.length()!=0) {
            upcomingDates = new ArrayList<DateRange>();
            for (int i=0; i<dates.length(); ++i) {
                JSONObject dd = dates.optJSONObject(i);
                upcomingDates.add(new DateRange(dd));
            }
        } else upcomingDates = null;
        JSONArray gallery = jsn.optJSONArray("gallery");
        // The gallery, like the actions below, stays null unless its array holds at least one
        // element.
        if (gallery!=null && gallery.length()>0) this.gallery = new Gallery(gallery);


        subeventsCount = jsn.optInt("subevents_count");
        isGroup = jsn.optBoolean("is_group");
        // A group event is its own parent, so parentId takes its own id. Any other event reads
        // "parent_id", which becomes null when empty or "null".
        if (isGroup) parentId = jsn.optString("id");
        else {
            parentId = jsn.optString("parent_id");
            if (parentId!=null && (parentId.isEmpty() || parentId.compareToIgnoreCase("null")==0)) parentId=null;
        }
        JSONObject imdbJson = jsn.optJSONObject("imdb");
        if (imdbJson==null) imdb=null;
        else imdb = new MovieInfo(imdbJson);

        showOnlyEvents = jsn.optBoolean("show_only_events");

        JSONArray actions = jsn.optJSONArray("actions");
        if (actions!=null && actions.length()>0) this.actions = new ActionList(actions);
        JSONObject cover = jsn.optJSONObject("cover");
        // The ratio defaults to 1 both when "cover" is missing and when it has no "ratio". For
        // example, {"cover":{"ratio":1.5}} gives 1.5f.
        double ratio = 1;
        if (cover != null) ratio = cover.optDouble("ratio", 1);
        this.coverRatio = (float)(1d * Double.valueOf(ratio));

        JSONObject jsnAction = jsn.optJSONObject("action");
        // The action is titled with the event name read above.
        if (jsnAction!=null) action = new ContentField(name, jsnAction);

        JSONObject jsnBadge = jsn.optJSONObject("badge");
        if (jsnBadge!=null) badge = new IconLabel(jsnBadge);
    }

    public Uri getSavedCoverUri() {
        if(savedCoverPath ==null) return null;
        return Uri.parse(savedCoverPath);
    }

    /**
     * Prefers the event's own "start_at". Without one, it uses the first upcoming range's start,
     * and returns null when there are no upcoming dates either.
     */
    public String getStartDate() {
        if(startAt !=null && !startAt.isEmpty()) return startAt;
        if(upcomingDates !=null && !upcomingDates.isEmpty()) return upcomingDates.get(0).getStartAt();
        return null;
    }

    public DateHelper getStartDateValue() {
        if(getStartDate()==null) return null;
        return new DateHelper(getStartDate());
    }

    public int getSubeventsCount() {
        return subeventsCount;
    }

    public SubscriptionStatus getSubscription() {
        return subscription;
    }

    public ArrayList<DateRange> getUpcomingDates() {
        return upcomingDates;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isShowOnlyEvents() {
        return showOnlyEvents;
    }

    public ActionList getActions() {
        return actions;
    }

    public IconLabel getBadge() {
        return badge;
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    @Override
    public boolean equals(Object o) {
        // Events are equal when their ids match, whatever their other fields. hashCode uses the
        // same id, so the two stay consistent in hash-based collections.
        if (!(o instanceof Event)) return false;
        Event e = (Event)o;
        return e.getId().equals(getId());
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Builds the schedule from the resolved start and end strings, so it uses the same
     * upcoming-date fallback.
     */
    public MatchSchedule getDateRange() {
        DateHelper s = new DateHelper(getStartDate());
        DateHelper e = new DateHelper(getEndDate());
        return new MatchSchedule(s, e);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getEditFormUrl() {
        return editFormUrl;
    }


    /**
     * Works like getStartDate: the event's own "end_at" first, then the first upcoming range's
     * end, otherwise null.
     */
    public String getEndDate() {
        if(endAt !=null && !endAt.isEmpty()) return endAt;
        if(upcomingDates !=null && !upcomingDates.isEmpty()) return upcomingDates.get(0).getEndAt();
        return null;
    }

    public DateHelper getEndDateValue() {
        if(getEndDate()==null) return null;
        return new DateHelper(getEndDate());
    }

    public String getEventTypeNameLabel() {
        return eventTypeNameLabel;
    }

    public String getDornevikWebsiteUrl() {
        return dornevikWebsiteUrl;
    }

    /**
     * Picks one of three formats. When the schedule reports the same start time, a day label is
     * followed by start and end times. When start and end are under 24 hours apart, only the start
     * time follows the label. Otherwise both ends get a day label and a date, joined by " - ".
     */
    public String getDisplayDate() {
        Context ctx = EVAppController.getInstance().getApplicationContext();
        DateHelper d1 = new DateHelper(getStartDate());
        DateHelper d2 = new DateHelper(getEndDate());
        MatchSchedule range = getDateRange();


        if (range.isSameStartTime()) {
            // Day labels are tried in order: the "today" string, the "tomorrow" string, the short
            // weekday if within the week, and otherwise the day without a leading zero plus the
            // capitalized short month.
            if (d1.isToday()) {
                return TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.today)) + ", " + d1.getTimeOfDay() + " - " + d2.getTimeOfDay();
            } else if (d1.isTomorrow()) {
                return TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.tomorrow)) + ", " + d1.getTimeOfDay() + " - " + d2.getTimeOfDay();
            } else if (d1.isWithinWeek()) {
                return TextHelper.capitalizeFirst(d1.getShortWeekdayName()) + ", "
                        + d1.getTimeOfDay() + " - " + d2.getTimeOfDay();
            } else {
                return d1.getDayWithoutZero() + " " + TextHelper.capitalizeFirst(d1.getShortMonthName()) + ", "
                        + d1.getTimeOfDay() + " - " + d2.getTimeOfDay();
            }
        } else {
            // Under 24 hours apart, the end time is left out.
            if (range.getHoursBetween() < 24) {
                if (d1.isToday()) {
                    return TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.today)) + ", " + d1.getTimeOfDay();
                } else if (d1.isTomorrow()) {
                    return TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.tomorrow)) + ", " + d1.getTimeOfDay();
                } else if (d1.isWithinWeek()) {
                    return TextHelper.capitalizeFirst(d1.getShortWeekdayName()) + ", " + d1.getTimeOfDay();
                } else {
                    return d1.getDayWithoutZero() + " " + TextHelper.capitalizeFirst(d1.getShortMonthName()) + ", " + d1.getTimeOfDay();
                }
            } else {
                // For longer spans, each end gets today, tomorrow or its weekday, with no
                // within-week check, then its day and short month. The month is not capitalized
                // here.
                String label = "";
                if (d1.isToday()) {
                    label += TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.today));
                } else if (d1.isTomorrow()) {
                    label += TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.tomorrow));
                } else {
                    label += TextHelper.capitalizeFirst(d1.getShortWeekdayName());
                }
                label += ", " + d1.getDayWithoutZero()+" "+d1.getShortMonthName()+" - ";
                if (d2.isToday()) {
                    label += TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.today));
                } else if (d2.isTomorrow()) {
                    label += TextHelper.capitalizeFirst(ctx.getResources().getString(R.string.tomorrow));
                } else {
                    label += TextHelper.capitalizeFirst(d2.getShortWeekdayName());
                }
                label += ", " + d2.getDayWithoutZero() + " "+ d2.getShortMonthName();
                return label;
            }
        }
    }



    public Gallery getGallery() {
        return gallery;
    }

    public Boolean getHasReminder() {
        return hasReminder;
    }

    public Place2 getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public MovieInfo getImdb() {
        return imdb;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Venue getLocation() {
        return location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public Place2 getOrganizer() {
        return organizer;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Called once saveImages has heard back from every image task it started.
     */
    public static interface SaveCallback {
        public void onDone();
    }

    // Cover and logo always count; host and organizer add one each when present.
    private static class CompletionCounter {
        private int target = 2;
        private int count = 0;

        private CompletionCounter(boolean isHostNotNull, boolean isOrganizerNotNull) {
            if (isHostNotNull) target++;
            if (isOrganizerNotNull) target++;
        }

        /**
         * Records one finished task and returns true once the count reaches the target. With both
         * host and organizer present, the fourth completion returns true.
         */
        private boolean incrementAndCheck() {
            count++;
            return count >= target;
        }
    }

    /**
     * Starts every download at once, and all their callbacks share one counter. Success and
     * failure both count, so callback.onDone runs once every started task has reported, even when
     * some failed. For example, with a host but no organizer the target is 3, and onDone runs
     * after the cover, logo and host callbacks.
     */
    public void saveImages(Context ctx, final SaveCallback callback) {
        final CompletionCounter counter = new CompletionCounter(host != null, organizer != null);

        // Images go to the "saved_events_images" folder. On success, the saved URI string is kept
        // so releaseImages can find the file later.
        ImageUtils.downloadImageToDisk(ctx, coverUrl, "saved_events_images", new ImageUtils.SaveCallback() {

            @Override
            public void onSaveSuccess(Uri savedUri) {
                savedCoverPath = savedUri.toString();
                Logger.log(TAG, "Cover saved : " + savedCoverPath);
                if (counter.incrementAndCheck()) callback.onDone();
            }

            @Override
            public void onSaveFailed() {
                // A failed download clears the path, so usesImagePath and releaseImages ignore it.
                savedCoverPath = null;
                Logger.log(TAG, "Failed to save cover");
                if (counter.incrementAndCheck()) callback.onDone();
            }
        });

        ImageUtils.downloadImageToDisk(ctx, logoUrl, "saved_events_images", new ImageUtils.SaveCallback() {

            @Override
            public void onSaveSuccess(Uri savedUri) {
                savedLogoPath = savedUri.toString();
                Logger.log(TAG, "Logo saved : " + savedLogoPath);
                if (counter.incrementAndCheck()) callback.onDone();
            }

            @Override
            public void onSaveFailed() {
                savedLogoPath = null;
                Logger.log(TAG, "Failed to save logo");
                if (counter.incrementAndCheck()) callback.onDone();
            }
        });

        // The host and the organizer each report one completion for their whole image set.
        if (host != null) {
            host.saveImagesLocally(ctx, new Place2.SaveCallback() {
                @Override
                public void onComplete() {
                    if (counter.incrementAndCheck()) callback.onDone();
                }
            });
        }

        if (organizer != null) {
            organizer.saveImagesLocally(ctx, new Place2.SaveCallback() {
                @Override
                public void onComplete() {
                    if (counter.incrementAndCheck()) callback.onDone();
                }
            });
        }
    }

    public ContentField getAction() {
        return action;
    }

    /**
     * Returns true when the path matches this event's cover or logo, or a saved image of its host
     * or organizer. releaseImages uses this to find other holders of a file.
     */
    public boolean usesImagePath(String path) {
        if (path.equals(savedCoverPath) || path.equals(savedLogoPath)) return true;
        if (host != null && host.matchesSavedImage(path)) return true;
        if (organizer != null && organizer.matchesSavedImage(path)) return true;
        return false;
    }

    /**
     * Deletes a saved image only when no other saved event and no saved place still refers to the
     * same path, because several of them can point at one file. Saved events equal to this one by
     * id are skipped, so the stored copy of this same event does not keep its files.
     */
    public void releaseImages() {
        Event[] events;

        if (savedCoverPath != null) {
            boolean exists = false;
            events = EVAppController.getInstance().getSettings().getSavedEvents();
            for (Event e : events) {
                // The id-based equals excludes this event. A match sets exists, but the loop keeps
                // scanning to the end.
                if (!e.equals(Event.this) && e.usesImagePath(savedCoverPath)) exists = true;
            }
            Place2[] places = EVAppController.getInstance().getSettings().getSavedPlaces();
            for (Place2 p : places) {
                if (p.matchesSavedImage(savedCoverPath)) exists = true;
            }
            if (!exists) ImageUtils.deleteFile(Uri.parse(savedCoverPath));
        }
        if (savedLogoPath != null) {
            boolean exists = false;
            events = EVAppController.getInstance().getSettings().getSavedEvents();
            for (Event e : events) {
                if (!e.equals(Event.this) && e.usesImagePath(savedLogoPath)) exists = true;
            }
            Place2[] places = EVAppController.getInstance().getSettings().getSavedPlaces();
            for (Place2 p : places) {
                if (p.matchesSavedImage(savedLogoPath)) exists = true;
            }
            if (!exists) ImageUtils.deleteFile(Uri.parse(savedLogoPath));
        }

        // The host and organizer images are left to those objects' own cleanup.
        if (host != null) host.deleteUnusedImages();
        if (organizer != null) organizer.deleteUnusedImages();
    }
}
