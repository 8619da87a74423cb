/*
 * Renders a saved event's detail screen from an Event object. newInstance stores the event in a
 * field, and onSaveInstanceState and onCreate carry it across recreation. onCreateView fills the
 * title, cover, type, dates, price, description and either an address or a host block, and wires
 * the back, delete and map taps. Each tap handler looks up the current activity: EVOfflineActivity
 * goes through handleDisconnect(), EVMainActivity through onBackPressed or its navigator, and any
 * other host gets no action. showDates and setAddress write to the dateTimeText and addressText
 * fields, so they must run after onCreateView has assigned those views.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.Collections;

import ro.dornevik.main.AppConfig.ActionBarColors;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.UpcomingDatesAdapter;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.BottomConfirmPopup;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.parsers.ScheduleGrouper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.EventDateComparator;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.data.DateRange;
import ro.dornevik.main.data.TagList;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class OfflineEventFragment extends Fragment
{
    /**
     * Assigned in onCreateView; showDates and setDateIcons both write to it, so neither can run
     * before the view is built.
     */
    private ICTextView dateTimeText;
    /**
     * Assigned in onCreateView just before the no-host branch calls setAddress, which writes to
     * it.
     */
    private ICTextView addressText;

    /**
     * Set by newInstance on first creation and restored from the "event" key of saved state after
     * recreation; it must be non-null by the time onCreateView runs.
     */
    private Event event;

    // Shows the earliest date; with several dates the text opens a dialog listing all of them.
    private boolean showDates()
    {
        final ArrayList<DateRange> allDateRanges = event.getUpcomingDates();
        // A null or empty list returns false without touching the date text, and onCreateView then
        // counts the event as having no dates.
        if (allDateRanges != null && allDateRanges.size() > 0)
        {
            dateTimeText.setVisibility(View.VISIBLE);

            // Collections.sort reorders the list returned by getUpcomingDates in place, so the
            // event's own list ends up sorted too. Index 0 is then the first range by
            // EventDateComparator. A single range skips the sort.
            if (allDateRanges.size() > 1)
                Collections.sort(allDateRanges, new EventDateComparator());

            // Only the earliest range is shown inline; e.g. with three ranges the text shows the
            // first one after sorting, and all three appear only in the dialog.
            MatchSchedule matchSchedule = new MatchSchedule(allDateRanges.get(0));
            dateTimeText.setText(matchSchedule.getTitle(getActivity().getApplicationContext()));

            // With exactly one range the text keeps the clock-only icon from onCreateView and gets
            // no click listener.
            if (allDateRanges.size() > 1)
            {
                // Adds a trailing arrow beside the clock icon to mark the date text as tappable.
                setDateIcons();
                dateTimeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The format string receives the event name, and the result goes through
                        // Html.fromHtml below, so the title may carry markup.
                        final String title = String.format(OfflineEventFragment.this.getResources().getString(R.string.upcoming_dates_title), event.getName());
                        final View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_upcoming_dates, null);
                        ListView listView  = (ListView) content.findViewById(R.id.list);
                        // Groups are rebuilt from the captured, sorted list on each tap rather
                        // than once when the listener is created.
                        ScheduleGrouper scheduleGrouper = new ScheduleGrouper(allDateRanges);
                        ArrayList<TagList> allGroups = scheduleGrouper.getGroups();
                        UpcomingDatesAdapter adapter = new UpcomingDatesAdapter(OfflineEventFragment.this.getContext(), allGroups);
                        listView.setAdapter(adapter);

                        final BasePopup dialog = new BasePopup(content, OfflineEventFragment.this.getActivity());

                        dialog.setLeftIcon(R.drawable.event_clock);
                        dialog.showCloseButton();
                        dialog.setTitle(Html.fromHtml(title));

                        dialog.showContent();
                        // The popup is anchored to the date text that was tapped.
                        dialog.show(dateTimeText);
                    }
                });
            }

            // True makes onCreateView show the description wrapper even when price and description
            // are both empty.
            return true;
        }
        else
            return false;
    }

    /**
     * Replaces every compound drawable of the date text with a tinted clock on the left and a
     * tinted arrow on the right, and forces the text visible so the method also works when called
     * on its own.
     */
    public void setDateIcons()
    {
        dateTimeText.setVisibility(View.VISIBLE);

        Drawable detailsArrow  = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, getResources().getColor(R.color.ev_event_item_details_icon_color));
        Drawable detailsDate   = DrawableTinter.getTintedDrawable(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color));

        dateTimeText.setCompoundDrawablesWithIntrinsicBounds(detailsDate, null, detailsArrow, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state and the event comes from newInstance instead.
        if (savedInstanceState != null)
        {
            event = (Event) savedInstanceState.getSerializable("event");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_offline_event, container, false);
        ImageView backButton = (ImageView) layout.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentActivity activity = getActivity();

                // The null and isFinishing checks drop the tap when the fragment is detached or
                // its activity is closing.
                if(activity != null && !activity.isFinishing())
                {
                    if(activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity)activity).handleDisconnect().goBack();
                    }
                    else if(activity instanceof EVMainActivity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        ICTextView title = (ICTextView) layout.findViewById(R.id.title_text_view);
        title.setText(event.getName());

        // Bordered background for the cover image wrapper; each wrapper below gets its own
        // drawable from a separate factory call.
        final Drawable snBackground = DrawableFactory.createBorderedBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));
        ViewUtils.setBackground((RelativeLayout)layout.findViewById(R.id.item_image_wrapper), snBackground);

        EVActionBarButton deleteBtn = (EVActionBarButton) layout.findViewById(R.id.delete_button);
        deleteBtn.bind(ActionBarColors.getDeleteButtonColors());
        deleteBtn.setAction(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity is fetched at tap time rather than captured when the view is built,
                // since the fragment may be detached by then.
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    BottomConfirmPopup confirmPopup = new BottomConfirmPopup(activity,
                            activity.getString(R.string.ev_offline_remove_are_you_sure),
                            activity.getResources().getString(R.string.label_cancel),
                            activity.getResources().getString(R.string.label_delete),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the confirm callback because the user
                                    // may answer after the fragment has left its activity.
                                    FragmentActivity activity = OfflineEventFragment.this.getActivity();
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        // The event is removed from the saved settings before
                                        // navigating away, and the toast is then shown on the same
                                        // activity.
                                        EVAppController.getInstance().getSettings().removeSavedEvent(event);
                                        if(activity instanceof EVOfflineActivity) {
                                            ((EVOfflineActivity) activity).handleDisconnect().goBack();
                                        }
                                        else if (activity instanceof EVMainActivity) {
                                            activity.onBackPressed();
                                        }
                                        Toast.makeText(activity, R.string.ev_offline_removed_hint, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                    );
                    // The confirm popup is anchored to the delete button.
                    confirmPopup.showAtBottom(deleteBtn);
                }
            }
        });

        final ICSimpleDraweeView imageView = (ICSimpleDraweeView) layout.findViewById(R.id.item_image);
        // The cover loads from the saved copy's URI, while the aspect ratio comes from the event
        // rather than from the image.
        imageView.setActualImage(event.getSavedCoverUri());
        imageView.setAspectRatio(event.getCoverRatio());

        final RelativeLayout coverBackground = (RelativeLayout) layout.findViewById(R.id.cover_background);
        DrawableTinter.tintBackground(coverBackground, Color.parseColor("#000000"));

        TextView name = (ICTextView) layout.findViewById(R.id.item_name);
        name.setText(event.getName());

        TextView type = (ICTextView) layout.findViewById(R.id.item_type);
        type.setText(event.getEventTypeNameLabel());

        dateTimeText = (ICTextView) layout.findViewById(R.id.item_date_time);
        // Starts with only the clock icon; showDates swaps in clock plus arrow when there are
        // several dates.
        Drawable eventDate   = DrawableTinter.getTintedDrawable(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color));
        dateTimeText.setCompoundDrawablesWithIntrinsicBounds(eventDate, null, null, null);
        // Must run after dateTimeText is assigned above, since showDates writes to it; its result
        // feeds the wrapper visibility check below.
        final boolean hasDates = showDates();

        boolean hasPrice = false;
        TextView price = (ICTextView) layout.findViewById(R.id.item_price);
        Drawable eventPrice   = DrawableTinter.getTintedDrawable(R.drawable.events_ticket_icon, getResources().getColor(R.color.ev_event_item_details_icon_color));
        price.setCompoundDrawablesWithIntrinsicBounds(eventPrice, null, null, null);
        String priceString = event.getPrice();
        // The price text is shown only for a non-null, non-empty string; otherwise its visibility
        // stays as inflated.
        if (priceString != null && !priceString.isEmpty())
        {
            price.setVisibility(View.VISIBLE);
            price.setText(priceString);

            hasPrice = true;
        }

        boolean hasDescription = false;
        if (event.getDescription() != null && !event.getDescription().isEmpty())
        {
            hasDescription = true;
            TextView descriptionText = (ICTextView) layout.findViewById(R.id.item_description_text);
            descriptionText.setText(event.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        }

        final LinearLayout descriptionWrapper = (LinearLayout) layout.findViewById(R.id.description_wrapper);
        final Drawable descriptionBackground = DrawableFactory.createBorderedBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));
        ViewUtils.setBackground(descriptionWrapper, descriptionBackground);
        // The wrapper is made visible when at least one of dates, price or description is present;
        // with none of them it keeps its inflated visibility.
        if(hasDates || hasPrice || hasDescription)
            descriptionWrapper.setVisibility(View.VISIBLE);


        final Drawable addressBackground = DrawableFactory.createBorderedBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));
        final RelativeLayout addressWrapper = (RelativeLayout)layout.findViewById(R.id.address_wrapper);
        ViewUtils.setBackground(addressWrapper, addressBackground);
        // Assigned before the host check, because the no-host branch calls setAddress, which
        // writes to this view.
        addressText = (ICTextView) layout.findViewById(R.id.info_address_text);

        final Drawable hostBackground = DrawableFactory.createBorderedBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));
        final RelativeLayout hostWrapper = (RelativeLayout)layout.findViewById(R.id.host_wrapper);
        ViewUtils.setBackground(hostWrapper, hostBackground);
        final ICSimpleDraweeView hostImage = (ICSimpleDraweeView) layout.findViewById(R.id.host_image);
        final TextView hostName = (ICTextView) layout.findViewById(R.id.host_name);

        // Only one of the two blocks is made visible here: the address block when there is no
        // host, otherwise the host block. Both open a map at the event's location, not the host's.
        if(event.getHost() == null) {
            this.setAddress(event.getLocation().getAddress());
            addressWrapper.setVisibility(View.VISIBLE);
            addressWrapper.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing())
                    {
                        // Offline hosts open a map through handleDisconnect(), while the main
                        // activity starts navigation through its navigator to the same
                        // coordinates.
                        if(activity instanceof EVOfflineActivity) {
                            ((EVOfflineActivity) activity).handleDisconnect().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                        }
                        else if(activity instanceof EVMainActivity) {
                            ((EVMainActivity)activity).getNavigator().openNavigation(event.getLocation().getLat(), event.getLocation().getLon());
                        }
                    }
                }
            });
        }
        else {
            // The host logo is read from its saved URI, like the cover image.
            hostImage.setActualImage(event.getHost().getSavedLogoUri());
            hostName.setText(event.getHost().getName());

            hostWrapper.setVisibility(View.VISIBLE);
            hostWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof EVOfflineActivity) {
                            ((EVOfflineActivity) activity).handleDisconnect().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                        } else if (activity instanceof EVMainActivity) {
                            ((EVMainActivity) activity).getNavigator().openNavigation(event.getLocation().getLat(), event.getLocation().getLon());
                        }
                    }
                }
            });
        }

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Only under EVMainActivity does resuming refresh the action bar and enable sliding; an
        // EVOfflineActivity host gets no change here.
        if(activity != null && !activity.isFinishing() && activity instanceof EVMainActivity)
        {
            EVMainActivity mainActivity = (EVMainActivity) activity;
            mainActivity.updateActionBar();
            mainActivity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under the key onCreate reads; because newInstance sets the event only in a
        // field, this is how it survives recreation.
        outState.putSerializable("event", event);
    }

    /**
     * Stores the event in a field rather than in arguments and records an analytics event on each
     * call, sending the organizer id or null when there is no organizer.
     */
    public static OfflineEventFragment newInstance(Event event)
    {
        OfflineEventFragment fragment = new OfflineEventFragment();
        fragment.event = event;
        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.EVENT, event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
        return fragment;
    }

    public void setAddress(String text)
    {
        // The pin icon uses a fixed gray tint, unlike the other icons, which use the details icon
        // color resource.
        Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.pin_map_icon, Color.parseColor("#999999"));
        addressText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        addressText.setText(text);
    }
}
