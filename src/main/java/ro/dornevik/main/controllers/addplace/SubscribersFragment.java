/*
 * Shows the subscribers of one place, identified by the "place_id" argument, in a two-column grid
 * that loads further pages as the user scrolls. loadPage sends an authenticated request whose
 * SubscribersPageCallback passes the reply back on the UI thread, where the package-visible paging
 * fields are updated and showFirstPage or appendSubscribers is called. Each of the five show
 * methods makes one of the grid, loading, 404, no-internet and no-items views visible and hides
 * the other four. A session state change cancels the current request and reloads from page one.
 * Follow and unfollow taps update the loaded profiles at once and record a snapshot on the
 * activity, which syncSubscriberStates applies again when a saved list is restored.
 */
package ro.dornevik.main.controllers.addplace;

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

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.SubscribersAdapter;
import ro.dornevik.main.controllers.profile2.UnfollowSheet;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.parsers.SubscriberListParser;
import ro.dornevik.main.views.subscribers.EVSubscribersActionBarView;
import ro.dornevik.main.views.subscribers.EVSubscribersListItemView;

public class SubscribersFragment extends Fragment implements UnfollowSheet.UnfollowListener {

    /**
     * Argument keys: the place id goes into the request URL, and the place name is shown as the
     * action bar subtitle.
     */
    public static String placeIdArg = "place_id";
    public static String placeNameArg = "place_name";

    /**
     * Null until the first page arrives or a list is restored; onActivityCreated uses null to
     * decide whether to fetch.
     */
    private ArrayList<UserProfile> subscribers;
    private RecyclerView recyclerView;
    private SubscribersAdapter adapter;

    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemView;

    private EVSubscribersActionBarView actionBar;

    /**
     * Most recently submitted page request; it stays null until the first load, which makes the
     * session listener ignore changes until then.
     */
    private ApiRequest pageRequest;

    /**
     * Page to request next; PageLoadedRunnable raises it by one only after a page arrives, so
     * retries ask for the page that failed.
     */
    int nextPage = 1;
    int totalPages = 1;
    /**
     * True while a scroll-triggered load is in flight, so scrolling does not send the same page
     * twice.
     */
    boolean loadingMore = false;
    /**
     * Shared with the adapter and set to nextPage <= totalPages after each page. With totalPages
     * 3, loading page 3 makes nextPage 4 and sets the flag to false.
     */
    AtomicBoolean hasMorePages = new AtomicBoolean();

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    private void showLoadingScreen() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showNotFoundState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showNoInternetState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
    }

    final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.VISIBLE);
    }

    /**
     * Every retry button shows the loading screen and requests nextPage again.
     */
    private void setupErrorButtons() {
        View btn = error404View.findViewById(R.id.button_retry);
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingScreen();
                        loadPage(nextPage);
                    }
                }
        );
        // The single retry button is hidden in favor of the offline button group, though its
        // listener is still set.
        btn = noInternetView.findViewById(R.id.button_retry_single);
        btn.setVisibility(View.GONE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingScreen();
                        loadPage(nextPage);
                    }
                }
        );

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingScreen();
                        loadPage(nextPage);
                    }
                }
        );

        // Opens the offline activity in a new task with the back stack cleared, fades between the
        // screens and closes the current activity.
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            Intent i = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            activity.finish();
                        }
                    }
                }
        );
    }

    /**
     * Builds a new adapter on each call, because showFirstPage replaces the subscribers list
     * rather than filling the old one.
     */
    private void setupRecyclerView() {

        adapter = new SubscribersAdapter(subscribers, hasMorePages, getContext(), createItemListener());
        recyclerView.setAdapter(adapter);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // View type 0 is a subscriber and fills one of the two columns; any other row type spans
        // both columns.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // subscriber items take one column, other rows the full width
                if (adapter.getItemViewType(position) == 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(glm);

        // Old scroll listeners are removed first, so calling this again after a reload does not
        // stack listeners that would each request pages.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollListener(glm));

        showRecyclerView();

    }



    /**
     * Restarts paging from page one whenever the session state changes, for example on login or
     * logout.
     */
    private SessionManager.SessionStateListener subscriptionListener = new SessionManager.SessionStateListener() {
        @Override
        public void onSessionStateChanged(int event, SessionManager manager, boolean expired) {
            if (pageRequest == null) {
                return;
            }

            // The loading screen is posted to the main looper so the view change runs on the UI
            // thread whichever thread delivers the event.
            Handler loopHandler = new Handler(Looper.getMainLooper());
            loopHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingScreen();
                }
            });
            // The old request is cancelled and paging is reset; the new page 1 reply goes to
            // showFirstPage, which rebuilds the grid over a new list.
            pageRequest.cancel();
            subscribers = null;
            nextPage = 1;
            totalPages = 1;
            hasMorePages.set(true);
            loadPage(nextPage);
        }
    };

    /**
     * create the listener that handles the element event
     */
    private EVSubscribersListItemView.SubscriberActionCallback createItemListener() {
        // The follow button handles both directions: following is sent and applied at once, while
        // unfollowing first asks for confirmation.
        return new EVSubscribersListItemView.SubscriberActionCallback() {
            @Override
            public void follow(UserProfile u) {
                // Logged-out users get the login popup instead of any change.
                if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.showLoginPopup(activity.getContentView());
                    return;
                }

                // Profiles without subscription data cannot be followed or unfollowed, so the tap
                // is ignored.
                if (u.getSubscription() == null) {
                    return;
                }

                if (u.getSubscription().getIsSubscribed()) {
                    // show unfollow
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // This fragment is set as the sheet's target and implements UnfollowListener;
                    // 300 is the request code passed with it.
                    UnfollowSheet sheet = UnfollowSheet.newInstance(u);
                    sheet.setTargetFragment(SubscribersFragment.this, 300);
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                } else {
                    // The request is sent and the profile is updated locally right away, without
                    // waiting for the reply: marked subscribed, one follower added, grid refreshed
                    // and the snapshot recorded on the activity for other screens.
                    EntityRequests.updateSubscription(String.valueOf(u.getId()), EntityTypes.EntityType.USER_SECTION, true, true);
                    u.getSubscription().setIsSubscribed(true);
                    u.incrementFollowers();
                    adapter.notifyDataSetChanged();
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(u));
                    }
                }
            }

            @Override
            public void openProfile(UserProfile u) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.openAction(u.getAction());
            }
        };
    }

    /**
     * Applies every subscription snapshot recorded on the activity to each loaded profile with the
     * same id; it is only called when a restored list exists.
     */
    private void syncSubscriberStates() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (UserProfile.UserProfileSnapshot change: activity.getSubscriptionChanges()) {
            for (UserProfile p: subscribers) {
                if (change.getId() == p.getId()) {
                    p.applySnapshot(change);
                }
            }
        }

    }

    private String getTitle() {
        return getResources().getString(R.string.place_subscribers_title);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start loads nextPage, which is 1; a restored list is brought in line with
        // changes made elsewhere and shown at once.
        if (subscribers == null) {
            loadPage(nextPage);
        } else {
            syncSubscriberStates();
            setupRecyclerView();
        }

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the list and paging counters written by onSaveInstanceState, then
			// recomputes hasMorePages by the same rule PageLoadedRunnable uses.
			subscribers = (ArrayList<UserProfile>) savedInstanceState.getSerializable("subscribers_array");
            totalPages = savedInstanceState.getInt("no_of_pages");
            nextPage = savedInstanceState.getInt("next_page_nr");
            hasMorePages.set(nextPage <= totalPages);
		}
        // The listener is removed again in onDestroy.
        EVAppController.getInstance().getSessionManager().addStateListener(subscriptionListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view starts on the loading screen; the progress bar is tinted with the primary
		// color.
		View rootView = inflater.inflate(R.layout.fragment_place_subscribers, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.subscribers_recycler_view);

        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        ((ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar)).getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color),
                PorterDuff.Mode.SRC_ATOP);


        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));
        noItemView = rootView.findViewById(R.id.error_no_item_found);
        error404View = rootView.findViewById(R.id.error_404);
        noInternetView = rootView.findViewById(R.id.error_no_internet);
        showLoadingScreen();
        setupErrorButtons();
		return rootView;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        EVAppController.getInstance().getSessionManager().removeStateListener(subscriptionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (actionBar == null) {
            actionBar = new EVSubscribersActionBarView(activity);
        }
        // The action bar view is created once and reused; its titles and the activity's title
        // settings are applied again on every resume.
        actionBar.setTitles(getTitle(), getArguments().getString(placeNameArg));
        activity.setCustomTitle(actionBar);
        activity.setDisplayFlag(true);
        activity.setSlidingEnabled2(true);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list and paging counters under the keys onCreate reads back.
		outState.putSerializable("subscribers_array", subscribers);
        outState.putInt("next_page_nr", nextPage);
        outState.putInt("no_of_pages", totalPages);
	}

    /**
     * callback when the first subscribers page is loaded
     */
    void showFirstPage(JSONObject response) {
        // Replaces the list with the parsed first page and rebuilds the grid, which also switches
        // to the grid view.
        subscribers = new SubscriberListParser(response).getSubscribers();
        setupRecyclerView();
    }

    /**
     * append the json object to the subscriber list and trigger the notify data set changed on the adapter
     */
    final void appendSubscribers(JSONObject response) {
        // Parses a later page and appends it to the existing list, so the adapter built in
        // setupRecyclerView shows it after the refresh.
        SubscriberListParser slp = new SubscriberListParser(response);
        ArrayList<UserProfile> page = slp.getSubscribers();
        subscribers.addAll(page);
        adapter.notifyDataSetChanged();
    }

    /**
     * load a page of the subscribers
     */
    private void loadPage(int pageNr) {
        // For place id 42 and page 2 this gives "places/42/subscribers.json?page=2&fields=fu",
        // resolved to a full URL by ApiUrls.
        String requestUrl = "places/" + getArguments().getString(placeIdArg) + "/subscribers.json?page=" + pageNr + "&fields=fu";
        ApiRequest.RequestBuilder apiRequest = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(requestUrl));
        apiRequest.requireAuth();
        apiRequest.setListener(new SubscribersPageCallback(SubscribersFragment.this, pageNr));
        ApiRequest r = apiRequest.build();
        r.submit();
        // Kept so a session change can cancel the request in progress.
        pageRequest = r;
    }

    /**
     * create the on scroll listener
     * @param lm the grid layout manager
     */
    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager lm) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads when the last fully visible row is within the last four positions, no load
                // is in flight and pages remain; with 20 positions, reaching position 16 requests
                // nextPage.
                if (lm.findLastCompletelyVisibleItemPosition() >= (lm.getItemCount() - 4) && !loadingMore && totalPages >= nextPage) {
                    loadingMore = true;
                    loadPage(nextPage);
                }
            }
        };
    }

    @Override
    public void onUnfollowConfirmed(final UserProfile profile) {
        EntityRequests.deleteEntity(String.valueOf(profile.getId()), EntityTypes.EntityType.USER_SECTION);
        Handler loopHandler = new Handler(Looper.getMainLooper());
        loopHandler.post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    profile.getSubscription().setIsSubscribed(false);
                    profile.decrementFollowers();
                    adapter.notifyDataSetChanged();
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(profile));
                }
            }
        });

    }
}
