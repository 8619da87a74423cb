/*
 * Lists tour routes page by page on top of PagedContentFragment, which supplies the items list,
 * the hasMorePages flag and the scroll listener. onPageLoaded parses each page and appends it to
 * items, and onNextPageLoaded then refreshes the adapter. onContentReady builds the adapter over
 * that same list and flag and wires row taps to the route's action.
 */
package ro.dornevik.main.controllers.tourroute;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.TourRoutesAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;

public class TourRoutesFragment extends PagedContentFragment {

	private TourRoutesAdapter adapter = null;

	private ListView listView;

	@Override
	protected void onContentReady() {
		// When content arrives after the fragment is detached, or while its activity is closing,
		// nothing is set up.
		Activity mainActivity = getActivity();
		if (mainActivity == null || mainActivity.isFinishing()) {
			return;
		}

		// A fresh adapter is built on every content load over the shared items list.
		adapter = new TourRoutesAdapter(mainActivity.getApplicationContext(), items, hasMorePages);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The activity is read again at tap time, and it must be an EVMainActivity to open
				// the action.
				final EVMainActivity mainActivity = (EVMainActivity) getActivity();
				if (mainActivity == null || mainActivity.isFinishing()) {
					return;
				}
				// Rows past the end of items, such as a paging row when more pages exist, are
				// ignored.
				if (position < items.size()) {
					Object item = items.get(position);
					if (item != null && item instanceof Place2) {
						final Place2 itemData = (Place2) item;
						// Opens the route's action, then reports the tap under the profile
						// category with the route id.
						mainActivity.openAction(itemData.getAction());
						AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, itemData.getId(), null);
					}
				}
			}
		});
		listView.setOnScrollListener(createScrollListener(7));

		showContent();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onContentReady uses listView, so it is assigned here before handing over to the
		// superclass.
		listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);
		setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_places_list;
	}

	@Override
	protected void onNextPageLoaded() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPageLoaded(JSONObject response, int page) {
		PlaceListParser parser = new PlaceListParser(response);
		// Pages append to the same items list, so earlier pages stay in the list.
		items.addAll(parser.getItems());
	}
}
