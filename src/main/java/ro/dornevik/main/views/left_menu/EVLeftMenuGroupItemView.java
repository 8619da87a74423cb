package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * One item row of the V1 left menu: icon and name. A selected item shows its selected image,
 * white text and the primary colour behind it.
 */
public class EVLeftMenuGroupItemView extends LinearLayout {

    private LinearLayout itemBackground;
    private ICSimpleDraweeView icon;
    private ICTextView name;

    public EVLeftMenuGroupItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_item, this);

        itemBackground = (LinearLayout) findViewById(R.id.item_background);
        icon = (ICSimpleDraweeView) findViewById(R.id.icon);
        name = (ICTextView) findViewById(R.id.name);
    }

    /**
     * Rows are recycled, so text, colours and image are set on every call. A null image clears the
     * icon.
     */
    public void bind(EVLeftMenuItem item) {
        name.setText(item.getName());

        boolean selected = item.getSelected();
        String image = selected && item.getImageSelected() != null && !item.getImageSelected().isEmpty()
                ? item.getImageSelected() : item.getImage();
        if (image == null || image.isEmpty()) {
            icon.setImageURI((Uri) null);
        } else {
            icon.setImageURI(Uri.parse(image));
        }

        name.setTextColor(selected ? Color.parseColor("#FFFFFF") : getResources().getColor(R.color.ev_menu_v1_item_text_color));
        itemBackground.setBackgroundColor(getResources().getColor(selected ? R.color.primary_color : R.color.ev_menu_v1_item));
    }
}
