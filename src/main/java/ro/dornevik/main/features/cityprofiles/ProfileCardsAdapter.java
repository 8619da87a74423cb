/*
 * Shows one card per profile type in a horizontal strip, marking as selected the card whose
 * position equals the shared selectedIndex. A tap reports the card's position and Permission to
 * the listener. selectedIndex is only read here, so the highlight moves only when cards are
 * rebound.
 */
package ro.dornevik.main.features.cityprofiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ro.dornevik.main.binding.CityCardProfilesHeaderListItemBinding;
import ro.dornevik.main.model.Permission;

public class ProfileCardsAdapter extends RecyclerView.Adapter<ProfileCardsAdapter.ProfileCardViewHolder> {

    private Context context;
    private CityProfilesAdapter.ProfileActionListener listener;
    private ArrayList<Permission> profiles;
    /**
     * Counter shared with CityProfilesAdapter and read once per bind.
     */
    private AtomicInteger selectedIndex;

    public ProfileCardsAdapter(Context context, CityProfilesAdapter.ProfileActionListener listener, ArrayList<Permission> profiles, AtomicInteger selectedIndex) {
        this.context = context;
        this.listener = listener;
        this.profiles = profiles;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onBindViewHolder(ProfileCardViewHolder holder, int position) {
        // Selection is decided at bind time; for example, selectedIndex 2 highlights only the
        // third card.
        holder.bind(profiles.get(position), listener, position, selectedIndex.get() == position);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public ProfileCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CityCardProfilesHeaderListItemBinding binding = CityCardProfilesHeaderListItemBinding.inflate(LayoutInflater.from(context), parent, false);
        // The binding is kept in the holder so bind can set its variables without looking up
        // views.
        return new ProfileCardViewHolder(binding);
    }

    public class ProfileCardViewHolder extends RecyclerView.ViewHolder {

        private CityCardProfilesHeaderListItemBinding binding;

        public ProfileCardViewHolder(CityCardProfilesHeaderListItemBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        public void bind(final Permission profile, final CityProfilesAdapter.ProfileActionListener listener, final int index, boolean selected) {
            binding.setProfileHeader(profile);
            binding.setSelected(selected);
            // The listener captures the position given at bind time, so it reports that index when
            // tapped.
            binding.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileClick(index, profile);
                }
            });
        }
    }
}
