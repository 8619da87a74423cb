/*
 * Turns a Homepage into one flat vertical list of typed rows and binds each row to a view.
 * buildItems runs once from the constructor. For each section it appends a title row, the
 * section's content rows and a closing HomeSeeAllBinding row, while a banner section appends a
 * single row. onCreateViewHolder picks a holder from the row's type code, and onBindViewHolder
 * casts the row's payload according to the holder or binding it receives, so each code and its
 * payload must stay paired as buildItems sets them. Taps and banner or HomeSeeAllBinding actions
 * all go to the HomeNavigator passed in.
 */
package ro.dornevik.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.binding.EventsGenericListItemBinding;
import ro.dornevik.main.binding.HomeItemBannerBinding;
import ro.dornevik.main.binding.HomeSectionTitleBinding;
import ro.dornevik.main.binding.HomeSeeAllBinding;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.toolbox.BindingViewHolder;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds a nested horizontal RecyclerView for a type 0 row. RecyclerView may reuse one instance
     * for different places sections, which is why bind resets everything it installs.
     */
    private static class PlacesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recycler;

        public PlacesViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            super((layoutInflater.inflate(R.layout.ev_fragment_home_item_places_horizontal, viewGroup, false)));
            this.recycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * Each bind builds a new PlacesAdapter and layout manager, then restores the offset stored
         * on the section. A places row scrolled sideways therefore keeps its position after it
         * leaves the screen and is rebound. The section owns that state, and the scroll listener
         * below keeps it current.
         */
        public void bind(final Homepage.PlacesSection section, HomeFragment.HomeNavigator navigator) {
            PlacesAdapter adapter = new PlacesAdapter(section, itemView.getContext(), navigator);
            recycler.setAdapter(adapter);
            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            recycler.setLayoutManager(layoutManager);
            // The restore has to follow setLayoutManager so that it is applied to the manager that
            // now drives the list.
            layoutManager.restoreState(section.getCachedScrollPosition());

            // STATE SAVER - LISTENER
            recycler.clearOnScrollListeners();
            // Old scroll and fling listeners are cleared first. Otherwise a reused holder would
            // keep saving into the previous section's state, and
            // PagerSnapHelper.attachToRecyclerView throws IllegalStateException when a fling
            // listener is already set.
            recycler.setOnFlingListener(null);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Saves on every scroll callback, so the section's state always holds the
                    // latest offset even if the row is recycled mid-scroll.
                    section.getCachedScrollPosition().saveState(layoutManager);
                }
            });
        }
    }

    /**
     * One list row: type is the code that onCreateViewHolder switches on, and data is what
     * onBindViewHolder casts. The pairs are 0 PlacesSection, 1 and 3 Event, 2 HomeBanner, 4 String
     * title and 5 Section.
     */
    private static class HomeItem {
        private int type;
        private Object data;

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        private HomeItem(int type, Object obj) {
            this.type = type;
            this.data = obj;
        }
    }

    /**
     * Appends rows in section order; items starts empty and this is only called from the
     * constructor. For example, a places section, then a banner, then an events section with two
     * events yield the codes 4, 0, 5, 2, 4, 1, 1, 5. Featured events use code 3 instead of 1, and
     * a section of any other class adds no rows.
     */
    private void buildItems() {
        for (Homepage.Section section : homepage.getSections()) {
            if (section instanceof Homepage.PlacesSection) {
                items.add(new HomeItem(4, ((Homepage.PlacesSection) section).getName()));
                items.add(new HomeItem(0, section));
                items.add(new HomeItem(5, section));
            } else if (section instanceof Homepage.StaticBannerSection) {
                // A banner gets no title or closing row, and its payload is null when the section
                // had no body.
                items.add(new HomeItem(2, ((Homepage.StaticBannerSection) section).getBanner()));
            } else if (section instanceof Homepage.FeaturedEventsSection) {
                items.add(new HomeItem(4, ((Homepage.FeaturedEventsSection) section).getName()));
                for (Event event : ((Homepage.FeaturedEventsSection) section).getItems()) {
                    items.add(new HomeItem(3, event));
                }
                items.add(new HomeItem(5, section));
            } else if (section instanceof Homepage.EventsSection) {
                items.add(new HomeItem(4, ((Homepage.EventsSection) section).getName()));
                for (Event event : ((Homepage.EventsSection) section).getItems()) {
                    items.add(new HomeItem(1, event));
                }
                items.add(new HomeItem(5, section));
            }
        }
    }

    private Context context;
    private Homepage homepage;
    /**
     * Built once, so later changes to the homepage's sections do not show up without a new
     * adapter.
     */
    private ArrayList<HomeItem> items = new ArrayList<>();
    private HomeFragment.HomeNavigator navigator;

    private Object getItem(int position) {
        return items.get(position).getData();
    }

    public HomeAdapter(Context context, HomeFragment.HomeNavigator navigator, Homepage homepage) {
        this.context = context;
        this.navigator = navigator;
        this.homepage = homepage;
        // homepage must be assigned before buildItems reads it.
        buildItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Codes 1 and 3 inflate the same event layout, so featured and plain events differ only in
        // their code. Any unknown code falls back to the same layout as 5.
        switch (viewType) {
            case 0:
                return new PlacesViewHolder(inflater, parent);
            case 5:
                HomeSeeAllBinding homeSeeAllBinding = HomeSeeAllBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(homeSeeAllBinding);
            case 2:
                HomeItemBannerBinding homeItemBannerBinding = HomeItemBannerBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(homeItemBannerBinding);
            case 1:
                EventsGenericListItemBinding eventsGenericListItemBinding = EventsGenericListItemBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(eventsGenericListItemBinding);
            case 3:
                EventsGenericListItemBinding eventsGenericListItemBinding2 = EventsGenericListItemBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(eventsGenericListItemBinding2);
            case 4:
                HomeSectionTitleBinding homeSectionTitleBinding = HomeSectionTitleBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(homeSectionTitleBinding);
            default:
                HomeSeeAllBinding homeSeeAllBinding2 = HomeSeeAllBinding.inflate(inflater, parent, false);
                return new BindingViewHolder<>(homeSeeAllBinding2);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The payload is cast by holder or binding class, not by row code. This works because each
        // code maps to one binding class, except 1 and 3, which share both the layout and the
        // Event payload.
        final Object item = getItem(position);
        if (holder instanceof PlacesViewHolder) {
            ((PlacesViewHolder) holder).bind((Homepage.PlacesSection) item, navigator);
        } else if (holder instanceof BindingViewHolder) {
            ViewDataBinding binding = ((BindingViewHolder) holder).getBinding();
            // A new listener is set on each bind and captures this row's item, so a reused view
            // always opens the event it currently shows.
            if (binding instanceof EventsGenericListItemBinding) {
                ((EventsGenericListItemBinding) binding).setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no navigator a tap does nothing. Otherwise the event opens first
                        // and the tap is then recorded with its organizer id, or null when there
                        // is no organizer.
                        if (navigator != null) {
                            Event event = (Event) item;
                            navigator.openEvent(event);
                            AnalyticsTracker.trackAction(AnalyticsCategory.EVENT, AnalyticsAction.TAP, event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
                        }
                    }
                });
                Event event = (Event) item;
                // An impression is recorded on every bind, so a row scrolled away and back is
                // counted again.
                AnalyticsTracker.trackEvent(AnalyticsCategory.EVENT, event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
                ((EventsGenericListItemBinding) binding).setItem((Event) item);
                // Applies the new values now rather than on the next frame, so a reused view never
                // briefly shows the previous row's data.
                binding.executePendingBindings();
            } else if (binding instanceof HomeItemBannerBinding) {
                ((HomeItemBannerBinding) binding).setBannerListener(navigator);
                ((HomeItemBannerBinding) binding).setBannerItem((HomeBanner) item);
                binding.executePendingBindings();
            } else if (binding instanceof HomeSectionTitleBinding) {
                ((HomeSectionTitleBinding) binding).setTitle((String) item);
                binding.executePendingBindings();
            } else if (binding instanceof HomeSeeAllBinding) {
                ((HomeSeeAllBinding) binding).setListener(navigator);
                ((HomeSeeAllBinding) binding).setItem((Homepage.Section) item);
                binding.executePendingBindings();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows before it shift.
        return position;
    }
}
