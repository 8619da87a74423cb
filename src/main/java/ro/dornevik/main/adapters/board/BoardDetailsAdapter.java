/*
 * Lists a board as one details header row followed by one row per board item. Position 0 maps to
 * view type 0 and an EVBoardItemDetails view, and every later position maps to type 1 and an item
 * view bound to the board item one place earlier. The expanded flag is a single AtomicBoolean
 * shared with the caller and passed to every bound view. Every user action goes to one
 * BoardDetailsListener.
 */
package ro.dornevik.main.adapters.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.FeedEntry;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.views.board.EVBoardItemDetails;
import ro.dornevik.main.views.board.EVBoardListItemView;

public class BoardDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Board board;
    private Context context;
    /**
     * Passed by reference, so a change made by the caller or by any row is seen by every view at
     * its next bind.
     */
    private AtomicBoolean expanded;
    private BoardDetailsListener listener;
    private boolean showDetails;

    public BoardDetailsAdapter(Context context, Board board, AtomicBoolean expanded, BoardDetailsListener listener, boolean showDetails) {
        this.context = context;
        this.board = board;
        this.expanded = expanded;
        this.listener = listener;
        this.showDetails = showDetails;
    }

    @Override
    public int getItemCount() {
        // One extra row for the details header
        return board.getBoardItems().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the binding; the two agree because
        // getItemViewType and onCreateViewHolder use the same 0/1 split.
        if(holder instanceof BoardDetailsHolder) {
            ((BoardDetailsHolder) holder).details.bind(
                    board,
                    expanded,
                    new EVBoardItemDetails.EditCallback() {

                        @Override
                        public void onChanged() {
                            listener.onDetailsAction();
                        }
                    },
                    showDetails,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDetailsClick();
                        }
                    }
            );
        } else {
            // Item rows are offset by the header. With three board items the count is four, and
            // position 2 binds item index 1. The cast means board items must be FeedEntry objects.
            final FeedEntry item = (FeedEntry) board.getBoardItems().get(position - 1);

            ((BoardItemHolder) holder).listItem.bind(
                    new EVBoardListItemView.ItemActionListener() {

                        // Removal clicks are reported through onItemClick, while clicks on the row
                        // itself go to onItemAction.
                        @Override
                        public void onRemoveClick() {
                            listener.onItemClick(item);
                        }

                        @Override
                        public void onItemClick() {
                            listener.onItemAction(item);
                        }
                    },
                    item,
                    expanded);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are built in code from the context alone, and any view type other than 0 gets an
        // item view.
        if(viewType == 0) {
            EVBoardItemDetails details = new EVBoardItemDetails(context);
            return new BoardDetailsHolder(details);
        } else {
            EVBoardListItemView listItem = new EVBoardListItemView(context);
            return new BoardItemHolder(listItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        }
        return 1;
    }

    public static class BoardDetailsHolder extends RecyclerView.ViewHolder {
        private EVBoardItemDetails details;
        public BoardDetailsHolder(EVBoardItemDetails view) {
            super(view);
            this.details = view;
        }
    }

    public static class BoardItemHolder extends RecyclerView.ViewHolder {
        private EVBoardListItemView listItem;

        public BoardItemHolder(EVBoardListItemView view) {
            super(view);
            this.listItem = view;
        }
    }

    public interface BoardDetailsListener {
        void onItemClick(FeedEntry entry);
        void onDetailsClick();
        void onDetailsAction();
        void onItemAction(FeedEntry entry);
    }
}
