/*
 * Shows a brand's profile as a list of sections and turns taps in those sections into navigation,
 * contact intents, follow popups and analytics events. onCreate restores a place saved by
 * onSaveInstanceState and installs a title view with an add-to-collection button.
 * onActivityCreated finds the list and, only when no place is held yet, queues an authenticated
 * request whose response is parsed into the place. onContentReady then builds a
 * PlaceDetailsAdapter once, handing it a listener whose callbacks the row binders call. The place
 * and adapter fields are shared by all these callbacks, and several of them do nothing until the
 * place is loaded.
 */
package ro.dornevik.main.controllers.brand;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.brandlist.PlaceDetailsAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.addplace.SubscribersFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.popups.FollowPlacePopup;
import ro.dornevik.main.controllers.popups.PlaceFollowPopup;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class BrandFragment extends ContentFragment {

    /**
     * Null until it is restored from saved state or parsed from the response. A non-null value
     * makes onActivityCreated skip the network request.
     */
    private Place2 place = null;

    /**
     * Built on the first onContentReady that has a place, then reused. Popups and the collection
     * callback call notifyDataSetChanged on it after changing follow or board state.
     */
    private PlaceDetailsAdapter adapter;
    private ListView listView;

    /**
     * Created in onCreate only when still null, so the same instance keeps its view. It is set as
     * the custom title and is also passed to AddToBoardController.show.
     */
    private EVAddToCollectionTitleView collectionTitleView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_brand;
    }

    /**
     * Shows the popup for a place the user already follows. It is posted to the activity's content
     * view, so it runs on a later pass of the UI thread. Unfollowing refreshes the list so the
     * changed state is drawn. It does nothing once the fragment has no activity.
     */
    private void onLoaderFinished() {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.getContentView().post(
                new Runnable() {
                    @Override
                    public void run() {
                        new FollowPlacePopup(activity, place, contentType, new FollowPlacePopup.UnfollowListener() {
                            @Override
                            public void onUnfollow() {
                                adapter.notifyDataSetChanged();
                            }
                        }).show(BrandFragment.this.getView());
                    }
                });
    }

    @Override
    protected void onContentReady() {
        // Without a place there is nothing to bind yet, so the list is left without an adapter.
        if (place == null) {
            return;
        }

        // The adapter and its listener are created only once and kept across later calls. The list
        // view is given the adapter on every call.
        if (adapter == null) {
            PlaceDetailsAdapter.PlaceDetailsListener onPlaceClick = new PlaceDetailsAdapter.PlaceDetailsListener() {
                @Override
                public void onHeaderClick() {
                    // Opens the gallery on a single image, the place's cover, starting at index 0
                    // and titled with the place name.
                    if (BrandFragment.this.place == null) {
                        return;
                    }

                    ArrayList<String> items = new ArrayList<>();

                    items.add(BrandFragment.this.place.getCoverUrl());

                    String entityName = BrandFragment.this.place.getName();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("gallery_array", items);
                    bundle.putString("title", entityName);
                    bundle.putInt("scroll_to_position", 0);

                    GalleryFragment galleryFragment = new GalleryFragment();
                    galleryFragment.setArguments(bundle);

                    final EVMainActivity activityWrapper = (EVMainActivity) getActivity();

                    if (activityWrapper != null) {
                        activityWrapper.showFragment(galleryFragment, false);
                    }
                }

                @Override
                public void onContactClick(ContactDetail detail) {
                    Intent intent;
                    Resources res;
                    // Only the four listed contact types act; any other type matches no case and
                    // nothing happens. Website and Facebook links both open in an in-app web
                    // fragment titled with the place name.
                    switch (detail.getType()) {
                        case WEBSITE_URL:
                            EVMainActivity activityW = (EVMainActivity) getActivity();
                            activityW.showFragment(new LinkWebFragment(BrandFragment.this.place.getName(), detail.getValue()), false);
                            break;
                        case PHONE:
                            Activity activity = getActivity();
                            // The call goes through EVMainActivity.callPhone, so the tap is
                            // dropped when the activity is gone, finishing or of another type.
                            if (activity == null || activity.isFinishing() || !(activity instanceof EVMainActivity)) {
                                return;
                            }

                            EVMainActivity activityMain = (EVMainActivity) activity;
                            activityMain.callPhone(detail.getValue());
                            break;
                        case FACEBOOK_URL:
                            EVMainActivity activity2 = (EVMainActivity) getActivity();
                            activity2.showFragment(new LinkWebFragment(BrandFragment.this.place.getName(), detail.getValue()), false);
                            break;
                        case CONTACT_EMAIL:
                            intent = new Intent(Intent.ACTION_SEND);

                            // The message/rfc822 type limits the chooser to apps that handle
                            // email. The address, the subject and the app name as body are added
                            // as extras.
                            intent.setType("message/rfc822");

                            intent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{detail.getValue()});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");

                            res = BrandFragment.this.getResources();

                            intent.putExtra(Intent.EXTRA_TEXT,
                                    res.getString(R.string.app_name));
                            // When no app can take the intent, startActivity throws
                            // ActivityNotFoundException, which is shown as a short toast instead.
                            try {
                                startActivity(Intent.createChooser(intent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(),
                                        "There are no email clients installed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                }

                @Override
                public void onListItemClick(ArrayList<Object> list, int position) {
                    // Called by the events row with its section items and the tapped index. Only
                    // Event entries act: the event's action is opened, and the tap is tracked with
                    // the event id and its organizer's id, or null when there is no organizer.
                    Object object = list.get(position);

                    if (object instanceof Event) {
                        EVMainActivity activity = (EVMainActivity) getActivity();

                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        Event event = (Event) object;
                        activity.openAction(event.getAction());

                        AnalyticsTracker.trackAction(AnalyticsCategory.EVENT, AnalyticsAction.TAP,
                                event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
                    }
                }

                @Override
                public void onCallClick() {
                    EVMainActivity activity = (EVMainActivity) getActivity();

                    Fragment result = activity.createFragment(EntityTypes.EntityType.OFFERS, null,
                            BrandFragment.this.place.getId(), BrandFragment.this.place.getName(), null);

                    activity.showFragment(result, false);
                }

                @Override
                public void onEventClick(ContentField contentField) {

                    EVMainActivity activity = (EVMainActivity) getActivity();

                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.openAction(contentField);
                }

                @Override
                public void onEditClick() {

                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {

                        boolean isFollowing = BrandFragment.this.place.getSubscription().getIsSubscribed();

                        if (isFollowing) {
                            onLoaderFinished();
                        } else {
                            final EVMainActivity activity = (EVMainActivity) getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            activity.getContentView().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            new PlaceFollowPopup(activity, BrandFragment.this.place, EntityTypes.EntityType.PLACE, new PlaceFollowPopup.FollowListener() {
                                                @Override
                                                public void onConfirmed() {
                                                    // The count is raised locally, so the list shows the
                                                    // new follower without a reload; for example, 4
                                                    // active subscriptions become 5.
                                                    place.setActiveSubscriptionsCount(place.getActiveSubscriptionsCount() + 1);
                                                    // Posting to the main looper keeps the adapter
                                                    // refresh on the UI thread, whichever thread calls
                                                    // onConfirmed.
                                                    final Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            }).show(activity.getWindow().getDecorView());
                                        }
                                    });
                        }
                    } else {
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (getView() != null && activity != null) {
                            activity.showLoginPopup(getView());
                        }
                    }
                }

                @Override
                public void onShowAllClick() {
                    if (BrandFragment.this.place == null) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString(SubscribersFragment.placeIdArg, BrandFragment.this.place.getId());
                    bundle.putString(SubscribersFragment.placeNameArg, BrandFragment.this.place.getName());
                    Fragment fragment = new SubscribersFragment();
                    fragment.setArguments(bundle);

                    EVMainActivity activity = (EVMainActivity) getActivity();


                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.showFragment(fragment, false);
                }

                @Override
                public void onMapClick() {
                    EVMainActivity activity = (EVMainActivity) getActivity();

                    Fragment result = activity.createFragment(EntityTypes.EntityType.EVENTS, null,
                            BrandFragment.this.place.getId(), BrandFragment.this.place.getName(), null);

                    activity.showFragment(result, false);
                }

                @Override
                public void onItemSwiped(final ArrayList<Object> list, final int position) {
                    Object object = list.get(position);

                    if (object instanceof Offer) {
                        final Offer offer = (Offer) object;
                        final EVMainActivity activity = (EVMainActivity) getActivity();

                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        activity.openAction(offer.getAction());

                        AnalyticsTracker.trackAction(AnalyticsCategory.OFFER, AnalyticsAction.TAP,
                                String.valueOf(offer.getId()), offer.getPlace() == null ? null : offer.getPlace().getId());
                    }
                }

                @Override
                public void onItemSelected(ArrayList<Object> list, int position) {
                    Object object = list.get(position);

                    if (object instanceof Place2) {
                        EVMainActivity activity = (EVMainActivity) getActivity();

                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // This local place shadows the field, so the action and the analytics id
                        // belong to the tapped place, not to the brand being shown.
                        Place2 place = (Place2) object;
                        activity.openAction(place.getAction());

                        AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP,
                                place.getId(), null);

                    }
                }

                @Override
                public void onSectionClick(ProfileSection section, int selectedPosition) {
                    Bundle bundle = new Bundle();

                    // selectedPosition becomes the gallery's start index, so it must be valid for
                    // getLargeImages().
                    bundle.putStringArrayList("gallery_array", section.getGallery().getLargeImages());
                    bundle.putString("title", section.getName());
                    bundle.putInt("scroll_to_position", selectedPosition);

                    GalleryFragment galleryFragment = new GalleryFragment();
                    galleryFragment.setArguments(bundle);

                    ((EVMainActivity) getActivity()).showFragment(galleryFragment, false);
                }
            };

            adapter = new PlaceDetailsAdapter(getContext(), place, onPlaceClick);
        }

        listView.setAdapter(adapter);

        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) contentView.findViewById(R.id.list_view);

        // A place restored in onCreate makes the request unnecessary. Pending loaders are cleared
        // on both branches, and on the first branch before addLoader, so the new request is queued
        // alone.
        if (place == null) {

            // The URL is built from the inherited contentType, itemFilter and itemId, and
            // requireAuth marks the request as needing the user's session.
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(
                    new ApiQuery(contentType, itemFilter, itemId).getUrl());

            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean isEmpty) {
                    // An empty response shows the no-item state, an error shows the not-found
                    // state and a failure shows the no-internet state.
                    if (isEmpty) {
                        showNoItem();
                    } else {
                        // The place is parsed from the response's "place" object, and the profile
                        // view is tracked with the new place's id.
                        JSONObject jsonObject = response.optJSONObject("place");
                        BrandFragment.this.place = new Place2(jsonObject);

                        showContent();

                        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, place.getId(), null);
                    }
                }

                @Override
                public void onError(String error) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });

            ApiRequest request = builder.build();

            clearPendingLoaders();
            addLoader(request);

        } else {
            clearPendingLoaders();
        }

        // super.onActivityCreated runs only after the list view is found, the request is queued
        // and the background is set.
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Restores the place written under "item_place" by onSaveInstanceState, so a recreated
        // fragment skips the network request.
        if (savedInstanceState != null)
            place = (Place2) savedInstanceState.getSerializable("item_place");

        //Custom title view
        if(collectionTitleView == null)
            collectionTitleView = new EVAddToCollectionTitleView(getContext());

        // The collection button acts only once a place is loaded. Its ActivityProvider returns
        // null while the activity is gone or finishing, and choosing a target refreshes the list.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if(place != null){
                    AddToBoardController addToBoardController = new AddToBoardController();
                    addToBoardController.show(collectionTitleView, new AddToBoardController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            Activity activity = BrandFragment.this.getActivity();
                            return activity == null || activity.isFinishing() ? null : activity;
                        }
                    }, place, new AddToBoardController.SelectionListener() {
                        @Override
                        public void onTargetSelected(Object target) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        setCustomTitleView(collectionTitleView);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);

        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem shareItem = menu.findItem(R.id.action_share);

        // The share item's action view must be an EVActionBarButton, because it is cast without a
        // check.
        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(shareItem);

        actionButton.bind(AppConfig.ActionBarColors.getButtonColors());
        // Sharing needs a loaded place and a live activity. ShareHelper receives the content type,
        // the place, the activity and the button itself.
        actionButton.setAction(new Runnable() {
            @Override
            public void run() {
                if(place == null)
                    return;

                Activity activity = getActivity();

                if(activity == null || activity.isFinishing())
                    return;

                ShareHelper.shareContent(contentType, place, activity, actionButton);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a loaded place is saved, and Place2 must be Serializable both for this call and for
        // the cast in onCreate.
        super.onSaveInstanceState(outState);

        if (place != null)
            outState.putSerializable("item_place", place);
    }
}
