/*
 * Builds a city page as one sticky-header list. Row 0 is the city cover, the next rows are the
 * city's sections, and the remaining rows are profile places. getItemViewType and the index
 * arithmetic in getView split positions by the section count. getHeaderId gives all place rows one
 * shared sticky header holding a horizontal strip of profile-type cards. The selectedIndex counter
 * is passed through to that strip's adapter, and taps on places and cards go to one
 * ProfileActionListener.
 */
package ro.dornevik.main.features.cityprofiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ro.dornevik.main.binding.CityCardCoverTitleBinding;
import ro.dornevik.main.binding.CityCardSectionBinding;
import ro.dornevik.main.model.EventSection;
import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.model.Permission;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.place.PlaceItemViewHolder;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityProfilesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private AtomicInteger selectedIndex;
    private ProfileActionListener listener;
    private Context context;
    private ArrayList<Object> profiles;
    private PageCard cityData;

    public CityProfilesAdapter(Context context, ArrayList<Object> profiles, PageCard cityData, AtomicInteger index, ProfileActionListener listener) {
        this.context = context;
        this.profiles = profiles;
        this.cityData = cityData;
        this.selectedIndex = index;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One cover row, then the sections, then the places; for example, 3 sections and 5 places
        // give 9 rows.
        return cityData.getSections().size() + 1 + profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 sections, for example, positions 1 to 3 are sections and position 4 onward are
        // places.
        if (position == 0)
            // zero is for the cover section
            return 0;
        else
            if (position <= cityData.getSections().size())
                return 1;
            else
                return 2;

    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        int type = getItemViewType(position);

        switch (type) {

            case 0 :
                // cover section
                CityCardCoverTitleBinding binding = null;
                if (view == null) {
                    binding = CityCardCoverTitleBinding.inflate(LayoutInflater.from(context), viewGroup, false);
                    view = binding.getRoot();
                    view.setTag(binding);
                }
                else
                    binding = (CityCardCoverTitleBinding) view.getTag();

                binding.setCityCover(cityData);
                break;

            case 1 :
                // static sections
                CityCardSectionBinding itemBinding = null;
                if (view == null) {
                    itemBinding = CityCardSectionBinding.inflate(LayoutInflater.from(context), viewGroup, false);
                    view = itemBinding.getRoot();
                    view.setTag(itemBinding);
                }
                else
                    itemBinding = (CityCardSectionBinding) view.getTag();

                int index = position - 1; // minus the cover section
                itemBinding.setItem((EventSection) cityData.getSections().get(index));
                // The section's own index is passed as its display mode, so each section can be
                // drawn differently by position.
                itemBinding.setDisplayMode(index);
                itemBinding.setClickListener(listener);
                break;


            case 2 :
                // profiles
                PlaceItemViewHolder holder = null;
                if (view == null) {
                    holder = new PlaceItemViewHolder(context, viewGroup);
                    view = holder.itemView;
                    view.setTag(holder);
                }
                else
                    holder = (PlaceItemViewHolder) view.getTag();

                // Skips the cover and section rows; with 3 sections, position 4 reads profiles[0].
                int placeIndex = position - cityData.getSections().size() - 1;
                final Place2 place = (Place2) profiles.get(placeIndex);
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        listener.onPlaceClick(place);

                        AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, place.getId(), null);
                    }
                });

                // Logged on every bind, including each rebind of a recycled row.
                AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);
                break;
        }

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // return an empty view for the non-existing header
        if (getHeaderId(position) == 0) {
            // This plain View has no tag, so the tag check below inflates a real header instead of
            // reusing it.
            return new View(context);
        }

        ProfilesHeaderHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_city_card_profiles_header, parent, false);
            holder = new ProfilesHeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProfilesHeaderHolder)convertView.getTag();
        }

        if (holder != null)
            holder.bind(cityData, listener, selectedIndex);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Cover and section rows share id 0, which has no visible header. Every place row shares
        // id 1, so the profile cards stick above the places.
        return position <= cityData.getSections().size() ? 0 : 1;
    }

    public static class ProfilesHeaderHolder {
        RecyclerView recyclerView;



        private ProfilesHeaderHolder(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        }

        private void bind(PageCard cityCard, ProfileActionListener listener, AtomicInteger selectedIndex) {
            // Each bind creates a new layout manager and adapter, so the cards redraw from the
            // current value of selectedIndex.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ProfileCardsAdapter(recyclerView.getContext(), listener, cityCard.getProfileTypes(), selectedIndex));
        }
    }



    /**
     * Receives place taps from the list rows and card taps from the header's ProfileCardsAdapter.
     */
    public interface ProfileActionListener {

        void onPlaceClick(Place2 place);
        void onProfileClick(int index, Permission permission);
    }

}
