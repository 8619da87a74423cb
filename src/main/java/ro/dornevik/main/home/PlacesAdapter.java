/*
 * Feeds the horizontal places strip inside one places row of HomeAdapter, reading places straight
 * from the section's list. Each place is bound to a MinimalPlaceItemViewHolder, a tap opens the
 * place's action through the navigator, and views and taps are recorded for analytics.
 */
package ro.dornevik.main.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.place.MinimalPlaceItemViewHolder;

public class PlacesAdapter extends RecyclerView.Adapter<MinimalPlaceItemViewHolder> {
    private Context context;
    private Homepage.PlacesSection section;
    private HomeFragment.HomeNavigator navigator;

    public PlacesAdapter(Homepage.PlacesSection section, Context context, HomeFragment.HomeNavigator navigator) {
        this.section = section;
        this.context = context;
        this.navigator = navigator;
    }

    @Override
    public int getItemCount() {
        // Reads the section's list live, so the count follows that list.
        return section.getItems().size();
    }

    @NonNull
    @Override
    public MinimalPlaceItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new MinimalPlaceItemViewHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(final MinimalPlaceItemViewHolder holder, int position) {
        final Place2 place2 = section.getItems().get(position);
        // A tap forwards the place's action first, then records a PROFILE tap with no organizer
        // id.
        holder.bind(place2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.openAction(place2.getAction());
                AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, place2.getId(), null);
            }
        });
        // Recorded on every bind, so a place scrolled back into view is counted again.
        AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place2.getId(), null);
    }
}
