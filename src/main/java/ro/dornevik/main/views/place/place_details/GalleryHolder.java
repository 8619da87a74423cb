/*
 * Shows a place gallery as a horizontal list of thumbnails in a section card. The constructor adds
 * the background and spacing once; bind builds a fresh adapter and layout manager, restores the
 * scroll position from the caller's SavedState and keeps writing it back as the list scrolls.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.PlaceGalleryAdapter;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class GalleryHolder extends RecyclerView.ViewHolder {
    private RecyclerView galleryList;

    public GalleryHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_details_gallery_view, parent, false));

        ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.background), PlaceDrawables.createSectionBackground(itemView.getContext()));
        galleryList = (RecyclerView) itemView.findViewById(R.id.gallery_horizontal_list);
        int dividerSize = c.getResources().getDimensionPixelSize(R.dimen.ec_place_details_gallery_list_divider);
        // Added here rather than in bind, so a recycled holder gets only one spacing decoration.
        galleryList.addItemDecoration(new SpacingItemDecoration(0, dividerSize));
    }

    public void bind(final Context c, final Gallery gallery, final PlaceDetailsAdapter.PlaceDetailsListener listener,
                     final ICLinearLayoutManager.SavedState scrollState) {
        PlaceGalleryAdapter adapter = new PlaceGalleryAdapter(gallery.getThumbImages(),
                c, new PlaceGalleryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped thumbnail index is used as an index into the large image list, so
                // both lists must hold the same images in the same order.
                listener.onImagesOpen(gallery.getLargeImages(), position);
            }
        });
        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        galleryList.setLayoutManager(layoutManager);
        galleryList.setAdapter(adapter);
        layoutManager.restoreState(scrollState);

        // add scroll listener
        galleryList.clearOnScrollListeners();
        // Old scroll listeners were removed first; otherwise a recycled holder would also write
        // its scroll position into the SavedState of the gallery it showed before.
        galleryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Saved on every scroll event, so the state is current whenever the row goes off
                // screen.
                scrollState.saveState(layoutManager);
            }
        });
    }
}
