/*
 * Shows a list of events as tappable cards in a RecyclerView, reading `Event` objects from a list
 * the caller supplies and keeps. Binding fills each card with the cover image, the title, the
 * start day and month, and a "@ " label for the host or location, then records an analytics hit.
 * Each view holder forwards taps to one shared listener as an adapter position, so the caller
 * looks the event up in its own list.
 */
package ro.dornevik.main.brandlist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.views.place.brand.EVBrandEventsListItemView;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {
	private ArrayList<Object> events;
	private Context context;
	private EventClickListener listener;


	public interface EventClickListener {
		void onItemClick(int position);
	}

	public EventsAdapter(ArrayList<Object> events, Context context, EventClickListener listener) {
		this.events = events;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(EventViewHolder viewHolder, int index) {
		// The list is typed `Object`, so every entry at a bound index must be an `Event`, or this
		// cast throws.
		Event viewedEvent = (Event) events.get(index);
		Uri cover = Uri.parse(viewedEvent.getCoverUrl());

		ImageLoader2.loadImage(viewHolder.view.getCover(), cover);
		viewHolder.view.getTitle().setText(viewedEvent.getName());
		DateHelper dates = new DateHelper(viewedEvent.getStartDate());

		viewHolder.view.getDateDay().setText(dates.getDayOfMonth());
		// `toUpperCase()` with no argument follows the device's default locale.
		viewHolder.view.getDateMonth().setText(dates.getShortMonthName().toUpperCase());

		// The host wins over the location, so an event with both shows "@ hostName". The
		// empty-text branch matters because views are recycled and would otherwise keep the
		// previous row's label.
		if(viewedEvent.getHost() != null) {
			viewHolder.view.getHost().setText("@ " + viewedEvent.getHost().getName());
		} else if (viewedEvent.getLocation() != null){
			viewHolder.view.getHost().setText("@ " + viewedEvent.getLocation().getName());
		} else {
			viewHolder.view.getHost().setText("");
		}

		// This runs on every bind, so scrolling an event off screen and back records it again. The
		// organizer id is sent as null when there is no organizer.
		AnalyticsTracker.trackEvent(AnalyticsCategory.EVENT, viewedEvent.getId(), viewedEvent.getOrganizer() == null ? null : viewedEvent.getOrganizer().getId());
	}

	@Override
	public int getItemCount() {
		return events.size();
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup viewgroup, int arg1) {
		// The view type is ignored, because every row uses the same card, built in code rather
		// than inflated into `viewgroup`.
		EVBrandEventsListItemView layout = new EVBrandEventsListItemView(context);

		return new EventViewHolder(layout, listener);
	}

	public static class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public EVBrandEventsListItemView view;
		private EventClickListener listener;

		public EventViewHolder(EVBrandEventsListItemView v, EventClickListener listener) {
			super(v);
			view = v;
			view.setOnClickListener(this);
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// The position is read at click time, so it reflects any changes made to the list
			// since the card was bound.
			int position = getAdapterPosition();
			listener.onItemClick(position);
		}
	}
}
