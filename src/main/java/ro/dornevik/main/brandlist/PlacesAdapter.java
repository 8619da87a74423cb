/*
 * Shows a list of places as tappable cards in a RecyclerView, reading `Place2` objects from a list
 * the caller supplies and keeps. Binding hands the whole place to the card's own `bind`, then
 * records a profile analytics hit with no second id. Each view holder reports taps to one shared
 * listener as an adapter position, which the caller uses to index its own list.
 */
package ro.dornevik.main.brandlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.place.brand.EVBrandPlacesListItemView;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
	private ArrayList<Object> places;
	private Context context;
	private PlaceClickListener listener;


	public interface PlaceClickListener {
		void onItemClick(int position);
	}

	public PlacesAdapter(ArrayList<Object> places, Context context, PlaceClickListener listener) {
		this.places = places;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(PlaceViewHolder viewHolder, int index) {
		// The list is typed `Object`, so every entry at a bound index must be a `Place2`, or this
		// cast throws.
		Place2 place = (Place2) places.get(index);
		viewHolder.view.bind(place);

		// This fires on every bind, so a place scrolled back into view is tracked again.
		AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);
	}

	@Override
	public int getItemCount() {
		return places.size();
	}

	@Override
	public PlaceViewHolder onCreateViewHolder(ViewGroup viewgroup, int arg1) {
		// The view type is ignored, because every row uses the same place card built in code.
		EVBrandPlacesListItemView layout = new EVBrandPlacesListItemView(context);

		return new PlaceViewHolder(layout, listener);
	}

	public static class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public EVBrandPlacesListItemView view;
		private PlaceClickListener listener;

		public PlaceViewHolder(EVBrandPlacesListItemView v, PlaceClickListener listener) {
			super(v);
			view = v;
			view.setOnClickListener(this);
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// The position, read at tap time, is the only thing passed on, so the listener must
			// read the same list this adapter holds.
			int position = getAdapterPosition();
			listener.onItemClick(position);
		}
	}
}
