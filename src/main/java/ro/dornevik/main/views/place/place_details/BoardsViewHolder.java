/*
 * Shows a place's board photos as a horizontal strip whose scroll position survives recycling.
 * bind pulls the items of the first board-list profile section, builds a new adapter and layout
 * manager, and restores the position from the caller's saved state. It then writes the position
 * back to that same state object on every scroll. Tapping an item hands the whole list and the
 * tapped index to the listener's photo opener.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.place.adapters.PlaceBoardsAdapter;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;

public class BoardsViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView boardsList;

    public BoardsViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_boards_view, parent, false));

        ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.background), PlaceDrawables.createSectionBackground(itemView.getContext()));

        boardsList = itemView.findViewById(R.id.boards_horizontal_list);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_boards_list_divider);
        SpacingItemDecoration itemDecorator = new SpacingItemDecoration(0, padding);
        // The spacing decoration is added once here rather than in bind; bind runs on each reuse
        // and would otherwise stack another decoration every time.
        boardsList.addItemDecoration(itemDecorator);
    }

    public void bind(Context context, Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.SavedState state) {
        final ArrayList items = new ArrayList<>();
        for (ProfileSection section: place.getProfileSections()) {
            // Only the first matching section is used, and the break keeps later board-list
            // sections from being appended. With no such section the strip is empty.
            if (section.getType() == ProfileSection.SectionType.BOARD_LIST) {
                items.addAll(section.getItems());
                break;
            }
        }
        PlaceBoardsAdapter adapter = new PlaceBoardsAdapter(items, context, new PlaceBoardsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onPhotosOpen(items, position);
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        boardsList.setLayoutManager(layoutManager);
        boardsList.setAdapter(adapter);
        // The state is restored only after the manager and adapter are attached to the list.
        layoutManager.restoreState(state);

        // Clearing first drops the listener from an earlier bind, which would otherwise keep
        // writing into the previous item's state object.
        boardsList.clearOnScrollListeners();
        boardsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                state.saveState(layoutManager);
            }
        });
    }
}
