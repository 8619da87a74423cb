/*
 * Builds a place-details row that shows the place's logo, its name and a horizontal list of its
 * owners, where tapping an owner hands that owner to the details listener. The constructor
 * inflates the layout and styles the logo once. Each call to bindManagers fills the row for one
 * place and builds a fresh adapter and layout manager. It then restores the horizontal scroll
 * position from the SavedState the caller supplies and writes the position back into that same
 * object while the list scrolls, so the caller can pass the object in again on a later bind.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.PlaceRedeemManagersAdapter;

public class ManagersViewHolder extends RecyclerView.ViewHolder {
    private ICSimpleDraweeView logo;
    private ICTextView name;
    private RecyclerView managersList;

    public ManagersViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_has_managers, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));

        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // The border is 2 dp converted to pixels for the screen density and truncated by the int
        // cast; at density 3.0 it is 6 px, and at 1.5 it is 3 px.
        int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        DrawableFactory.setCircleShadow(logo, borderSize, itemView.getResources().getColor(R.color.ev_place_section_background));
        name = (ICTextView) itemView.findViewById(R.id.place_name);
        managersList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
    }

    public void bindManagers(final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.SavedState state) {
        name.setText(place.getName());
        logo.setImageURI(Uri.parse(place.getLogoUrl()));
        // The click callback gets only a position and looks it up again in
        // place.getOwners().getUsers(), so positions only match while the adapter shows that same
        // list in the same order; each element is cast to UserProfile.
        PlaceRedeemManagersAdapter adapter = new PlaceRedeemManagersAdapter(place.getOwners().getUsers(), itemView.getContext(), new PlaceRedeemManagersAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int item) {
                listener.onRatingSelected((UserProfile) place.getOwners().getUsers().get(item));
            }
        });

        // horizontal list
        final ICLinearLayoutManager manager = new ICLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        managersList.setLayoutManager(manager);
        managersList.setAdapter(adapter);

        // The saved position is applied to the manager created just above, because every bind
        // replaces the previous manager and adapter.
        manager.restoreState(state);
        // add listener for state saving
        managersList.clearOnScrollListeners();
        managersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step overwrites the state with this manager's current position, so
                // the state always holds where the list was last scrolled to.
                state.saveState(manager);
            }
        });
    }
}
