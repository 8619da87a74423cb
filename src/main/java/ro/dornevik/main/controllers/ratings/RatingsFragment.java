/*
 * Shows a paged list of ratings for a place or a news article and handles deleting, editing or
 * submitting the user's own rating. loadPage sends an authenticated GET for one page, newest
 * first, and RatingsCallback hands the reply back to setRatings for page 1 or to appendRatings for
 * later pages. The fields nextPageNr, noOfPages, loadingMore and hasMore are shared with those
 * callbacks. The scroll listener reads them to fetch the next page near the end of the list, and
 * the adapter receives hasMore. Exactly one of five views is visible at a time: list, loading,
 * 404, no internet or no items.
 */
package ro.dornevik.main.controllers.ratings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.controllers.BasicContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.parsers.RatingListParser;
import ro.dornevik.main.helpers.RatingDialogs;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter2;

/**
 * Silences the lint check on non-default fragment constructors. After the system recreates the
 * fragment, only itemData is brought back from saved state.
 */
@SuppressLint("ValidFragment")
public class RatingsFragment extends Fragment {

    private ListView ratingsList;
    private View noItemView;
    private View error404View;
    private View noInternetView;
    private RelativeLayout loadingScreen;
    private PlaceDetailsAdapter2 adapter;
    private ArrayList<Review> ratings;
    /**
     * Page number the next request asks for, starting at 1. It is advanced only when a reply is
     * applied.
     */
    int nextPageNr = 1;
    /**
     * Total pages reported by the last reply. Starting at 1 lets the scroll check allow the first
     * page.
     */
    int noOfPages = 1;
    /**
     * Set by the scroll listener while a follow-up page is in flight, so repeated scroll events
     * start no duplicate request. PageLoadedRunnable clears it.
     */
    boolean loadingMore = false;
    /**
     * The same instance is passed to the adapter, so later set calls change the value the adapter
     * holds.
     */
    AtomicBoolean hasMore = new AtomicBoolean();

    /**
     * Either a Place2 or a NewsArticle. Any other value makes loadPage return without a request,
     * and the delete and edit handlers act only for Place2.
     */
    private Object itemData;
    private BasicContentFragment listener;

    public RatingsFragment(Object itemData, BasicContentFragment listener) {
        super();

        this.itemData  = itemData;
        this.listener = listener;
    }

    /**
     * Used on recreation: itemData comes back from saved state in onCreate, and listener stays
     * null.
     */
    public RatingsFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ratings stays null until a first page is set, so a fresh fragment starts from page 1. If
        // this instance already holds a list, its new views are bound to it without a request.
        if (ratings == null) {
            nextPageNr = 1;
            loadPage(nextPageNr);
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the item and the paging position. The ratings are not saved, so after
        // recreation ratings is null and onActivityCreated fetches page 1 again.
        if (savedInstanceState != null) {
            itemData = savedInstanceState.getSerializable("item_data");
            nextPageNr = savedInstanceState.getInt("next_page_nr");
            noOfPages = savedInstanceState.getInt("no_of_pages");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratings_layout, container, false);

        ratingsList = (ListView) view.findViewById(R.id.ratings_list_view);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);

        ProgressBar loadingProgress = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        loadingProgress.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemView = view.findViewById(R.id.error_no_item_found);

        setupErrorButtons();
        // Starts on the loading screen until setupAdapter or an error callback switches the view.
        showLoading();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be EVMainActivity. The title and sliding menu are set
        // again each time the fragment resumes.
        final EVMainActivity activity = (EVMainActivity) getActivity();

        if (activity != null) {
            activity.setTitle2(getString(R.string.comments), true);

            activity.setDisplayFlag(true);
            activity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each type is cast so the Serializable overload is used. Other item types are not saved,
        // and getSerializable then returns null on restore.
        if (itemData instanceof Place2) {
            outState.putSerializable("item_data", (Place2) itemData);
        } else if (itemData instanceof NewsArticle) {
            outState.putSerializable("item_data", (NewsArticle) itemData);
        }

        outState.putInt("next_page_nr", nextPageNr);
        outState.putInt("no_of_pages", noOfPages);

        hasMore.set(nextPageNr <= noOfPages);
    }

    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within four rows of the end. With 20 rows,
                // showing rows 10 to 15 gives 10 + 6 = 16, which is at least 20 − 4 = 16, so a
                // page is requested.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
                    // Stops once every reported page has been applied, and loadingMore blocks a
                    // second request while one is pending.
                    if (!loadingMore && noOfPages >= nextPageNr) {
                        loadingMore = true;
                        loadPage(nextPageNr);
                    }
                }
            }
        };
    }

    private void showList() {
        ratingsList.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    private void setupErrorButtons() {
        // 404 Error view
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                // Retries the page that was next due, so a failed later page is fetched again
                // instead of page 1.
                loadPage(nextPageNr);
            }
        });

        // No Internet Error view
        View button = noInternetView.findViewById(R.id.button_retry_single);
        // The single retry button is hidden and the wrapper with separate retry and offline
        // buttons is shown instead.
        button.setVisibility(View.GONE);

        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                loadPage(nextPageNr);
            }
        });
        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                loadPage(nextPageNr);
            }
        });
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Starts the offline activity with new-task and clear-top flags, then finishes
                    // this activity.
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    activity.finish();
                }
            }
        });
    }

    private void setupAdapter() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) { return; }

        // Finds the first review flagged as the current user's. onRetryClick hands it to the
        // rating dialog.
        Review ownRating = null;
        if (ratings != null) {
            for (Review rating : ratings) {
                if (rating.getCurrentUsersComment()) {
                    ownRating = rating;
                    break;
                }
            }
        }

        // Copied to a final local so the anonymous listener can capture it. It reflects the list
        // at adapter setup, not pages appended later.
        final Review finalOwnRating = ownRating;
        PlaceDetailsAdapter2.RatingActionListener ratingListener = new PlaceDetailsAdapter2.RatingActionListener() {
            @Override
            public void onRatingClick(final Review review) {
                if (itemData instanceof Place2){
                    // Every completed dialog action ends in reloadRatings, which refetches from
                    // page 1.
                    RatingDialogs.confirmDeleteRating(getContext(), review, ((Place2) itemData).getId(), new Runnable() {
                        @Override
                        public void run() {
                            reloadRatings();
                        }
                    });
                }
            }

            @Override
            public void onRatingEdit(final Review review) {
                if (itemData instanceof Place2) {
                    EVMainActivity eActivity = (EVMainActivity) getActivity();
                    if (eActivity != null && !eActivity.isFinishing()) {
                        RatingDialogs.runRatingDeletion(eActivity, review, ((Place2) itemData).getId(), new Runnable() {
                            @Override
                            public void run() {
                                reloadRatings();
                            }
                        });
                    }
                }
            }

            @Override
            public void onRetryClick() {
                // The loading screen shows when submission starts, and the list reloads from page
                // 1 when it finishes.
                RatingDialogs.openRatingDialog(itemData, RatingsFragment.this, finalOwnRating, new RatingDialogs.RatingCallback() {
                    @Override
                    public void onSubmitStarted() {
                        showLoading();
                    }

                    @Override
                    public void onSubmitFinished() {
                        reloadRatings();
                    }
                });
            }

            @Override
            public void onManagerClick(UserProfile managerData) {
                Bundle args = new Bundle();
                // The tapped manager is passed to ProfileFragment under the "user" key.
                args.putSerializable("user", managerData);

                Fragment frgmProfile = new ProfileFragment();
                frgmProfile.setArguments(args);

                EVMainActivity act = (EVMainActivity) getActivity();
                if (act != null && !act.isFinishing()) {
                    act.showFragment(frgmProfile, false);
                }
            }
        };
        // Built with the ratings list and the hasMore flag, which the paging code later changes in
        // place before calling notifyDataSetChanged.
        adapter = new PlaceDetailsAdapter2(activity.getBaseContext(), ratingListener, ratings, itemData, hasMore);
        ratingsList.setAdapter(adapter);
        // The scroll listener is attached only once the adapter exists, so paging starts after the
        // first page is shown.
        ratingsList.setOnScrollListener(createScrollListener());

        showList();
    }

    private void reloadRatings() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();

                    // Clears the list in place and notifies the adapter, so no old rows remain
                    // behind the loading screen.
                    ratings.clear();
                    nextPageNr = 1;
                    // hasMore is computed from the previous noOfPages. noOfPages is then reset to
                    // 1 so page 1 passes the scroll check, and PageLoadedRunnable sets both from
                    // the reply.
                    hasMore.set(nextPageNr <= noOfPages);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    noOfPages = 1;
                    loadPage(nextPageNr);
                }
            });
        }

        // Runs straight away, not when the new data arrives. listener is null after a system
        // recreation.
        if (listener != null) {
            listener.onLoaderFinished();
        }
    }

    private void showLoading() {
        ratingsList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread itself because RatingsCallback calls it without posting.
     */
    final void showNoItems() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ratingsList.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.GONE);
                    noItemView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void showError404() {
        ratingsList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        ratingsList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
    }

    /**
     * Needs setRatings to have run first, since it adds to the existing list and adapter.
     * PageLoadedRunnable calls it only for pages after 1.
     */
    final void appendRatings(JSONObject response) {
        JSONArray ratingsJson = response.optJSONArray("ratings");
        RatingListParser parser = new RatingListParser(ratingsJson);

        ratings.addAll(parser.getRatings());
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field. Callers pass the current nextPageNr, and the field changes
     * only when a reply is applied.
     */
    private void loadPage(int nextPageNr) {
        ApiQuery query;
        if (itemData instanceof NewsArticle) {
            // Articles send their id as a string to forArticleRatings, while places use
            // forProfileRatings.
            query = ApiQuery.forArticleRatings(String.valueOf(((NewsArticle) itemData).getId()), false);
        } else if (itemData instanceof Place2) {
            query = ApiQuery.forProfileRatings(((Place2) itemData).getId(), false);
        } else {
            // With no recognised item, no request is made and the current view stays as it is.
            return;
        }
        query.setPageNr(nextPageNr);
        query.setOrder(ApiQuery.Order.CREATED_AT, ApiQuery.Direction.DESC);

        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(query.getUrl());
        requestBuilder.requireAuth();

        // The callback remembers the requested page so the reply can choose between replacing and
        // appending.
        requestBuilder.setListener(new RatingsCallback(this, nextPageNr));
        requestBuilder.build().submit();
    }

    /**
     * Replaces the list with a new one from the page-1 reply. It then rebuilds the adapter, which
     * also reattaches the scroll listener and shows the list.
     */
    void setRatings(JSONObject json) {
        JSONArray ratings = json.optJSONArray("ratings");
        RatingListParser parser = new RatingListParser(ratings);
        this.ratings = parser.getRatings();

        setupAdapter();
    }
}
