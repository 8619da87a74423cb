/*
 * Shows the detail page of one place. When no place was restored from saved state,
 * onActivityCreated passes a request built by fetchPlace to addLoader. That request's listener
 * takes the first of the "place", "event_organizer" or "service" objects in the response and
 * stores it in the shared place field. onContentReady binds a PageDestinationAdapter whose
 * listener sends contact, address, schedule, cover, photo, video and link taps to other fragments,
 * intents or a popup. The options menu items become visible only once both the menu and place
 * exist, and place survives recreation under the "item_place" saved-state key.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.destination.PageDestinationAdapter;
import ro.dornevik.main.place.adapters.ScheduleAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class PlaceDetailFragment extends ContentFragment {

    /**
     * Assigned in onActivityCreated from contentView before the super call, and read by
     * onContentReady when it binds the adapter.
     */
    private ListView placeListView = null;
    private PageDestinationAdapter placeAdapter;
    private EVAddToCollectionTitleView addToCollectionView;
    /**
     * Null until it is restored in onCreate or filled by fetchPlace's listener. Every tap handler
     * below reads it at tap time, not when the handler was created.
     */
    private Place2 place = null;
    /**
     * Kept from onCreateOptionsMenu so that setMenuItemsVisible can change the items later; it
     * stays null until the menu is created.
     */
    private Menu menu = null;

    /**
     * Builds and shows the business-hours popup for the current place. It returns without doing
     * anything when the fragment is detached, the activity is finishing, or the place has no
     * business hours, so onScheduleClick can call it at any moment.
     */
    private void onLoaderFinished() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || place == null || place.getBusinessHours() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view is then handed to BasePopup, which displays it.
        View view = inflater.inflate(R.layout.place_schedule_popup, null);
        ListView scheduleList = view.findViewById(R.id.schedule_list);
        scheduleList.setAdapter(new ScheduleAdapter(getContext(), place.getBusinessHours()));
        String title = getResources().getString(R.string.place_popup_schedule_title);
        BasePopup popup = new BasePopup(view, activity);
        popup.setLeftIcon(R.drawable.place_contact_schedule);
        // The title resource is parsed as HTML so that any markup in it is rendered.
        popup.setTitle(Html.fromHtml(title));
        popup.showCloseButton();
        popup.showContent();
        // The popup is anchored to this fragment's root view.
        popup.show(getView());
        popup.showContent();
    }

    /**
     * Builds the callback that the adapter calls on row taps. Each handler looks up the current
     * activity when the tap happens, so it sees the fragment's state at that moment.
     */
    private PageDestinationAdapter.Listener setupRetryButtons() {
        return new PageDestinationAdapter.Listener() {
            @Override
            public void onContactClick(ContactDetail contactDetail) {
                // The switch has no default, so contact types other than the four listed do
                // nothing.
                switch (contactDetail.getType()) {

                    // Websites open inside the app in a LinkWebFragment titled with the place
                    // name, rather than in an external browser.
                    case WEBSITE_URL:
                        ((EVMainActivity) getActivity()).showFragment(new LinkWebFragment(place.getName(), contactDetail.getValue()), false);
                        break;
                    case PHONE:
                        Activity activity = getActivity();
                        // The call goes through EVMainActivity.callPhone and is skipped when the
                        // host is another activity or is finishing.
                        if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                            ((EVMainActivity) activity).callPhone(contactDetail.getValue());
                        }
                        break;
                    case CONTACT_EMAIL:
                        // ACTION_SEND with the message/rfc822 type limits the chooser to email
                        // apps; the contact address goes into EXTRA_EMAIL as a one-element array,
                        // the type that extra expects.
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactDetail.getValue()});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
                        // If no app can take the intent, ActivityNotFoundException is caught and a
                        // short toast is shown instead of crashing.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Facebook links are handled the same way as websites, in an in-app web
                    // fragment.
                    case FACEBOOK_URL:
                        ((EVMainActivity) getActivity()).showFragment(new LinkWebFragment(place.getName(), contactDetail.getValue()), false);
                        break;
                }
            }

            @Override
            public void onAddressClick() {
                // Opens the map fragment centred on this place; a detached fragment ignores the
                // tap.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(MapFragment.newInstance(place), false);
                }
            }

            @Override
            public void onScheduleClick() {
                onLoaderFinished();
            }

            @Override
            public void onCoverClick() {
                // The cover gallery holds one image, the cover URL, and opens at index 0.
                if (place == null) {
                    return;
                }

                ArrayList<String> images = new ArrayList<>();
                images.add(place.getCoverUrl());
                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", images);
                args.putString("title", place.getName());
                args.putInt("scroll_to_position", 0);

                Fragment gallery = new GalleryFragment();
                gallery.setArguments(args);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(gallery, false);
                }
            }

            @Override
            public void onPhotoClick(Gallery image, int position) {
                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", image.getLargeImages());
                args.putStringArrayList("captions_array", image.getCaptions());
                args.putString("title", place.getName());
                args.putInt("scroll_to_position", position);

                Fragment gallery = new GalleryFragment();
                gallery.setArguments(args);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(gallery, false);
                }
            }

            @Override
            public void onVideoClick(String url) {
                // Checks that the YouTube service on the device can be used. Any result other than
                // SUCCESS shows an alert asking the user to install or update YouTube, and the
                // player is not started.
                YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity().getApplicationContext());
                if (result.equals(YouTubeInitializationResult.SUCCESS)) {
                    // The second argument is the developer key, read from the googleCloudConsole
                    // string resource; url is passed as the video to play.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getResources()
                            .getString(R.string.googleCloudConsole), url);
                    startActivity(intent);
                } else {
                    KeyboardUtils.showAlert("Error", "You need to install or update Youtube before playing videos", getActivity());
                }
            }

            @Override
            public void onLinkClick(ContentField contentField) {
                // Link fields are handed to the activity's general openAction handler.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(contentField);
                }
            }
        };
    }

    /**
     * Only matches menu item visibility to place: items are hidden while no place is set and shown
     * once both place and menu exist. It runs from both onContentReady and onCreateOptionsMenu
     * because either may run first. The call made while menu is still null returns early, and the
     * later call sets the visibility.
     */
    private void startLoaders() {
        if (place == null) {
            setMenuItemsVisible(false);
            return;
        }
        if (menu == null) {
            return;
        }
        setMenuItemsVisible(true);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_destination;
    }

    @Override
    protected void onContentReady() {
        // With no place or no attached context there is nothing to bind, so the empty state is
        // shown.
        Context context = getContext();
        if (place == null || context == null) {
            showNoItem();
            return;
        }
        PageDestinationAdapter.Listener listener = setupRetryButtons();
        // A new adapter is built on each call, so a later call replaces the earlier list content.
        placeAdapter = new PageDestinationAdapter(context, listener, place);
        placeListView.setAdapter(placeAdapter);

        showContent();

        startLoaders();
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        placeListView = contentView.findViewById(R.id.place_list_view);

        // A restored place needs no request. Otherwise the fetch is built with onMainThread false,
        // so its listener stores the place but does not call onContentReady itself.
        if (place == null) {
            ApiRequest fetch = fetchPlace(false);
            showLoading();
            addLoader(fetch);
        } else {
            showLoading();
        }

        setPageBackground(getResources().getColor(R.color.destination_page_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the place saved by onSaveInstanceState, so a recreated fragment skips the fetch
        // in onActivityCreated.
        if (savedInstanceState != null) {
            place = (Place2) savedInstanceState.getSerializable("item_place");
        }

        // The title view is created only once for each fragment instance.
        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }

        // The collection button does nothing until a place is set. After that,
        // AddToBoardController gets the title view, the place, and a provider that returns null
        // while the activity is missing or finishing.
        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (place != null) {
                    new AddToBoardController().show(addToCollectionView, new AddToBoardController.ActivityProvider() {
                        @Nullable
                        @Override
                        public Activity getActivity() {
                            Activity activity = PlaceDetailFragment.this.getActivity();
                            return activity == null || activity.isFinishing() ? null : activity;
                        }
                    }, place, new AddToBoardController.SelectionListener() {
                        @Override
                        public void onTargetSelected(Object target) {
                            // Redraws the list rows after a board is chosen.
                            placeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        setCustomTitleView(addToCollectionView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The share item's action view is cast to EVActionBarButton, so the share menu must
        // declare that view for action_share.
        final EVActionBarButton shareButton = (EVActionBarButton) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.bind(AppConfig.ActionBarColors.getShareColors());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // place is checked again at tap time because the menu can appear before the fetch
                // has finished.
                if (place == null) return;
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ShareHelper.shareContent(contentType, place, activity, shareButton);
                }
            }
        });
        // The menu is stored before startLoaders runs, so that call and any later ones can set
        // item visibility.
        this.menu = menu;
        startLoaders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a set place is saved; when none is saved, onCreate leaves place null and
        // onActivityCreated fetches it again.
        if (place != null) {
            outState.putSerializable("item_place", place);
        }
    }

    /**
     * Gives every item in the stored menu the same visibility; it does nothing until
     * onCreateOptionsMenu has run.
     */
    private void setMenuItemsVisible(boolean visible) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Builds an authenticated GET request for the current contentType, itemFilter and itemId, and
     * returns the built request to the caller.
     */
    private ApiRequest fetchPlace(final boolean onMainThread) {
        ApiQuery query = new ApiQuery(contentType, itemFilter, itemId);
        final String url = query.getUrl();
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(url);
        builder.requireAuth();
        ApiRequest.ResponseListener listener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean fromCache) {
                // A response served from cache does not fill the page; it only switches to the
                // empty state on the UI thread.
                if (fromCache) {
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoItem();
                        }
                    });

                } else {
                    // The item can come under any of three keys, and the first one present wins;
                    // for example, a response holding only a "service" object yields that service.
                    JSONObject placeObj = jsonObject.optJSONObject("place");
                    if (placeObj == null)
                        placeObj = jsonObject.optJSONObject("event_organizer");
                    if (placeObj == null)
                        placeObj = jsonObject.optJSONObject("service");
                    // When none of the three keys is present, the empty state is shown and place
                    // is left as it was.
                    if (placeObj == null) {
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoItem();
                            }
                        });

                        return;
                    }

                    // place is written here in the response callback and is read later by
                    // onContentReady on the UI thread.
                    place = new Place2(placeObj);

                    // Only when onMainThread is true does the listener post onContentReady itself;
                    // the call from onActivityCreated passes false.
                    if (onMainThread) {
                        final Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onContentReady();
                                }
                            });
                        }
                    }
                    // A profile event with the place id is recorded for each fresh response that
                    // yields a place; cached responses are not recorded.
                    AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, place.getId(), null);
                }
            }

            // Server errors and network failures lead to two different screens: a 404 page and a
            // no-internet page.
            @Override
            public void onError(String error) {
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        };
        builder.setListener(listener);
        return builder.build();
    }
}
