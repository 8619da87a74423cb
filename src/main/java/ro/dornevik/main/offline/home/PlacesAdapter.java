/*
 * Adapter for a horizontal list of places: each row is a data-bound item given one place and the
 * home callbacks, one row per array element.
 */
package ro.dornevik.main.offline.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ro.dornevik.main.binding.PlacesItemBinding;
import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.toolbox.BindingViewHolder;

public class PlacesAdapter extends RecyclerView.Adapter<BindingViewHolder<PlacesItemBinding>> {

    /**
     * Stored as given; the row count is its length.
     */
    private Place2[] places;
    private Context context;
    private HomeCallbacks listener;

    public PlacesAdapter(Place2[] places, Context context, HomeCallbacks listener) {
        this.places = places;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<PlacesItemBinding> holder, int position) {
        // The binding is applied at once, then a view of the place is recorded under the profile
        // category with no second id; this repeats each time a row is bound again.
        Place2 place = places[position];
        holder.getBinding().setListener(listener);
        holder.getBinding().setPlace(place);
        holder.getBinding().executePendingBindings();
        AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);
    }

    @Override
    public int getItemCount() {
        return places.length;
    }

    @Override
    public BindingViewHolder<PlacesItemBinding> onCreateViewHolder(ViewGroup parent, int viewType) {

        PlacesItemBinding binding = PlacesItemBinding.inflate(LayoutInflater.from(context), parent, false);

        return new BindingViewHolder<PlacesItemBinding>(binding);
    }
}
