/*
 * Shows an array of events as a list of cards, all of one row type, each filled by a single view
 * holder. The holder looks up its views and sets the fixed backgrounds once when created. Each
 * bind then fills the image, name, type label, place, rating, date box and start-date text from
 * one Event, and sets or clears every view on each branch. Tapping a card calls the caller's
 * OnEventClickListener and then records a tap in analytics; each bind also records a view of that
 * event.
 */
package ro.dornevik.main.offline.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.Calendar;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnEventClickListener listener;
    private Event[] events;

    public EventsAdapter(Context context, OnEventClickListener listener, Event[] events) {
        this.context = context;
        this.listener = listener;
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.length;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so every position reports view type 0 and onCreateViewHolder
        // ignores the viewType argument.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).bind(events[position], listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        return new EventViewHolder(inflater, parent);
    }

    private static class EventViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView imageView;
        private ICTextView nameView;
        private ICTextView ratingView;
        private ICTextView typeView;
        private ICTextView startDateView;
        private ICTextView placeNameView;
        private ICSimpleDraweeView placeLogoView;
        private RelativeLayout backgroundView;

        private ICTextView dayStartView;
        private ICTextView monthStartView;
        private ICTextView dateSeparatorView;
        private ICTextView dayEndView;
        private ICTextView monthEndView;
        private LinearLayout endDateWrapper;
        private LinearLayout dateIntervalWrapper;

        public EventViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_offline_events_list_item, parent, false));

            startDateView = itemView.findViewById(R.id.event_start_date);
            placeNameView = itemView.findViewById(R.id.place_name);
            placeLogoView = itemView.findViewById(R.id.place_logo);

            backgroundView = itemView.findViewById(R.id.item_background);
            ViewUtils.setBackgroundCompat(
                backgroundView,
                DrawableFactory.getBorderAndShadowDrawable(
                    itemView.getResources().getColor(R.color.ev_events_item_bg),
                    itemView.getResources().getColor(R.color.ev_events_item_border)
                )
            );

            imageView = itemView.findViewById(R.id.event_image);
            ViewUtils.setBackgroundCompat(
                imageView,
                DrawableFactory.getBorderDrawable(
                    Color.parseColor("#CCCCCC"),
                    Color.parseColor("#DDDDDD")
                )
            );

            nameView = itemView.findViewById(R.id.event_name);
            ratingView = itemView.findViewById(R.id.imdb_rating);
            typeView = itemView.findViewById(R.id.event_type);

            dayStartView = itemView.findViewById(R.id.date_interval_start_day);
            monthStartView = itemView.findViewById(R.id.date_interval_start_month);
            dateSeparatorView = itemView.findViewById(R.id.date_interval_separator);
            dayEndView = itemView.findViewById(R.id.date_interval_end_day);
            monthEndView = itemView.findViewById(R.id.date_interval_end_month);
            dateIntervalWrapper = itemView.findViewById(R.id.date_interval_wrapper);
            endDateWrapper = itemView.findViewById(R.id.date_interval_end_wrapper);
            //noinspection deprecation
            ViewUtils.setBackgroundCompat(
                dateIntervalWrapper,
                DrawableFactory.createRectLayer(
                    itemView.getResources().getDimensionPixelSize(R.dimen.ec_events_date_interval_border),
                    itemView.getResources().getColor(R.color.ev_events_date_interval_border),
                    itemView.getResources().getColor(R.color.ev_events_date_interval_background)
                )
            );
            // The date box's layered rectangle background is built from a border width, a border
            // colour and a fill colour, all read from resources, and the box gets the same pixel
            // padding on all four sides.
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.ec_events_date_interval_padding);
            dateIntervalWrapper.setPadding(padding, padding, padding, padding);
        }

        /**
         * Builds the start-date line as a relative prefix, then the "at" string, then the time of
         * day; the prefix comes from comparing the start with the current device time. With now
         * Monday 10:00: a start on Monday 18:00 gives Today, Tuesday gives Tomorrow, Friday gives
         * the weekday name, and a start ten days later gives the day and month.
         */
        private void bindStartDate(String startDate) {

            // Without a start date the row shows a hint instead of a date, and the method returns
            // before any parsing.
            if (startDate == null || startDate.isEmpty()) {
                startDateView.setText(R.string.ev_offline_event_no_date_hint);
                return;
            }

            DateHelper startDateHelper = new DateHelper(startDate);

            Calendar input = startDateHelper.getCalendar();
            Calendar now = Calendar.getInstance();

            String datePrefix = null;

            // Same year and same day of year means the start is today, whether its time is still
            // ahead or already past.
            if (input.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                input.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                datePrefix = TextHelper.capitalize(itemView.getResources().getString(R.string.today));
            } else {
                // Despite the variable name, this is the start moved one day back; if that lands
                // on today, the start is tomorrow. Going through the calendar handles year ends:
                // with now on 31 December, a start on 1 January moves back to 31 December of that
                // year and matches.
                Calendar tomorrow = startDateHelper.getCalendar();
                tomorrow.add(Calendar.DAY_OF_YEAR, -1);

                if (tomorrow.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    tomorrow.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                    datePrefix = TextHelper.capitalize(itemView.getResources().getString(R.string.tomorrow));
                } else {
                    // The start moved back seven days must fall before now and the start itself
                    // after now. Only starts less than seven days ahead get a weekday name; a
                    // start exactly seven days ahead, or any past start other than today, falls
                    // through to day and month.
                    Calendar weekBeforeTomorrow = startDateHelper.getCalendar();
                    weekBeforeTomorrow.add(Calendar.DAY_OF_YEAR, -7);

                    if (weekBeforeTomorrow.getTimeInMillis() < (now.getTimeInMillis()) &&
                        input.getTimeInMillis() > (now.getTimeInMillis())) {
                        datePrefix = TextHelper.capitalize(startDateHelper.getWeekdayName());
                    } else {
                        datePrefix = startDateHelper.getDayOfMonth() + " " + TextHelper.capitalize(startDateHelper.getMonthName());
                    }
                }
            }

            // The prefix, the start_date_at resource string and the time of day are joined with no
            // separators added here, so any spacing must come from the resource string.
            String dateString = datePrefix +
                itemView.getResources().getString(R.string.events_event_start_date_at) +
                startDateHelper.getTimeOfDay();

            startDateView.setText(dateString);
        }

        private void hideRating() {
            ratingView.setVisibility(View.GONE);
        }

        /**
         * Fills every view of the card from one event. Each branch below sets or clears its view,
         * because a recycled holder otherwise keeps text, images or visibility from the event it
         * showed before.
         */
        public void bind(final Event event, final OnEventClickListener listener) {

            float ratio = event.getCoverRatio();

            // Cover ratios above 1 are clamped to 1, so 1.6 becomes 1 while 0.75 passes through
            // unchanged.
            if (ratio > 1) {
                ratio = 1;
            }
            imageView.setAspectRatio(ratio);
            nameView.setText(event.getName());
            typeView.setText("# " + event.getEventTypeNameLabel());

            // With a host, the card shows the host's name and saved logo over the logo
            // placeholder. Without one, it uses the small map placeholder, clears the image, and
            // shows the location's name, or an empty string when there is no location either.
            if (event.getHost() != null) {
                placeNameView.setText(event.getHost().getName());
                placeLogoView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_logo);
                placeLogoView.setActualImage(event.getHost().getSavedLogoUri());
            } else {
                placeLogoView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_small_map);
                placeLogoView.setImageURI((Uri) null);

                if (event.getLocation() != null) {
                    placeNameView.setText(event.getLocation().getName());
                } else {
                    placeNameView.setText("");
                }
            }

            // The rating shows only when getImdb() returns an object whose rating is non-null and
            // is not "N/A" in any letter case, so "n/a" is hidden too.
            if (event.getImdb() != null && event.getImdb().getRating() != null &&
                event.getImdb().getRating().compareToIgnoreCase("N/A") != 0) {
                bindRating(event.getImdb().getRating());
            } else {
                hideRating();
            }

            imageView.setActualImage(event.getSavedCoverUri());

            bindDateInterval(event);
            bindStartDate(event.getStartDate());

            // A new click listener replaces the previous event's one on each bind. On tap it calls
            // the caller's listener first, then records a TAP with the event id and the organizer
            // id, or null when there is no organizer.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClick(event);
                    String organizerId = event.getOrganizer() == null ? null : event.getOrganizer().getId();
                    AnalyticsTracker.trackAction(
                        AnalyticsCategory.EVENT,
                        AnalyticsAction.TAP,
                        event.getId(),
                        organizerId
                    );
                }
            });

            // A view is recorded on every bind, so an event that scrolls off and back is recorded
            // again.
            String organizerId = event.getOrganizer() != null ? event.getOrganizer().getId() : null;
            AnalyticsTracker.trackEvent(
                AnalyticsCategory.EVENT,
                event.getId(),
                organizerId
            );
        }

        /**
         * Picks one of three date-box layouts: hidden, a single day, or a range. A same-month
         * range shares one block, so 3 and 5 March give "3 - 5" over MAR. A range across months,
         * such as 30 March to 2 April, shows two blocks with the separator between.
         */
        private void bindDateInterval(Event event) {

            MatchSchedule date = new MatchSchedule(event.getStartDate(), event.getEndDate());

            // A missing end date, or a day difference of zero or less, is shown as a single day.
            if (event.getEndDate() == null || event.getEndDate().isEmpty() ||
                date.getDayDifference() <= 0) {//no end date or stretches on the same day

                // With no start date either, the whole date box is hidden; its day and month texts
                // keep whatever they held before.
                if (event.getStartDate() == null || event.getStartDate().isEmpty()) {
                    dateIntervalWrapper.setVisibility(View.GONE);
                } else {
                    DateHelper startDate = date.getStart();
                    dayStartView.setText(startDate.getDayOfMonth());
                    monthStartView.setText(startDate.getShortMonthName().toUpperCase());
                    endDateWrapper.setVisibility(View.GONE);
                    dateSeparatorView.setVisibility(View.GONE);
                    dateIntervalWrapper.setVisibility(View.VISIBLE);
                }
            } else {//start and end date

                // Both days share one month block, so the end block and the separator are hidden.
                if (date.isSameMonth()) {
                    dayStartView.setText(date.getStart().getDayOfMonth() + " - " + date.getEnd().getDayOfMonth());

                    monthStartView.setText(date.getStart().getShortMonthName().toUpperCase());
                    endDateWrapper.setVisibility(View.GONE);
                    dateSeparatorView.setVisibility(View.GONE);
                } else {
                    dayStartView.setText(date.getStart().getDayOfMonth());
                    monthStartView.setText(date.getStart().getShortMonthName().toUpperCase());

                    dayEndView.setText(date.getEnd().getDayOfMonth());
                    monthEndView.setText(date.getEnd().getShortMonthName().toUpperCase());

                    endDateWrapper.setVisibility(View.VISIBLE);
                    dateSeparatorView.setVisibility(View.VISIBLE);
                }
                dateIntervalWrapper.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the rating in bold black text over the list background drawable and makes the view
         * visible again, undoing hideRating from an earlier bind.
         */
        private void bindRating(String rating) {

            ratingView.setBackgroundResource(R.drawable.imdb_list_background);
            SpannableString ss = new SpannableString(rating);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
            ratingView.setTextColor(itemView.getResources().getColor(android.R.color.black));
            ratingView.setText(ss);
            ratingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the caller; it receives the tapped event before the tap is recorded in
     * analytics.
     */
    public interface OnEventClickListener {
        void onEventClick(Event event);
    }
}
