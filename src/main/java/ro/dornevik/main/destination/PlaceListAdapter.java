/*
 * Feeds a ListView with places and promotions in up to five bands. First comes an optional
 * featured-places carousel, then the places inside the selected location, or a no-results row when
 * there are none. Next is a separator naming the selected location, followed by places outside it,
 * and finally a trailing loading row while either list is still fetching. getItemViewType works
 * out which band a position falls in, and getView switches on that type and repeats the same
 * offset arithmetic to find the entry to bind. The lists and flags are held by reference, so the
 * caller mutates them and refreshes the ListView.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.place.PlaceItemViewHolder;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;

public class PlaceListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Object> items;
    private AtomicBoolean loadingMore;
    /**
     * Loading flag for the outside list; this or loadingMore being set adds the single loading
     * row.
     */
    private AtomicBoolean outsideLoading;
    private String listTitle;
    private ArrayList<Place2> featuredPlaces;
    /**
     * Places and promotions outside the selected location, shown after the separator row.
     */
    private ArrayList<Object> outsidePlaces;
    private ICLinearLayoutManager.SavedState scrollListener;
    private ClickListener clickListener;

    public PlaceListAdapter(Context context, ArrayList<Object> items, AtomicBoolean loadingMore, String listTitle,
                            ArrayList<Place2> featuredPlaces,
                            ArrayList<Object> outsidePlaces,
                            AtomicBoolean outsideLoading,
                            ICLinearLayoutManager.SavedState scrollListener, ClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.listTitle = listTitle;
        this.loadingMore = loadingMore;
        this.featuredPlaces = featuredPlaces;
        this.scrollListener = scrollListener;
        this.outsideLoading = outsideLoading;
        this.outsidePlaces = outsidePlaces;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {

        if (items == null)
            return 0;

        // Counts the carousel row if any, then the inside items, or one no-results row when items
        // is empty. Example: 2 featured, 3 items, 2 outside places and no loading give 1 + 3 + 1 +
        // 2 = 7 rows.
        int count =
                (featuredPlaces.size() > 0 ? 1 : 0) + (items.size() == 0 ? 1 : items.size());

        // Begin outside places

        if (outsidePlaces.size() > 0)
            count += 1 + outsidePlaces.size();

        // Only one loading row is added even when both lists are loading.
        if (loadingMore.get() || outsideLoading.get())
            count += 1;

        return count;
    }

    @Override
    public Object getItem(int position) {

        if (items == null)
            return null;

        // Only inside items are returned; the carousel, no-results, separator, outside and loading
        // rows all come back null.
        if (featuredPlaces.size() > 0)
            position--;

        if (position < 0)
            return null;

        return position < items.size()
                ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        if (items == null)
            return 0;

        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 6 are place, spacer, promotion, loading, carousel, outside separator and
        // no-results.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {

        // In case no items were displayed for the content field
        if (position == 0) {
            // Inside location items
            if (featuredPlaces.size() > 0)
                return 4;
            else if (items == null || items.size() == 0)
                return 6;
            // Position 0 without a carousel and with items is the first inside item.
            Object object = items.get(0);

            return object instanceof Promotion ? 2 : 0;
        } else if (position < (featuredPlaces.size() > 0 ? items.size() + 1 : items.size()))  {
            // These are the remaining inside rows; under a carousel they sit one lower, so
            // position 3 reads items.get(2).
            Object object = items.get(featuredPlaces.size() > 0 ? position - 1 : position);
            return object instanceof Promotion ? 2 : 0;
        } else if (items.size() == 0 && featuredPlaces.size() > 0 && position == 1) {
            // Empty-list placeholder, shifted below the carousel.
            return 6;
        } else if (items.size() == 0 && position == (featuredPlaces.size() > 0 ? 2 : 1)) {
            // With no inside items, the row after the no-results row (position 1, or 2 under a
            // carousel) is the separator when outside places exist and the loading row otherwise.
            return outsidePlaces.size() > 0 ? 5 : 3;
        } else if (items.size() != 0 && position == (featuredPlaces.size() > 0 ? items.size() + 1 : items.size())) {
            // Right after the last inside item comes the separator, or the loading row when there
            // is nothing outside. Example: 2 featured and 3 items put it at position 4.
            return outsidePlaces.size() > 0 ? 5 : 3;
        } else if (position > items.size()) {
            // Skip the inside items, the separator and the featured row
            // to get the position in the outside array
            int outsidePosition;

            // The outside index is the position minus the rows above it: the inside items and
            // separator, or the no-results row and separator (hence 2), then one more for the
            // carousel. Example: 2 featured, 3 items and position 5 give 5 - 4 - 1 = 0.
            if (items.size() == 0)
                outsidePosition = position - 2;
            else
                outsidePosition = (position - (items.size() + 1));

            if (featuredPlaces.size() > 0)
                outsidePosition -= 1;

            // A position past the outside list is the trailing loading row and falls through to
            // type 3.
            if (outsidePosition < outsidePlaces.size() && outsidePosition >= 0) {
                Object object = outsidePlaces.get(outsidePosition);
                return object instanceof Promotion ? 2 : 0;
            }
        }

        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            // Empty spacing view
            case 1: {
                if(view == null){
                    view = new View(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }
                return view;
            }
            // Ad view
            case 2: {
                // A dismissed ad view is replaced with a new one instead of being reused.
                if (view == null || ((EVAdDornevikView) view).isDismissed()) {
                    view = new EVAdDornevikView(context);
                }

                Promotion promotion;
                // Uses the same offsets as getItemViewType: inside rows shift by one under a
                // carousel, and outside rows skip the items plus separator, or the no-results row
                // plus separator, plus the carousel row if present.
                if (featuredPlaces.size() == 0 && position < items.size()) {
                    promotion = (Promotion) items.get(position);
                } else if (featuredPlaces.size() > 0 && position < items.size() + 1) {
                    promotion = (Promotion) items.get(position - 1);
                } else if (featuredPlaces.size() == 0){
                    promotion = (Promotion) outsidePlaces.get(position - (items.size() != 0 ? (items.size() + 1) : 2));
                } else {
                    promotion = (Promotion) outsidePlaces.get(position - (items.size() != 0 ? (items.size() + 2) : 3));
                }

                // Copied to a final local so the anonymous callback can capture it.
                final Promotion finalPromotion = promotion;
                EVAdDornevikView.AdActionCallback callback = new EVAdDornevikView.AdActionCallback() {
                    @Override
                    public void onAction(ContentField action) {
                        clickListener.onAdClick(action);
                        AnalyticsTracker.trackAction(AnalyticsCategory.AD, AnalyticsAction.TAP, String.valueOf(finalPromotion.getId()), null);
                    }
                };

                // The impression is logged on every bind, so scrolling back into view counts
                // again.
                AnalyticsTracker.trackEvent(AnalyticsCategory.AD, String.valueOf(finalPromotion.getId()), null);

                ((EVAdDornevikView) view).bind(finalPromotion, items.contains(finalPromotion) ? items : outsidePlaces, this, callback, EVAdDornevikView.AdTargetType.PLACES, listTitle);

                return view;
            }
            case 3: {
                if (view == null){
                    // A recycled loading row is returned unchanged because it has no data.
                    return new EVLoadingListItem(context);
                }
                return (EVLoadingListItem) view;
            }
            case 4: {
                FeaturedHolder featuredHolder;
                if (view == null) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.fragment_places_list_item_featured, parent, false);

                    featuredHolder = new FeaturedHolder(view);
                    view.setTag(featuredHolder);
                } else {
                    featuredHolder = (FeaturedHolder) view.getTag();
                }

                // Each bind rebuilds the carousel adapter, keeping it in step with featuredPlaces.
                featuredHolder.bindList(context, featuredPlaces, scrollListener, clickListener);

                return view;
            }
            case 5: {
                if(view == null){
                    // The location name is read only when the separator is first inflated; a
                    // recycled separator keeps the text it already shows.
                    view = LayoutInflater.from(context).inflate(R.layout.places_outside_location_tag_separator, parent, false);

                    ((ICTextView) view.findViewById(R.id.location_text)).setText(EVAppController.getInstance().getAppSettings().getSelectedLocationTag().getName());
                }
                return view;
            }
            case 6: {
                if(view == null){
                    // This placeholder is shown when there are no inside items; it carries no
                    // data, so a recycled one is returned unchanged.
                    return LayoutInflater.from(context).inflate(R.layout.error_no_item_found, parent, false);
                }
                return view;
            }
            case 0:
            default: {

                PlaceItemViewHolder placeItemViewHolder;
                if (view == null) {
                    placeItemViewHolder = new PlaceItemViewHolder(context, parent);
                    view = placeItemViewHolder.itemView;
                    view.setTag(placeItemViewHolder);

                } else {
                    placeItemViewHolder = (PlaceItemViewHolder) view.getTag();
                }

                final Place2 place;

                // These four branches must stay in step with getItemViewType, or the Place2 cast
                // reads the wrong entry.
                if (featuredPlaces.size() == 0 && position < items.size()) {
                    place = (Place2) items.get(position);
                } else if (featuredPlaces.size() > 0 && position < items.size() + 1) {
                    place = (Place2) items.get(position - 1);
                } else if (featuredPlaces.size() == 0){
                    place = (Place2) outsidePlaces.get(position - (items.size() != 0 ? (items.size() + 1) : 2));
                } else {
                    place = (Place2) outsidePlaces.get(position - (items.size() != 0 ? (items.size() + 2) : 3));
                }

                placeItemViewHolder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // List rows open the place profile, while carousel cards call
                        // onPlaceClick.
                        clickListener.onPlaceProfileTap(place);
                        AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, place.getId(), null);
                    }
                });

                AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);
            }
            break;

        }

        return view;
    }

    private static class FeaturedHolder {
        private RecyclerView recycler;

        private FeaturedHolder(View view) {
            this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
        }

        private void bindList(Context context,
                              ArrayList<Place2> items,
                              final ICLinearLayoutManager.SavedState savedInstanceState,
                              ClickListener clickListener) {

            PlaceCarouselAdapter adapter = new PlaceCarouselAdapter(context, items, clickListener);
            recycler.setAdapter(adapter);

            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, ICLinearLayoutManager.HORIZONTAL, false);
            // Restores the carousel scroll position before the manager is attached, so a recycled
            // row reopens where it was.
            layoutManager.restoreState(savedInstanceState);

            recycler.setLayoutManager(layoutManager);
            // Clears listeners left by earlier binds of this recycled row so scroll saving is not
            // duplicated.
            recycler.clearOnScrollListeners();
            // PagerSnapHelper refuses to attach while the RecyclerView already has a fling
            // listener, and a previous bind's snap helper leaves one in place, so it is cleared
            // first.
            recycler.setOnFlingListener(null);

            // Snap the carousel items while scrolling
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Every scroll step writes the position into the shared SavedState that the
                    // next bind restores.
                    savedInstanceState.saveState(layoutManager);
                }
            });
        }
    }

    /**
     * Callbacks shared by this adapter, FeaturedListAdapter and the carousel: carousel cards call
     * onPlaceClick, list rows call onPlaceProfileTap, and ad actions call onAdClick.
     */
    public interface ClickListener {
        void onPlaceClick(Place2 place2);
        void onPlaceProfileTap(Place2 place2);
        void onAdClick(ContentField contentField);
    }
}
