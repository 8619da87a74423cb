/*
 * Shows a group of places as a list under a header with the group's name, description and cover
 * image, plus share, map and add-to-collection actions. When no place was restored from saved
 * state, onActivityCreated queues an authenticated request that parses the reply's "place" object,
 * or failing that its "event_organizer" object, into the place field. A reply with neither object,
 * or an API error, shows the 404 state, and a network failure shows the no-internet state.
 * onContentReady builds the adapter over the inherited items list and hasMorePages flag, binds the
 * header and shows the content. Each loaded page is appended to items by onPageLoaded, and
 * onNextPageLoaded refreshes the adapter.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.destination.FeaturedListAdapter;
import ro.dornevik.main.destination.PlaceListAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.place.EVPlaceGroupHeaderView;

public class PlaceGroupFragment extends PagedContentFragment {

	/**
	 * Null until it is restored in onCreate or filled in by the group request; the header, share
	 * and collection actions all check it before use.
	 */
	private Place2 place;

    /**
     * Created only in onContentReady, and only when a place is present; onNextPageLoaded refreshes
     * it after each further page.
     */
    private FeaturedListAdapter adapter = null;

    private EVPlaceGroupHeaderView headerView;
    private ListView listView;

    private EVAddToCollectionTitleView collectionTitle;

    /**
     * Only wires a tap on the header's cover image, which opens a gallery showing that single
     * image.
     */
    private void updateActionBar() {
        headerView.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery receives a one-element list holding just the cover URL under
                // "gallery_array", with the place name under "title".
                ArrayList<String> images = new ArrayList<>();
                images.add(place.getCoverUrl());
                Bundle coverBundle = new Bundle();
                coverBundle.putStringArrayList("gallery_array", images);
                coverBundle.putString("title", place.getName());
                Fragment galleryFragment = new GalleryFragment();
                galleryFragment.setArguments(coverBundle);
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(galleryFragment, false);
                }
            }
        });
    }

    /**
     * Fills the header from place and does nothing while place is still null.
     */
    private void bindHeader() {

        if (place == null) {
            return;
        }

        headerView.getName().setText(place.getName());

        // A null or empty description hides both the description text and its bottom border, so no
        // empty block is left under the name.
        if (place.getDescription() == null || place.getDescription().isEmpty()) {
            headerView.getDescription().setVisibility(View.GONE);
            headerView.getBottomBorder().setVisibility(View.GONE);
        } else {
            headerView.getDescription().setText(place.getDescription());
        }

        // The cover load is posted to the UI thread and skipped when the activity is gone or
        // finishing; the same placeholder drawable is used while loading and on error.
        Activity hostActivity = getActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader imgLoader = EVAppController.getInstance().getImageLoader();
                    imgLoader.get(place.getCoverUrl(), ImageLoader.getImageListener(headerView.getImage(), R.drawable.placeholder_picture, R.drawable.placeholder_picture));
                }
            });
        }

        updateActionBar();
    }

    @Override
    protected void onContentReady() {
        // Without a place no adapter is created and the no-item state is shown instead of the
        // list.
        if (place == null) {
            showNoItem();
            return;
        }
        // The adapter is given the same items list and hasMorePages flag that the paging code
        // updates, so appended pages appear once notifyDataSetChanged is called.
        adapter = new FeaturedListAdapter(
                getActivity(),
                items,
                hasMorePages,
                null,
                new ArrayList<>(),
                new ICLinearLayoutManager.SavedState(),
                new PlaceListAdapter.ClickListener() {
                    // A tap on a place row and a tap on its profile both open the same action of
                    // that place.
                    @Override
                    public void onPlaceClick(Place2 p) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.openAction(p.getAction());
                        }
                    }

                    @Override
                    public void onPlaceProfileTap(Place2 p) {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.openAction(p.getAction());
                        }
                    }

                    // A tap on an ad opens the ad's content field as an action.
                    @Override
                    public void onAdClick(ContentField ad) {
                        ((EVMainActivity) getActivity()).openAction(ad);
                    }

                }
        );
        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener(7));
        bindHeader();
        showContent();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // contentView is the inherited root view, which holds the list used by this fragment.
        listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);

        headerView = new EVPlaceGroupHeaderView(getActivity().getApplicationContext());

        // The header is added as a non-selectable header view, so it scrolls with the list but
        // does not react as a row.
        listView.addHeaderView(headerView, null, false);
        if (place == null) {
            // The group is looked up through the item filter, and the request is sent with
            // authentication.
            ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder.get(ApiQuery.forGroup(itemFilter).getUrl());
            request.requireAuth();
            request.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean error) {
                    // Groups may come back as an event organizer rather than a place, so both keys
                    // are tried in that order.
                    JSONObject placeObj = response.optJSONObject("place");
                    if (placeObj == null) {
                        placeObj = response.optJSONObject("event_organizer");
                    }
                    if (placeObj == null) {
                        showError404();
                        return;
                    }
                    // The parsed place is stored in the field that onContentReady and bindHeader
                    // read.
                    place = new Place2(placeObj);
                }

                @Override
                public void onError(String message) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });
            ApiRequest req = request.build();
            // Pending loaders are cleared first, so the group request is the only one queued.
            clearPendingLoaders();
            addLoader(req);
        } else {
            // With a restored place no request is needed, but pending loaders are still cleared.
            clearPendingLoaders();
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
		// The base class's onActivityCreated runs last, after the list view, header and any group
		// request are in place.
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Restores the place and installs the add-to-collection title view (the base class shows the
	 * back button and the title). The collection button does nothing until the place is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the place saved under "item_place" in onSaveInstanceState.
			place = (Place2) savedInstanceState.getParcelable("item_place");
		}
		setHasOptionsMenu(true);
        // The title view is created once and reused if onCreate runs again on the same instance.
        if (collectionTitle == null) {
            collectionTitle = new EVAddToCollectionTitleView(getContext());
        }
        collectionTitle.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (place != null) {
                    final AddToBoardController controller = new AddToBoardController();
                    controller.show(
                            PlaceGroupFragment.this.collectionTitle,
                            new AddToBoardController.ActivityProvider() {
                                @Override
                                public Activity getActivity() {
                                    // The provider hands the controller null, not a finishing
                                    // activity, when the fragment is detached or its activity is
                                    // closing.
                                    Activity a = PlaceGroupFragment.this.getActivity();
                                    if (a == null || a.isFinishing()) {
                                        return  null;
                                    }
                                    return a;
                                }
                            },
                            place,
                            null
                    );
                }
            }
        });
        setCustomTitleView(collectionTitle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the share and map items, then binds their action views to colors and actions.
		inflater.inflate(R.menu.place_group_category, menu);
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.bind(AppConfig.ActionBarColors.shareColors());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing is ignored until the place has been loaded or restored.
                if (place == null) {
                    return;
                }
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ShareHelper.shareContent(contentType, place, activity, shareButton);
            }
        });
        EVActionBarButton globeButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_show_on_map));
        globeButton.bind(AppConfig.ActionBarColors.mapColors());
        globeButton.setAction(new Runnable() {
            @Override
            public void run() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The map is built from the item filter and content type alone, so it works even
                // before the place is loaded.
                activity.showFragment(AppConfig.createMapFragment(itemFilter,contentType), false);
            }
        });
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back.
		outState.putSerializable("item_place", place);
	}

	@Override
	protected void onNextPageLoaded() {
		// refresh the list view adapter
		adapter.notifyDataSetChanged();
	}

    /**
     * Parses one page of places and appends it to the shared items list.
     */
    @Override
    protected void onPageLoaded(JSONObject response, int pageNr) {
        // place list parsing
        PlaceListParser plp = new PlaceListParser(response);
        // append items to the list
        items.addAll(plp.getItems());
        // When nothing has been loaded at all, a single null entry is added, so items is never
        // empty after a page; later pages are appended after that entry.
        if (items.size() == 0) {
            items.add(null);
        }
    }

	@Override
	protected int getLayoutResId() {
		// Layout inflated by the base class for this fragment.
		return R.layout.fragment_place_group;
	}

}
