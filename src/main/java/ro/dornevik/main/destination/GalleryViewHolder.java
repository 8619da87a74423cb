/*
 * Binds a gallery section row that holds a horizontal RecyclerView and a page indicator. Each bind
 * installs a fresh GalleryAdapter, layout manager and PagerSnapHelper, and restores the horizontal
 * position stored in the ProfileSection. A scroll listener writes that position back and moves the
 * indicator, so the section object keeps the gallery's state while the ListView recycles the row.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.toolbox.ICCircleIndicator;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

class GalleryViewHolder {

  final void bind(final Context context, final ProfileSection section,
      final PageDestinationAdapter.Listener listener) {
    indicator.setCount(section.getGallery().getLargeImages().size());
    GalleryAdapter galleryAdapter = new GalleryAdapter(context, section.getGallery(), listener);
    recyclerView.setAdapter(galleryAdapter);
    indicator.setVisibility(
        section.getGallery().getLargeImages().size() > 1 ? View.VISIBLE : View.GONE);
    final ICLinearLayoutManager linearLayoutManager =
        new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    // Reset first so a recycled row does not show the previous gallery's page; if updateIndicator
    // finds no fully visible item yet, 0 stays.
    indicator.setCurrentItem(0);
    linearLayoutManager.restoreState(section.getScrollPosition());
    recyclerView.setLayoutManager(linearLayoutManager);
    updateIndicator(linearLayoutManager);

    // Both must be cleared before the new snap helper is attached: attachToRecyclerView throws if
    // an OnFlingListener is already set, and an old scroll listener would keep writing into the
    // previously bound section.
    recyclerView.clearOnScrollListeners();
    recyclerView.setOnFlingListener(null);

    final PagerSnapHelper snapHelper = new PagerSnapHelper();
    snapHelper.attachToRecyclerView(recyclerView);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Remember the scroll position so it survives view recycling
        section.getScrollPosition().saveState(linearLayoutManager);
        updateIndicator(linearLayoutManager);
      }
    });
  }

  private void updateIndicator(ICLinearLayoutManager linearLayoutManager) {
    int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
    // -1 means no item is completely visible, as in the middle of a swipe between two photos; the
    // indicator then keeps its last page.
    if (pos != -1) {
      indicator.setCurrentItem(pos);
    }
  }

  GalleryViewHolder(View view) {
    this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    this.indicator = (ICCircleIndicator) view.findViewById(R.id.indicator);
    this.indicator.setFillColor(
        view.getResources().getColor(R.color.destination_gallery_active_color));
    this.indicator.setStrokeWidth(0);
    this.indicator.setPageColor(Color.parseColor("#1C1C1C"));
  }

  private RecyclerView recyclerView;
  private ICCircleIndicator indicator;
}
