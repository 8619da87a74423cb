/*
 * Shows a list of offers as tappable cards in a RecyclerView, reading `Offer` objects from a list
 * the caller supplies and keeps. Binding loads the offer photo and name into the card, then
 * records an analytics hit for the offer and its place. Each view holder reports taps to one
 * shared listener as an adapter position, so the caller looks the offer up in its own list.
 */
package ro.dornevik.main.brandlist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Offer;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.views.place.brand.EVBrandOffersListItemView;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {
	private ArrayList<Object> offers;
	private Context context;
	private OfferClickListener listener;

	public interface OfferClickListener {
		void onItemClick(int position);
	}

	public OffersAdapter(ArrayList<Object> offers, Context context, OfferClickListener listener) {
		this.offers = offers;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(OfferViewHolder viewHolder, int index) {
		// The list is typed `Object`, so every entry at a bound index must be an `Offer`, or this
		// cast throws.
		Offer offer = (Offer) offers.get(index);
		Uri cover = Uri.parse(offer.getPhotoUrl());

		ImageLoader2.loadImage(viewHolder.view.getCover(), cover);
		viewHolder.view.getTitle().setText(offer.getName());

		// The offer id is turned into a string for the tracker, and the place id is sent as null
		// when the offer has no place. This fires on every bind, including rebinds after
		// scrolling.
		AnalyticsTracker.trackEvent(AnalyticsCategory.OFFER, String.valueOf(offer.getId()), offer.getPlace() == null ? null : offer.getPlace().getId());
	}

	@Override
	public int getItemCount() {
		return offers.size();
	}

	@Override
	public OfferViewHolder onCreateViewHolder(ViewGroup viewgroup, int arg1) {
		// The view type is ignored, because every row uses the same offer card built in code.
		EVBrandOffersListItemView layout = new EVBrandOffersListItemView(context);

		return new OfferViewHolder(layout, listener);
	}

	public static class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public EVBrandOffersListItemView view;
		private OfferClickListener listener;

		public OfferViewHolder(EVBrandOffersListItemView v, OfferClickListener listener) {
			super(v);
			view = v;
			view.setOnClickListener(this);
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// The position is read when the tap happens, so it reflects list changes made after
			// binding.
			int position = getAdapterPosition();
			listener.onItemClick(position);
		}
	}
}
