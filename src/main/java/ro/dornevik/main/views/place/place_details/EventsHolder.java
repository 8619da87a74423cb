/*
 * Shows a place's events as a horizontal list inside a section card. The constructor does the
 * one-time setup (background and spacing decoration), while bind rebuilds the adapter and layout
 * manager from the place's profile sections on every call. The caller owns the SavedState object:
 * bind restores the scroll position from it and then writes back to it on each scroll, so the
 * position survives the row being recycled.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.PlaceEventsAdapter;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class EventsHolder extends RecyclerView.ViewHolder {
    private RecyclerView eventsList;

    public EventsHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_events_view, parent, false));

        ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.background), PlaceDrawables.createSectionBackground(itemView.getContext()));
        eventsList = (RecyclerView) itemView.findViewById(R.id.events_horizontal_list);
        int dividerSize = c.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_divider);
        // Added in the constructor rather than in bind, so rebinding a recycled holder doesn't
        // stack one more spacing decoration per bind.
        eventsList.addItemDecoration(new SpacingItemDecoration(0, dividerSize));
    }

    public void bind(final Context c, final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener,
                     final ICLinearLayoutManager.SavedState scrollState) {
        final ArrayList<Object> events = new ArrayList<>();
        // Takes items only from the first EVENT_LIST section; later ones are skipped by the break,
        // and with none the list stays empty.
        for(ProfileSection section: place.getProfileSections()) {
            if(section.getType() == ProfileSection.SectionType.EVENT_LIST) {
                events.addAll(section.getItems());
                break;
            }
        }

        PlaceEventsAdapter adapter = new PlaceEventsAdapter(events,
                c, new PlaceEventsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener receives the same list the adapter shows, plus the tapped index
                // within it.
                listener.onObjectListOpen(events, position);
            }
        });
        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setAdapter(adapter);
        layoutManager.restoreState(scrollState);

        // add scroll listener
        eventsList.clearOnScrollListeners();
        // Existing listeners were cleared just before, since a recycled holder would otherwise
        // keep saving into the SavedState of the row it showed earlier.
        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollState.saveState(layoutManager);
            }
        });
    }
}
