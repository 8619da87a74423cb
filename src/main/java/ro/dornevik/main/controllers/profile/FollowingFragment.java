/*
 * Shows, in a two-column grid, the paged list of accounts a given user follows, and lets the
 * viewer follow or unfollow them. loadPage fetches one page; its callbacks move to the UI thread,
 * advance nextPage, update totalPages and hasMore, and then either replace the list (page 1, which
 * rebuilds the adapter in setupList) or append to it. The show* methods switch between five views
 * so that one of them is visible at a time: list, loading, empty, not-found and offline. Scrolling
 * near the end requests the next page. Follow and unfollow changes are applied locally and
 * recorded as snapshots on the hosting EVMainActivity, and refreshUserStates replays those
 * snapshots onto a restored list.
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

public class FollowingFragment extends Fragment implements UnfollowSheet.UnfollowListener {

    /**
     * The recycler and the four views below are switched together by showLoading, showEmpty,
     * showNotFound, showOffline and showList, so only one of the five is visible.
     */
    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private View emptyView;
    private View notFoundView;
    private View offlineView;

    /**
     * Null until the first page arrives or a saved list is restored, and onActivityCreated uses
     * that null to decide whether to fetch. Page 1 replaces this reference, while later pages are
     * added to the same list the adapter holds.
     */
    private ArrayList<UserProfile> users;
    private SubscribersAdapter adapter;
    /**
     * Profile whose followings are listed. newInstance sets it directly rather than through
     * fragment arguments, so after recreation it comes back only through the "user" entry written
     * in onSaveInstanceState.
     */
    private UserProfile user;

    /**
     * 1-based number of the page to request next. Only a successful response advances it, so a
     * retry after an error asks for the same page again.
     */
    int nextPage = 1;
    int totalPages = 1;
    boolean loading = false;

    /**
     * The adapter receives this object by reference, so hasMore.set in the response handler
     * reaches the adapter without rebuilding it. For example, with 3 total pages, the response to
     * page 2 makes nextPage 3 and hasMore 3 <= 3 = true, and the response to page 3 makes nextPage
     * 4 and hasMore false.
     */
    AtomicBoolean hasMore = new AtomicBoolean();

    /**
     * The profile is stored on the new instance before it is attached, so it is available when
     * onActivityCreated builds the request URL.
     */
    public static FollowingFragment newInstance(UserProfile user) {
        FollowingFragment fragment = new FollowingFragment();

        fragment.user = user;

        return fragment;
    }

    /**
     * Builds the views, tints the spinner and starts in the loading state with the retry buttons
     * wired. No request is made here; fetching waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_following_followers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.subscribers_recycler_view);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        emptyView = view.findViewById(R.id.error_no_item_found);
        notFoundView = view.findViewById(R.id.error_404);
        offlineView = view.findViewById(R.id.error_no_internet);

        showLoading();
        setupRetryButtons();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh fragment fetches page 1. A restored fragment first replays subscription changes
        // made on other screens since it was saved, then rebuilds the adapter over the restored
        // list.
        if(users == null) {
            loadPage(nextPage);
        } else {
            refreshUserStates();
            setupList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasMore is recomputed from the restored numbers rather than saved. For example, next
        // page 3 with 2 total pages gives false.
        if(savedInstanceState != null) {
            users = (ArrayList<UserProfile>) savedInstanceState.getSerializable("subscribers_array");
            totalPages = savedInstanceState.getInt("no_of_pages");
            nextPage = savedInstanceState.getInt("next_page_nr");
            hasMore.set(nextPage <= totalPages);
            user = (UserProfile) savedInstanceState.getSerializable("user");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be an EVMainActivity.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.setTitle2(getTitle(), true);
            activity.setDisplayFlag(true);
            activity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("subscribers_array", users);
        outState.putInt("next_page_nr", nextPage);
        outState.putInt("no_of_pages", totalPages);
        outState.putSerializable("user", user);
    }

    private String getTitle() {
        if (isOwnProfile()) {
            return getResources().getString(R.string.profile_following_title_me);
        } else {
            // For another user's profile, the title string is formatted with the first and last
            // name joined by a space.
            return String.format(getContext().getString(R.string.profile_following_title_others),
                    user.getFirstName() + " " + user.getLastName());
        }
    }

    private boolean isOwnProfile() {
        UserProfile current = UserProfile.fromCurrentUser();
        // Compares ids with ==. When there is no current user, the result is false, so the
        // "others" title is used.
        return current != null && current.getId() == user.getId();
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        notFoundView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * All three retry buttons show the loading screen again and request nextPage. Because failures
     * never advance nextPage, that is the page that failed.
     */
    private void setupRetryButtons() {
        notFoundView.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPage);
            }
        });

        // In the offline view, the single retry button is hidden and the wrapper holding the retry
        // and go-offline buttons is shown instead.
        View retryButton = offlineView.findViewById(R.id.button_retry_single);
        retryButton.setVisibility(View.GONE);
        offlineView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPage);
            }
        });

        offlineView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPage);
            }
        });

        // Leaves for EVOfflineActivity with NEW_TASK | CLEAR_TOP, fades between the screens and
        // finishes the current activity.
        offlineView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity currentActivity = getActivity();

                if (currentActivity != null && !currentActivity.isFinishing()) {
                    Intent intent = new Intent(currentActivity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    currentActivity.finish();
                }
            }
        });
    }

    final void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showNotFound() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        notFoundView.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    protected void showOffline() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * For each recorded snapshot, updates the profile owner and every list entry whose id matches.
     * users must be non-null, which holds because this is only called from the restore branch of
     * onActivityCreated.
     */
    private void refreshUserStates() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if(activity == null || activity.isFinishing()) return;

        for (UserProfile.UserProfileSnapshot snapshot : activity.getSubscriptionChanges()) {
            if (snapshot.getId() == user.getId()) {
                user.applySnapshot(snapshot);
            }

            for (UserProfile userProfile : users) {
                if (snapshot.getId() == userProfile.getId()) {
                    userProfile.applySnapshot(snapshot);
                }
            }
        }
    }

    /**
     * Every call creates a new adapter over the current users list and installs a new layout
     * manager and scroll listener. clearOnScrollListeners keeps repeated calls from stacking
     * listeners that would each trigger loads.
     */
    private void setupList() {
        adapter = new SubscribersAdapter(users, hasMore, getContext(), createItemListener());

        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 take one of the two columns; any other type spans both
                // columns.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        showList();
    }

    /**
     * Adds the page in place to the list the adapter already holds, so a notify is enough. This
     * relies on the adapter created when page 1 was handled.
     */
    private void appendUsers(JSONObject response) {
        SubscriberListParser parser = new SubscriberListParser(response);
        ArrayList<UserProfile> pageUsers = parser.getSubscribers();
        users.addAll(pageUsers);

        adapter.notifyDataSetChanged();
    }

    /**
     * The parsed page becomes a new list object that the old adapter does not see, so setupList
     * rebuilds the adapter; setupList also shows the list.
     */
    private void replaceUsers(JSONObject response) {
        SubscriberListParser parser = new SubscriberListParser(response);
        ArrayList<UserProfile> pageUsers = parser.getSubscribers();
        users = pageUsers;

        setupList();
    }

    /**
     * Builds, for example, "users/42/followings.json?page=2&fields=fu" for user 42 and page 2,
     * sends it with authentication, and handles the response only while the activity is alive and
     * not finishing.
     */
    private void loadPage(final int page) {
        String suffix = "users/" + String.valueOf(user.getId()) + "/followings.json?page=" + String.valueOf(page) + "&fields=fu";
        String url = ApiUrls.getInstance().buildUrl(suffix);
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(url);
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response, final boolean isEmpty) {
                Activity currentActivity = getActivity();
                if(currentActivity != null && !currentActivity.isFinishing())
                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The increment assumes the response is for nextPage, which holds
                            // because every caller passes nextPage. For example, the response to
                            // page 1 makes nextPage 2.
                            nextPage++;
                            loading = false;

                            // optInt returns 0 when total_pages is missing, which makes hasMore
                            // false and stops further scroll loads.
                            totalPages = response.optInt("total_pages");
                            hasMore.set(nextPage <= totalPages);

                            // An empty first page shows the empty view. An empty later page keeps
                            // the list already loaded.
                            if (isEmpty) {
                                if (page == 1)
                                    showEmpty();
                                else
                                    showList();
                            } else {
                                // Page 1 goes through replaceUsers, which shows the list itself;
                                // later pages must call showList explicitly.
                                if (page == 1)
                                    replaceUsers(response);
                                else {
                                    appendUsers(response);
                                    showList();
                                }
                            }
                        }
                    });
            }

            @Override
            public void onError(final String error) {
                // A server error shows the not-found view. Neither this nor onFailure changes
                // nextPage.
                Activity currentActivity = getActivity();
                if (currentActivity == null)
                    return;
                currentActivity
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotFound();
                            }
                        });
            }

            @Override
            public void onFailure() {
                // A request that could not complete shows the offline view with its retry and
                // go-offline buttons.
                Activity currentActivity = getActivity();
                if (currentActivity == null)
                    return;
                currentActivity
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOffline();
                            }
                        });
            }
        });

        builder.build().submit();
    }

    /**
     * Tapping follow on an already-followed user opens UnfollowSheet with this fragment as its
     * target (request code 300), and confirmation arrives in onUnfollowConfirmed. Otherwise the
     * follow is applied optimistically: the request is sent, the user is marked subscribed, their
     * follower count goes up, the grid redraws, and a snapshot is recorded so refreshUserStates
     * can replay it later.
     */
    private EVSubscribersListItemView.SubscriberActionCallback createItemListener() {
        return new EVSubscribersListItemView.SubscriberActionCallback() {
            @Override
            public void follow(final UserProfile user) {
                if(user.getSubscription().getIsSubscribed()) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing())
                        return;

                    UnfollowSheet sheet = UnfollowSheet.newInstance(user);
                    sheet.setTargetFragment(FollowingFragment.this, 300);
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                } else {
                    EntityRequests.updateSubscription(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION, true, true);
                    user.getSubscription().setIsSubscribed(true);
                    user.incrementFollowers();
                    adapter.notifyDataSetChanged();

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing())
                        return;

                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(user));
                }
            }

            @Override
            public void openProfile(UserProfile user) {

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing())
                    return;

                // Hands the user's action to the activity, which decides how the profile is
                // opened.
                activity.openAction(user.getAction());
            }
        };
    }

    /**
     * Loads the next page once the last fully visible position reaches the last four items. For
     * example, with 20 items, position 16 or beyond triggers it. totalPages >= nextPage is the
     * same test as hasMore, and the loading flag blocks a second request while one is pending.
     */
    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisibleItem >= layoutManager.getItemCount() - 4 && !loading && totalPages >= nextPage) {
                    loading = true;

                    loadPage(nextPage);
                }
            }
        };
    }

    /**
     * Sends the delete request, then applies the unfollow on the main looper: the user is marked
     * unsubscribed, their follower count goes down, the grid redraws and a snapshot is recorded.
     * Posting to the main looper puts the view update on the UI thread whichever thread delivers
     * the confirmation.
     */
    @Override
    public void onUnfollowConfirmed(final UserProfile entity) {
        EntityRequests.deleteEntity(String.valueOf(entity.getId()), EntityTypes.EntityType.USER_SECTION);
        Handler handler = new Handler(Looper.getMainLooper()); // Update on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(entity != null) {
                    entity.getSubscription().setIsSubscribed(false);
                    entity.decrementFollowers();
                    adapter.notifyDataSetChanged();

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing())
                        return;

                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(entity));
                }
            }
        });
    }
}
