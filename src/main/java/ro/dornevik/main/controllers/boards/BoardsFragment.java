/*
 * Shows all boards as a paged two-column grid and loads further pages as the user scrolls near the
 * end. loadPage fetches one page of /boards/all.json and posts the answer to the UI thread. There,
 * page 1 replaces the list and builds the adapter and scroll listener, and later pages are
 * appended to the same list. nextPage, totalPages, isLoading and hasMorePages carry the paging
 * state between loadPage, the scroll listener and the saved state. hasMorePages is shared with
 * BoardsAdapter.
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
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.parsers.BoardListParser;
import ro.dornevik.main.board.Board;

public class BoardsFragment extends Fragment {
    /**
     * Null until the first page arrives or a saved list is restored; appendBoards adds to this
     * same list object, which the adapter was built with.
     */
    private ArrayList<Board> boards;
    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemFoundView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The page to request next. It moves forward only after a non-empty answer, so a retry asks
     * again for the page that failed.
     */
    int nextPage = 1;
    /**
     * Read from each answer's total_pages; optInt gives 0 when the key is missing, and that stops
     * further loads.
     */
    int totalPages = 1;
    /**
     * Set when a request starts and cleared only by a non-empty answer. After an error or an empty
     * answer, the scroll listener starts no more loads until a retry succeeds.
     */
    boolean isLoading = false;
    /**
     * The same instance is given to BoardsAdapter; it stays false until the first answer or a
     * restored state sets it.
     */
    AtomicBoolean hasMorePages = new AtomicBoolean();

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With no list, page 1 is loaded, and nextPage is still 1 in that case because it only
        // advances together with setBoards. A restored list only needs its adapter rebuilt.
        if (boards == null) {
            loadPage(nextPage);
        } else {
            setupAdapter();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // hasMorePages is not saved but worked out again. With nextPage 3 and totalPages 2 it is
        // false; with nextPage 2 and totalPages 3 it is true.
        if (bundle != null) {
            boards = (ArrayList<Board>) bundle.getSerializable("boards");
            nextPage = bundle.getInt("next_page_nr");
            totalPages = bundle.getInt("no_of_pages");
            hasMorePages.set(nextPage <= totalPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // All views are looked up here, before onActivityCreated can call loadPage or
        // setupAdapter, which both use them.
        View view = inflater.inflate(R.layout.fragment_boards, group, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((ProgressBar) view.findViewById(R.id.loading_screen_progress_bar)).getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemFoundView = view.findViewById(R.id.error_no_item_found);
        showLoading();
        setupErrorButtons();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The title comes from the argument set in newInstance.
            activity.setTitle2(getArguments().getString("title"), true);
            activity.setDisplayFlag(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // boards may still be null if no page has loaded; after a restore, onActivityCreated then
        // loads page 1 again.
        bundle.putSerializable("boards", boards);
        bundle.putInt("next_page_nr", nextPage);
        bundle.putInt("no_of_pages", totalPages);
    }

    private BoardsAdapter.OnBoardClickListener createBoardClickListener() {
        // Opens the tapped board through navigateTo with its id and name. The extra bundle carries
        // should_show_user_section, the key that BoardFragment reads.
        return new BoardsAdapter.OnBoardClickListener() {
            @Override
            public void onBoardClick(Board board) {
                EVMainActivity activity = (EVMainActivity) BoardsFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("should_show_user_section", true);
                    activity.navigateTo(EntityTypes.EntityType.BOARD, null, String.valueOf(board.getId()),
                            String.valueOf(board.getName()), bundle, false);
                }
            }
        };
    }

    /**
     * showContent, showLoading, showError404, showNoInternet and showNoItemFound each make exactly
     * one of the five views visible and hide the other four.
     */
    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Every retry button reloads nextPage, which after a failure is still the page that failed.
     */
    private void setupErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPage);
            }
        });
        // The single retry button is hidden and the wrapper with the retry and offline buttons is
        // shown in its place; the hidden button still gets a listener.
        View retrySingleButton = noInternetView.findViewById(R.id.button_retry_single);
        retrySingleButton.setVisibility(View.GONE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        retrySingleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPage);
            }
        });
        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPage);
            }
        });
        // Switches to EVOfflineActivity in a new task with the activities above it cleared, fades
        // between the two screens and finishes this activity.
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = BoardsFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BoardsFragment.this.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Builds the adapter over the current boards list and a two-column grid. It runs for page 1
     * and after a restore, and adds a new scroll listener each time.
     */
    private void setupAdapter() {
        adapter = new BoardsAdapter(getContext(), boards, hasMorePages, createBoardClickListener());
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1 and 2 span the whole width
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType != 1 && itemViewType != 2) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(createScrollListener(manager));
        showContent();
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Unlike showError404 and showNoInternet, this method posts to the UI thread itself, because
     * loadPage calls it straight from the response callback.
     */
    final void showNoItemFound() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Touches views, so it must run on the UI thread; loadPage's callbacks post it there.
     */
    protected void showError404() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Needs setBoards to have run first, because boards and adapter must exist. The parsed page is
     * added to the end of the list the adapter already holds.
     */
    final void appendBoards(JSONObject response) {
        ArrayList<Board> list = new BoardListParser(response).getBoards();
        boards.addAll(list);
        adapter.notifyDataSetChanged();
        showContent();
    }

    /**
     * The title is read back in onResume.
     */
    public static BoardsFragment newInstance(String title) {
        BoardsFragment fragment = new BoardsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends an authenticated GET for /boards/all.json?page=<page>, so page 2 gives
     * /boards/all.json?page=2. Only page 1 shows the full loading screen; later pages load beneath
     * the visible list.
     */
    private void loadPage(final int page) {
        isLoading = true;
        StringBuilder builder = new StringBuilder("/boards/all.json").append("?page=").append(page);
        if (page == 1) {
            showLoading();
        }
        String path = builder.toString();
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(path));
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response, boolean isEmpty) {
                if (isEmpty) {
                    showNoItemFound();
                } else {
                    EVMainActivity activity = (EVMainActivity) BoardsFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The paging state is updated before the list. After page 1 with
                                // total_pages 3, nextPage becomes 2 and hasMorePages is true;
                                // after page 3, nextPage is 4 and hasMorePages is false.
                                totalPages = response.optInt("total_pages");
                                // Advances by one whatever page was asked for; callers always pass
                                // nextPage, so the two stay in step.
                                nextPage++;
                                isLoading = false;
                                hasMorePages.set(nextPage <= totalPages);
                                // The first page replaces the list, later pages are appended
                                if (page == 1) {
                                    setBoards(response);
                                } else {
                                    appendBoards(response);
                                }
                            }
                        });
                    }
                }
            }

            // Both error screens are posted to the UI thread because they change views.
            @Override
            public void onError(String message) {
                Activity activity = BoardsFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError404();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                Activity activity = BoardsFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternet();
                        }
                    });
                }
            }
        });
        requestBuilder.build().execute();
    }

    /**
     * Replaces the list with page 1 and rebuilds the adapter and the layout around it.
     */
    private void setBoards(JSONObject response) {
        boards = new BoardListParser(response).getBoards();
        setupAdapter();
    }

    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Load the next page when the end of the list comes near
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 4
                        && !isLoading && totalPages >= nextPage) {
                    isLoading = true;
                    loadPage(nextPage);
                }
            }
        };
    }
}
