/*
 * Adapts a list of search results for a list with sticky section headers: getView fills a result
 * row and getHeaderView fills the header for that row's section. Each result's section id serves
 * as both the header id and the index into sectionTitles, so the two lists must agree. Rows and
 * headers are recycled through view tags holding their holders, and the inflater is fetched lazily
 * from the context on first use.
 */
package ro.dornevik.main.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import ro.dornevik.main.models.left_menu.EventPlaceItem;
import ro.dornevik.main.views.search.CategoryHolder;
import ro.dornevik.main.views.search.SearchResultHolder;

public class SearchResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> sectionTitles;
    /**
     * Public and read directly by position, so after changing it the caller must call
     * notifyDataSetChanged for the list to update.
     */
    public ArrayList<EventPlaceItem> results;
    private Context context;

    public SearchResultAdapter(Context context, ArrayList<EventPlaceItem> results, ArrayList<String> sectionTitles, String searchText) {
        this.results = results;
        this.sectionTitles = sectionTitles;
        this.context = context;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.ev_fragment_search_item_section, parent, false);
            holder = new CategoryHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // The section id is cast to int and used as an index, so a section id of 2 shows
        // sectionTitles.get(2). It is upper-cased with the root locale, so the result does not
        // depend on the device language.
        String section = sectionTitles.get((int) getHeaderId(position));
        holder.getTitle().setText(section.toUpperCase(Locale.ROOT));
        return convertView;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;

        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.ev_fragment_search_item_result, parent, false);
            holder = new SearchResultHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        EventPlaceItem result = results.get(position);
        Uri.parse(result.getImageUrl());
        holder.getName().setTag(R.id.clicked_result_object, result);
        String title,type;
        // Results whose type is "user", in any letter case, show first and last name with the type
        // line hidden; all others show their name and formatted category.
        if (result.getType().compareToIgnoreCase("user") == 0) {
            type = null;
            title = result.getFirstName() + " " + result.getLastName();
        } else {
            title = result.getName();
            type = result.getFormattedCategory();
        }
        String imageUrl = result.getImageUrl();

        holder.getCardWrapper().setVisibility(View.VISIBLE);
        holder.getImage().setImageURI(Uri.parse(imageUrl));
        // Visibility is set on every bind because the row view may be recycled from a result of
        // the other kind.
        holder.getType().setVisibility(type == null ? View.GONE : View.VISIBLE);
        holder.getType().setText(type);
        holder.getName().setText(title);
        holder.getName().setTag(R.id.clicked_result_object, result);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return results.get(position).getSectionId();
    }
}
