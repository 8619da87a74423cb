/*
 * Shows a paged list of reviews fetched from ratings/all.json and loads further pages as the list
 * nears its end. loadPage submits an authenticated request whose PageLoadCallback, through
 * PageLoadedTask, updates the counters held here and then calls setRatings or appendRatings.
 * Exactly one of five views is visible at a time, chosen by showLoading, showContent,
 * showError404, showNoInternet or showNoItems. The list and the page counters survive recreation
 * through the saved-instance bundle, so a restored fragment rebuilds its adapter instead of
 * fetching page 1 again.
 */
package ro.dornevik.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.adapters.ReviewsAdapter;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.helpers.parsers.RatingListParser;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;

public class ReviewsFragment extends Fragment {
    /**
     * Page the next request asks for; it starts at 1, is advanced only in PageLoadedTask after a
     * page arrives, and is saved across recreation.
     */
    int nextPageNr = 1;
    /**
     * Page count from the last response's total_pages; compared with nextPageNr to decide whether
     * scrolling may request another page.
     */
    int totalPages = 1;
    /**
     * True from a request's submission until its page is applied, which keeps the scroll listener
     * from starting a second request for the same page.
     */
    boolean loadingPage = false;

    /**
     * Passed by reference to ReviewsAdapter, so each set here or in PageLoadedTask changes the
     * same flag object the adapter holds.
     */
    AtomicBoolean hasMorePages = new AtomicBoolean();

    private RecyclerView recyclerView;
    private View errorNoInternetView;
    private RelativeLayout loadingScreen;
    private View error404View;
    private View errorNoItemFoundView;

    /**
     * Null until page 1 arrives or a saved list is restored; onActivityCreated uses that null to
     * choose between fetching and rebuilding the adapter.
     */
    private ArrayList<Review> ratings;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the views that setupAdapter and
        // showLoading touch already exist here.
        if (ratings == null) {
            loadPage(nextPageNr);
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ratings = (ArrayList<Review>) savedInstanceState.getSerializable("ratings");
            nextPageNr = savedInstanceState.getInt("next_page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");

            // Recomputed rather than saved: with a saved nextPageNr of 3 and a total of 2, the
            // flag is false.
            hasMorePages.set(nextPageNr <= totalPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_reviews, container, false);

        // get recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // loading screen
        ProgressBar loadingScreenProgressBar = view.findViewById(R.id.loading_screen_progress_bar);
        loadingScreenProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = view.findViewById(R.id.loading_screen);

        error404View = view.findViewById(R.id.error_404);
        errorNoInternetView = view.findViewById(R.id.error_no_internet);
        errorNoItemFoundView = view.findViewById(R.id.error_no_item_found);

        // Must run after the error views are found above, since it looks up their buttons;
        // showLoading then hides everything but the spinner until data or an error arrives.
        setupButtons();

        showLoading();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set title
        EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.setTitle2(getArguments().getString("title"), true);
            mainActivity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate; ratings may be null if no page has
        // loaded yet.
        outState.putSerializable("ratings", ratings);
        outState.putInt("next_page_nr", nextPageNr);
        outState.putInt("no_of_pages", totalPages);
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemFoundView.setVisibility(View.GONE);
    }

    // setup buttons for error views
    private void setupButtons() {
        // error 404 retry button
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPageNr);
            }
        });

        // hide single retry button
        View singleRetryBtn = errorNoInternetView.findViewById(R.id.button_retry_single);
        // The no-internet view shows its group of offline buttons instead of the single retry
        // button; the single button stays hidden even though it still gets a listener below.
        singleRetryBtn.setVisibility(View.GONE);

        // show group of buttons
        errorNoInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);

        // no internet retry button
        singleRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPageNr);
            }
        });

        // retry button
        errorNoInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPageNr);
            }
        });

        // switch to offline button
        errorNoInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    // NEW_TASK with CLEAR_TOP, followed by finish(), leaves the offline activity
                    // in place of this one, with a fade between them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    private void setupAdapter() {
        // setup adapter
        adapter = new ReviewsAdapter(getContext(), ratings, hasMorePages, new ReviewsAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(Review rating) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(rating.getPlace().getAction());
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // setup grid
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        // Single column with every item one span wide, so the grid behaves as a plain vertical
        // list.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        showContent();
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Called straight from PageLoadCallback.onResponse, unlike the other show methods, so it posts
     * its own view changes through runOnUiThread and skips them when the activity is gone or
     * finishing.
     */
    final void showNoItems() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    errorNoInternetView.setVisibility(View.GONE);
                    errorNoItemFoundView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void showError404() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemFoundView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.VISIBLE);
        errorNoItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Called for pages after the first, when setRatings has already created ratings and the
     * adapter.
     */
    final void appendRatings(JSONObject response) {
        JSONArray rows = response.optJSONArray("ratings");

        ArrayList<Review> moreReviews = new RatingListParser(rows).getRatings();
        ratings.addAll(moreReviews);

        adapter.notifyDataSetChanged();
        showContent();
    }

    public static ReviewsFragment newInstance(String s) {
        ReviewsFragment fragment = new ReviewsFragment();

        Bundle args = new Bundle();
        args.putString("title", s);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Marks a request in flight, builds ratings/all.json?page=N (page 3 gives
     * ratings/all.json?page=3) and submits it with auth; the callback remembers pageNr so the
     * response is routed to setRatings or appendRatings.
     */
    private void loadPage(int pageNr) {
        loadingPage = true;

        String p = "ratings/all.json";

        // add page number
        p += "?page=" + pageNr;

        // Only the first page swaps in the full-screen spinner; later pages load while the current
        // list stays visible.
        if (pageNr == 1) {
            showLoading();
        }
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(p));

        builder.requireAuth();
        builder.setListener(new PageLoadCallback(this, pageNr));

        builder.build().submit();
    }

    /**
     * Replaces the list with the parsed page-1 rows and builds a fresh adapter over it, which also
     * shows the content.
     */
    void setRatings(JSONObject response) {
        JSONArray rows = response.optJSONArray("ratings");

        ratings = new RatingListParser(rows).getRatings();
        setupAdapter();
    }

    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 20 items loaded, scrolling until position 16 is fully visible starts the
                // next page, provided none is loading and nextPageNr has not passed totalPages.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 4
                        && !loadingPage && totalPages >= nextPageNr) {
                    loadingPage = true;
                    loadPage(nextPageNr);
                }
            }
        };
    }
}
