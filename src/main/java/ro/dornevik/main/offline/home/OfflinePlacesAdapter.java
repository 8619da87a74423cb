/*
 * Shows an array of saved places as RecyclerView cards and reports taps back through
 * PlaceClickListener. The adapter keeps the context, listener and array passed to its constructor.
 * onCreateViewHolder inflates a PlaceViewHolder, which styles its card once when it is created.
 * onBindViewHolder then fills that holder from the place at the given position and logs an
 * analytics event. There is a single view type, so every created holder is a PlaceViewHolder.
 */
package ro.dornevik.main.offline.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class OfflinePlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Looks up the card's views once, at creation, so binding only sets text, image, visibility
     * and the click listener; the same holder is reused for different places as the list scrolls.
     */
    private static class PlaceViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView imageView;
        private ICTextView nameView;
        private ICTextView typeView;

        private LinearLayout countersWrapper;

        private ICTextView eventsView;
        private ICTextView menusView;
        private ICTextView offersView;
        private ICTextView priceListsView;
        private ICTextView panoramaView;
        private ICTextView dailyMenuView;

        public PlaceViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_offline_places_list_item, parent, false));

            // The card background is built by DrawableFactory from a white and a light grey
            // colour, and it is set on the item_background child rather than on the root view.
            Drawable itemBackground = DrawableFactory.getBorderAndShadowDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD"));

            ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.item_background), itemBackground);

            // Set color
            LinearLayout detailsWrapper = (LinearLayout) itemView.findViewById(R.id.place_list_item_details_wrapper);

            int accentColor = Color.parseColor("#000000");
            DrawableTinter.tint(detailsWrapper, accentColor);

            typeView = (ICTextView) itemView.findViewById(R.id.place_type);
            nameView = (ICTextView) itemView.findViewById(R.id.place_name);
            imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.place_image);

            eventsView = (ICTextView) itemView.findViewById(R.id.place_list_item_events_name);
            // Each counter label gets its own drawable, because buildBorderDrawable creates a new
            // instance on every call; no two views share one drawable.
            ViewUtils.setBackgroundCompat(eventsView, buildBorderDrawable());
            menusView = (ICTextView) itemView.findViewById(R.id.place_list_item_menus_name);
            ViewUtils.setBackgroundCompat(menusView, buildBorderDrawable());
            offersView = (ICTextView) itemView.findViewById(R.id.place_list_item_offers_name);
            ViewUtils.setBackgroundCompat(offersView, buildBorderDrawable());
            priceListsView = (ICTextView) itemView.findViewById(R.id.place_list_item_price_lists_name);
            ViewUtils.setBackgroundCompat(priceListsView, buildBorderDrawable());
            panoramaView = (ICTextView) itemView.findViewById(R.id.place_list_item_panorama_name);
            ViewUtils.setBackgroundCompat(panoramaView, buildBorderDrawable());
            dailyMenuView = (ICTextView) itemView.findViewById(R.id.place_list_item_daily_menu_name);
            ViewUtils.setBackgroundCompat(dailyMenuView, buildBorderDrawable());

            countersWrapper = (LinearLayout) itemView.findViewById(R.id.place_list_item_counters_wrapper);

        }

        /**
         * Returns a new rounded rectangle with no fill and a 2-pixel light grey stroke;
         * GradientDrawable takes the corner radius and stroke width in raw pixels, not dp.
         */
        private Drawable buildBorderDrawable() {
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setShape(GradientDrawable.RECTANGLE);
            myGrad.setCornerRadius(5);
            myGrad.setStroke(2, Color.parseColor("#CCCCCC"));

            return myGrad;
        }


        /**
         * Fills the card for one place. Holders are recycled, so whenever the counters row is
         * shown, every label's visibility is set explicitly and nothing carries over from the
         * previous place.
         */
        public void bind(final Place2 place, final PlaceClickListener listener) {

            // Set fields

            nameView.setText(place.getName());
            nameView.setTag(place.getName());
            typeView.setText(place.getCategoryLabels());
            imageView.setActualImage(place.getSavedCoverUri());

            // Counters
            Boolean hasCounters = false;

            // hasCounters becomes true if any of the six indicators is present; with all counts at
            // zero and no panorama, the whole counters row is hidden.
            if (place.getMenuProductCount() > 0) hasCounters = true;
            if (place.getUpcomingEventsCount() > 0) hasCounters = true;
            if (place.getActiveOffersCount() > 0) hasCounters = true;
            if (place.getPriceListCount() > 0) hasCounters = true;
            if (place.getHasPanorama()) hasCounters = true;
            if (place.getDailyMenuCount() > 0) hasCounters = true;

            if (hasCounters) {
                String category = place.getCategory();
                // Because && binds tighter than ||, this reads as (pub and caffe and bar) or
                // restaurant: a category containing "restaurant" takes this branch on its own,
                // while one containing only "pub" does not. This branch can show the menu label
                // but never the price-list label; the else branch is the reverse.
                if (category.contains("pub") && category.contains("caffe") && category.contains("bar") || category.contains("restaurant")) {
                    priceListsView.setVisibility(View.GONE);
                    // For example, a restaurant with 3 menu products and 2 price lists shows the
                    // menu label and hides the price-list label.
                    if (place.getMenuProductCount() == 0) {
                        menusView.setVisibility(View.GONE);
                    } else {
                        menusView.setVisibility(View.VISIBLE);
                    }
                } else {
                    menusView.setVisibility(View.GONE);
                    if (place.getPriceListCount() == 0) {
                        priceListsView.setVisibility(View.GONE);
                    } else {
                        priceListsView.setVisibility(View.VISIBLE);
                    }
                }
                if (place.getUpcomingEventsCount() == 0) {
                    eventsView.setVisibility(View.GONE);
                } else {
                    eventsView.setVisibility(View.VISIBLE);
                }
                if (place.getActiveOffersCount() == 0) {
                    offersView.setVisibility(View.GONE);
                } else {
                    offersView.setVisibility(View.VISIBLE);
                }
                if (place.getHasPanorama()) {
                    panoramaView.setVisibility(View.VISIBLE);
                } else {
                    panoramaView.setVisibility(View.GONE);
                }
                if (place.getDailyMenuCount() > 0) {
                    dailyMenuView.setVisibility(View.VISIBLE);
                } else {
                    dailyMenuView.setVisibility(View.GONE);
                }
                countersWrapper.setVisibility(View.VISIBLE);
            } else {
                // Only the wrapper is hidden here; the labels inside keep whatever visibility an
                // earlier bind gave them, which stays unseen while the wrapper is gone.
                countersWrapper.setVisibility(View.GONE);
            }

            // A new listener is created on each bind and captures this place, so a recycled card
            // reports the place it now shows rather than the one it first showed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClick(place);
                }
            });

        }
    }

    public interface PlaceClickListener {
        void onPlaceClick(Place2 place);
    }

    private Context context;
    private PlaceClickListener listener;
    /**
     * The adapter holds the caller's array itself, not a copy, and reads it by position and
     * length.
     */
    private Place2[] places;

    public OfflinePlacesAdapter(Context context, PlaceClickListener listener, Place2[] places) {
        this.context = context;
        this.listener = listener;
        this.places = places;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, which matches onCreateViewHolder always building a
        // PlaceViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        return places.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaceViewHolder) {

            Place2 place = places[position];

            PlaceViewHolder viewHolder = (PlaceViewHolder) holder;
            viewHolder.bind(place, listener);

            // Sends a PROFILE analytics event with the place id each time the row is bound, so a
            // row scrolled off screen and back on is reported again.
            AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's.
        LayoutInflater from = LayoutInflater.from(context);
        return new PlaceViewHolder(from, parent);
    }
}
