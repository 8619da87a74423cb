/*
 * Shows a list of boards in a RecyclerView, one EVBoardsAddToBoardPopupListItem per board, and
 * reports the tapped board to a BoardSelectListener. There is only one view type, so every holder
 * created here can be cast to BoardPopupHolder when binding.
 */
package ro.dornevik.main.adapters.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.views.board.EVBoardsAddToBoardPopupListItem;

public class BoardPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Held by reference and read at each bind and count, so the caller's changes show once the
     * adapter is notified.
     */
    private ArrayList<Board> boards;
    private BoardSelectListener listener;

    public BoardPopupAdapter(Context context, ArrayList<Board> boards,  BoardSelectListener listener) {
        this.context = context;
        this.boards = boards;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The board is captured per bind, so after reuse a row reports the board it was last bound
        // to, not an earlier one.
        final Board board = boards.get(position);
        ((BoardPopupHolder) holder).listItem.bind(board,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBoardSelected(board);
                    }
                }
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVBoardsAddToBoardPopupListItem listItemView = new EVBoardsAddToBoardPopupListItem(context);
        return new BoardPopupHolder(listItemView);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means all rows share one pool of reusable holders.
        return 0;
    }

    public static class BoardPopupHolder extends RecyclerView.ViewHolder {

        private EVBoardsAddToBoardPopupListItem listItem;

        public BoardPopupHolder(EVBoardsAddToBoardPopupListItem itemView) {
            super(itemView);
            listItem = itemView;
        }
    }

    public interface BoardSelectListener {
        void onBoardSelected(Board board);
    }
}
