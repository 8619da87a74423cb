package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ro.dornevik.main.data.Source;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Shows article sources as a name with the source's image, in the filter popup's row layout. The
 * name view's tag holds the row's Source, which the list's click reads back.
 */
public class FilterItemAdapter extends ArrayAdapter<Source> {

    private ArrayList<Source> items;
    private Integer layoutResId;

    public FilterItemAdapter(Context context, Integer resource, ArrayList<Source> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;

        // Views and fixed colours are set up only on first inflation. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewholder = new ViewHolder();
            viewholder.nameView = (ICTextView) convertView.findViewById(R.id.name);
            viewholder.imageView = (SimpleDraweeView) convertView.findViewById(com.facebook.R.id.image);
            LinearLayout wrapper = (LinearLayout) convertView.findViewById(R.id.item_wrapper);
            wrapper.setBackgroundColor(wrapper.getResources().getColor(R.color.ev_filter_popup_page_background));
            viewholder.nameView.setTextColor(viewholder.nameView.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color));
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        Source source = items.get(position);
        viewholder.nameView.setText(source.getSourceName());
        viewholder.nameView.setTag(source);
        // A source without an image clears the row's image, so a recycled row shows no old one.
        if (source.getImageUrl() == null || source.getImageUrl().isEmpty()) {
            viewholder.imageView.setImageURI((Uri) null);
        } else {
            viewholder.imageView.setImageURI(Uri.parse(source.getImageUrl()));
        }

        return convertView;
    }

    static class ViewHolder {
        public ICTextView nameView;
        public SimpleDraweeView imageView;
    }
}
