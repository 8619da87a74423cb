/*
 * Shows one board as a two-column grid with a full-width header, and lets its owner edit, save or
 * remove items. The board comes from the "item_id" argument through createBoardRequest, or from
 * saved state. The response handler posts onContentReady to the UI thread, and onContentReady
 * builds the BoardDetailsAdapter and the grid. onResume builds the title bar, whose buttons share
 * the board, enter edit mode and save it. The fields board, isInEditMode and isDataValid are read
 * and written by the adapter callbacks, the title bar callbacks and the saved-state methods alike.
 */
package ro.dornevik.main.controllers.boards;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.board.BoardDetailsAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.FeedEntry;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.views.board.EVBoardTitleBarView;

public class BoardFragment extends ContentFragment {

    private RecyclerView boardList;
    private EVBoardTitleBarView titleBarView;

    /**
     * Stays null until the board arrives from the server or is restored in onCreate; most
     * callbacks return early or skip their work while it is null.
     */
    private Board board = null;

    private BoardDetailsAdapter boardAdapter;

    /**
     * The same instance is passed to BoardDetailsAdapter, so the adapter holds the very flag the
     * title bar buttons set and can pick up a change after notifyDataSetChanged without being
     * rebuilt.
     */
    private AtomicBoolean isInEditMode = new AtomicBoolean();

    /**
     * False only while the board's name is empty; it gates the save in onDoneClick and is passed
     * to showDoneButton.
     */
    private AtomicBoolean isDataValid = new AtomicBoolean();

    /**
     * Builds, but does not run, an authenticated GET for /boards/<item_id>.json; onActivityCreated
     * hands it to addLoader. For a non-empty answer the "board" object is parsed into a new Board
     * before onContentReady is posted.
     */
    private ApiRequest createBoardRequest() {
        String path = "/boards/" + getArguments().getString("item_id") + ".json";
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(path));
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isEmpty) {
                // An empty response posts the not-found screen. The code still goes on to
                // onContentReady, which returns early because board stays null.
                if (isEmpty) {
                    Activity activity = BoardFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoItem();
                            }
                        });
                    }
                } else {
                    // optJSONObject gives null when the key is missing, and that null goes
                    // straight to the Board constructor.
                    JSONObject boardJson = response.optJSONObject("board");
                    board = new Board(boardJson);
                }
                // onContentReady touches views, so it is posted to the UI thread. It is skipped
                // once the activity is gone or finishing.
                Activity activity = BoardFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onContentReady();
                            // The title bar may not exist yet if onResume has not run; onResume
                            // sets the same flag itself when it does.
                            if (titleBarView != null && board != null) {
                                titleBarView.setIsUsersBoard(board.isMine());
                            }
                        }
                    });
                }
            }

            // Server errors and network failures switch to the matching error screen and leave
            // board as it was.
            @Override
            public void onError(String message) {
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });
        return builder.build();
    }

    @Override
    protected void onContentReady() {
        // Nothing can be shown until the board is loaded.
        if (board == null) {
            return;
        }
        // A new adapter is built on each call and replaces any earlier one in boardList.
        boardAdapter = new BoardDetailsAdapter(getContext(), board, isInEditMode,
                new BoardDetailsAdapter.BoardDetailsListener() {
            @Override
            public void onItemAction(FeedEntry entry) {
                EVMainActivity activity = (EVMainActivity) BoardFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Only these three item types carry an action; an item of any other type is
                    // ignored.
                    if (entry.getItem() instanceof Event) {
                        activity.openAction(((Event) entry.getItem()).getAction());
                    } else if (entry.getItem() instanceof Offer) {
                        activity.openAction(((Offer) entry.getItem()).getAction());
                    } else if (entry.getItem() instanceof Place2) {
                        activity.openAction(((Place2) entry.getItem()).getAction());
                    }
                }
            }

            // Removes the item by sending an authenticated DELETE with no listener. The entry is
            // dropped from the local list at once, without waiting for the server's answer. For
            // board 7 and entry 42 the path is /boards/7/board_items/42.json.
            @Override
            public void onItemClick(FeedEntry entry) {
                String path = "/boards/" + board.getId() + "/board_items/" + entry.getId() + ".json";
                ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.delete(ApiUrls.getInstance().buildUrl(path));
                builder.requireAuth();
                builder.build().execute();
                board.getBoardItems().remove(entry);
                if (boardAdapter != null) {
                    boardAdapter.notifyDataSetChanged();
                }
            }

            // Opens the owner's profile, passing the board's user as a serializable argument; does
            // nothing if the board has no user.
            @Override
            public void onDetailsClick() {
                if (board != null && board.getUser() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", board.getUser());
                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(bundle);
                    EVMainActivity activity = (EVMainActivity) BoardFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showFragment(fragment, false);
                    }
                }
            }

            @Override
            public void onDetailsAction() {
                // A board without a name cannot be saved
                isDataValid.set(!board.getName().isEmpty());
                // Only the owner's title bar shows the done button, so for other users the new
                // validity is stored but not displayed.
                if (titleBarView != null && board.isMine()) {
                    titleBarView.showDoneButton(isInEditMode.get(), isDataValid.get());
                }
            }
        }, getArguments().getBoolean("should_show_user_section"));
        boardList.setAdapter(boardAdapter);
        // Two columns, so the items below the header sit two to a row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans the whole width
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        boardList.setLayoutManager(manager);
        showContent();
    }

    /**
     * A restored board is not fetched again; only the loading state is set here. Otherwise
     * showLoading runs before the request is registered with addLoader.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        // boardList must be set before loading starts, because onContentReady uses it.
        boardList = (RecyclerView) contentView.findViewById(R.id.board_list);
        if (board == null) {
            ApiRequest request = createBoardRequest();
            showLoading();
            addLoader(request);
        } else {
            showLoading();
        }
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A saved state brings back the board and both flags. A fresh start begins outside edit
        // mode, with the data counted as valid.
        if (bundle != null) {
            board = (Board) bundle.getSerializable("item_board");
            isInEditMode.set(bundle.getBoolean("is_in_edit_mode"));
            isDataValid.set(bundle.getBoolean("is_data_valid"));
        } else {
            isInEditMode.set(false);
            isDataValid.set(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The title bar is built once and reused on later resumes. Its listener reads the
            // fields at click time, so it always works on the current board.
            if (titleBarView == null) {
                titleBarView = new EVBoardTitleBarView(activity, new EVBoardTitleBarView.TitleBarListener() {
                    @Override
                    public void onSendClick() {
                        if (board == null) {
                            return;
                        }
                        Activity activity = BoardFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ShareHelper.shareContent(EntityTypes.EntityType.BOARD, board, activity, titleBarView.getSendButton());
                        }
                    }

                    @Override
                    public void onEditClick() {
                        if (board == null) {
                            return;
                        }
                        isInEditMode.set(true);
                        if (boardAdapter != null) {
                            boardAdapter.notifyDataSetChanged();
                        }
                        if (board.isMine()) {
                            titleBarView.showDoneButton(isInEditMode.get(), isDataValid.get());
                        }
                    }

                    @Override
                    public void onDoneClick() {
                        if (board == null) {
                            return;
                        }
                        if (isDataValid.get()) {
                            String path = "/boards/" + board.getId() + ".json";
                            String url = ApiUrls.getInstance().buildUrl(path);
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            formBuilder.add("board[name]", board.getName());
                            formBuilder.add("board[description]", board.getDescription());
                            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.put(url, formBuilder.build());
                            builder.requireAuth();
                            builder.build().execute();
                            isInEditMode.set(false);
                            if (boardAdapter != null) {
                                boardAdapter.notifyDataSetChanged();
                            }
                            if (board.isMine()) {
                                titleBarView.showDoneButton(isInEditMode.get(), isDataValid.get());
                            }
                        }
                        // Runs whether or not the save above happened.
                        EVAppController.getInstance().getSettings().setProfileEdited(true);
                    }
                });
            }
            // Without a board yet, the title bar is set up as not the user's, and the response
            // handler updates it once the board arrives.
            if (board == null) {
                titleBarView.setIsUsersBoard(false);
            } else {
                titleBarView.setIsUsersBoard(board.isMine());
                if (board.isMine()) {
                    titleBarView.showDoneButton(isInEditMode.get(), isDataValid.get());
                }
            }
            activity.setCustomTitle(titleBarView);
        }
    }

    /**
     * The board is written only once it is loaded; both flags are always written so that onCreate
     * can read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (board != null) {
            bundle.putSerializable("item_board", board);
        }
        bundle.putBoolean("is_in_edit_mode", isInEditMode.get());
        bundle.putBoolean("is_data_valid", isDataValid.get());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_board;
    }

}
