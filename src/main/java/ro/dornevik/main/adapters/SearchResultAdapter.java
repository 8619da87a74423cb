/*
 * Lists search results under sticky section headers. Each result's section id serves both as its
 * header id and as its index into sectionTitles, so results that share an id share one title. Item
 * and header views are recycled through holders kept in each view's tag, and the inflater is
 * fetched on first use. Users show their first and last name with the type label hidden; other
 * results show their name and formatted category.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.models.left_menu.EventPlaceItem;
import ro.dornevik.main.views.left_menu.holders.CategoryHolder;
import ro.dornevik.main.views.left_menu.holders.SearchResultHolder;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Public and read by index; the adapter keeps the list it was given and does not copy it.
     */
    public ArrayList<EventPlaceItem> results;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Indexed by section id, so id 2 shows sectionTitles.get(2).
     */
    private ArrayList<String> sectionTitles;

    public SearchResultAdapter(Context context, ArrayList<EventPlaceItem> items,
            ArrayList<String> sectionTitles) {
        this.results = items;
        this.context = context;
        this.sectionTitles=sectionTitles;
    }

    @Override
    public long getHeaderId(int position) {

        // The returned long is cast back to int in getHeaderView to pick the title.
        return results.get(position).getSectionId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;

        if (convertView == null) {
            if (inflater == null)
                inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.search_result_section, null);

            holder = new CategoryHolder(convertView);

            convertView.setTag(holder);
        } else holder = (CategoryHolder) convertView.getTag();

        // Runs for both new and recycled headers, so a reused header always shows the title for
        // its current section.
        holder.getTitle().setText(sectionTitles.get((int) getHeaderId(position)));

        return convertView;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int arg0) {
        return results.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position is used as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResultHolder holder;

        if (convertView == null) {
            if (inflater == null)
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.search_result_item, parent, false);

            holder = new SearchResultHolder(convertView);

            convertView.setTag(holder);
        } else holder = (SearchResultHolder) convertView.getTag();


        EventPlaceItem item = results.get(position);

        if (item != null) {

            // The match ignores case, so "User" and "USER" also count as users. The else branch
            // sets the type label back to VISIBLE because a recycled view may come from a user row
            // that hid it.
            if (item.getType().compareToIgnoreCase("user") == 0) {
                holder.getType().setVisibility(View.GONE);
                holder.getName().setText(item.getFirstName() + " " + item.getLastName());
            } else {
                holder.getName().setText(item.getName());

                String category = item.getFormattedCategory();


                holder.getType().setText(category);
                holder.getType().setVisibility(View.VISIBLE);
            }


            // The image is set for every non-null result, whatever its type.
            Uri uri = Uri.parse(item.getImageUrl());

            holder.getImage().setImageURI(uri);

            // Stores the result on the name view so code handling a tap can get it back from the
            // view.
            holder.getName().setTag(R.id.clicked_result_object, item);

        }

        return convertView;
    }
}
