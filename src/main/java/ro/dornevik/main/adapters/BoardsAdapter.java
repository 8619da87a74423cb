package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.board.EVBoardsListItemView;

/**
 * Grid of boards; a loading row is appended while more pages are expected. View type 0 is a board
 * cell, 1 the loading row, which the callers' grids stretch over the full width.
 */
public class BoardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so boards the caller adds appear once the adapter is notified.
     */
    private ArrayList<Board> boards;
    /**
     * Shared with the caller and read on every count, so the caller notifies after flipping it.
     */
    private AtomicBoolean hasMore;
    private OnBoardClickListener listener;

    public BoardsAdapter(Context context, ArrayList<Board> boards, AtomicBoolean hasMore, OnBoardClickListener listener) {
        this.context = context;
        this.boards = boards;
        this.hasMore = hasMore;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return boards.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < boards.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BoardViewHolder) {
            final Board board = boards.get(position);
            ((BoardViewHolder) holder).view.bind(board, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoardClick(board);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BoardViewHolder(new EVBoardsListItemView(context));
        }
        return new EVLoadingListItem.ViewHolder(context);
    }

    private static class BoardViewHolder extends RecyclerView.ViewHolder {
        private EVBoardsListItemView view;

        private BoardViewHolder(EVBoardsListItemView view) {
            super(view);
            this.view = view;
        }
    }

    public interface OnBoardClickListener {
        void onBoardClick(Board board);
    }
}
