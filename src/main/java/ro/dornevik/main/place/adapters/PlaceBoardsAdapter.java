/*
 * Binds a list of boards to a RecyclerView, one EVPlaceItemBoardsListItem per entry, and reports
 * taps by position. The adapter keeps the caller's list reference, so the caller edits that list
 * and then notifies the adapter. Each holder registers itself as its row's click listener and
 * passes the row's current adapter position to the shared ItemClickListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.views.place.place_details.EVPlaceItemBoardsListItem;

public class PlaceBoardsAdapter extends RecyclerView.Adapter<PlaceBoardsAdapter.PlaceBoardsHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<Object> items;

    public PlaceBoardsAdapter(ArrayList<Object> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceBoardsHolder holder, int position) {
        Object obj = items.get(position);

        // Every element must be a Board, or this cast throws ClassCastException.
        Board board = (Board) obj;
        holder.item.bind(board);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceBoardsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored, and the row view is built in code
        // from the stored context.
        EVPlaceItemBoardsListItem item = new EVPlaceItemBoardsListItem(context);
        return new PlaceBoardsHolder(item, listener);
    }


    public static class PlaceBoardsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemBoardsListItem item;
        private ItemClickListener listener;

        public PlaceBoardsHolder(EVPlaceItemBoardsListItem v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is pending;
            // that value goes to the listener unchanged.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
