/*
 * Feeds a RecyclerView from a caller-owned list of boards and two shared AtomicBoolean flags.
 * getItemCount and getItemViewType both branch on whether the list has entries, so the two must
 * stay in step. With entries, each board gets a row, and one loading row is appended while the
 * loading flag is set. With a null or empty list there is a single not-found row.
 * onCreateViewHolder turns each type code into a holder, and onBindViewHolder sends clicks from
 * board rows and the not-found row to the BoardActionListener.
 */
package ro.dornevik.main.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileBoardListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundBoardsView;

/**
 * Adapter for a list of boards; a loading row is appended while more are loading.
 */
public class BoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private UserProfile profile;
    /**
     * Read on every item count, not cached. Because the caller holds the same object, a change
     * shows only when the RecyclerView queries the adapter again, for example after a notify call.
     */
    private AtomicBoolean loadingFlag;
    private AtomicBoolean selectionFlag;
    private BoardActionListener listener;
    /**
     * Stored by reference, so the caller changes this same list and then notifies the adapter.
     */
    private ArrayList<Board> boards;

    public BoardListAdapter(Context context, UserProfile profile, ArrayList<Board> boards, AtomicBoolean selectionFlag, AtomicBoolean loadingFlag, BoardActionListener listener){
        this.context = context;
        this.profile = profile;
        this.boards = boards;
        this.selectionFlag = selectionFlag;
        this.loadingFlag = loadingFlag;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(boards != null && !boards.isEmpty()) {
            // Example: 3 boards with loading set give 4 rows, and position 3 is the loading row;
            // with loading cleared there are 3 rows.
            return boards.size() + (loadingFlag.get() ? 1 : 0);
        } else {
            // The loading flag is not consulted here, so an empty list that is still loading shows
            // the not-found row rather than a loading row.
            return 1; // show one entry for "empty list".
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(boards != null && !boards.isEmpty()) {
            // A position past the last board can only be the extra loading row added by
            // getItemCount.
            if(position >= boards.size()){
                return 2; // LOADING VIEW
            } else {
                return 0; // BOARD ITEM VIEW
            }
        } else {
            return 1; // NOT FOUND BOARD VIEW
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof EVProfileBoardListItemView.BoardItemViewHolder){
            // Board holders are created only for type 0, whose positions are below boards.size(),
            // so this index is in range.
            final Board b = boards.get(position);
            ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getItemView().bind(b, selectionFlag, new EVProfileBoardListItemView.BoardItemListener() {
                @Override
                public void onRemoveClick() {
                    listener.onBoardSaveToggle(b);
                }

                @Override
                public void onItemClick() {
                    listener.onBoardClick(b);
                }

                @Override
                public void onShareClick() {
                    // The holder's share button view is passed along with the board.
                    listener.onBoardShareClick(b,((EVProfileBoardListItemView.BoardItemViewHolder) holder).getItemView().getShare());
                }
            });
        }else if(holder instanceof EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder){
            ((EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder) holder).getItemView().bind(profile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   listener.onBoardsEmptyClick();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0){
            return new EVProfileBoardListItemView.BoardItemViewHolder(context);
        }else if(viewType == 1){
            return new EVProfileNotFoundBoardsView.NotFoundBoardsViewHolder(context);
        }else {
            // Type 2, and any other code, gets a loading row; onBindViewHolder binds nothing to
            // it.
            return new EVLoadingListItem.ViewHolder(context);
        }
    }

    public interface BoardActionListener{
        void onBoardsEmptyClick();

        void onBoardClick(Board action);

        void onBoardShareClick(Board b, View shareBtn);

        void onBoardSaveToggle(Board b);
    }
}
