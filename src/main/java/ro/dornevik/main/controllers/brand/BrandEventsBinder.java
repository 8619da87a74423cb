/*
 * Binds a horizontally scrolling events row on a brand page. The header shows the section name
 * with a tinted arrow, and tapping its top area calls the listener's onMapClick. Tapping an event
 * passes the section's items and the tapped index to onListItemClick. The last first-visible
 * position and pixel offset live in two fields: a scroll listener writes them and the next bind
 * reads them, so the scroll is restored only when the same binder instance binds the row again.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.brandlist.EventsAdapter;
import ro.dornevik.main.brandlist.PlaceDetailsAdapter;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandEventsView;

public class BrandEventsBinder {

    /**
     * Both start at -1, meaning no scroll has been recorded yet, so the first bind leaves the list
     * at its start.
     */
    private int firstVisiblePosition = -1;
    private int scrollOffset = -1;

    /**
     * item must be a ProfileSection whose items are the events shown, and a non-null view must be
     * an EVBrandEventsView.
     */
    public View bindEvents(View view,
                           Object item,
                           final Context context, PlaceDetailsAdapter.PlaceDetailsListener listener) {
        ProfileSection section = (ProfileSection) item;

        EVBrandEventsView title = (EVBrandEventsView) view;

        if (view == null) {
            title = new EVBrandEventsView(context);
        }

        title.getTitle().setText(section.getName());
        Resources resources = context.getResources();
        int tintColor = resources.getColor(R.color.brand_see_all);
        Drawable drawable = DrawableTinter.tint(R.drawable.right_arrow_gray, tintColor);
        // setCompoundDrawables draws the drawable at the bounds it already has, unlike the
        // WithIntrinsicBounds variant.
        title.getSeeAll().setCompoundDrawables(null, null, drawable, null);

        title.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMapClick();
            }
        });

        final EventsAdapter adapter = new EventsAdapter(section.getItems(), context, new EventsAdapter.EventClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onListItemClick(section.getItems(), position);
            }
        });

        final LinearLayoutManager manager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        title.getEventsHorizontalList().setLayoutManager(manager);

        title.getEventsHorizontalList().setAdapter(adapter);
        // Restore the horizontal scroll position remembered for this row
        if(scrollOffset != -1 || firstVisiblePosition != -1) {
            manager.scrollToPositionWithOffset(firstVisiblePosition, scrollOffset);
        }

        // A recycled view still holds the scroll listeners of earlier binds, each reading a layout
        // manager that is no longer attached. Clearing them first leaves exactly one listener
        // writing the two fields.
        title.getEventsHorizontalList().clearOnScrollListeners();
        title.getEventsHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = manager.findFirstVisibleItemPosition();
                View firstChild = manager.getChildAt(0);
                // The offset is the first child's left edge measured from the padding edge. For
                // example, a left of -24 with 16 px padding gives -40, and
                // scrollToPositionWithOffset(position, -40) later puts that child back 40 px
                // before the padding edge. With no child the offset is 0.
                scrollOffset = firstChild == null ? 0 : firstChild.getLeft() - manager.getPaddingLeft();
            }
        });

        return title;
    }



}
