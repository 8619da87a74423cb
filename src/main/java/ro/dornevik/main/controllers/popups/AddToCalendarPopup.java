/*
 * Shows a popup offering to add an event's next upcoming date to the device calendar. The
 * constructor builds the title bar through BasePopup and picks the first date range after sorting
 * with EventDateComparator. It wires a button that hands that range's start and end dates to
 * addToCalendar, which opens a calendar insert screen through an ACTION_EDIT intent and then
 * dismisses the popup. If the event has no upcoming dates, or the first start date comes back
 * null, the constructor dismisses early and never calls showContent.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.EventDateComparator;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.data.DateRange;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.toolbox.ICTextView;

public class AddToCalendarPopup extends BasePopup {
  /**
   * Application context, used for string lookups, for inflating the body and for starting the
   * calendar activity.
   */
  private Context context2;

  public AddToCalendarPopup(Activity parentActivity, Event event) {
    super(parentActivity);

    context2 = parentActivity.getApplicationContext();

    setLeftIcon(R.drawable.memento);
    showCloseButton();

    String eventOfferFollow =
        context2.getString(R.string.event_offer_follow);

    // Uppercases only the first character and lowercases the rest, e.g. "FOLLOW event" becomes
    // "Follow event"; substring(0, 1) needs a string of at least one character.
    setTitle(eventOfferFollow.substring(0, 1).toUpperCase(Locale.ROOT) +
            eventOfferFollow.substring(1)
                .toLowerCase(Locale.ROOT));

    // Returns before any content is set or showContent is called, so nothing but the title bar and
    // loading screen was ever built.
    if (event.getUpcomingDates() == null || event.getUpcomingDates().isEmpty()) {
      dismiss();
      return;
    }

    // Sorts the list returned by getUpcomingDates in whatever order EventDateComparator defines;
    // the element at index 0 afterwards is the one offered.
    if (event.getUpcomingDates().size() > 1) {
      Collections.sort(event.getUpcomingDates(), new EventDateComparator());
    }

    DateRange dateRange = event.getUpcomingDates().get(0);
    // DateHelper turns the range's raw start and end values into Date objects; only a null start
    // aborts, while a null end is passed on and just leaves the end time out.
    final Date startDate = new DateHelper(dateRange.getStartAt()).getDate();
    final Date endDate = new DateHelper(dateRange.getEndAt()).getDate();

    if (startDate == null) {
      dismiss();
      return;
    }

    AlertViewHolder contentHolder = new AlertViewHolder(context2, event.getName());
    contentHolder.addToCalendarButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dates are final locals, so the click uses the values computed when the popup was
            // built.
            addToCalendar(event.getName(), startDate, endDate);
          }
        });

    setContent(contentHolder.itemView);
    showContent();
  }

  /**
   * Begin time is always set, end time only when endDate is non-null, the event is marked as not
   * all-day and the title is the event name.
   */
  private void addToCalendar(String eventName, Date startDate, Date endDate) {
    Calendar beginTime = new GregorianCalendar();
    beginTime.setTime(startDate);
    Calendar endTime = null;
    if (endDate != null) {
      endTime = new GregorianCalendar();
      endTime.setTime(endDate);
    }

    Intent intent = new Intent(Intent.ACTION_EDIT);
    // NEW_TASK is needed because the activity is started from an application context rather than
    // from an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setType("vnd.android.cursor.item/event");
    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
    if (endTime != null) {
      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
    }
    intent.putExtra(CalendarContract.Events.TITLE, eventName);

    try {
      context2.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context2, "No calendar app found", Toast.LENGTH_LONG).show();
    }
        // Runs whether or not the calendar app started, so the popup closes in both cases.
        dismiss();
  }

  /**
   * Inflates the popup body, fills the confirmation label with the event name and styles the
   * add-to-calendar button with a bordered background in the primary color.
   */
  private static class AlertViewHolder extends RecyclerView.ViewHolder {
    private ICTextView addedLabel;
    private ICTextView addToCalendarButton;

    private AlertViewHolder(Context context, String eventName) {
      super(LayoutInflater.from(context).inflate(R.layout.memento_set_alert_popup, null));

      int color = context.getResources().getColor(R.color.primary_color);

      addedLabel = itemView.findViewById(R.id.added_successfully_label);
      // The string resource is a format with a placeholder that receives the event name, and the
      // formatted result is parsed as HTML before display.
      addedLabel.setText(Html.fromHtml(String.format(itemView.getContext().getString(R.string.memento_add_alert_popup_added_text), eventName)));

      addToCalendarButton = itemView.findViewById(R.id.add_to_calendar_button);
      ViewUtils.setBackgroundCompat(addToCalendarButton,
          DrawableFactory.getBorderDrawable(
              context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_border),
              color,
              context.getResources().getColor(R.color.ev_memento_add_alert_popup_content_background)
          ));
      addToCalendarButton.setTextColor(color);

      int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_padding_left_right);
      int topBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_padding_top_bottom);
      addToCalendarButton.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
    }
  }
}
