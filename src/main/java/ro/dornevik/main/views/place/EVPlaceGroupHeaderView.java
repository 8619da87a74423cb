/*
 * Inflates the fragment_place_group_cover layout into a header view and keeps references to its
 * image, description, name and bottom border. It binds no data itself: the getters hand out those
 * child views so the caller fills and styles them.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceGroupHeaderView extends RelativeLayout {

    private ImageView image;
    private ICTextView description;
    private ICTextView name;
    private View bottomBorder;

    /**
     * Constructor
     */
    public EVPlaceGroupHeaderView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_place_group_cover, this);

        bottomBorder = (View) findViewById(R.id.place_bottom_border);
        description = (ICTextView) findViewById(R.id.place_description);
        name = (ICTextView) findViewById(R.id.place_name);
        image = (ImageView) findViewById(R.id.place_image);

        // tint name black
        DrawableTinter.tintTextColor(name, Color.parseColor("#000000"));
    }

    /**
     * Each getter returns the inflated child itself, not a copy, so a change such as hiding the
     * border takes effect directly in this header.
     */
    public View getBottomBorder() {
        return bottomBorder;
    }

    public ICTextView getDescription() {
        return description;
    }

    public ImageView getImage() {
        return image;
    }

    public ICTextView getName() {
        return name;
    }
}
