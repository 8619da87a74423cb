/*
 * Flattens a user profile into one RecyclerView list of typed rows. The constructor calls
 * buildItems once. It walks the profile's sections in order and, for each matched section type,
 * appends a title row followed by that section's items or a single empty-state row. On the
 * viewer's own profile, saved-event and saved-place sections taken from the app settings are
 * appended, with at most two rows each. Each Item pairs a view type with a payload, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read the same list, and the bind
 * step casts the payload to what its row expects.
 */
package ro.dornevik.main.profile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.binding.OfflineEventItemBinding;
import ro.dornevik.main.binding.OfflinePlaceItemBinding;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.SavedItems;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.toolbox.BindingViewHolder;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.profile.EVProfileBoardListItemView;
import ro.dornevik.main.views.profile.EVProfileEventListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundBoardsView;
import ro.dornevik.main.views.profile.EVProfileNotFoundEventsView;
import ro.dornevik.main.views.profile.EVProfileNotFoundPlacesView;
import ro.dornevik.main.views.profile.EVProfilePlaceListItemView;
import ro.dornevik.main.views.profile.EVProfileSectionTitleView;

/**
 * Adapter listing the sections of a user profile and, on the user's own profile,
 * the saved events and places.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ProfileActionListener listener;
    private Context context;
    /**
     * The profile whose sections are listed; its id also decides whether the saved sections are
     * added.
     */
    private UserProfile profile;

    /**
     * Filled by buildItems, which only the constructor calls here, so positions index straight
     * into this list and later changes to the profile or saved items do not appear on their own.
     */
    ArrayList<Item> items;

    public ProfileAdapter(Context context, UserProfile userProfile, ProfileActionListener listener){
        this.context = context;
        this.profile = userProfile;
        this.listener = listener;
        // Runs after context and profile are set, because buildItems reads the profile's sections
        // and uses context for the saved-section titles.
        buildItems();
    }

    private boolean isOwnProfile(){
        // Returns false when fromCurrentUser gives null, so no saved sections are added in that
        // case.
        UserProfile thisUser = UserProfile.fromCurrentUser();
        return (thisUser != null && thisUser.getId() == this.profile.getId());
    }

    private void buildItems(){
        // Starts from a new list, so rebuilding would not duplicate rows.
        items = new ArrayList<>();
        // Sections appear in the order getSections returns them; a section whose type matches none
        // of the branches below adds no rows at all.
        for (SavedItems.SavedList list : this.profile.getSections()) {
            if(list instanceof SavedItems.FollowedEvents){
                SavedItems.FollowedEvents events = (SavedItems.FollowedEvents)list;
                String name = list.getName();
                // The title row carries an icon, the section name, the count the list reports and
                // a click handler that passes the name back to the listener.
                items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.memento,name,list.getCount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEventsSectionClick(name);
                    }
                })));

                // An empty section still gets its title, followed by one placeholder row with a
                // null payload.
                if(events.getEvents().isEmpty()){
                    items.add(new Item(VIEW_NO_FOLLOWED_EVENTS, null));
                }else {

                    for (Event e : events.getEvents()) {
                        items.add(new Item(VIEW_FOLLOWED_EVENT_ITEM, e));
                    }
                }

            }else if(list instanceof SavedItems.MyProfiles){
                String name = list.getName();

                items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.profile_section_my_profiles,name,list.getCount(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlacesSectionClick(name);
                    }
                })));

                SavedItems.FollowedPlaces places = (SavedItems.FollowedPlaces)list;

                if(places.getPlaces().isEmpty()){
                    items.add(new Item(VIEW_NO_FOLLOWED_PROFILES, null));
                }else {
                    for (Place2 b : places.getPlaces()) {
                        // These rows use the related-profile type, which onCreateViewHolder maps
                        // to the same place holder as followed profiles.
                        items.add(new Item(VIEW_RELATED_PROFILE_ITEM, b));
                    }
                }
            } else if(list instanceof SavedItems.FollowedPlaces){
                String name = list.getName();

                items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.follow,name, list.getCount(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollowedSectionClick(name);
                    }
                })));
                SavedItems.FollowedPlaces places = (SavedItems.FollowedPlaces)list;
                // The empty case reuses the same not-found places row as the section above.
                if(places.getPlaces().isEmpty()){
                    items.add(new Item(VIEW_NO_FOLLOWED_PROFILES, null));
                }else{

                    for (Place2 b : places.getPlaces()) {
                        items.add(new Item(VIEW_FOLLOWED_PROFILE_ITEM, b));
                    }
                }
            }else if(list instanceof SavedItems.Boards){


                String name = list.getName();
                items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.boards,name,list.getCount(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBoardsSectionClick(name);
                    }
                })));

                SavedItems.Boards places = (SavedItems.Boards)list;

                if(places.getBoards().isEmpty()){
                    // The not-found boards row later gets the profile and a click handler that
                    // reports onBoardsEmptyClick.
                    items.add(new Item(VIEW_NO_BOARDS, null));
                }else {

                    for (Board b : places.getBoards()) {
                        items.add(new Item(VIEW_BOARD_ITEM, b));
                    }
                }
            }
        } // end models for user's select sections (boards, events, places)

        // if this is the user's profile, let's add on their saved events / places
        if(isOwnProfile()){
            // Saved events come from the app settings rather than from the profile, which is why
            // they are added only on the viewer's own profile.
            Event[] savedEvents = EVAppController.getInstance().getSettings().getSavedEvents();
            // The title shows this full count, even though no more than two rows follow.
            int totalSavedEvents = savedEvents.length;

            // add a section title for saved events
            items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.action_bar_icon_save,context.getResources().getString(R.string.profile_saved_events_title),totalSavedEvents,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSavedEventsSeeAll();
                }
            })));
            
            // add a generic "no saved events" item when there's nothing to load
            if(totalSavedEvents <= 0){
                items.add(new Item(VIEW_NO_SAVED_EVENTS, null));
            }else{
                // otherwise, show 2 events (if available)
                for (int i = 0; i < totalSavedEvents; i++) {
                    // Example: 5 saved events give a title showing 5 and rows for indices 0 and 1
                    // only; 1 saved event gives a single row.
                    if (i >= 2) break; // limit to 2
                                       // displayed events
                    items.add(new Item(VIEW_MY_SAVED_EVENT, savedEvents[i]));
                }
            }



            // Saved places follow the same pattern as saved events: a title with the full count,
            // then a placeholder or up to two rows.
            Place2[] savedPlaces = EVAppController.getInstance().getSettings().getSavedPlaces();
            int totalSavedPlaces = savedPlaces.length;
            
            // add a title section for saved places
            items.add(new Item(VIEW_SECTION_TITLE_ITEM,new EVProfileSectionTitleView.SectionTitleItem(R.drawable.action_bar_icon_save,context.getResources().getString(R.string.profile_saved_places_title),totalSavedPlaces,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSavedPlacesSeeAll();
                }
            })));
            
            // add a generic "no saved places" item when there's nothing to load
            if(totalSavedPlaces <= 0){
                items.add(new Item(VIEW_NO_SAVED_PLACES, null));
            }else{
                // otherwise, show 2 places (if available)
                for (int i = 0; i < totalSavedPlaces; i++) {
                    // Example: 3 saved places give rows for indices 0 and 1; the title still shows
                    // 3.
                    if (i >= 2) break; // limit to 2
                    // displayed places
                    items.add(new Item(VIEW_MY_SAVED_PLACE, savedPlaces[i]));
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts title, placeholder and item rows together.
        return items.size();
    }

    /**
     * View type codes. Each must be distinct, because getItemViewType returns them and
     * onCreateViewHolder picks the holder by them alone.
     */
    private static final int VIEW_BOARD_ITEM = 2;
    private static final int VIEW_NO_BOARDS = 1;
    private static final int VIEW_RELATED_PROFILE_ITEM = 5;
    private static final int VIEW_FOLLOWED_PROFILE_ITEM = 4;
    private static final int VIEW_NO_FOLLOWED_PROFILES = 3;
    private static final int VIEW_FOLLOWED_EVENT_ITEM = 7;
    private static final int VIEW_NO_FOLLOWED_EVENTS = 6;

    // offline page items
    private static final int VIEW_NO_SAVED_EVENTS = 8;
    private static final int VIEW_NO_SAVED_PLACES = 10;
    private static final int VIEW_MY_SAVED_EVENT = 9;
    private static final int VIEW_MY_SAVED_PLACE = 11;


    // uses profile section item view always
    private static final int VIEW_SECTION_TITLE_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        // The type stored with the row when buildItems added it.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A new flag set to false on each bind, so profile rows are bound with selection off and
        // no flag is shared between rows.
        final AtomicBoolean selectionFlag = new AtomicBoolean(false);
        if(holder instanceof EVProfileBoardListItemView.BoardItemViewHolder){
            // Only VIEW_BOARD_ITEM rows get this holder, and buildItems gives them a Board
            // payload, so the cast holds.
            final Board b = (Board)getItem(position);
            ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getItemView().bind(b, selectionFlag, new EVProfileBoardListItemView.BoardItemListener() {
                @Override
                public void onRemoveClick() {

                }

                @Override
                public void onItemClick() {
                    // Opening a board passes its action field to the listener, not the board
                    // itself.
                    listener.onProfileSelected(b.getAction());
                }

                @Override
                public void onShareClick() {
                    // The share button view is read from the holder when the click happens.
                    listener.onBoardShareClick(b, ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getItemView().getShare());
                }
            });
        }else if(holder instanceof EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder){
            ((EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder) holder).getItemView().bind(profile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoardsEmptyClick();
                }
            });
        }else if(holder instanceof EVProfilePlaceListItemView.PlaceItemViewHolder){
            // Followed and related profile rows both reach this branch, each carrying a Place2
            // payload.
            final Place2 p = (Place2)getItem(position);
            ((EVProfilePlaceListItemView.PlaceItemViewHolder) holder).getItemView().bind(new EVProfilePlaceListItemView.PlaceItemListener() {
                @Override
                public void onItemClick() {
                    listener.onProfileSelected(p.getAction());
                }

                @Override
                public void onRemoveClick() {

                }
            }, p, selectionFlag);
        }else if(holder instanceof EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder){
            ((EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder) holder).getItemView().bind(profile);
        }
        else if(holder instanceof EVProfileNotFoundEventsView.NotFoundEventsViewHolder){
            ((EVProfileNotFoundEventsView.NotFoundEventsViewHolder) holder).getItemView().bind(profile);
        }
        else if(holder instanceof EVProfileEventListItemView.EventItemViewHolder){
            // Only followed-event rows use this holder, and their payload is an Event.
            final Event e = (Event)getItem(position);
            ((EVProfileEventListItemView.EventItemViewHolder) holder).getItemView().bind(e, selectionFlag, new EVProfileEventListItemView.EventItemListener() {
                @Override
                public void onItemClick() {
                    listener.onProfileSelected(e.getAction());
                }

                @Override
                public void onRemoveClick() {

                }
            });
        }else if(holder instanceof EVProfileSectionTitleView.SectionTitleViewHolder){
            ((EVProfileSectionTitleView.SectionTitleViewHolder) holder).getItemView().bind((EVProfileSectionTitleView.SectionTitleItem)getItem(position));
        } else if (holder instanceof BindingViewHolder) {
            // Saved-event and saved-place rows share BindingViewHolder, so the binding's class
            // tells which row this is.
            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            ViewDataBinding viewBinding = bindingViewHolder.getBinding();
            if (viewBinding instanceof OfflineEventItemBinding) {
                final Event e = (Event)getItem(position);
                final OfflineEventItemBinding binding = (OfflineEventItemBinding) viewBinding;
                // The listener and the event are handed to the generated binding for use by its
                // layout.
                binding.setListener(listener);
                binding.setEvent(e);

                // A start date that is null or empty counts as missing; the day and month fields
                // are then hidden and a hint is shown instead.
                boolean hasDate = e.getStartDate() != null && !e.getStartDate().isEmpty();
                if (hasDate) {
                    binding.dayText.setVisibility(View.VISIBLE);
                    // Both fields are made visible again because a recycled holder may have hidden
                    // them for an event without a date.
                    binding.monthText.setVisibility(View.VISIBLE);

                    DateHelper startDate = new DateHelper(e.getStartDate());
                    binding.dayText.setText(startDate.getDayWithoutZero());
                    // Locale.ROOT keeps the upper-casing independent of the device locale.
                    binding.monthText.setText(startDate.getShortMonthName()
                            .toUpperCase(Locale.ROOT));

                    // The long form joins the day, the formatted month name, the localized
                    // start-date string and the time of day.
                    String startsDateStr =
                            startDate.getDayWithoutZero() + " " +
                                TextHelper.format(startDate.getMonthName()) + " " +
                                    context.getResources()
                                        .getString(R.string.events_event_start_date_at) +
                                     startDate.getTimeOfDay();
                    binding.detailedDateText.setText(startsDateStr);
                } else {
                    // no date, so hide day/month
                    binding.dayText.setVisibility(View.GONE);
                    binding.monthText.setVisibility(View.GONE);

                    // set a hint on detailed date text
                    binding.detailedDateText.setText(R.string.ev_offline_event_no_date_hint);
                }
                // Applies the binding changes now rather than at the next frame, so the row holds
                // its data before RecyclerView measures it.
                binding.executePendingBindings();
            } else if (viewBinding instanceof OfflinePlaceItemBinding) {
                final Place2 p = (Place2)getItem(position);
                final OfflinePlaceItemBinding binding = (OfflinePlaceItemBinding) viewBinding;
                // Saved places only set the listener and the place; their layout formats the rest.
                binding.setListener(listener);
                binding.setPlace(p);
                binding.executePendingBindings();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // VIEW_SECTION_TITLE_ITEM and any unknown code both reach the final else and get a section
        // title holder.
        if(viewType == VIEW_BOARD_ITEM){
            return new EVProfileBoardListItemView.BoardItemViewHolder(context);
        }else if(viewType == VIEW_NO_BOARDS){
            return new EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder(context);
        }else if(viewType == VIEW_FOLLOWED_PROFILE_ITEM){
            return new EVProfilePlaceListItemView.PlaceItemViewHolder(context);
        }else if(viewType == VIEW_RELATED_PROFILE_ITEM){
            // Related profiles reuse the followed-profile holder, so they differ only by type
            // code.
            return new EVProfilePlaceListItemView.PlaceItemViewHolder(context);
        }else if(viewType == VIEW_NO_FOLLOWED_PROFILES){
            return new EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder(context);
        }else if(viewType == VIEW_FOLLOWED_EVENT_ITEM){
            return new EVProfileEventListItemView.EventItemViewHolder(context);
        }else if(viewType == VIEW_NO_FOLLOWED_EVENTS){
            return new EVProfileNotFoundEventsView.NotFoundEventsViewHolder(context);
        }
        else if(viewType == VIEW_NO_SAVED_EVENTS){
            // These two placeholder holders inflate their own layouts against the parent and build
            // their hint text when created.
            return new NoSavedEventsHolder(LayoutInflater.from(context), parent);
        }
        else if(viewType == VIEW_NO_SAVED_PLACES){
            return new NoSavedPlacesHolder(LayoutInflater.from(context), parent);
        }
        else if(viewType == VIEW_MY_SAVED_EVENT){
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            OfflineEventItemBinding binding = OfflineEventItemBinding
                    .inflate(LayoutInflater.from(context), parent, false);
            return new BindingViewHolder<>(binding);
        }
        else if(viewType == VIEW_MY_SAVED_PLACE){
            OfflinePlaceItemBinding binding = OfflinePlaceItemBinding
                    .inflate(LayoutInflater.from(context), parent, false);
            return new BindingViewHolder<>(binding);
        }
        else {
            return new EVProfileSectionTitleView.SectionTitleViewHolder(context);
        }
    }

    /**
     * Returns the raw payload. Callers cast it to the type their row expects, and placeholder rows
     * hold null.
     */
    private Object getItem(int position){
        return items.get(position).payload;
    }

    /**
     * Placeholder row for no saved events. Its hint is built and colored once when the holder is
     * created, and onBindViewHolder matches no branch for it, so it is never rebound.
     */
    private static class NoSavedEventsHolder extends RecyclerView.ViewHolder {
        public NoSavedEventsHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_profile_item_no_saved_events,
                    parent, false));
            // The view is cast to ICTextView, so the layout's hint view must be that class.
            final TextView hintText = (ICTextView) itemView.findViewById(R.id.hint);

            // construct hint text string
            String prefixStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_events_hint_subtitle_prefix);
            String highlightedStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_events_hint_subtitle_highlight);
            String suffixStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_events_hint_subtitle_suffix);
            // Example: a 10-character prefix and a 5-character highlight make the highlighted span
            // cover characters 10 to 15 of the joined text.
            String hintTextStr = prefixStr + highlightedStr + suffixStr;

            // construct spannable from string
            SpannableString spannableHintText = new SpannableString(hintTextStr);
            // First gives the whole text a fixed base color.
            spannableHintText.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0,
                    spannableHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Then lays the theme's primary color over just the highlighted part; its start and
            // end come from the prefix and highlight lengths.
            spannableHintText.setSpan(new ForegroundColorSpan(hintText.getResources()
                            .getColor(R.color.primary_color)),
                    prefixStr.length(), prefixStr.length() + highlightedStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // set spannable on TextView
            hintText.setText(spannableHintText);
        }
    }

    /**
     * Placeholder row for no saved places, built like the saved-events one but from the place
     * strings and layout.
     */
    private static class NoSavedPlacesHolder extends RecyclerView.ViewHolder {
        public NoSavedPlacesHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_profile_item_no_saved_places,
                    parent, false));
            final TextView hintText = (ICTextView) itemView.findViewById(R.id.hint);

            // construct hint text string
            String prefixStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_places_hint_subtitle_prefix);
            String highlightedStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_places_hint_subtitle_highlight);
            String suffixStr = itemView.getResources()
                    .getString(R.string.profile_no_saved_places_hint_subtitle_suffix);
            // The highlight span below depends on this order of prefix, highlight and suffix.
            String hintTextStr = prefixStr + highlightedStr + suffixStr;

            // construct spannable from string
            SpannableString spannableHintText = new SpannableString(hintTextStr);
            spannableHintText.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0,
                    spannableHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Covers only the highlight, which starts where the prefix ends.
            spannableHintText.setSpan(new ForegroundColorSpan(hintText.getResources()
                    .getColor(R.color.primary_color)),
                    prefixStr.length(), prefixStr.length() + highlightedStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // set spannable on TextView
            hintText.setText(spannableHintText);
        }
    }

    /**
     * Receives clicks from the profile list. Section titles pass their section name, and item rows
     * pass the item's action field. The same object is also handed to the saved-item bindings.
     */
    public interface ProfileActionListener{
        void onBoardsEmptyClick();

        void onPlacesSectionClick(String name);

        void onProfileSelected(ContentField action);

        void onEventClick(Event event);

        void onPlaceClick(Place2 place);

        void onBoardShareClick(Board b, View shareBtn);

        void onSavedEventsSeeAll();

        void onBoardsSectionClick(String name);

        void onSavedPlacesSeeAll();

        void onEventsSectionClick(String name);

        void onFollowedSectionClick(String name);
    }

    /**
     * One row of the flattened list. The view type picks the holder, and the payload is what gets
     * bound: a SectionTitleItem, a model object, or null for placeholder rows.
     */
    private static class Item {
        private Integer viewType;
        private Object payload;

        private Item(Integer viewType, Object payload){
            this.viewType = viewType;
            this.payload = payload;
        }
    }
}
