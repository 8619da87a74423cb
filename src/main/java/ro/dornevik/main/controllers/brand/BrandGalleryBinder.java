/*
 * Binds a brand page's gallery row, with a header showing the section name and a tinted arrow
 * above a horizontal strip of thumbnails. The header and each thumbnail both call the listener's
 * onSectionClick: the header with index 0, a thumbnail with its own position. BrandFragment then
 * uses that index as the full gallery's start position. The scroll position survives rebinding
 * through two fields that a scroll listener updates and the next bind applies. That state belongs
 * to this binder instance, not to the view being bound.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.brandlist.GalleryAdapter;
import ro.dornevik.main.brandlist.PlaceDetailsAdapter;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandGalleryView;

public class BrandGalleryBinder {

    /**
     * -1 in both fields means nothing is recorded yet. After the first scroll both hold values,
     * and every later bind restores them.
     */
    private int firstVisiblePosition = -1;
    private int scrollOffset = -1;

    /**
     * item must be a ProfileSection that has a gallery, and a non-null view must be an
     * EVBrandGalleryView, or the casts and the gallery calls fail.
     */
    public View bindGallery(View view,
                            Object item,
                            final Context context, PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final ProfileSection section = (ProfileSection) item;

        EVBrandGalleryView title = (EVBrandGalleryView) view;

        if (view == null) {
            title = new EVBrandGalleryView(context);
        }

        title.getTitle().setText(section.getName());
        Resources resources = context.getResources();
        int tintColor = resources.getColor(R.color.brand_see_all);
        Drawable drawable = DrawableTinter.tint(R.drawable.right_arrow_gray, tintColor);
        // setCompoundDrawables uses the drawable's existing bounds rather than its intrinsic size.
        title.getSeeAll().setCompoundDrawables(null, null, drawable, null);

        title.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header opens the full gallery at its first image.
                listener.onSectionClick(section, 0);
            }
        });
        // The strip shows preview URLs, but the fragment opens getLargeImages() at the tapped index,
        // so both lists must keep the same order and length.
        final ArrayList<String> urlArray = section.getGallery().getThumbImages();

        final GalleryAdapter galleryAdapter = new GalleryAdapter(urlArray, context, new GalleryAdapter.GalleryClickListener() {
            @Override
            public void onItemClick(int selectedPosition) {
                listener.onSectionClick(section, selectedPosition);
            }
        });

        final LinearLayoutManager manager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        title.getGalleryHorizontalList().setLayoutManager(manager);

        title.getGalleryHorizontalList().setAdapter(galleryAdapter);
        // Restore the horizontal scroll position remembered for this row
        if(scrollOffset != -1 || firstVisiblePosition != -1) {
            manager.scrollToPositionWithOffset(firstVisiblePosition, scrollOffset);
        }

        // Dropping the listeners from earlier binds of a recycled view keeps stale layout managers
        // from overwriting the two fields.
        title.getGalleryHorizontalList().clearOnScrollListeners();
        title.getGalleryHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = manager.findFirstVisibleItemPosition();
                View firstChild = manager.getChildAt(0);
                // For example, a first child whose left edge is at -30 with 10 px left padding
                // gives -40, so the next bind puts that item 40 px before the padding edge. With
                // no child the offset becomes 0.
                scrollOffset = firstChild == null ? 0 : firstChild.getLeft() - manager.getPaddingLeft();
            }
        });

        return title;
    }

}
