/*
 * Binds featured places to compact cards in a horizontal RecyclerView, sizing each card narrower
 * than the screen so the next one shows at the edge. Tapping a card reports it through the shared
 * click listener and logs a tap, and each bind logs an impression.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.views.place.MinimalPlaceItemViewHolder;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;

public class PlaceCarouselAdapter extends RecyclerView.Adapter<MinimalPlaceItemViewHolder> {

    private ArrayList<Place2> items;
    private Context context;
    private PlaceListAdapter.ClickListener clickListener;

    public PlaceCarouselAdapter(Context context, ArrayList<Place2> items, PlaceListAdapter.ClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MinimalPlaceItemViewHolder holder, int position) {
        final Place2 place = items.get(position);

        if (holder instanceof MinimalPlaceItemViewHolder) {
            ((MinimalPlaceItemViewHolder) holder).bind(place, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carousel taps use onPlaceClick, unlike the list rows, which call
                    // onPlaceProfileTap.
                    clickListener.onPlaceClick(place);
                    AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, place.getId(), null);
                }
            });

            AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);
        }
    }

    @NonNull
    @Override
    public MinimalPlaceItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        MinimalPlaceItemViewHolder holder = new MinimalPlaceItemViewHolder(context, viewGroup);
        // Card width is five sixths of the screen width, multiplied before dividing so integer
        // division loses less; on a 1080 px screen that is 1080 * 5 / 6 = 900 px.
        int width = DeviceInfo.getInstance().getScreenWidth() * 5 / 6;

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal margin of 6 dp
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        // The 6 dp margin is converted to pixels for this display (for example 18 px at density
        // 3.0) and applied only to the left and right.
        layoutParams.setMargins(margin, 0, margin, 0);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

}
