/*
 * Builds a place-details row holding a horizontal list of the place's offers. The offers come from
 * the first profile section whose type is OFFER_LIST. Tapping an offer passes the whole offer list
 * and the tapped position to onVideoOpen. The constructor sets the background and item spacing
 * once. bindOffers creates a new adapter and layout manager, restores the scroll position from the
 * caller's SavedState and writes it back into that object on every scroll.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.PlaceOffersAdapter;

public class OffersViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView offersList;

    public OffersViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_offers_view, parent, false));

        // set background
        ViewUtils.setBackgroundCompat(itemView.findViewById(R.id.background), PlaceDrawables.createSectionBackground(itemView.getContext()));

        offersList = (RecyclerView) itemView.findViewById(R.id.offers_horizontal_list);
        // Spacing is added here and not in bindOffers, because addItemDecoration stacks a new
        // decoration on each call; adding it on every bind would grow the gaps with each rebind.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_divider);
        offersList.addItemDecoration(new SpacingItemDecoration(0, padding));
    }

    public void bindOffers(final Context context, final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.SavedState state) {
        // If no section has type OFFER_LIST, the list stays empty and the adapter is built with no
        // items.
        final ArrayList offers = new ArrayList<>();
        for (ProfileSection section : place.getProfileSections()) {
            if (section.getType() == ProfileSection.SectionType.OFFER_LIST) {
                offers.addAll(section.getItems());
                // Only the first OFFER_LIST section is used; any later ones are ignored.
                break;
            }
        }

        PlaceOffersAdapter adapter = new PlaceOffersAdapter(offers, context, new PlaceOffersAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // The callback passes the same list object the adapter was built from, so the
                // clicked position indexes the same items the user saw.
                listener.onVideoOpen(offers, item);
            }
        });

        // horizontal list
        final ICLinearLayoutManager manager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        offersList.setLayoutManager(manager);
        offersList.setAdapter(adapter);

        manager.restoreState(state);

        // add listener for state saving
        offersList.clearOnScrollListeners();
        offersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                state.saveState(manager);
            }
        });
    }
}
