/*
 * Shows linked profiles as a horizontal list inside a section card, driven by a LinkedProfilesData
 * bundle that carries the profile list, the details listener and the scroll state. The constructor
 * does the one-time styling; bind builds a new adapter and layout manager, restores the scroll
 * position, then saves it back on every scroll.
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
import ro.dornevik.main.model.Profile;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.PlaceLinkedProfilesAdapter;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class LinkedProfilesHolder extends RecyclerView.ViewHolder {
    private RecyclerView linkedProfilesList;

    public LinkedProfilesHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_linked_profiles_view, parent, false));

        ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.background), PlaceDrawables.createSectionBackground(itemView.getContext()));
        linkedProfilesList = (RecyclerView) itemView.findViewById(R.id.linked_profiles_horizontal_list);
        int dividerSize = c.getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_list_divider);
        // Added once per holder, not per bind, so recycled holders don't stack decorations.
        linkedProfilesList.addItemDecoration(new SpacingItemDecoration(0, dividerSize));
    }

    public void bind(final Context c, final LinkedProfilesData data) {
        PlaceLinkedProfilesAdapter adapter = new PlaceLinkedProfilesAdapter(data.profiles,
                c, new PlaceLinkedProfilesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the same profile list the adapter shows, together with the tapped index.
                data.callback.onLinkedProfilesOpen(data.profiles, position);
            }
        });
        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        linkedProfilesList.setLayoutManager(layoutManager);
        linkedProfilesList.setAdapter(adapter);
        layoutManager.restoreState(data.scrollListener);

        // add scroll listener
        linkedProfilesList.clearOnScrollListeners();
        // Listeners were cleared first, which keeps a recycled holder from also saving into the
        // scroll state of the data it was bound to earlier.
        linkedProfilesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                data.scrollListener.saveState(layoutManager);
            }
        });
    }

    /**
     * Groups what bind needs into one object; the outer class reads its private fields directly,
     * which Java allows for a nested class.
     */
    public static class LinkedProfilesData {
        private ArrayList<Profile> profiles;
        private PlaceDetailsAdapter.PlaceDetailsListener callback;
        /**
         * The SavedState that bind restores the list from and writes each scroll position into;
         * the caller keeps it across rebinds.
         */
        private ICLinearLayoutManager.SavedState scrollListener;

        public LinkedProfilesData(ArrayList<Profile> profiles,
                                  PlaceDetailsAdapter.PlaceDetailsListener callback,
                                  ICLinearLayoutManager.SavedState scrollListener) {
            this.profiles = profiles;
            this.callback = callback;
            this.scrollListener = scrollListener;
        }
    }
}
