/*
 * Displays a single offer in a two-column grid and wires up its actions. When no offer is held,
 * onActivityCreated builds an authenticated GET from contentType, itemFilter and itemId and
 * registers it with addLoader. A response that carries an "offer" object fills the offer field,
 * while errors and failures switch to the 404 and no-internet screens. onContentReady then builds
 * an OffersAdapter over the offer, or shows the empty state if none was parsed. The adapter's
 * listener opens the gallery, places, offers or push targets through EVMainActivity, the custom
 * title view adds the offer to a board, and the share menu item shares it.
 */
package ro.dornevik.main.controllers.offers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.offers.list.OffersAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class OfferFragment extends ContentFragment
{
    /**
     * Set only by a successful response. The title and share handlers check it for null, and the
     * adapter handlers depend on the adapter being created only when it is non-null.
     */
    private Offer offer;
    /**
     * Created once in onCreate and kept if onCreate runs again on the same instance.
     */
    private EVAddToCollectionTitleView collectionTitleView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;



    @Override
    protected int getLayoutResId() { return R.layout.fragment_offer; }

    @Override
    protected void onContentReady()
    {
        if (offer!=null)
        {
            // offer is non-null here, so the adapter and the listener built by onLoaderFinished
            // can both read it.
            adapter = new OffersAdapter(getContext(),offer,onLoaderFinished());
            recyclerView.setAdapter(adapter);

            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
            // With two columns, a span of 2 fills a whole row. Rows of type 0 or 1 take the full
            // width, and any other type takes half, so two such items sit side by side.
            linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position)
                {
                    // Reads the type from the adapter field assigned just above, at layout time.
                    int viewType = adapter.getItemViewType(position);
                    // view types 0 and 1 take the full width
                    if (viewType == 0 || viewType==1)
                        return 2;
                    else
                        return 1;
                }
            });
            recyclerView.setLayoutManager(linearLayoutManager);
            showContent();
        }
        else
        {
            showNoItem();
        }
    }

    /**
     * Finds the RecyclerView that onContentReady dereferences, then starts loading.
     * super.onActivityCreated is called last, after the loader has been added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // init the recyclerview
        recyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // A request is built only when no offer is held yet.
        if (offer==null) {
            // build the url
            String url = new ApiQuery(contentType, itemFilter, itemId).getUrl();
            // build our request
            ApiRequest.RequestBuilder admobRequest = ApiRequest.RequestBuilder.get(url);
            admobRequest.requireAuth();
            admobRequest.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean localCache)
                {
                    // A response without an "offer" object leaves offer null and changes no view
                    // state here.
                    JSONObject item = response.optJSONObject("offer");

                    if (item != null) {
                        // parse the offer from the response
                        offer = new Offer(item);
                        showContent();

                        // The tracked label is the place name, or null when the offer has no
                        // place.
                        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.OFFER,String.valueOf(offer.getId()),offer.getPlace()==null?null:offer.getPlace().getName());
                    }
                }

                @Override
                public void onError(String error)
                {
                    // Error responses show the 404 screen, and transport failures show the
                    // no-internet screen.
                    showError404();
                }

                @Override
                public void onFailure()
                {
                    showNoInternet();
                }
            });

            // The loading state is shown before the request is handed to addLoader.
            ApiRequest request = admobRequest.build();
            showLoading();
            addLoader(request);
        }
        else
        {
            // When an offer is already held, no request is made and only the loading view is shown
            // here.
            showLoading();
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns a new listener on each call. It captures this fragment, so every handler reads the
     * current offer field and host activity.
     */
    private OffersAdapter.OffersListener onLoaderFinished()
    {
        return new OffersAdapter.OffersListener()
        {
            @Override
            public void onMoreClicked()
            {
                // open the gallery
                ArrayList<String> transitionsArray = new ArrayList<>();
                // The gallery receives a list with a single entry, the offer photo, so it opens at
                // position 0.
                transitionsArray.add(offer.getPhotoUrl());

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("gallery_array",transitionsArray);
                bundle.putString("title",offer.getName());
                bundle.putInt("scroll_to_position",0);

                Fragment fragment = new GalleryFragment();
                fragment.setArguments(bundle);

                // goto the gallery fragment
                EVMainActivity activity = (EVMainActivity)getActivity();
                // Navigation is skipped when the fragment is detached and getActivity returns
                // null.
                if (activity!=null)
                    activity.showFragment(fragment,false);
            }

            @Override
            public void onOfferItemSelected(Place2 place)
            {
                // go to place
                EVMainActivity mainActivity = (EVMainActivity)getActivity();
                // Unlike the gallery and push paths, the place and offer paths also skip
                // navigation when the activity is finishing.
                if (mainActivity!=null && !mainActivity.isFinishing())
                    mainActivity.openAction(place.getAction());
            }

            @Override
            public void onUserActionSelected(ContentTarget target)
            {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity!=null)
                    activity.openPushAction(target);
            }

            // The parameter shadows the offer field, so the action opened belongs to the tapped
            // offer.
            @Override
            public void onOfferSelected(Offer offer)
            {
                // go to offer
                EVMainActivity mainActivity = (EVMainActivity)getActivity();
                if (mainActivity!=null && !mainActivity.isFinishing())
                    mainActivity.openAction(offer.getAction());
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // Needed for onCreateOptionsMenu to be called, and that method adds the share button.
        setHasOptionsMenu(true);

        if (collectionTitleView==null)
            collectionTitleView = new EVAddToCollectionTitleView(getContext());

        // The board button does nothing until the offer has loaded.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (offer!=null)
                    new AddToBoardController().show(collectionTitleView, new AddToBoardController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            // Supplies null to AddToBoardController when the fragment is detached
                            // or the activity is finishing.
                            Activity activity = OfferFragment.this.getActivity();
                            if (activity==null || activity.isFinishing())
                                return null;
                            return activity;
                        }
                    }, offer, new AddToBoardController.SelectionListener() {
                        @Override
                        public void onTargetSelected(Object destination)
                        {
                        }
                    });
            }
        });

        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The cast below requires the action_share item in this menu to use an EVActionBarButton
        // as its action view.
        inflater.inflate(R.menu.share,menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_share);

        // the share button
        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(item);
        actionButton.bind(AppConfig.ActionBarColors.getShareColor());
        actionButton.setAction(new Runnable() {
            @Override
            public void run()
            {
                // Taps made before the offer has loaded are ignored.
                if (offer == null)
                    return;

                // open the share helper
                Activity activity = getActivity();
                if (activity!=null && !activity.isFinishing())
                    ShareHelper.shareContent(contentType,offer,activity,actionButton);
            }
        });
    }
}
