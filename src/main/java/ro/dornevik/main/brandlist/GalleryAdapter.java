/*
 * Shows a horizontal or grid strip of photos in a RecyclerView, one image per URL string in a list
 * the caller keeps. Binding only parses the URL at that index and hands it to `ImageLoader2` for
 * the card's cover view. Each holder reports taps to one shared listener as an adapter position,
 * which the caller uses to index its own URL list.
 */
package ro.dornevik.main.brandlist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.views.place.brand.EVBrandGalleryListItemView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
	private ArrayList<String> photoUrls;
	private Context context;
	private GalleryClickListener listener;

	public interface GalleryClickListener {
		void onItemClick(int position);
	}

	public GalleryAdapter(ArrayList<String> photoUrls, Context context, GalleryClickListener listener) {
		this.photoUrls = photoUrls;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(GalleryViewHolder viewHolder, int index) {
		// Each string is parsed as a URI as it stands, so the caller's list should hold full image
		// addresses.
		Uri cover = Uri.parse(photoUrls.get(index));

		ImageLoader2.loadImage(viewHolder.view.getCover(), cover);
	}

	@Override
	public int getItemCount() {
		return photoUrls.size();
	}

	@Override
	public GalleryViewHolder onCreateViewHolder(ViewGroup viewgroup, int arg1) {
		// The view type is ignored, since every cell is the same gallery card built in code.
		EVBrandGalleryListItemView layout = new EVBrandGalleryListItemView(context);

		return new GalleryViewHolder(layout, listener);
	}

	public static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public EVBrandGalleryListItemView view;
		private GalleryClickListener listener;

		public GalleryViewHolder(EVBrandGalleryListItemView v, GalleryClickListener listener) {
			super(v);
			view = v;
			view.setOnClickListener(this);
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// The position, not the URL, goes to the listener, so the listener must read the same
			// list this adapter was built with.
			int position = getAdapterPosition();
			listener.onItemClick(position);
		}
	}
}
