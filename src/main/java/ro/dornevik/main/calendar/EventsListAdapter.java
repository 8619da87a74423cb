/*
 * Lays out one scrolling list from two shared lists and two shared flags. It shows the events
 * first, or one no-items row when there are none. When ads holds anything, a separator row and its
 * entries follow, and a final loading row is added while loading or failed is set. getCount and
 * getItemViewType recompute this layout on every call from the current sizes and flags, and
 * getView maps each position back into the right list. Both lists may hold Event or Promotion
 * entries; each bind is reported to analytics.
 */
package ro.dornevik.main.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.binding.EventsGenericListItemBinding;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;

public class EventsListAdapter extends BaseAdapter {

    /**
     * Flags passed in by the caller and read again on every getCount, so flipping them changes the
     * row count on the next layout.
     */
    private AtomicBoolean loading;
    private AtomicBoolean failed;
    private EventsListListener listener;
    private Context context;
    private ArrayList<Object> events;
    private ArrayList<Object> ads;

    public EventsListAdapter(Context context, ArrayList<Object> events, AtomicBoolean loading, ArrayList<Object> ads, AtomicBoolean failed, EventsListListener listener) {
        this.events = events;
        this.context = context;
        this.listener = listener;
        this.loading = loading;
        this.failed = failed;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        // A null event list shows nothing at all, not even the no-items row.
        if (this.events == null)
            return 0;

        // For example, no events, two ads and loading set give 1 no-items row + 1 separator + 2
        // ads + 1 loading row = 5 rows.
        int count = 0;

        if (events.size() == 0)
            count += 1;
        else
            count += events.size();

        if (ads.size() > 0) {

            // the separator
            count += 1;

            // the ads
            count += ads.size();
        }


        if (loading.get() || failed.get())
            // has space for the loading or failed item
            return count + 1;

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (this.events == null)
            return 0;
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types used: 0 event, 1 ad, 2 loading, 3 separator, 4 no items.
        return 5;
    }

    @Override
    public int getItemViewType(int pos) {
        if (pos == 0 && (events == null || events.size() == 0))
            return 4; //no item found

        if (pos < events.size()) {
            if (events.get(pos) instanceof Promotion)
                return 1; // ads
            return 0; // events
        }
        else if (events.size() == 0 && pos == 1) {
            // With no ads, the row right after the events can only be the loading or failed row.
            if (ads.size() > 0)
                return 3; // events outside location tag
            else
                return 2; // loading view
        }
        else if (events.size() != 0 && pos == events.size()) {
            if (ads.size() > 0)
                return 3; // events outside location tag
            else
                return 2; // loading view

        } else if (pos > events.size()) {
            // Ads start right after the separator: at 2 when there are no events (the no-items row
            // plus the separator), otherwise at events.size() + 1. For example, 3 events put the
            // separator at 3 and ads[0] at 4, and an index past the ads falls through to the
            // trailing loading row.
            int index = pos - (events.size() == 0 ? 2 : events.size() + 1);
            if (index < ads.size()) {
                if (ads.get(index) instanceof Promotion)
                    return 1; // ads
                return 0; // events
            }
        }

        // Also reached for the row after the last ad, which getCount adds only while loading or
        // failed.
        return 2; // loading item
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        int viewType = getItemViewType(pos);

        switch (viewType) {
            case 0: {

                EventsGenericListItemBinding binding = null;

                if (view == null) {
                    binding = EventsGenericListItemBinding.inflate(LayoutInflater.from(context), parent, false);
                    view = binding.getRoot();
                    view.setTag(binding);
                }
                else
                    binding = (EventsGenericListItemBinding) view.getTag();

                // Uses the same offset mapping as getItemViewType, so the row reads the very entry
                // that chose its type.
                ArrayList<Object> list = events;
                int index = pos;

                if (index >= events.size()) {
                    list = ads;

                    index -= events.size() == 0 ? 2 : events.size() + 1;
                }

                final Event event = (Event)list.get(index);

                binding.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onEventClick(event);
                    }
                });
                binding.setItem(event);

                // Logged on every bind, so a row scrolled back into view is counted again; the
                // organizer id is null when the event has no organizer.
                AnalyticsTracker.trackEvent(AnalyticsCategory.EVENT, event.getId(), event.getOrganizer() != null ? event.getOrganizer().getId() : null);

                break;
            }

            case 1: {

                EVAdDornevikView ad = null;

                // A dismissed ad view is never reused; a new one is created instead. The cast
                // holds because type 1 only ever returns an EVAdDornevikView.
                if (view == null || ((EVAdDornevikView)view).isDismissed())
                    ad = new EVAdDornevikView(context);
                else
                    ad = (EVAdDornevikView)view;

                ArrayList<Object> list = events;
                int index = pos;

                if (index >= events.size()) {
                    list = ads;

                    index -= events.size() == 0 ? 2 : events.size() + 1;
                }

                final Promotion promo = (Promotion)list.get(index);
                EVAdDornevikView.AdActionCallback callback = new EVAdDornevikView.AdActionCallback() {
                    @Override
                    public void onAction(ContentField field) {

                        listener.onAdClick(field);

                        AnalyticsTracker.trackAction(AnalyticsCategory.AD, AnalyticsAction.TAP, String.valueOf(promo.getId()), null);
                    }
                };

                AnalyticsTracker.trackEvent(AnalyticsCategory.AD, String.valueOf(promo.getId()), null);
                // Passes whichever list holds this promotion, together with this adapter, to the
                // ad view.
                ad.bind(promo, events.contains(promo) ? events : ads, EventsListAdapter.this, callback, EVAdDornevikView.AdTargetType.EVENTS, null);

                view = ad;
                break;
            }

            case 2: {
                // Loading and failed share this one row type, and no state is bound into it here.
                if (view == null)
                    view = new EVLoadingListItem(context);
                else
                    view = (EVLoadingListItem)view;
                break;
            }

            case 3: { // events outside location tag separator

                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.events_outside_location_tag_separator, parent, false);
                    ICTextView name = (ICTextView)view.findViewById(R.id.location_text);
                    // The location name is set only on first inflate; a recycled separator keeps
                    // the name it was built with.
                    name.setText(EVAppController.getInstance().getAppSettings().getSelectedLocationTag().getName());
                }
                break;
            }
            case 4: { // no items found

                if (view == null)
                    view = LayoutInflater.from(context).inflate(R.layout.error_no_item_found, parent, false);
                break;
            }
        };

        return view;
    }

    public interface EventsListListener {
        void onEventClick(Event event);
        void onAdClick(ContentField field);
    }
}
