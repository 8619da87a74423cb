/*
 * Shows a place's boards in a two-column grid, fetched page by page from the place's boards
 * endpoint, and switches between a loading screen, the list and three error or empty views.
 * loadPage sends an authenticated request and gives it a BoardsCallback that remembers the page
 * number. The callback posts its work to the UI thread, where PageLoadedRunnable updates the
 * paging counters and then either builds the list (page 1) or appends to it. A scroll listener
 * asks for the next page near the end of the list, guarded by the loading flag and the page
 * counters. boards, nextPageNr and totalPages are kept in the saved-state bundle, so a recreated
 * fragment rebuilds the list without a request.
 */
package ro.dornevik.main.controllers.boards;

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

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.BoardsAdapter;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.parsers.BoardListParser;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;

public class BoardsFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemsView;
    /**
     * Created in setupBoardsList, which also installs the scroll listener that asks for later
     * pages, so appendBoards runs only after it exists.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * All boards loaded so far, in page order; null until page 1 arrives or state is restored, and
     * onActivityCreated uses that null to decide whether to fetch.
     */
    private ArrayList<Board> boards;
    /**
     * Page to request next; it starts at 1 and grows by one after each page loads, so after pages
     * 1 and 2 it holds 3.
     */
    int nextPageNr = 1;
    /**
     * Taken from total_pages in the last response; more pages remain while it is at least
     * nextPageNr.
     */
    int totalPages = 1;
    /**
     * Set while a request is running so the scroll listener asks for one page at a time; cleared
     * in PageLoadedRunnable.
     */
    boolean loading = false;
    /**
     * Shared with BoardsAdapter so it can read whether more pages exist; set to nextPageNr <=
     * totalPages after each loaded page and after restoring state.
     */
    AtomicBoolean hasNextPage = new AtomicBoolean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list and paging counters written in onSaveInstanceState; on a first
        // creation the fields keep their defaults and page 1 is fetched later.
        if (savedInstanceState != null) {
            boards = (ArrayList<Board>) savedInstanceState.getSerializable("boards");
            nextPageNr = savedInstanceState.getInt("next_page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");
            // Derived rather than saved, e.g. nextPageNr 3 with totalPages 2 gives false.
            hasNextPage.set(nextPageNr <= totalPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boards, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ProgressBar progressBar = view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the spinner with the primary colour; SRC_ATOP keeps the drawable's shape and
        // replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemsView = view.findViewById(R.id.error_no_item_found);
        // Starts on the loading screen; setupBoardsList or a response callback switches to the
        // right view later.
        showLoading();
        setupErrorButtons();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without restored boards page 1 is requested; restored boards are shown at once with no
        // request.
        if (boards == null) {
            loadPage(nextPageNr);
            return;
        }
        setupBoardsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        final EVMainActivity act = (EVMainActivity) getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }
        // The title is the hint string followed by the title argument, so the arguments must carry
        // title.
        String title = getResources().getString(R.string.place_panels_title_hint) + getArguments().getString("title");
        act.setTitle2(title, true);
        act.setSlidingEnabled2(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes in as a Serializable, so each Board must be serializable for the save to
        // succeed.
        outState.putSerializable("boards", boards);
        outState.putInt("next_page_nr", nextPageNr);
        outState.putInt("no_of_pages", totalPages);
    }

    private BoardsAdapter.OnBoardClickListener createBoardClickListener() {
        return new BoardsAdapter.OnBoardClickListener() {
            @Override
            public void onBoardClick(Board board) {
                EVMainActivity act = (EVMainActivity) getActivity();
                if (act == null || act.isFinishing()) {
                    return;
                }
                // Opens the board's screen with its id and name as strings and a
                // should_show_user_section flag in the extras.
                Bundle extras = new Bundle();
                extras.putBoolean("should_show_user_section", true);
                act.navigateTo(EntityTypes.EntityType.BOARD, null, String.valueOf(board.getId()), String.valueOf(board.getName()), extras, false);
            }
        };
    }

    /**
     * Each show method sets exactly one of the five views visible and hides the other four.
     */
    private void showBoardsView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Every retry shows the loading screen and asks again for nextPageNr, which is still the page
     * that failed because it only advances on success.
     */
    private void setupErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(BoardsFragment2.this.nextPageNr);
            }
        });

        // The no-internet view shows the wrapper holding the retry and offline buttons instead of
        // its single retry button, which still gets a listener below.
        noInternetView.findViewById(R.id.button_retry_single).setVisibility(View.GONE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);

        noInternetView.findViewById(R.id.button_retry_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(BoardsFragment2.this.nextPageNr);
            }
        });

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(BoardsFragment2.this.nextPageNr);
            }
        });

        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity act = getActivity();
                if (act == null || act.isFinishing()) {
                    return;
                }

                // Starts the offline activity with NEW_TASK and CLEAR_TOP, fades between the two
                // screens and finishes the current activity.
                Intent intent = new Intent(act.getBaseContext(), EVOfflineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BoardsFragment2.this.startActivity(intent);
                act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                act.finish();
            }
        });
    }

    private void setupBoardsList() {
        // set the adapter
        adapter = new BoardsAdapter(getContext(), boards, hasNextPage, createBoardClickListener());
        recyclerView.setAdapter(adapter);
        // Two columns; the span lookup below lets some rows take the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                switch (adapter.getItemViewType(pos)) {
                    case 1:
                    case 2:
                        // view types 1 and 2 span the whole row
                        return 2;
                    // Any other view type takes one column, so two such items share a row.
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // setup scroll
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));
        // Reached for page 1 and for a restored list, so the grid replaces the loading screen
        // here.
        showBoardsView();
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Unlike the other show methods it posts itself to the UI thread, because BoardsCallback calls
     * it directly from onResponse; it does nothing once the activity is gone or finishing.
     */
    final void showNoItems() {
        final Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                error404View.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                noItemsView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called on the UI thread through ShowError404Runnable when a request reports an error.
     */
    protected void showError404() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Called on the UI thread through ShowNoInternetRunnable when a request fails.
     */
    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Parses a later page, adds its boards to the end of the list and tells the adapter the data
     * changed, then makes sure the grid is the visible view.
     */
    final void appendBoards(JSONObject response) {
        BoardListParser parser = new BoardListParser(response);
        ArrayList<Board> appendees = parser.getBoards();
        boards.addAll(appendees);
        adapter.notifyDataSetChanged();
        showBoardsView();
    }

    /**
     * Requests one page with authentication, e.g. place 7 and page 2 give
     * /places/7/boards.json?page=2 passed through ApiUrls.buildUrl; the arguments must carry
     * place_id.
     */
    private void loadPage(int page) {
        loading = true;

        StringBuilder endpoint = new StringBuilder();
        endpoint.append("/places/").append(getArguments().getString("place_id")).append("/boards.json")
                .append("?page=").append(page);

        // Only page 1 covers the screen with the loading view; later pages load while the grid
        // stays visible.
        if (page == 1) {
            showLoading();
        }

        final ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(endpoint.toString()));
        request.requireAuth();
        request.setListener(new BoardsCallback(this, page));
        request.build().execute();
    }

    /**
     * Replaces the list with page 1's boards and builds the adapter, grid and scroll listener
     * around it.
     */
    private void setBoards(JSONObject response) {
        BoardListParser parser = new BoardListParser(response);
        this.boards = parser.getBoards();
        setupBoardsList();
    }

    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last fully visible position is within four of the end, no
                // request is running and nextPageNr has not passed totalPages, e.g. with 20 items
                // any position from 16 up triggers it.
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if ((lastVisibleItemPosition >= layoutManager.getItemCount() - 4) && !loading && totalPages >= nextPageNr) {
                    // Set before the call so later scroll events of the same gesture do not start
                    // a second request.
                    loading = true;
                    // load moar
                    loadPage(nextPageNr);
                }
            }
        };
    }

    /**
     * Receives the outcome of one page request and passes each outcome to the fragment through a
     * Runnable on the activity's UI thread.
     */
    class BoardsCallback implements ApiRequest.ResponseListener {

        /**
         * The page this callback asked for; page 1 replaces the list and any other page appends.
         */
        final int page;
        final BoardsFragment2 fragment;

        BoardsCallback(BoardsFragment2 fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void onResponse(JSONObject response, boolean empty_response) {
            // An empty response shows the no-items view whatever page was asked for.
            if (empty_response) {
                fragment.showNoItems();
                return;
            }
            // get the activity and start the parsing on the main thread
            final EVMainActivity act = (EVMainActivity) fragment.getActivity();
            if (act == null || act.isFinishing()) {
                return;
            }
            act.runOnUiThread(new PageLoadedRunnable(this, response));
        }

        @Override
        public void onError(String error) {
            Activity act = fragment.getActivity();
            // With no activity attached the error is dropped and the current view stays.
            if (act == null) {
                return;
            }
            act.runOnUiThread(new ShowError404Runnable(this));
        }

        @Override
        public void onFailure() {
            Activity act = fragment.getActivity();
            if (act == null) {
                return;
            }
            act.runOnUiThread(new ShowNoInternetRunnable(this));
        }

        class PageLoadedRunnable implements Runnable {

            final BoardsCallback callback;
            final JSONObject response;

            PageLoadedRunnable(BoardsCallback callback, JSONObject response) {
                this.callback = callback;
                this.response = response;
            }

            @Override
            public void run() {
                // optInt gives 0 when total_pages is missing, which stops further loading; e.g.
                // after page 1 of 3, nextPageNr becomes 2, totalPages 3 and hasNextPage true.
                callback.fragment.totalPages = response.optInt("total_pages");
                callback.fragment.nextPageNr = callback.fragment.nextPageNr + 1;
                callback.fragment.loading = false;
                callback.fragment.hasNextPage.set(callback.fragment.nextPageNr <= callback.fragment.totalPages);
                // Page 1 builds the list and adapter; later pages are added to the existing ones.
                if (BoardsCallback.this.page == 1) {
                    BoardsCallback.this.fragment.setBoards(response);
                    return;
                }
                BoardsCallback.this.fragment.appendBoards(response);
            }
        }

        /**
         * Lets the error view be switched on from the UI thread.
         */
        class ShowError404Runnable implements Runnable {

            final BoardsCallback callback;

            ShowError404Runnable(BoardsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.showError404();
            }
        }

        /**
         * Lets the no-internet view be switched on from the UI thread.
         */
        class ShowNoInternetRunnable implements Runnable {

            final BoardsCallback callback;

            ShowNoInternetRunnable(BoardsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.showNoInternet();
            }
        }
    }
}
