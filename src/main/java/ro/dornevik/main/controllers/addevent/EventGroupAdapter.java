/*
 * Binds one list row that shows two events side by side, taken in pairs from a flat list. bindView
 * reuses or builds the row view and fills each half with name, schedule title, IMDb rating and
 * cover image. It sends an analytics impression for each event shown and hooks each half to
 * setTapListener, which opens the event's action through the main activity and records a tap.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.views.event.EVEventGroupListItemView;

public class EventGroupAdapter {
	private EVMainActivity activity;
	private Context context;

	public EventGroupAdapter(Activity activity, Context context) {
		this.activity = (EVMainActivity) activity;
		this.context = context;
	}

	public View bindView(View convertView, int position, boolean isHighlighted, final ArrayList<Object> objects) {
		// A recycled view of another type is not reused; a new row view is built instead.
		EVEventGroupListItemView view = (convertView != null && convertView instanceof EVEventGroupListItemView) ? (EVEventGroupListItemView) convertView : new EVEventGroupListItemView(context);
		view.setHighlighted(isHighlighted);

		// Row position p shows entries 2p and 2p+1, so position 3 shows indices 6 and 7. The left
		// index is read with no bounds check, so the list must hold an entry there.
		int leftIndex = position * 2;
		Event leftEvent = (Event) objects.get(leftIndex);

		if (leftEvent != null && view != null) {
			view.getLeftName().setText(leftEvent.getName());

			view.getLeftName().setTag(leftEvent.getName());

			MatchSchedule leftSchedule = new MatchSchedule(leftEvent.getStartDate(), leftEvent.getEndDate());
			view.getLeftDateAndTime().setText(
					leftSchedule.getTitle(context)
			);

			// A rating of "N/A", in any letter case, is treated the same as a missing rating.
			if(leftEvent.getImdb() != null && leftEvent.getImdb().getRating() != null && leftEvent.getImdb().getRating().compareToIgnoreCase("N/A") != 0) {
				view.setImdbRating(leftEvent.getImdb().getRating(), EVEventGroupListItemView.ListItemSide.LEFT);
			} else {
				view.setNoImdbAverage(EVEventGroupListItemView.ListItemSide.LEFT);
			}

			Uri partnerLeftUri = Uri.parse(leftEvent.getCoverUrl());
			view.getLeftImage().setImageURI(partnerLeftUri);

			setTapListener(view.getLeftItemBackground(), leftIndex, objects);

			// Impressions are sent on every bind, so a row that is bound again reports its events
			// again.
			AnalyticsTracker.trackEvent(
					AnalyticsCategory.EVENT,
					leftEvent.getId(),
					leftEvent.getOrganizer() == null ? null : leftEvent.getOrganizer().getId()
			);
		}

		int rightIndex = leftIndex + 1;
		Event rightEvent = null;
		// With an odd count, the last row has no right entry and its right half is hidden. For
		// example, with 7 items, row 3 has left index 6 and right index 7, which is out of range.
		if (rightIndex < objects.size()) {
			rightEvent = (Event) objects.get(rightIndex);
		}

		if (rightEvent != null) {
			view.setRightItemVisible(true);
			view.getRightName().setText(rightEvent.getName());
			view.getRightName().setTag(rightEvent.getName());

			MatchSchedule rightSchedule = new MatchSchedule(rightEvent.getStartDate(), rightEvent.getEndDate());
			view.getRightDateAndTime().setText(
					rightSchedule.getTitle(context)
			);

			if(rightEvent.getImdb() != null && rightEvent.getImdb().getRating() != null && rightEvent.getImdb().getRating().compareToIgnoreCase("N/A") != 0) {
				view.setImdbRating(rightEvent.getImdb().getRating(), EVEventGroupListItemView.ListItemSide.RIGHT);
			} else {
				view.setNoImdbAverage(EVEventGroupListItemView.ListItemSide.RIGHT);
			}

			Uri partnerRightUri = Uri.parse(rightEvent.getCoverUrl());
			view.getRightImage().setImageURI(partnerRightUri);

			setTapListener(view.getRightItemBackground(), rightIndex, objects);

			AnalyticsTracker.trackEvent(
					AnalyticsCategory.EVENT,
					rightEvent.getId(),
					rightEvent.getOrganizer() == null ? null : rightEvent.getOrganizer().getId()
			);
		} else {
			view.setRightItemVisible(false);
		}

		return view;
	}

	private void setTapListener(LinearLayout view, final int index, final ArrayList<Object> objects) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored once the activity is gone or finishing.
				if (activity == null || activity.isFinishing())
					return;

				// The event is looked up by index when the tap happens, so it reflects the list's
				// content at that moment, not at bind time.
				Event event = (Event) objects.get(index);
				if(event != null) {
					activity.openAction(event.getAction());
					AnalyticsTracker.trackAction(
							AnalyticsCategory.EVENT, AnalyticsAction.TAP,
							event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId()
					);
				}
			}
		});
	}
}
