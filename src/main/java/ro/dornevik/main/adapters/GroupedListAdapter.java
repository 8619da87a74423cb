/*
 * Flattens a list of profile categories into one list of profile types and feeds it to a
 * sticky-header list, with a plain row per type and a header row per category. getView and
 * getHeaderView both reuse views by keeping their holder in the view's tag, and getHeaderId groups
 * rows by each type's category index. Clicks on a type row go to the ItemClickListener given at
 * construction, and the list does not change after construction.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.profiles.ProfileCategory;
import ro.dornevik.main.profiles.ProfileType;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupedListAdapter extends BaseAdapter implements  StickyListHeadersAdapter {
    private Context context;
    /**
     * Holds the types in category order, so the types of one category sit next to each other and
     * share one header id.
     */
    private ArrayList<ProfileType> items = new ArrayList<>();
    private ItemClickListener listener;

    /**
     * addAll copies the category contents into items, so later changes to the caller's list of
     * categories are not seen here.
     */
    public GroupedListAdapter(ArrayList<ProfileCategory> profileCategories, Context context, ItemClickListener listener) {
        for(ProfileCategory category : profileCategories) {
            items.addAll(category.getProfileTypes());
        }
        this.context = context;
        this.listener = listener;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder(LayoutInflater.from(context), parent);
            holder.itemView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // A header is asked for per position, and it shows the category of that row's type.
        holder.bind(items.get(position).getCategory());
        return holder.itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; items is only filled in the constructor, so positions
        // stay tied to the same types.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder(LayoutInflater.from(context), parent);
            holder.itemView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(items.get(position), listener);
        return holder.itemView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the category's index, so every type of one category maps to the same
        // header.
        return items.get(position).getCategory().getIndex();
    }

    /**
     * Extends RecyclerView.ViewHolder only for its itemView field; this adapter reuses views
     * through view tags, not through a RecyclerView.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        private ICTextView label;
        public ItemHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_add_place_profile_type_list_item, parent, false));
            label = (ICTextView) itemView.findViewById(R.id.text);
            // Dips become pixels through the screen density: at density 2.0, 10dp gives 20px and
            // the 30dp left padding gives 60px, so type rows sit indented from headers, which use
            // 10dp on every side. The cast truncates the float result.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, itemView.getResources().getDisplayMetrics());
            label.setPadding(
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, itemView.getResources().getDisplayMetrics()),
                    padding,
                    padding,
                    padding
            );
        }

        private void bind(final ProfileType profileType, final ItemClickListener listener) {
            label.setText(profileType.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the type from this bind call; each rebind of a reused view sets a
                    // new click listener that replaces the old one.
                    listener.onItemSelected(profileType);
                }
            });
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private ICTextView label;
        public HeaderHolder(LayoutInflater inflater, ViewGroup parent) {
            // Headers inflate the same row layout as items and differ only in their even padding
            // and medium font.
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_add_place_profile_type_list_item, parent, false));
            label = (ICTextView) itemView.findViewById(R.id.text);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, itemView.getResources().getDisplayMetrics());
            label.setPadding(padding, padding, padding, padding);
            label.setFont(FontManager.FontStyle.ROBOTO_MEDIUM);
        }

        private void bind(ProfileCategory category) {
            label.setText(category.getName());
        }
    }

    public interface ItemClickListener {
        public void onItemSelected(ProfileType type);
    }
}
