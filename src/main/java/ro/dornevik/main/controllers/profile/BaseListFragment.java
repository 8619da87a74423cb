/*
 * Shared base for profile list screens that load a user's items from a paged JSON API into a
 * RecyclerView. reload resets the page counters and calls loadPage, which requests getUrl plus a
 * page parameter. On success, the response handler increments nextPage and reads total_pages. It
 * then passes the first page to onPageLoaded followed by createLayoutManager, and later pages to
 * onMorePageLoaded. The scroll listener from createScrollListener asks for the next page near the
 * end of the list while loading is false. showOnly, showContent and showLoading each leave exactly
 * one of the list, loading, 404, offline and no-items views visible, and editMode and hasMorePages
 * are shared with subclass adapters.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.EVToolbar;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.profile.EVProfileDetailsTitleView;

public abstract class BaseListFragment extends Fragment {

    /**
     * Number of the page loadPage requests next; it starts at 1 and grows by one per applied page,
     * so a value of 2 means only the first page is in the list.
     */
    private int nextPage;
    /**
     * total_pages from the latest response, or 1 before any response; more pages exist while
     * nextPage <= pageCount.
     */
    private int pageCount;

    /**
     * Guards the scroll listener so it does not start a second request while one is outstanding.
     */
    private boolean loading;

    /**
     * Last request started by loadPage, kept so the next call can cancel it.
     */
    private ApiRequest pendingRequest;

    /**
     * Held as objects rather than plain booleans so holders of the same instance, such as subclass
     * adapters, can read changes made here without being rebuilt.
     */
    private AtomicBoolean editMode = new AtomicBoolean();
    private AtomicBoolean hasMorePages = new AtomicBoolean();

    /**
     * These views are toggled together by showOnly, showContent and showLoading; they are assigned
     * in onCreateView and must exist before any of those run.
     */
    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemsView;

    /**
     * Custom view placed in the toolbar; it carries the title and the Edit/Done buttons that
     * updateRefreshState drives.
     */
    private EVProfileDetailsTitleView titleView;
    private EVToolbar toolbar;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Created in onCreate, registered in onResume and removed in onStop.
     */
    private SessionManager.SessionStateListener stateListener;

    /**
     * Must run after onCreateView has found the state views. Each retry shows the loading screen
     * and requests nextPage again; because a failed response never increments nextPage, a failure
     * on page 3 retries page 3.
     */
    private void createErrorListeners() {

        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage();
            }
        });

        // The offline view offers retry and offline mode inside a wrapper; the single retry button
        // is hidden but still gets a listener.
        View singleButton = noInternetView.findViewById(R.id.button_retry_single);
        singleButton.setVisibility(View.GONE);
        View multipleButtonsWrapper = noInternetView.findViewById(R.id.buttons_offline_wrapper);
        multipleButtonsWrapper.setVisibility(View.VISIBLE);

        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage();
            }
        });

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage();
            }
        });

        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Does nothing once the fragment is detached or its activity is closing.
                if (activity != null && !activity.isFinishing()) {
                    Intent i = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Any request still in flight is cancelled first, so only the latest response updates the
     * list. loading stays true until a page has been applied or onError or onFailure runs.
     */
    private void loadPage() {
        loading = true;
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        String url = getUrl();
        // Uses & when the URL already has a query and ? otherwise; for example,
        // ...subscriptions.json?type=event at page 2 becomes ...?type=event&page=2, and
        // ...boards.json at page 1 becomes ...boards.json?page=1.
        String pagedUrl = url + (url.contains("?") ? "&" : "?") + "page=" + nextPage;

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(pagedUrl);
        builder.requireAuth();

        ApiRequest.ResponseListener responseListener = new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object, boolean failed) {
                // A failed first page is shown as an empty list, while a failure on a later page
                // replaces the list with the 404 view. showOnly posts itself to the UI thread, so
                // these branches need no runOnUiThread.
                if (failed) {
                    if (nextPage == 1) {
                        showNoItems();
                    } else {
                        showOnly(error404View);
                    }
                } else {
                    final Activity activity = getActivity();
                    // The page is applied on the UI thread because it changes the list and its
                    // views; nothing is applied once the fragment has no activity.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nextPage += 1;
                                // optInt yields 0 when total_pages is missing, which makes
                                // hasMorePages false after any page.
                                pageCount = object.optInt("total_pages");
                                // With total_pages 1, the first response makes nextPage 2, and 2 <=
                                // 1 is false, so hasMorePages becomes false.
                                hasMorePages.set(nextPage <= pageCount);

                                // the first page creates the adapter, later pages are appended to it
                                if (nextPage == 2) {
                                    // onPageLoaded fills the subclass list before
                                    // createLayoutManager builds the adapter over it, so this
                                    // order matters.
                                    onPageLoaded(object, failed);
                                    createLayoutManager(recyclerView);
                                } else {
                                    onMorePageLoaded(recyclerView, object, failed);
                                }

                                // Cleared only after the page is applied, so a scroll during the
                                // update cannot request the same page twice.
                                loading = false;
                                showContent();
                                // The list may have gone from empty to non-empty, so the Edit/Done
                                // buttons are recomputed.
                                updateRefreshState();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                // The message is ignored; the 404 view with its retry button is shown instead.
                loading = false;
                showOnly(error404View);
            }

            @Override
            public void onFailure() {
                // A network failure shows the offline view, whose retry reloads the same page.
                loading = false;
                showOnly(noInternetView);
            }
        };

        builder.setListener(responseListener);

        ApiRequest request = builder.build();
        request.execute();
        // Stored after execute so the next loadPage can cancel this request if it is still
        // running.
        pendingRequest = request;
    }

    /**
     * Returns the fragment's own instance, so a set() by any holder is seen by all of them.
     */
    public AtomicBoolean getHasMorePages() {
        return hasMorePages;
    }

    /**
     * Also the live instance; the Edit/Done tasks flip it, and subclasses clear it when their list
     * becomes empty.
     */
    public AtomicBoolean getEditMode() {
        return editMode;
    }

    /**
     * Null when the fragment was created without arguments.
     */
    protected String getTitle() {
        return getArguments() == null ? null : getArguments().getString("title");
    }

    /**
     * Reads the user stored by createArguments; null without arguments.
     */
    protected UserProfile getUser() {
        return getArguments() == null ? null : (UserProfile) getArguments().getSerializable("user");
    }

    /**
     * True only when a session is logged in and its Facebook user id equals the user's id as a
     * string, for example id 42 against "42"; false when there is no user.
     */
    protected boolean isOwnProfile() {
        UserProfile user = getUser();
        if (user == null) {
            return false;
        }

        return (EVAppController.getInstance().getSessionManager().isLoggedIn() &&
                EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(user.getId())));
    }

    /**
     * Builds the Bundle that getUser and getTitle read back under the keys user and title.
     */
    protected static Bundle createArguments(UserProfile user, String title) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        args.putSerializable("title", title);

        return args;
    }

    /**
     * Runnable for the Done button: it leaves edit mode, swaps Done back to Edit through
     * updateRefreshState and redraws the list through notifyAdapter.
     */
    private Runnable createStopLoadingTask() {
        return new Runnable() {
            @Override
            public void run() {
                editMode.set(false);
                updateRefreshState();
                notifyAdapter();
            }
        };
    }

    /**
     * Runnable for the Edit button: it enters edit mode, shows Done in place of Edit and redraws
     * the list.
     */
    private Runnable createStartLoadingTask() {
        return new Runnable() {
            @Override
            public void run() {
                editMode.set(true);
                updateRefreshState();
                notifyAdapter();
            }
        };
    }

    /**
     * Subclasses redraw their adapter, if one exists, after edit mode changes.
     */
    protected abstract void notifyAdapter();

    private void showNoItems() {
        showOnly(noItemsView);
    }

    /**
     * Buttons appear only for a paged, non-empty list on the signed-in user's own profile: Done in
     * edit mode, Edit otherwise. Every other case hides both. The shown callers run it on the UI
     * thread because it changes titleView.
     */
    protected void updateRefreshState() {
        if (!isPagingEnabled() || isListEmpty()) {
            titleView.hideButtons();
            return;
        }

        if (EVAppController.getInstance().getSessionManager().isLoggedIn() &&
                EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(getUser().getId()))) {
            if (getEditMode().get()) {
                titleView.showDoneButton(createStopLoadingTask());
            } else {
                titleView.showEditButton(createStartLoadingTask());
            }
        } else {
            titleView.hideButtons();
        }
    }

    protected abstract boolean isListEmpty();

    protected abstract String getUrl();

    protected abstract boolean isPagingEnabled();

    /**
     * Restarts at page 1: pageCount 1 and nextPage 1 give hasMorePages true until the first
     * response sets the real total. Edit mode is dropped because the list is rebuilt.
     */
    protected void reload() {
        editMode.set(false);
        pageCount = 1;
        nextPage = 1;
        hasMorePages.set(nextPage <= pageCount);
        showLoading();
        updateRefreshState();
        loadPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start, or when a restored list is empty, everything is fetched again from
        // page 1. Otherwise the restored list and page counters are kept, and only the adapter is
        // rebuilt.
        if (isListEmpty()) {
            reload();
        } else {
            createLayoutManager(recyclerView);
            showContent();
        }

        // Runs again after reload or showContent so the buttons match the list now present.
        updateRefreshState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the paging and edit state written by onSaveInstanceState; a fresh fragment
        // starts at page 1 of 1.
        if (savedInstanceState == null) {
            editMode.set(false);
            nextPage = 1;
            pageCount = 1;
        } else {
            editMode.set(savedInstanceState.getBoolean("is_in_edit_mode"));
            nextPage = savedInstanceState.getInt("next_page_no");
            pageCount = savedInstanceState.getInt("no_of_pages");
        }

        hasMorePages.set(nextPage <= pageCount);
        // No request survives recreation, so loading starts false.
        loading = false;

        // A session change can alter ownership, so the buttons are recomputed, posted to the UI
        // thread because the callback's thread is not known here.
        stateListener = new SessionManager.SessionStateListener() {
            @Override
            public void onSessionStateChanged(int status, SessionManager manager, boolean isAuthenticated) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRefreshState();
                        }
                    });
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root.
        View view = inflater.inflate(R.layout.fragment_profile_details, null);

        // Created before updateRefreshState, which writes to it.
        titleView = new EVProfileDetailsTitleView(getContext());
        titleView.setTitle(getTitle());
        updateRefreshState();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Top padding is one action-bar height plus 5 dp, and bottom padding is 5 dp; on a density
        // 2.0 screen, 5 dp is 10 px.
        int defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, getResources().getDisplayMetrics());
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's action bar size attribute to a dimension resource, which is then
        // read in pixels.
        getContext().getTheme().resolveAttribute(com.facebook.R.attr.actionBarSize, typedValue, true);
        int actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);
        recyclerView.setPadding(0, actionBarHeight + defaultPadding, 0, defaultPadding);

        toolbar = (EVToolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackButtonColor(getResources().getColor(R.color.nav_bar_items_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
        toolbar.hideToolbarContent();
        toolbar.setCustomView(titleView);

        ProgressBar loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the spinner with the primary colour using SRC_ATOP.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemsView = view.findViewById(R.id.error_no_item_found);
        // The loading screen is shown first; onActivityCreated then switches to the list or starts
        // a load.
        showLoading();
        createErrorListeners();

        // Buttons start hidden; onActivityCreated recomputes them once the list state is known.
        titleView.hideButtons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be EVMainActivity; any other host throws
        // ClassCastException.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.updateActionBar();
            activity.setSlidingEnabled2(true);

            if (toolbar != null) {
                toolbar.attachToActivity(activity);
            }

            // Any listener from an earlier resume is removed before a new one is added, so
            // repeated resumes keep at most one registered.
            if (backStackListener != null) {
                activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            }
            backStackListener = createBackStackListener(activity);
            activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        }

        // Paired with removeStateListener in onStop, so session changes are handled only while the
        // fragment is started.
        EVAppController.getInstance().getSessionManager().addStateListener(stateListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate; subclasses save their own list alongside.
        outState.putBoolean("is_in_edit_mode", editMode.get());
        outState.putInt("next_page_no", nextPage);
        outState.putInt("no_of_pages", pageCount);
    }

    @Override
    public void onStop() {
        super.onStop();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (toolbar != null) {
                toolbar.detachFromActivity(activity);
            }

            if (backStackListener != null) {
                activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            }
        }

        EVAppController.getInstance().getSessionManager().removeStateListener(stateListener);
    }

    /**
     * Posted to the UI thread: hides the list, the loading screen and the other state views, and
     * shows the given one.
     */
    private void showOnly(final View shownView) {
        final Activity activity = getActivity();
        // Does nothing when the fragment is detached or finishing, so late network callbacks do
        // not touch a closed screen.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.GONE);
                    shownView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Unlike showOnly, this changes views directly, so callers must already be on the UI thread.
     */
    protected void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Called on the UI thread for the first page; implementations replace their list.
     */
    protected abstract void onPageLoaded(JSONObject object, boolean failed);

    /**
     * Called for each later page; implementations append to the list the adapter already holds.
     */
    protected abstract void onMorePageLoaded(RecyclerView recyclerView, JSONObject object, boolean failed);

    /**
     * Called after the first page and on restore; implementations build the adapter and attach the
     * manager to recyclerView.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView);

    protected RecyclerView.OnScrollListener createScrollListener(final LinearLayoutManager manager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads when the last fully visible item is among the final four, no request is
                // running and a page remains. For example, with 20 items, position 16 visible and
                // nextPage 3 of 3, page 3 is requested; afterwards nextPage is 4, which exceeds 3
                // and stops further loads.
                if (manager.findLastCompletelyVisibleItemPosition() >= manager.getItemCount() - 4 &&
                        !loading && pageCount >= nextPage) {
                    loading = true;
                    loadPage();
                }
            }
        };
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener(EVMainActivity activity) {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        };
    }
}
