/*
 * Lays out a place profile page in a ListView by flattening a `Place2` into an ordered list of
 * `Row`s, each a kind number plus an optional payload. `rebuildRows` decides the order, and
 * `getView` switches on the kind to build or recycle the matching view. The cover and description
 * rows share one binder each. Carousel rows (events, places, offers, gallery) keep one binder per
 * position in `holders`. All user actions go to one `PlaceDetailsListener`. Calling
 * `notifyDataSetChanged` rebuilds the rows from the place's current state before the list
 * refreshes.
 */
package ro.dornevik.main.brandlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.controllers.brand.BrandCoverBinder;
import ro.dornevik.main.controllers.brand.BrandDescriptionBinder;
import ro.dornevik.main.controllers.brand.BrandEventsBinder;
import ro.dornevik.main.controllers.brand.BrandGalleryBinder;
import ro.dornevik.main.controllers.brand.BrandOffersBinder;
import ro.dornevik.main.controllers.brand.BrandPlacesBinder;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.FollowHolder;
import ro.dornevik.main.views.place.place_details.SeparatorHolder;

public class PlaceDetailsAdapter extends BaseAdapter {
	private Place2 place;
	private Context context;

	private BrandCoverBinder headerBinder;
	private BrandDescriptionBinder infoBinder;

	/**
	 * Indexed by row position, with null where a position has no carousel binder. It only grows,
	 * so a binder can outlive the row it was made for.
	 */
	private ArrayList<Object> holders = new ArrayList<>();

	/**
	 * Rebuilt from scratch on each refresh. `getCount`, `getItemViewType` and `getItem` all read
	 * from it.
	 */
	private ArrayList<Row> rows = new ArrayList<>();

	private PlaceDetailsListener listener;

	public PlaceDetailsAdapter(Context context, Place2 place, PlaceDetailsListener listener){
		super();

		this.context = context;
		this.place = place;
		this.listener = listener;

		// Rows are built here so `getCount` is valid before the first layout. `place` and its
		// profile sections must be non-null at this point.
		rebuildRows();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).kind;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Pads `holders` so that `get` and `set` at any current position cannot go out of range
		// after a rebuild adds rows.
		while(holders.size() < getCount())
			holders.add(null);


		// Kind numbers match the list above `rebuildRows`. Kind 8, the separator, has no case of
		// its own and falls to `default`.
		switch(getItemViewType(position)) {
			case 0: // cover
				if(headerBinder == null)
					headerBinder = new BrandCoverBinder();

				// A fresh click listener is made on every bind, and it calls the adapter's
				// listener when the header is tapped.
				return headerBinder.bindCover(convertView, place, context, 	new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onHeaderClick();
					}
				});
			case 1: // description
				if(infoBinder == null)
					infoBinder = new BrandDescriptionBinder();

				return infoBinder.bindDescription(convertView, rows.get(position).payload, context);

			case 2: { // followers
				FollowHolder cellHolder;
				// Standard ListView recycling: a new cell stores its holder in the view tag, and a
				// recycled cell gets that holder back. This works because ListView only passes
				// back views of the same type.
				if(convertView == null) {
					cellHolder = new FollowHolder(context, parent);
					convertView = cellHolder.itemView;

					convertView.setTag(cellHolder);
				} else {
					cellHolder = (FollowHolder) convertView.getTag();
				}

				cellHolder.bind(place, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								listener.onEditClick();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								listener.onShowAllClick();
							}
						}
				);
				return convertView;
			}
			case 3: { // border
				// Border rows carry no data, so a recycled view is returned unchanged.
				return convertView == null ? new BorderViewHolder(context, parent).itemView : convertView;
			}
			case 4: // events
			{
				// A binder left at this position is reused only if it has the right class. For
				// example, if a rebuild puts a gallery where an events section used to be, the old
				// binder is replaced here.
				if(!(holders.get(position) instanceof BrandEventsBinder))
					holders.set(position, new BrandEventsBinder());

				return ((BrandEventsBinder) holders.get(position)).bindEvents(convertView, rows.get(position).payload, this.context, listener);
			}
			case 5: { // places
				if(!(holders.get(position) instanceof BrandPlacesBinder))
					holders.set(position, new BrandPlacesBinder());

				return ((BrandPlacesBinder) holders.get(position)).bindPlaces(convertView, rows.get(position).payload, this.context, listener);
			}
			case 6: { // offers
				if(!(holders.get(position) instanceof BrandOffersBinder))
					holders.set(position, new BrandOffersBinder());

				return ((BrandOffersBinder) holders.get(position)).bindOffers(convertView, rows.get(position).payload, this.context, listener);
			}
			case 7: { // gallery
				if(!(holders.get(position) instanceof BrandGalleryBinder))
					holders.set(position, new BrandGalleryBinder());

				return ((BrandGalleryBinder) holders.get(position)).bindGallery(convertView, rows.get(position).payload, this.context, listener);

			}
			case 9: { // contact
				ContactItemViewHolder cellHolder;
				if(convertView == null) {
					cellHolder = new ContactItemViewHolder(context, parent);
					convertView = cellHolder.itemView;

					convertView.setTag(cellHolder);
				} else {
					cellHolder = (ContactItemViewHolder) convertView.getTag();
				}

				cellHolder.bind((ContactItemViewHolder.ContactItem) rows.get(position).payload);
				return convertView;
			}

			default: // separator
				return convertView == null ? new SeparatorHolder(context, parent).itemView : convertView;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The rows must be rebuilt before `super` tells the ListView to re-query, or the list
		// would read the old `rows`.
		rebuildRows();
		super.notifyDataSetChanged();
	}

	// Row kinds: 0 cover, 1 description, 2 followers, 3 border, 4 events,
	// 5 places, 6 offers, 7 gallery, 8 separator, 9 contact
	private void rebuildRows(){
		rows.clear();

		// For a place with followers, two contacts and one event section, the kinds come out as
		// 8,0,8, 3,2,3,8, 3,9,9,3,8, 4,8, which is 14 rows.
		rows.add(new Row(8, null));

		rows.add(new Row(0, null));

		rows.add(new Row(8, null));

		// The followers block is wrapped in borders and followed by a separator. It is left out
		// entirely when the place cannot have followers.
		if(place.getCanHaveFollowers()) {
			rows.add(new Row(3, null));

			rows.add(new Row(2, null));

			rows.add(new Row(3, null));

			rows.add(new Row(8, null));
		}

		//CONTACT
		if(place.getContactDetails() != null && !place.getContactDetails().isEmpty()) {
			rows.add(new Row(3, null));

			for (final ContactDetail contact: place.getContactDetails()) {
				// Contact types missing from the switch keep icon 0.
				int icon = 0;

				switch (contact.getType()) {
					case PHONE:
						icon = R.drawable.place_contact_phone;
						break;
					case CONTACT_EMAIL:
						icon = R.drawable.place_contact_mail;
						break;
					case WEBSITE_URL:
						icon = R.drawable.place_contact_webpage;
						break;
					case FACEBOOK_URL:
						icon = R.drawable.place_contact_facebook;
						break;
				}

				ContactItemViewHolder.ContactItem contactItem =
						new ContactItemViewHolder.ContactItem(icon, contact.getDisplayLabel(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// `contact` is final so each row's click handler reports its own
								// contact detail.
								listener.onContactClick(contact);
							}
						});

				rows.add(new Row(9, contactItem));
			}

			rows.add(new Row(3, null));

			rows.add(new Row(8, null));

		}

		//CAROUSELS

		for (ProfileSection section : place.getProfileSections()) {
			int item_type = 0;

			switch(section.getType()) {
				case EVENT_LIST:
					item_type = 4; break;
				case PHOTO_GALLERY:
					item_type = 7; break;
				case OFFER_LIST:
					item_type = 6; break;
				case PLACE_LIST:
					item_type = 5; break;
				// Any section type not listed here is drawn as a description row.
				default:
					item_type = 1;
			}

			rows.add(new Row(item_type, section));
			rows.add(new Row(8, null));
		}
	}

	@Override
	public ProfileSection getItem(int position) {
		Object payload = rows.get(position).payload;
		// Only section rows (kinds 1 and 4 to 7) carry a `ProfileSection`. Every other row returns
		// null.
		return payload instanceof ProfileSection ? (ProfileSection) payload : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across rebuilds.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover kinds 0 to 9, since ListView needs every value from `getItemViewType` to be
		// below this count.
		return 10;
	}

	public interface PlaceDetailsListener {
		void onListItemClick(ArrayList<Object> content, int position);
		void onEventClick(ContentField event);
		void onItemSelected(ArrayList<Object> content, int position);
		void onItemSwiped(ArrayList<Object> content, int position);
		void onContactClick(ContactDetail android);
		void onEditClick();
		void onShowAllClick();
		void onMapClick();
		void onCallClick();

		void onHeaderClick();
		void onSectionClick(ProfileSection profileSection, int position);
	}

	/**
	 * Pairs a kind number with its payload: a `ProfileSection` for section rows, a `ContactItem`
	 * for contact rows, and null for the rest.
	 */
	private static class Row {
		private Integer kind;
		private Object payload;

		private Row(Integer kind, Object payload) {
			this.kind = kind;
			this.payload = payload;
		}
	}
}
