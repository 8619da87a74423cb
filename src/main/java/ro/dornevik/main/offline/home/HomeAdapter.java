/*
 * Builds the offline home screen as one flat list of typed rows, each a type constant plus a
 * payload, computed once in the constructor from the saved events and places read from settings.
 * getItemViewType reads the type, onCreateViewHolder maps it to a holder, and onBindViewHolder
 * casts the payload to what that row type expects, so a type and its payload must be added
 * together. Events appear as up to two data-bound cards, places as one horizontal list whose
 * scroll position lives in its payload. A shared AtomicBoolean drives a reconnect hint in the
 * first row; the hint collapses after a delay and then clears the flag.
 */
package ro.dornevik.main.offline.home;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.binding.EventsVerticalItemBinding;
import ro.dornevik.main.binding.SeeAllItemBinding;
import ro.dornevik.main.binding.SectionTitleBinding;
import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.toolbox.BindingViewHolder;
import ro.dornevik.main.toolbox.EVButtonPredominantColorBorder;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types double as RecyclerView view types; onCreateViewHolder maps each to a holder, and
     * any unknown value falls back to the see-all row.
     */
    private final static int TYPE_RECONNECT = 0;
    private final static int TYPE_TITLE = 1;
    private final static int TYPE_EVENTS = 2;
    private final static int TYPE_PLACES = 3;
    private final static int TYPE_NO_EVENTS = 4;
    private final static int TYPE_NO_PLACES = 5;
    private final static int TYPE_VIEW_ALL = 6;

    private ArrayList<HomeItem> items = new ArrayList<>();

    private Context context;
    private HomeCallbacks listener;
    private Event[] events;
    private Place2[] places;
    /**
     * Shared with whoever created the adapter: while it is true the first row shows the reconnect
     * hint, and the hint's collapse animation sets it back to false.
     */
    private AtomicBoolean reconnecting;

    public HomeAdapter(Context context, HomeCallbacks listener, AtomicBoolean reconnecting) {
        this.context = context;
        this.listener = listener;
        this.reconnecting = reconnecting;
        // Both arrays are read once, before buildItems, which reads their lengths and so needs
        // them non-null.
        events = EVAppController.getInstance().getSettings().getSavedEvents();
        places = EVAppController.getInstance().getSettings().getSavedPlaces();

        buildItems();
    }

    /**
     * Row order: reconnect, events title, then either a no-events row or up to two events plus a
     * see-all row; then places title, then either a no-places row or one places row plus a see-all
     * row. Five events and no places give seven rows; no events and three places give six.
     */
    private void buildItems() {
        // The reconnect row has to stay at index 0, since ReconnectViewHolder refreshes it with
        // notifyItemChanged(0).
        items.add(new HomeItem(TYPE_RECONNECT, null));

        items.add(new HomeItem(TYPE_TITLE, context.getResources().getString(R.string.ev_offline_homepage_events)));

        if (events.length == 0) {
            items.add(new HomeItem(TYPE_NO_EVENTS, null));
        } else {
            int maxItems = 2;
            for (int i = 0; i < events.length && i < maxItems; i++) {
                Event event = events[i];
                items.add(new HomeItem(TYPE_EVENTS, event));
            }

            // A see-all row's payload is its click listener; for events it calls onAddTap.
            items.add(
                new HomeItem(
                    TYPE_VIEW_ALL,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddTap();
                        }
                    }
                )
            );
        }

        items.add(new HomeItem(TYPE_TITLE, context.getResources().getString(R.string.ev_offline_homepage_places)));

        if (places.length == 0) {
            items.add(new HomeItem(TYPE_NO_PLACES, null));
        } else {
            // All places go into a single row whose payload also carries that row's horizontal
            // scroll state.
            items.add(
                new HomeItem(
                    TYPE_PLACES,
                    new PlacesViewHolder.PlacesData(places)
                )
            );
            items.add(new HomeItem(TYPE_VIEW_ALL, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewAll();
                }
            }));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The payload type depends on the row. Titles carry a String, event rows an Event, see-all
        // rows a View.OnClickListener and the places row a PlacesData. The reconnect and the two
        // empty-state rows carry null and ignore it.
        Object payload = items.get(position).getPayload();

        // PlacesViewHolder and ReconnectViewHolder are plain ViewHolders matched by class; every
        // data-bound row shares BindingViewHolder and is told apart by its binding's generated
        // class.
        if (holder instanceof PlacesViewHolder) {
            ((PlacesViewHolder) holder).bind(
                (PlacesViewHolder.PlacesData) payload,
                listener
            );
        } else if (holder instanceof ReconnectViewHolder) {
            ((ReconnectViewHolder) holder).bind(listener, reconnecting, this);
        } else if (holder instanceof BindingViewHolder) {
            ViewDataBinding binding = ((BindingViewHolder) holder).getBinding();
            if (binding instanceof EventsVerticalItemBinding) {

                Event event = (Event) payload;
                ((EventsVerticalItemBinding) binding).setListener(listener);
                ((EventsVerticalItemBinding) binding).setItem(event);

                // Without a start date the card shows the no-date hint and hides its date box.
                // Otherwise the box is filled and made visible again, since a recycled card may
                // have hidden it.
                if (event.getStartDate() == null || event.getStartDate().isEmpty()) {
                    ((EventsVerticalItemBinding) binding).detailedText.setText(R.string.ev_offline_event_no_date_hint);
                    ((EventsVerticalItemBinding) binding).dateWrapper.setVisibility(View.GONE);
                } else {
                    // Locale.ROOT keeps the upper-casing of the short month name independent of
                    // the device language's case rules.
                    DateHelper dateHelper = new DateHelper(event.getStartDate());
                    ((EventsVerticalItemBinding) binding).dayText.setText(dateHelper.getDayOfMonth());
                    ((EventsVerticalItemBinding) binding).monthText.setText(dateHelper.getShortMonthName().toUpperCase(Locale.ROOT));
                    // Joins day, a space, the capitalised month name, a space, the "at" string and
                    // the time of day, in that order.
                    String detailedText = dateHelper.getDayOfMonth() + " " + TextHelper.capitalize(dateHelper.getMonthName()) +
                        " " + context.getResources().getString(R.string.events_event_start_date_at) + dateHelper.getTimeOfDay();
                    ((EventsVerticalItemBinding) binding).detailedText.setText(detailedText);
                    ((EventsVerticalItemBinding) binding).dateWrapper.setVisibility(View.VISIBLE);
                }

                // Applies the binding changes now, so the row has its content before RecyclerView
                // measures it rather than at the next frame.
                binding.executePendingBindings();
                AnalyticsTracker.trackEvent(
                    AnalyticsCategory.EVENT,
                    event.getId(),
                    event.getOrganizer() == null ? null : event.getOrganizer().getId()
                );
            } else if (binding instanceof SectionTitleBinding) {
                ((SectionTitleBinding) binding).setTitle((String) payload);
                binding.executePendingBindings();
            } else if (binding instanceof SeeAllItemBinding) {
                ((SeeAllItemBinding) binding).setClickListener((View.OnClickListener) payload);
                binding.executePendingBindings();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case TYPE_TITLE:
                return new BindingViewHolder<>(
                    SectionTitleBinding.inflate(inflater, parent, false)
                );
            case TYPE_EVENTS:
                return new BindingViewHolder<>(
                    EventsVerticalItemBinding.inflate(inflater, parent, false)
                );
            case TYPE_RECONNECT:
                return new ReconnectViewHolder(inflater, parent);
            case TYPE_PLACES:
                return new PlacesViewHolder(inflater, parent);
            case TYPE_NO_EVENTS:
                return new NoEventsViewHolder(inflater, parent);
            case TYPE_NO_PLACES:
                return new NoPlacesViewHolder(inflater, parent);
            case TYPE_VIEW_ALL:
            default:
                return new BindingViewHolder<>(
                    SeeAllItemBinding.inflate(inflater, parent, false)
                );
        }
    }

    private static class ReconnectViewHolder extends RecyclerView.ViewHolder {

        private EVButtonPredominantColorBorder retryButton;
        private LinearLayout hintWrapper;

        public ReconnectViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_reconnect, parent, false));

            retryButton = itemView.findViewById(com.facebook.R.id.button);
            hintWrapper = itemView.findViewById(R.id.hint_wrapper);
        }

        /**
         * The retry button calls onBack. When the flag is set, the hint is shown and collapsed
         * 10000 ms later. When the collapse ends, the flag is cleared and row 0 is rebound, which
         * takes the else branch and hides the hint.
         */
        public void bind(final HomeCallbacks callbacks, AtomicBoolean reconnecting, final HomeAdapter adapter) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onBack();
                }
            });

            if (reconnecting.get()) {
                hintWrapper.setVisibility(View.VISIBLE);

                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation.AnimationListener listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the flag before notifyItemChanged makes the rebind read
                                // false and set the hint to GONE, so it does not show again.
                                reconnecting.set(false);
                                adapter.notifyItemChanged(0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        };
                        collapseHint(listener);
                    }
                }, 10000);
            } else {
                hintWrapper.setVisibility(View.GONE);
            }
        }

        /**
         * Shrinks the hint linearly over 500 ms, starting from the hint's measured height. With
         * 300 px, a quarter of the way through gives 300 - 75 = 225 px. At the end the hint is set
         * to GONE rather than kept at height 0.
         */
        public void collapseHint(Animation.AnimationListener listener) {

            // Read once, before the animation starts; if the hint has not been measured yet this
            // is 0 and the hint simply disappears at the end.
            final int initialHeight = hintWrapper.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    if (interpolatedTime == 1) {
                        hintWrapper.setVisibility(View.GONE);
                    } else {
                        hintWrapper.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        hintWrapper.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            if (listener != null) {
                a.setAnimationListener(listener);
            }

            a.setDuration(500);
            hintWrapper.startAnimation(a);
        }
    }

    /**
     * Hosts a nested horizontal RecyclerView of places and keeps its scroll position in the row's
     * PlacesData, so the position survives when this row is recycled and bound again.
     */
    private static class PlacesViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        public PlacesViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_places_horizontal, parent, false));

            recyclerView = itemView.findViewById(R.id.recycler);
        }

        /**
         * A new inner adapter and layout manager are made on every bind, and the saved scroll
         * state is restored only after the layout manager is attached.
         */
        public void bind(final PlacesData data, HomeCallbacks listener) {
            PlacesAdapter adapter = new PlacesAdapter(
                data.getPlaces(),
                itemView.getContext(),
                listener
            );

            recyclerView.setAdapter(adapter);
            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(
                itemView.getContext(), LinearLayoutManager.HORIZONTAL, false
            );
            recyclerView.setLayoutManager(layoutManager);

            layoutManager.restoreState(data.getLayoutState());
            // Old listeners are cleared first; otherwise a recycled holder would keep saving
            // scroll positions into the PlacesData and layout manager of an earlier bind.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    data.getLayoutState().saveState(layoutManager);
                }
            });
        }

        /**
         * Payload of the places row: the places array plus the scroll state of its horizontal
         * list. The single instance stays in the items list as long as the adapter does.
         */
        public static class PlacesData {
            Place2[] places;
            ICLinearLayoutManager.SavedState layoutState;

            public Place2[] getPlaces() {
                return places;
            }

            public ICLinearLayoutManager.SavedState getLayoutState() {
                return layoutState;
            }

            private PlacesData(Place2[] places) {
                this.places = places;
                layoutState = new ICLinearLayoutManager.SavedState();
            }
        }
    }

    /**
     * Empty-state row for places, fully built in the constructor, since onBindViewHolder has no
     * branch for it.
     */
    private static class NoPlacesViewHolder extends RecyclerView.ViewHolder {
        public NoPlacesViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_no_place_items, parent, false));

            TextView hintTextView = (ICTextView) itemView.findViewById(R.id.hint);

            String part1 = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_prefix);
            String part2 = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_highlight);
            String part3 = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_suffix);

            ImageView imageView = itemView.findViewById(com.facebook.R.id.image);
            imageView.setImageDrawable(
                DrawableTinter.getTintedDrawable(
                    R.drawable.action_bar_icon_save,
                    itemView.getContext().getResources().getColor(R.color.primary_color)
                )
            );

            // The hint is three resource strings joined with no separator. The whole text gets one
            // fixed colour, then the middle string gets a second span in the primary colour. With
            // a 10-character prefix and a 5-character highlight, characters 10 to 14 are
            // highlighted, since the end index 15 is exclusive.
            SpannableString spannable = new SpannableString(part1 + part2 + part3);

            spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#7B797C")),
                0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                new ForegroundColorSpan(
                    itemView.getContext().getResources().getColor(R.color.primary_color)
                ),
                part1.length(), part1.length() + part2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            hintTextView.setText(spannable);
        }
    }

    /**
     * Built the same way as the no-places row, from the events hint strings.
     */
    private static class NoEventsViewHolder extends RecyclerView.ViewHolder {
        public NoEventsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_no_event_items, parent, false));

            TextView hintTextView = (ICTextView) itemView.findViewById(R.id.hint);

            String part1 = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_prefix);
            String part2 = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_highlight);
            String part3 = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_suffix);

            ImageView imageView = itemView.findViewById(com.facebook.R.id.image);
            imageView.setImageDrawable(
                DrawableTinter.getTintedDrawable(
                    R.drawable.action_bar_icon_save,
                    itemView.getContext().getResources().getColor(R.color.primary_color)
                )
            );

            SpannableString spannable = new SpannableString(part1 + part2 + part3);

            spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#7B797C")),
                0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                new ForegroundColorSpan(
                    itemView.getContext().getResources().getColor(R.color.primary_color)
                ),
                part1.length(), part1.length() + part2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            hintTextView.setText(spannable);
        }
    }

    /**
     * One row of the list: a view type and the data its holder expects, both fixed at
     * construction.
     */
    private static class HomeItem {
        private int type;
        private Object payload;

        public Object getPayload() {
            return payload;
        }

        public int getType() {
            return type;
        }

        private HomeItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }
}
