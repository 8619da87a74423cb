/*
 * Shows the profile user's boards in a two-column grid, fed by the paging in BaseListFragment from
 * /users/<id>/boards.json. The first page replaces the boards list and later pages append to it.
 * createLayoutManager wraps that same list in a BoardListAdapter together with the shared
 * edit-mode and more-pages flags. Adapter actions open, share or delete a board, or create a new
 * board and reload from page 1. The list is saved to and restored from the instance state bundle.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.BoardRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.parsers.BoardListParser;
import ro.dornevik.main.profile.adapter.BoardListAdapter;

/**
 * Lists the boards of a user page by page; the owner can delete boards or create a new one.
 */
public class BoardsFragment extends BaseListFragment {

    /**
     * Null until the first page arrives or a saved list is restored; isListEmpty treats null as
     * empty.
     */
    private ArrayList<Board> boards;
    /**
     * Built in createLayoutManager; null before that and after a new board is created.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Returns the listener the adapter calls for board clicks, deletion, sharing and the
     * empty-state action; each new adapter gets a fresh one.
     */
    private BoardListAdapter.BoardActionListener createErrorListeners() {
        return new BoardListAdapter.BoardActionListener() {
            @Override
            public void onBoardClick(Board board) {
                // Ignored once the fragment is detached or its activity is closing.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(board.getAction());
                }
            }

            @Override
            public void onBoardSaveToggle(final Board board) {
                // The delete is confirmed in a dialog: cancel does nothing, and delete calls
                // removeBoard.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.board_delete_popup_message)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeBoard(board);
                            }
                        });

                builder.create().show();
            }

            @Override
            public void onBoardShareClick(Board board, View shareAction) {
                ShareHelper.shareContent(EntityTypes.EntityType.BOARD, board, getActivity(), shareAction);
            }

            @Override
            public void onBoardsEmptyClick() {
                AddToBoardController controller = new AddToBoardController();
                controller.setCreatedListener(new AddToBoardController.CreatedListener() {
                    @Override
                    public void onCreated() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing adapter and boards makes isListEmpty true, and
                                    // reload then fetches from page 1 so the new board appears.
                                    showLoading();
                                    adapter = null;
                                    boards = null;
                                    reload();
                                }
                            });
                        }

                        // Marks the profile as edited only when it belongs to the signed-in user.
                        if (isOwnProfile()) {
                            EVAppController.getInstance().getSettings().setProfileEdited(true);
                        }
                    }
                });
                controller.show(getView(), new AddToBoardController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        // Gives the controller null rather than a detached or finishing activity.
                        Activity androidActivity = BoardsFragment.this.getActivity();
                        return androidActivity == null || androidActivity.isFinishing() ? null : androidActivity;
                    }
                }, null, new AddToBoardController.SelectionListener() {
                    @Override
                    public void onTargetSelected(Object target) {
                        // Nothing to do
                    }
                });
            }
        };
    }

    @Override
    protected String getUrl() {
        // This URL has no query string, so loadPage appends ?page=N.
        String relativeUrl = "/users/" + getUser().getId() + "/boards.json";
        return ApiUrls.getInstance().buildUrl(relativeUrl);
    }

    @Override
    protected boolean isListEmpty() {
        return boards == null || boards.isEmpty();
    }

    @Override
    protected void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored after super.onCreate and before onActivityCreated checks isListEmpty, so a
            // non-empty saved list is shown without a new request.
            boards = (ArrayList<Board>) savedInstanceState.getSerializable("boards");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is saved as null, which makes the restored fragment reload from page 1.
        outState.putSerializable("boards", boards);
    }

    public static BoardsFragment newInstance(UserProfile user, String title) {
        // A user is required because getUrl and updateRefreshState read its id.
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }

        BoardsFragment fragment = new BoardsFragment();
        fragment.setArguments(createArguments(user, title));
        return fragment;
    }

    @Override
    protected void onPageLoaded(JSONObject object, boolean failed) {
        if (failed) {
            return;
        }

        BoardListParser parser = new BoardListParser(object);
        // Replaces any earlier list; the adapter that createLayoutManager builds next wraps this
        // one.
        boards = parser.getBoards();
    }

    @Override
    protected void onMorePageLoaded(RecyclerView recyclerView, JSONObject object, boolean failed) {
        BoardListParser parser = new BoardListParser(object);
        ArrayList<Board> parsedBoards = parser.getBoards();

        // Appends to the list the adapter already holds, then redraws.
        boards.addAll(parsedBoards);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
        adapter = new BoardListAdapter(getContext(), getUser(), boards, getEditMode(), getHasMorePages(), createErrorListeners());
        recyclerView.setAdapter(adapter);

        // Two columns, so two ordinary boards share a row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // view types 1 and 2 take the whole row
                return viewType != 1 && viewType != 2 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // createLayoutManager runs on every reload and restore, so old scroll listeners are
        // cleared to keep several from triggering loads.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        return layoutManager;
    }

    private void removeBoard(Board board) {
        // The server delete is sent and the board is removed locally at once, without waiting for
        // a result.
        BoardRequests.deleteBoard(board);
        boards.remove(board);

        // With no boards left, edit mode ends, and updateRefreshState then hides the buttons.
        if (boards.isEmpty()) {
            getEditMode().set(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateRefreshState();

        if (isOwnProfile()) {
            EVAppController.getInstance().getSettings().setProfileEdited(true);
        }
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
