/*
 * Feeds a ListView with places and promotions, optionally preceded by one row holding a horizontal
 * carousel of featured places and followed by one loading row while more items are fetched.
 * getItemViewType maps each list position to a view type, and getView switches on that type to
 * build or reuse the matching row. Whenever the carousel row is present, every content position is
 * shifted down by one. The items list, the loading flag and the featured list are held by
 * reference, so the caller can change them and refresh the ListView. Binding a place or ad row
 * also records an analytics impression.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.place.PlaceItemViewHolder;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;

public class FeaturedListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Object> items;
    /**
     * Shared with the caller and read on every getCount, so flipping it adds or removes the
     * trailing loading row without rebuilding the adapter.
     */
    private AtomicBoolean loadingMore;
    private String listTitle;
    private ArrayList<Place2> featuredPlaces;
    /**
     * Scroll position of the featured carousel. It is restored on each bind and updated on each
     * carousel scroll, so it survives row recycling.
     */
    private ICLinearLayoutManager.SavedState scrollListener;
    private PlaceListAdapter.ClickListener clickListener;

    public FeaturedListAdapter(Context context, ArrayList<Object> items, AtomicBoolean loadingMore, String listTitle,
                               ArrayList<Place2> featuredPlaces, ICLinearLayoutManager.SavedState scrollListener, PlaceListAdapter.ClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.listTitle = listTitle;
        this.loadingMore = loadingMore;
        this.featuredPlaces = featuredPlaces;
        this.scrollListener = scrollListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {

        if (items == null)
            return 0;

        // Counts the inside rows, plus one loading row while loadingMore is set, plus one carousel
        // row when there are featured places. Example: 4 items, 3 featured places and loading on
        // give 4 + 1 + 1 = 6 rows.
        return  items.size() +
                (loadingMore.get() ? 1 : 0) +
                (featuredPlaces.size() > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {

        if (items == null)
            return null;

        // Position 0 is the carousel row, so shift down to index into items; the carousel row
        // itself becomes -1 and returns null below.
        if (featuredPlaces.size() > 0)
            position--;

        if (position < 0)
            return null;

        // The loading row lies past the end of items and also yields null.
        return position < items.size()
                ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        if (items == null)
            return 0;

        // Ids simply follow list positions.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 4 are place, spacer for a null entry, promotion, loading row and featured
        // carousel; ListView only hands back a recycled view of the same type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions up to the carousel row plus all items are content rows, and anything after is
        // the loading row (type 3). Example with 3 featured places and 4 items: position 0 is the
        // carousel, 1 to 4 map to items 0 to 3, and 5 is loading.
        if (position < (featuredPlaces.size() < 1 ? items.size() : items.size() + 1)) {

            if (position == 0 && featuredPlaces.size() > 0)
                return 4;

            // Featured place was on position 0, so we have to decrement it,
            // so it will point to the position in the main array

            int itemPosition = featuredPlaces.size() > 0 ? position - 1 : position;

            Object object = items.get(itemPosition);

            // A null entry is drawn as a zero-height spacer instead of reaching the Place2 cast in
            // getView.
            if (object == null)
                return 1;

            if (object instanceof Promotion)
                return 2;

            return 0;
        }

        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Index into items for content rows; only the place and promotion cases read it.
        int actualPosition = featuredPlaces.size() == 0 ? position : position - 1;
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
                // A dismissed ad view is not reused; a fresh one is created so the new promotion
                // is shown.
                if (view == null || ((EVAdDornevikView) view).isDismissed()) {
                    view = new EVAdDornevikView(context);
                }

                final Promotion promotion = (Promotion) items.get(actualPosition);

                // Taps forward the action to the listener and log a tap with the promotion id.
                EVAdDornevikView.AdActionCallback callback = new EVAdDornevikView.AdActionCallback() {
                    @Override
                    public void onAction(ContentField action) {
                        clickListener.onAdClick(action);
                        AnalyticsTracker.trackAction(AnalyticsCategory.AD, AnalyticsAction.TAP, String.valueOf(promotion.getId()), null);
                    }
                };

                // The impression is logged each time this row is bound, so scrolling it back into
                // view counts again.
                AnalyticsTracker.trackEvent(AnalyticsCategory.AD, String.valueOf(promotion.getId()), null);

                ((EVAdDornevikView) view).bind(promotion, items, this, callback, EVAdDornevikView.AdTargetType.PLACES, listTitle);

                return view;
            }
            case 3: {
                if (view == null){
                   // The loading row has no data to bind, so a recycled one is returned as is.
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

                // Rebinds the carousel on every getView, including for a recycled row, so it
                // reflects the current featuredPlaces.
                featuredHolder.bindList(context, featuredPlaces, scrollListener, clickListener);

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

                // Any entry that is neither null nor a Promotion reaches here and is cast to
                // Place2.
                final Place2 place = (Place2) items.get(actualPosition);
                placeItemViewHolder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a list row opens the profile, whereas carousel taps go through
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

    /**
     * Caches the carousel RecyclerView found in the featured row's layout; the holder is stored as
     * the row's tag.
     */
    private static class FeaturedHolder {
        private RecyclerView recycler;

        private FeaturedHolder(View view) {
            this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
        }

        private void bindList(Context context,
                              ArrayList<Place2> items,
                              final ICLinearLayoutManager.SavedState savedInstanceState,
                              PlaceListAdapter.ClickListener clickListener) {

            // A new adapter and layout manager are created on every bind, wrapping the shared
            // featured list.
            PlaceCarouselAdapter adapter = new PlaceCarouselAdapter(context, items, clickListener);
            recycler.setAdapter(adapter);

            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, ICLinearLayoutManager.HORIZONTAL, false);
            // Restores the saved scroll position before the manager is attached, so a recycled or
            // recreated row reopens where the user left it.
            layoutManager.restoreState(savedInstanceState);

            recycler.setLayoutManager(layoutManager);
            // Drops listeners from earlier binds of this recycled row; otherwise each bind would
            // add another state saver.
            recycler.clearOnScrollListeners();

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Saves the scroll state after every scroll step into the shared SavedState
                    // that the next bind restores from.
                    savedInstanceState.saveState(layoutManager);
                }
            });
        }
    }
}
