/*
 * Shows one place's detail screen, built from a JSON object fetched with an authenticated GET
 * request. The response is turned into a Place2 and rendered in a list through
 * PlaceDetailsAdapter. The listener built in updateActionBar routes each list click to another
 * fragment, a popup, an external intent or an analytics call. The shared place field drives
 * everything else: while it is null, the share and save actions return early and the menu items
 * are hidden. onCreate restores place from saved state, onActivityCreated queues a load only when
 * nothing was restored, and onContentReady builds the adapter once data exists. The options menu
 * can be created before or after the content, so the save button state is refreshed from both
 * paths.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.BasicContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.boards.BoardsFragment2;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.popups.AudioGuidePopup;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.FollowPlacePopup;
import ro.dornevik.main.controllers.popups.PlaceFollowPopup;
import ro.dornevik.main.controllers.popups.WebPagePopup;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Profile;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.RatingDialogs;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.ScheduleAdapter;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class PlaceFragment extends BasicContentFragment {

    private ListView placeList;
    private LinearLayout mediaButton;
    private FrameLayout mediaBar;
    /**
     * Null until a response is parsed or saved state is restored. It is set back to null before
     * each reload and in onLoaderFinished, and every reader checks for that.
     */
    private Place2 place = null;
    private PlaceDetailsAdapter placeAdapter;
    /**
     * Kept from onCreateOptionsMenu so updateSaveButton and setMenuItemsVisible can act on it
     * later. It stays null until the menu is created, and both methods then do nothing.
     */
    private Menu menu = null;
    private EVActionBarButton saveButton;
    /**
     * Created once per fragment instance and kept across repeated onCreate calls on the same
     * instance. Its click action is set again each time.
     */
    private EVAddToCollectionTitleView addToCollectionView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place;
    }

    /**
     * Uses the place restored in onCreate when there is one. Otherwise it queues a fresh load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        placeList = (ListView) contentView.findViewById(R.id.place_list_view);
        mediaBar = (FrameLayout) contentView.findViewById(R.id.media_bar);
        mediaButton = (LinearLayout) contentView.findViewById(R.id.media_button);

        if (place == null) {
            // The request is built with updateContent false, so its listener only fills place and
            // does not call onContentReady itself. It is handed to the base class loader queue
            // instead of being submitted here.
            final ApiRequest request = loadPlace(false);

            clearPendingLoaders();
            addLoader(request);
        } else {
            // A restored place needs no network round trip. Only the stale loaders are cleared.
            clearPendingLoaders();
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // The base class call comes last, so the views and the pending loader above are ready
        // before it runs.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the place's business hours in a popup.
     */
    private void setupRetryButtons() {
        // The popup needs a live activity for the inflater service and as its owner. The method
        // bails out while the activity is missing or finishing.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (place == null || place.getBusinessHours() == null) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because BasePopup hosts the view, not a layout in this
        // fragment.
        View view = inflater.inflate(R.layout.place_schedule_popup, null);

        ListView scheduleList = (ListView) view.findViewById(R.id.schedule_list);
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(getContext(), place.getBusinessHours());
        scheduleList.setAdapter(scheduleAdapter);

        String popupTitle = getResources().getString(R.string.place_popup_schedule_title);
        BasePopup popup = new BasePopup(view, activity);
        popup.setLeftIcon(R.drawable.place_contact_schedule);
        // The title resource goes through Html.fromHtml, so it may carry simple markup.
        popup.setTitle(Html.fromHtml(popupTitle));
        popup.showCloseButton();

        // The popup is anchored to this fragment's root view, and its content is only revealed
        // after show.
        popup.show(getView());
        popup.showContent();
    }

    @Override
    protected void onContentReady() {
        // Without a place (a load failure or an empty response) or a context, the screen falls
        // back to showNoItem instead of an empty list.
        final Context context = getContext();

        if ( place != null && context != null ) {

            // The listener is built first because the adapter takes it at construction and
            // forwards every row click to it.
            final PlaceDetailsAdapter.PlaceDetailsListener listener = updateActionBar();
            placeAdapter = new PlaceDetailsAdapter(context, listener, place);
            placeList.setAdapter(placeAdapter);

            // The media bar appears only when the place has at least one multimedia item. An empty
            // list hides it with GONE, so it takes no layout space.
            if (place.getMultimedia().size() > 0) {
                mediaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Posting to the activity content view defers the popup until the current
                        // click has finished dispatching. The popup opens over the window's decor
                        // view.
                        activity.getContentView().post(new Runnable() {
                            @Override
                            public void run() {
                                new AudioGuidePopup(activity, place.getMultimedia())
                                    .show(activity.getWindow().getDecorView());
                            }
                        });
                    }
                });

                mediaBar.setVisibility(View.VISIBLE);
            } else {
                mediaBar.setVisibility(View.GONE);
            }

            showContent();

            // Called after showContent because place is now non-null. The menu items become
            // visible if the menu already exists, and the save button is disabled when the place
            // is already saved or pending.
            updateSaveButton();

        } else {
            showNoItem();
        }

    }

    /**
     * Builds the listener that handles clicks in the place details list.
     */
    private PlaceDetailsAdapter.PlaceDetailsListener updateActionBar() {
        final PlaceDetailsAdapter.PlaceDetailsListener itemListener = new PlaceDetailsAdapter.PlaceDetailsListener() {

            // Opens the gallery with a one-element list holding only the cover URL.
            // scroll_to_position is therefore 0.
            @Override
            public void onCoverClick() {
                if (place == null) {
                    return;
                }

                ArrayList<String> list = new ArrayList<>();
                list.add(place.getCoverUrl());

                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", list);
                args.putString("title", place.getName());
                args.putInt("scroll_to_position", 0);

                GalleryFragment galleryFragment = new GalleryFragment();
                galleryFragment.setArguments(args);
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(galleryFragment, false);
                }
            }

            @Override
            public void onImagesOpen(ArrayList<String> images, int position) {
                // Go to image gallery
                Bundle argsGallery = new Bundle();
                // The gallery receives the adapter's image list and starts scrolled to the tapped
                // index. The keys match those used for the cover.
                argsGallery.putStringArrayList("gallery_array", images);
                argsGallery.putString("title", place.getName());
                argsGallery.putInt("scroll_to_position", position);

                GalleryFragment galleryFragment = new GalleryFragment();
                galleryFragment.setArguments(argsGallery);
                ((EVMainActivity) getActivity()).showFragment(galleryFragment, false);

            }

            @Override
            public void onVideoOpen(ArrayList<Object> items, int position) {
                // Only Offer items are handled; any other object at that position is ignored. The
                // offer's own action is opened, and then an OFFER TAP event is tracked with the
                // offer id as a string and the owning place id, or null when the offer has no
                // place.
                Object item = items.get(position);

                if ( !(item instanceof Offer) ) {
                    return;
                }

                Offer offer = (Offer) item;
                EVMainActivity evmain = (EVMainActivity) getActivity();
                if (evmain == null || evmain.isFinishing()) {
                    return;
                }

                // Ask the activity to open the action view.
                evmain.openAction(offer.getAction());

                // Track action
                AnalyticsTracker.trackAction(AnalyticsCategory.OFFER, AnalyticsAction.TAP, String.valueOf(offer.getId()),
                        (offer.getPlace() == null ? null : offer.getPlace().getId()));
            }

            @Override
            public void onObjectListOpen(ArrayList<Object> items, int position) {
                // Only Event items are handled. The event's action is opened, and the EVENT TAP
                // event carries the organizer id, or null when there is no organizer.
                Object item = items.get(position);

                if ( !(item instanceof Event) ) {
                    return;
                }

                EVMainActivity evmain = (EVMainActivity) getActivity();
                if (evmain == null || evmain.isFinishing()) {
                    return;
                }

                // Ask the activity to open the action view.
                Event event = (Event) item;
                evmain.openAction(event.getAction());

                // Track action
                AnalyticsTracker.trackAction(AnalyticsCategory.EVENT, AnalyticsAction.TAP, event.getId(),
                        (event.getOrganizer() == null ? null : event.getOrganizer().getId()));
            }

            @Override
            public void onPhotosOpen(ArrayList<Object> items, int position) {
                // Every item in this list is cast to Board. The board screen is reached through
                // navigateTo with should_show_user_section set to true, and the id and name are
                // both passed as strings. String.valueOf turns a null name into the text null.
                Board board = (Board) items.get(position);
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Bundle args = new Bundle();
                    args.putBoolean("should_show_user_section", true);
                    activity.navigateTo(EntityTypes.EntityType.BOARD, null, String.valueOf(board.getId()),
                            String.valueOf(board.getName()), args, false);
                }
            }

            @Override
            public void onPanoramaClick() {
                final EVMainActivity evMainActivity = (EVMainActivity) getActivity();
                if (evMainActivity != null && !evMainActivity.isFinishing()) {
                    // Opens the place's panorama URL in an in-app web fragment titled with the
                    // place name.
                    final String url = place.getPanorama().getUrl();
                    evMainActivity.showFragment(new LinkWebFragment(place.getName(), url), false);
                }
            }

            @Override
            public void onPanelsClick() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || place == null) {
                    return;
                }

                // BoardsFragment2 is filtered by the place id passed under place_id, and uses the
                // place name as its title.
                final Bundle args = new Bundle();

                args.putString("title", place.getName());
                args.putString("place_id", place.getId());

                final BoardsFragment2 fragment2 = new BoardsFragment2();
                fragment2.setArguments(args);
                activity.showFragment(fragment2, false);
            }

            @Override
            public void onEventsClick() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                // The activity's factory creates the events list scoped to this place's id and
                // name, with no filter or extra arguments.
                activity.showFragment(
                        activity.createFragment(EntityTypes.EntityType.EVENTS, null, place.getId(), place.getName(), null)
                        , false);
            }

            @Override
            public void onOffersClick() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                // Same factory call as for events, with the OFFERS entity type.
                activity.showFragment(
                        activity.createFragment(EntityTypes.EntityType.OFFERS, null, place.getId(), place.getName(), null)
                        , false);
            }

            @Override
            public void onReserveClick() {
                if ( place == null ) {
                    return;
                }

                // The argument keys come from SubscribersFragment's own constants, so both sides
                // use the same names.
                final Bundle args = new Bundle();
                args.putString(SubscribersFragment.placeIdArg, place.getId());
                args.putString(SubscribersFragment.placeNameArg, place.getName());

                final SubscribersFragment subscribersFragment = new SubscribersFragment();
                subscribersFragment.setArguments(args);

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(subscribersFragment, false);
                }
            }

            @Override
            public void onRatingSelected(UserProfile user) {
                final Bundle args = new Bundle();
                // The rating author's profile is handed to ProfileFragment as a Serializable under
                // the user key.
                args.putSerializable("user", user);

                final ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(args);
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(profileFragment, false);
                }
            }

            @Override
            public void onMenuClick() {
                // Go to place menu
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    // The place menu is reached by entity type through navigateTo, keyed by the
                    // place id and name.
                    activity.navigateTo(EntityTypes.EntityType.PLACE_MENU, null, place.getId(), place.getName(), null, false);
                }
            }

            @Override
            public void onDailyMenusClick() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                // Same factory pattern as events and offers, with the DAILY_MENUS entity type.
                activity.showFragment(
                        activity.createFragment(EntityTypes.EntityType.DAILY_MENUS, null, place.getId(), place.getName(), null)
                        , false);
            }

            @Override
            public void onReviewsClick() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // RatingsFragment receives both the place and this fragment. onLoaderFinished pops
                // the back stack by this class name, so it can later return to this screen.
                final RatingsFragment fragment = new RatingsFragment(place, PlaceFragment.this);
                activity.showFragment(fragment, false);
            }

            @Override
            public void onRatingsMoreClick() {

                // The rating flow runs in RatingDialogs. This fragment only reacts to the start
                // and the end of a submit.
                RatingDialogs.loadRatingAndShow(place, PlaceFragment.this, getActivity(), new RatingDialogs.RatingCallback() {
                            @Override
                            public void onSubmitStarted() {
                                showLoading();
                            }

                            @Override
                            public void onSubmitFinished() {
                                // Clearing place first makes the share and save actions return
                                // early while the reload runs. loadPlace(true) calls
                                // onContentReady once the new data arrives, so the ratings shown
                                // are refreshed.
                                place = null;
                                loadPlace(true).submit();
                            }
                        }
                );
            }

            @Override
            public void onMoreClick() {
                final Activity activity = getActivity();
                if (place == null || activity == null || activity.isFinishing()) {
                    return;
                }

                // The YouTube standalone player is used only when the YouTube API service reports
                // SUCCESS. Any other result, such as a missing or outdated app, shows an alert
                // instead.
                if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity.getApplicationContext())
                        .equals(YouTubeInitializationResult.SUCCESS)) {
                    // The string resource is passed as the developer key argument, and the video
                    // id is extracted from the place's video URL by YoutubeUtils.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                            getResources().getString(R.string.googleCloudConsole),
                            YoutubeUtils.extractYoutubeId(place.getVideoUrl()));
                    startActivity(intent);
                } else {
                    KeyboardUtils.showAlert("Error", "You need to install or update Youtube before playing videos", activity);
                }
            }

            @Override
            public void onProductsClick() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    // Opens the owner's access profile URL in a web fragment whose title is the
                    // user-manages hint string.
                    activity.showFragment(new LinkWebFragment(getString(R.string.place_redeem_user_manages_hint),
                            place.getOwners().getAccessProfile().getUrl()), false);
                }
            }

            @Override
            public void onBookClick() {
                // Has three outcomes. A logged-out user gets the login popup. A logged-in user who
                // is already subscribed gets the follow popup from startLoaders. Anyone else gets
                // PlaceFollowPopup to subscribe.
                if(EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    if ( place.getSubscription().getIsSubscribed() ) {
                        startLoaders();
                    } else {
                        final EVMainActivity evMainActivity = (EVMainActivity) getActivity();

                        if ( evMainActivity == null || evMainActivity.isFinishing() ) {
                            return;
                        }

                        // Posted to the content view, like the other popups, so it opens after the
                        // current click has been handled.
                        evMainActivity.getContentView().post(new Runnable() {
                            @Override
                            public void run() {
                                new PlaceFollowPopup(evMainActivity, place, EntityTypes.EntityType.PLACE,
                                    new PlaceFollowPopup.FollowListener() {
                                        @Override
                                        public void onConfirmed() {
                                            // The follower count is bumped locally by one instead
                                            // of reloading the place. The adapter refresh is
                                            // posted to the main looper, so it always runs on the
                                            // UI thread whatever thread calls onConfirmed.
                                            place.setActiveSubscriptionsCount(place.getActiveSubscriptionsCount() + 1);
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    placeAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    })
                                        .show(evMainActivity.getWindow().getDecorView());
                            }
                        });
                    }
                } else {
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    // The login popup needs an anchor view, so nothing happens once the fragment's
                    // view is gone.
                    if(getView()!=null && activity!=null) {
                        activity.showLoginPopup(getView());
                    }

                }
            }

            @Override
            public void onSpecialsClick() {
                // Checks the activity and the root view up front because the posted Runnable uses
                // both later. The redeem-account page then opens in a WebPagePopup anchored to the
                // bottom of this fragment's view.
                final EVMainActivity a = (EVMainActivity) getActivity();
                final View v = getView();
                if (a != null && !a.isFinishing() && v != null) {
                    a.getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            new WebPagePopup(place.getOwners().getRedeemAccountUrl(), a,
                                    getString(R.string.place_redeem_on_redeem_text))
                                    .showAtBottom(v);
                        }
                    });
                }
            }

            @Override
            public void onPriceListClick() {
                EVMainActivity evmain = (EVMainActivity) getActivity();
                if (evmain != null) {
                    // The price list is reached through navigateTo with the PLACE_PRICE_LIST
                    // entity type, keyed by the place id and name.
                    evmain.navigateTo(EntityTypes.EntityType.PLACE_PRICE_LIST, null, place.getId(), place.getName(), null, false);
                }
            }

            @Override
            public void onInfoClick(ContentField contentField) {
                EVMainActivity evmain = (EVMainActivity) getActivity();
                if (evmain != null) {
                    // The content field itself is passed as the action, and the activity decides
                    // how to open it.
                    evmain.openAction(contentField);
                }
            }

            @Override
            public void onScheduleClick() {
                // Despite the method's name, setupRetryButtons shows the business-hours popup. It
                // does nothing when the place has no business hours.
                setupRetryButtons();
            }

            @Override
            public void onAddressClick() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    // MapFragment builds its own map screen from the whole place object.
                    activity.showFragment(MapFragment.newInstance(place), false);
                }
            }

            @Override
            public void onItemSelected(final ContactGroup phoneNumbers) {
                // The whole phone contact group is handed to showPhonePicker, which lets the user
                // choose a number.
                showPhonePicker(phoneNumbers);
            }

            @Override
            public void onLinkedProfilesOpen(ArrayList<Profile> sortedProfileList, int position) {
                EVMainActivity evmain = (EVMainActivity) getActivity();
                if (evmain != null) {
                    // Ask the activity to open the action view.
                    Profile profile = sortedProfileList.get(position);
                    // The position indexes the adapter's sorted profile list, and the chosen
                    // profile's own action is opened.
                    evmain.openAction(profile.getAction());
                }
            }

            @Override
            public void onRouteClick() {
                // The suggest-edit entry opens only when the place has an edit form URL. The page
                // shows in a web fragment titled with the place_suggest_edit string.
                if (place == null || place.getEditFormUrl() == null) {
                    return;
                }

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(
                            new LinkWebFragment(getString(R.string.place_suggest_edit), place.getEditFormUrl()),
                            false);
                }
            }

            @Override
            public void onReviewClick(final Review review) {
                // After the delete confirmation, the callback runs onLoaderFinished. That clears
                // place and leaves this screen instead of reloading it in place.
                RatingDialogs.confirmDeleteRating(getContext(), review, itemId, new Runnable() {
                    @Override
                    public void run() {
                        onLoaderFinished();
                    }
                });
            }

            @Override
            public void onReviewEdit(final Review review) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Passes the review and itemId to RatingDialogs.runRatingDeletion. Completion goes
                // through onLoaderFinished, just as in onReviewClick.
                RatingDialogs.runRatingDeletion(activity, review, itemId, new Runnable() {
                    @Override
                    public void run() {
                        onLoaderFinished();
                    }
                });
            }

            @Override
            public void onContactClick(ContactDetail contactDetail) {
                // Dispatches on the contact type. Types with no case here fall to default and do
                // nothing.
                switch (contactDetail.getType()) {
                    // Facebook and website links both open in an in-app web fragment titled with
                    // the place name.
                    case FACEBOOK_URL: {
                        final EVMainActivity activity = (EVMainActivity) getActivity();
                        activity.showFragment(new LinkWebFragment(place.getName(), contactDetail.getValue()), false);
                    } break;
                    case PHONE: {
                        final Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // Calling is delegated to EVMainActivity.callPhone, and only when the
                            // host is that activity type.
                            if (activity instanceof EVMainActivity) {
                                ((EVMainActivity)activity).callPhone(contactDetail.getValue());
                            }
                        }
                    } break;
                    case WEBSITE_URL: {
                        final EVMainActivity activity = (EVMainActivity) getActivity();
                        activity.showFragment(new LinkWebFragment(place.getName(), contactDetail.getValue()), false);
                    } break;
                    case CONTACT_EMAIL:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 MIME type makes the chooser offer only email-capable
                        // apps. The address goes in as a one-element array because EXTRA_EMAIL
                        // expects a String array.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactDetail.getValue()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
                        try {
                            startActivity(Intent.createChooser(intent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        // Ignored, nothing to do.
                        break;
                }
            }
        };

        return itemListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if ( savedInstanceState != null ) {
            // Same key that onSaveInstanceState writes. If no place was saved, the key is absent
            // and place stays null, so onActivityCreated schedules a network load.
            place = (Place2) savedInstanceState.getSerializable("item_place");
        }

        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }

        // Adding to a board needs a loaded place; taps before that do nothing.
        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (place != null) {
                    new AddToBoardController().show(addToCollectionView, new AddToBoardController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            final Activity activity = PlaceFragment.this.getActivity();
                            // The controller gets null instead of a finishing activity, so it can
                            // tell that the screen is going away.
                            return (activity == null || activity.isFinishing()) ? null : activity;
                        }
                    }, place, new AddToBoardController.SelectionListener() {
                        @Override
                        public void onTargetSelected(Object target) {
                            // A board selection may change what the adapter shows, so the list is
                            // redrawn.
                            placeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // The add-to-collection view replaces the normal action bar title.
        setCustomTitleView(addToCollectionView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The share_and_save menu supplies the two action views looked up below. Their click
        // handling goes through EVActionBarButton.setAction rather than onOptionsItemSelected.
        inflater.inflate(R.menu.share_and_save, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat
                .getActionView(menu.findItem(R.id.action_share));
        shareButton.bind(AppConfig.ActionBarColors.getShareColor());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if ( place == null ) {
                    return;
                }

                final Activity activity = getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The share button itself is passed to ShareHelper along with the content type and
                // the place.
                ShareHelper.shareContent(contentType, place, activity, shareButton);
            }
        });

        saveButton = (EVActionBarButton) MenuItemCompat
                .getActionView(menu.findItem(R.id.action_save));
        saveButton.bind(AppConfig.ActionBarColors.getSaveColor());
        saveButton.setAction(new Runnable() {
            @Override
            public void run() {
                if ( place == null ) {
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Stores the place for offline use. updateSaveButton then disables the button,
                // because the place now counts as saved or pending.
                EVAppController.getInstance().getSettings().savePlace(activity, place);

                updateSaveButton();

                Context context = getContext();
                if (context != null) {
                    // The place name is joined directly to the saved-hint string, so any spacing
                    // must come from the resource text.
                    Toast.makeText(context, place.getName() + context.getResources().getString(R.string.ev_offline_saved_hint), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The menu is stored before updateSaveButton runs, because that method does nothing while
        // menu is null.
        this.menu = menu;
        updateSaveButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded place is written. A null place leaves the key out, and the next onCreate
        // then triggers a fresh load.
        if ( place != null ) {
            outState.putSerializable("item_place", place);
        }
    }

    @Override
    public void onLoaderFinished() {
        // Clearing place keeps any pending callback from acting on stale data while this screen
        // leaves.
        place = null;
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if ( activity != null && !activity.isFinishing() ) {
            // Screens on top of this one (the full review list) go first, then back leaves it.
            activity.getSupportFragmentManager().popBackStackImmediate(getClass().getName(), 0);
            activity.getNavigator().goBack();
        }
    }

    /**
     * Shows the popup for an already followed place.
     */
    private void startLoaders() {
        // The activity reference is captured before posting, and the popup is anchored to this
        // fragment's view.
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.getContentView().post(new Runnable() {
            @Override
            public void run() {
                new FollowPlacePopup(activity, place, contentType, new FollowPlacePopup.UnfollowListener() {
                    @Override
                    public void onUnfollow() {
                        // Unfollowing changes the place's subscription state, so the list is
                        // redrawn to reflect it.
                        placeAdapter.notifyDataSetChanged();
                    }
                }).show(getView());
            }
        });
    }

    private void updateSaveButton() {
        // An unloaded place hides every menu item. A loaded place needs both the menu and the save
        // button, because the menu may not exist yet.
        if (place == null) {
            setMenuItemsVisible(false);
        } else if (menu != null && saveButton != null) {
            // Saved and pending places both disable the button. For example, a place whose offline
            // save is still pending cannot be queued a second time.
            final boolean isSaved = EVAppController.getInstance().getSettings().isPlaceSaved(place) ||
                    EVAppController.getInstance().getSettings().isPlacePending(place);
            saveButton.setEnabled(!isSaved);

            setMenuItemsVisible(true);
        }
    }

    private void setMenuItemsVisible(boolean visible) {
        if (menu == null) {
            return;
        }
        // Applies the same visibility to every item in the menu, share and save alike.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            item.setVisible(visible);
        }
    }

    private ApiRequest loadPlace(boolean updateContent) {
        // The query is built from contentType, itemFilter and itemId, and its URL is fetched with
        // a GET request that requires auth.
        final ApiQuery query = new ApiQuery(contentType, itemFilter, itemId);

        final ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(query.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean syntaxError) {
                // A malformed response shows the no-item state on the UI thread and leaves place
                // unchanged.
                if(syntaxError) {
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoItem();
                            }
                        });
                    }
                    return;
                }

                // The payload may sit under place, event_organizer or service. These keys are
                // tried in that order, and the first object found is used.
                JSONObject data = response.optJSONObject("place");
                if ( data == null ) {
                    data = response.optJSONObject("event_organizer");
                }

                if ( data == null ) {
                    data = response.optJSONObject("service");
                }

                // None of the three keys held an object, so the no-item state is shown on the UI
                // thread.
                if ( data == null ) {
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoItem();
                            }
                        });
                    }
                    return;
                }

                // place is replaced before any UI work. With updateContent false, as from
                // onActivityCreated, the new place is only stored here.
                place = new Place2(data);

                // With updateContent true, as after a rating submit, onContentReady runs on the UI
                // thread. It is skipped while the activity is missing or finishing.
                if ( updateContent ) {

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

                // Tracked as a PROFILE event with the loaded place id, whether or not the content
                // was redrawn.
                AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, place.getId(), null);
            }

            @Override
            public void onError(String error) {
                // An error reply from the API shows the 404 state. A transport failure shows the
                // no-internet state instead.
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });

        return builder.build();
    }
}
