/*
 * Shows a fixed list of search suggestions, loaded once from AppConfig when the adapter is built.
 * Each row shows a suggestion's name and reports a tap through OnSuggestionClickListener. Only one
 * view type is used, so onCreateViewHolder always builds a SuggestionViewHolder.
 */
package ro.dornevik.main.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.actions.ActionItem;
import ro.dornevik.main.toolbox.ICTextView;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSuggestionClickListener {
        void onSuggestionClick(ActionItem actionItem);
    }

    private Context context;
    private OnSuggestionClickListener listener;
    private ActionItem[] suggestions;


    @Override
    public int getItemCount() {
        // A null suggestion array counts as an empty list.
        return suggestions == null ? 0 : suggestions.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SuggestionViewHolder) {
            ((SuggestionViewHolder) holder).bind(suggestions[position], listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestionViewHolder(context, parent);
    }


    public SuggestionAdapter(Context context, SuggestionAdapter.OnSuggestionClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.suggestions = AppConfig.searchSuggestions(context);
    }

    static public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        ICTextView titleView;

        public SuggestionViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(
                    com.dornevik.android.tablesoccer.R.layout.ev_fragment_search_suggestion_item, parent, false));
            // The layout comes from the app's resources, but the text view id is resolved through
            // the imported com.facebook.R, so the view is found only if the layout uses that id.
            titleView = itemView.findViewById(R.id.text);
        }

        public void bind(final ActionItem item, final OnSuggestionClickListener listener) {
            titleView.setText(item.getName());
            // A new click handler replaces the one from the view's previous position, so each tap
            // reports the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSuggestionClick(item);
                }
            });
        }
    }
}
