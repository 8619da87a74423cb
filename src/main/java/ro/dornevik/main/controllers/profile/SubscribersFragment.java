/*
 * Shows a paginated two-column grid of user profiles from a user's subscriptions endpoint and
 * loads further pages as the user scrolls. loadPage sends a request whose SubscribersLoadCallback
 * posts runnables back here. Those runnables update the package-visible counters nextPageNr,
 * noOfPages, isLoading and hasMorePages, then call applyFirstPage, appendPage or one of the show
 * methods. The profile comes from newInstance or, after recreation, from the saved bundle,
 * together with the list and page counters. Follow and unfollow actions change the local models at
 * once and record snapshots on the host activity, and syncFollowStates reads those snapshots back.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.SubscribersAdapter;
import ro.dornevik.main.controllers.profile2.UnfollowSheet;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.parsers.SubscriberListParser;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.views.subscribers.EVSubscribersListItemView;

public class SubscribersFragment extends Fragment implements UnfollowSheet.UnfollowListener {
    /**
     * Backing list shared with the adapter. It is null until the first page arrives or is
     * restored, and onActivityCreated uses that to decide whether to load.
     */
    private ArrayList<UserProfile> subscribers;
    private SubscribersAdapter adapter;
    /**
     * Page number the next request asks for; ApplyPageRunnable increments it only after a page is
     * applied.
     */
    int nextPageNr = 1;
    /**
     * Page total taken from the response's total_pages and compared with nextPageNr to decide
     * whether more pages exist.
     */
    int noOfPages = 1;
    /**
     * Set by the scroll listener before a request and cleared when a page is applied, so further
     * scrolling does not start a second request meanwhile.
     */
    boolean isLoading = false;

    /**
     * Passed to the adapter by reference, so later updates reach it without rebuilding the
     * adapter; it holds whether nextPageNr <= noOfPages.
     */
    AtomicBoolean hasMorePages = new AtomicBoolean();

    private UserProfile user;

    private View errorNoItemView;
    private View errorNoInternetView;
    private View error404View;

    /**
     * Uses the own-profile title for the signed-in user; otherwise it fills the other title with
     * the profile's first and last names.
     */
    private String getTitle() {
        if (isOwnProfile()) {
            return getResources().getString(R.string.profile_followers_title_me);
        }
        return String.format(
                getContext().getString(R.string.profile_followers_title_others),
                user.getFirstName() + " " + user.getLastName()
        );
    }

    private RecyclerView subscribersRecyclerView;
    private RelativeLayout loadingScreen;

    /**
     * Each show method makes one of the five views visible and hides the other four.
     */
    final void showListView() {
        subscribersRecyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * Every retry button shows the loading screen and requests nextPageNr again. That is the page
     * that did not load, since the counter only advances on success.
     */
    private void setupErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingScreen();
                loadPage(nextPageNr);
            }
        });

        // On the no-internet view the single retry button is hidden and the wrapper with separate
        // retry and offline buttons is shown instead.
        final View retryButton = errorNoInternetView.findViewById(R.id.button_retry_single);
        retryButton.setVisibility(View.GONE);

        View offlineButtons = errorNoInternetView.findViewById(R.id.buttons_offline_wrapper);
        offlineButtons.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                loadPage(nextPageNr);
            }
        });


        errorNoInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                loadPage(nextPageNr);
            }
        });

        errorNoInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the offline activity as a new task, clearing activities above it, then
                // finishes the current activity with a fade.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class); // We go to offline activity
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
            }
        });
    }

    /**
     * Builds a new adapter around the current list object, so it must run again whenever
     * subscribers is replaced. It runs after page 1 is applied and when a restored list exists.
     */
    private void setupRecyclerView() {
        adapter = new SubscribersAdapter(subscribers, hasMorePages, getContext(), createItemListener());
        subscribersRecyclerView.setAdapter(adapter);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // Items of view type 0 take one column, every other row spans both
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.getItemViewType(i) == 0 ? 1 : 2;
            }
        });

        subscribersRecyclerView.setLayoutManager(gridLayoutManager);

        // Clearing earlier listeners keeps a repeated setup from attaching several scroll
        // listeners that would each start loads.
        subscribersRecyclerView.clearOnScrollListeners();

        subscribersRecyclerView.addOnScrollListener(createScrollListener(gridLayoutManager));

        showListView();
    }

    /**
     * Compares ids with the signed-in user and returns false when no current user is available.
     */
    private boolean isOwnProfile() {
        UserProfile userProfile = UserProfile.fromCurrentUser();
        return (userProfile != null && userProfile.getId() == user.getId());
    }

    private void showLoadingScreen () {
        subscribersRecyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    final void showNoItemsView() {
        subscribersRecyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no list yet, it requests nextPageNr, which is 1 on a fresh start. With a restored
        // list, it first applies follow changes made elsewhere and then rebuilds the grid without
        // a network call.
        if (subscribers == null) {
            loadPage(nextPageNr);
        } else {
            syncFollowStates();
            setupRecyclerView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState stored; hasMorePages is recomputed because it is not
        // saved itself.
        if (savedInstanceState != null) {
            subscribers = (ArrayList<UserProfile>) savedInstanceState.getSerializable("subscribers_array");
            noOfPages = savedInstanceState.getInt("no_of_pages");

            nextPageNr = savedInstanceState.getInt("next_page_nr");
            hasMorePages.set(nextPageNr <= noOfPages);

            user = (UserProfile) savedInstanceState.getSerializable("user");
        }
    }

    /**
     * Starts on the loading screen. The grid appears only once data is applied or restored in
     * onActivityCreated.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_following_followers, container, false);

        subscribersRecyclerView = view.findViewById(R.id.subscribers_recycler_view);

        loadingScreen = view.findViewById(R.id.loading_screen);
        ProgressBar loadingScreenProgressBar = view.findViewById(R.id.loading_screen_progress_bar);
        loadingScreenProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen = view.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        errorNoItemView = view.findViewById(R.id.error_no_item_found);
        error404View = view.findViewById(R.id.error_404);
        errorNoInternetView = view.findViewById(R.id.error_no_internet);

        showLoadingScreen();
        setupErrorButtons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be an EVMainActivity; the title and toolbar flags are
        // reapplied each time the fragment resumes.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) return;
        activity.setTitle2(getTitle(), true);
        activity.setDisplayFlag(true);
        activity.setSlidingEnabled2(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("subscribers_array", subscribers);
        outState.putInt("next_page_nr", nextPageNr);
        outState.putInt("no_of_pages", noOfPages);

        outState.putSerializable("user", user);
    }

    /**
     * Copies every subscription change recorded on the activity onto the profile and onto each
     * matching list entry. This way a restored list reflects follows and unfollows made while it
     * was off screen; it needs subscribers to be non-null.
     */
    private void syncFollowStates() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) return;

        ArrayList<UserProfile.UserProfileSnapshot> changes = activity.getSubscriptionChanges();
        for (UserProfile.UserProfileSnapshot change : changes) {
            if (change.getId() == this.user.getId()) {
                this.user.applySnapshot(change);
            }

            for (UserProfile subscriber : this.subscribers) {
                if (change.getId() == subscriber.getId()) {
                    subscriber.applySnapshot(change);
                }
            }
        }
    }

    private EVSubscribersListItemView.SubscriberActionCallback createItemListener() {
        return new EVSubscribersListItemView.SubscriberActionCallback() {
            @Override
            public void follow(final UserProfile userProfile) {
                // For a user already followed, it opens the unfollow sheet, and the unfollow path
                // continues in onUnfollowConfirmed. Otherwise it sends the subscribe request and
                // updates the model and count immediately, without waiting for the response.
                if (userProfile.getSubscription().getIsSubscribed()) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    UnfollowSheet unfollowSheet = UnfollowSheet.newInstance(userProfile);
                    unfollowSheet.setTargetFragment(SubscribersFragment.this, 300);
                    unfollowSheet.show(activity.getSupportFragmentManager(), unfollowSheet.getTag());
                } else {
                    EntityRequests.updateSubscription(String.valueOf(userProfile.getId()), EntityTypes.EntityType.USER_SECTION, true, true);

                    userProfile.getSubscription().setIsSubscribed(true);
                    userProfile.incrementFollowers();

                    adapter.notifyDataSetChanged();

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    // The recorded snapshot is what syncFollowStates later reads to bring a
                    // recreated list in line.
                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(userProfile));
                }
            }

            @Override
            public void openProfile(UserProfile userProfile) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.openAction(userProfile.getAction());
            }
        };
    }

    protected void showNotFoundView() {
        subscribersRecyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    protected void showOfflineView() {
        subscribersRecyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.VISIBLE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * The profile is set on the field rather than in fragment arguments, so it survives recreation
     * only through onSaveInstanceState.
     */
    public static SubscribersFragment newInstance(UserProfile user) {
        final SubscribersFragment subscribersFragment = new SubscribersFragment();
        subscribersFragment.user = user;

        return subscribersFragment;
    }

    /**
     * Builds an authenticated GET for one page. For example, user 42 and page 2 give
     * users/42/subscriptions.json?type=user&page=2&fields=fu. The answer arrives in a
     * SubscribersLoadCallback bound to this page number.
     */
    private void loadPage(int pageNr) {
        String pathString = "users/" + String.valueOf(user.getId()) + "/subscriptions.json?type=user&page=" + pageNr + "&fields=fu";
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(pathString));
        requestBuilder.requireAuth();

        ApiRequest.ResponseListener responseListener = new SubscribersLoadCallback(this, pageNr);

        requestBuilder.setListener(responseListener);
        requestBuilder.build().submit();
    }

    /**
     * Adds a later page to the same list object the adapter holds; only applyFirstPage replaces
     * that object.
     */
    void appendPage(JSONObject response) {
        ArrayList<UserProfile> channels = new SubscriberListParser(response).getSubscribers();
        subscribers.addAll(channels);
        adapter.notifyDataSetChanged();
        showListView();
    }

    /**
     * Replaces the list with page 1's entries and rebuilds the adapter and scroll listener around
     * the new list.
     */
    void applyFirstPage(JSONObject response) {
        subscribers = new SubscriberListParser(response).getSubscribers();
        setupRecyclerView();
    }

    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager linearLayoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads when the last fully visible position is within four of the item count. For
                // example, with 20 items a load starts once position 16 is fully visible, unless a
                // request is in flight or nextPageNr has passed noOfPages.
                int noVisibleItems = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalNoItems = linearLayoutManager.getItemCount();

                if (noVisibleItems >= totalNoItems - 4 && !isLoading) {
                    if (noOfPages < nextPageNr) {
                        return;
                    }

                    isLoading = true;
                    loadPage(nextPageNr);
                }

            }
        };
    }

    @Override
    public void onUnfollowConfirmed(final UserProfile user) {
        // Sends the delete first, then posts the local update to the main thread: clear the
        // subscribed flag, lower the follower count, refresh the grid and record a snapshot for
        // syncFollowStates.
        EntityRequests.deleteEntity(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Here user is this method's parameter, which hides the fragment's profile field
                // of the same name.
                if (user != null) {
                    user.getSubscription().setIsSubscribed(false);
                    user.decrementFollowers();
                    adapter.notifyDataSetChanged();

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(user));
                }
            }
        });
    }
}
