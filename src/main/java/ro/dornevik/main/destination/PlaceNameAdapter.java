/*
 * Renders a list of filters as rows with a name and an optional tinted image, recycling rows
 * through a view holder stored in each row's tag. The background and text colours are applied once
 * when a row is inflated. Each bind then sets the name and either loads the image or clears it.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ro.dornevik.main.filter.Filter;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceNameAdapter extends ArrayAdapter<Filter> {

    private Context context;
    private ArrayList<Filter> items;
    private LayoutInflater inflater;
    /**
     * Layout inflated for each new row; it is also passed to ArrayAdapter.
     */
    private Integer layoutResId;


    public PlaceNameAdapter(Context context, Integer resource, ArrayList<Filter> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.layoutResId = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = new ViewHolder();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // The row is inflated without a parent, so the root's layout parameters from the XML
            // are not applied.
            convertView = inflater.inflate(layoutResId, null);
            viewholder.nameView = (ICTextView) convertView.findViewById(R.id.name);
            viewholder.imageView = (SimpleDraweeView) convertView.findViewById(com.facebook.R.id.image);
            viewholder.wrapper = (LinearLayout) convertView.findViewById(R.id.item_wrapper);
            // Colours are set only here, so recycled rows keep them and every row shares the same
            // colours.
            viewholder.wrapper.setBackgroundColor(viewholder.wrapper.getResources().getColor(R.color.ev_filter_popup_page_background));
            viewholder.nameView.setTextColor(viewholder.nameView.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color));
            convertView.setTag(viewholder);
        } else {
            // The holder created above is dropped in favour of the recycled row's own holder; if
            // the row has no tag, the holder is null and binding is skipped.
            viewholder = (ViewHolder) convertView.getTag();

        }

        Filter filter = items.get(position);
        // The image is set only when the filter has both a key and an image URL. Otherwise
        // the row shows the filter's name with no image.
        if(filter.getKey() != null && filter.getImageUrl() != null && viewholder != null) {
            viewholder.nameView.setText(filter.getName());
            viewholder.nameView.setTag(filter.getName());

            // SRC_ATOP paints the icon colour over the image's opaque pixels, tinting it to match
            // the name text.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                    viewholder.nameView.getResources().getColor(R.color.ev_filter_popup_item_name_icon_color),
                    PorterDuff.Mode.SRC_ATOP);
            viewholder.imageView.getHierarchy().setActualImageColorFilter(porterDuffColorFilter);

            Uri imageUri = Uri.parse(filter.getImageUrl());
            viewholder.imageView.setImageURI(imageUri);
        } else if (viewholder != null) {
            viewholder.nameView.setText(filter.getName());
            viewholder.nameView.setTag(filter.getName());
            // Clearing the URI stops a recycled row from showing the previous filter's image.
            viewholder.imageView.setImageURI((Uri) null);
        }

        return convertView;
    }


    static class ViewHolder{
        public ICTextView nameView;
        public SimpleDraweeView imageView;
        public LinearLayout wrapper;

    }

}
