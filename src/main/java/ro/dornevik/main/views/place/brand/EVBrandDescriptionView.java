/*
 * Builds a bordered brand section that shows a title and a description. The Context constructor
 * inflates the layout, paints a border drawable onto the layout's background child and keeps the
 * two text views for the getters.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBrandDescriptionView extends RelativeLayout {

    private ICTextView title;
    private ICTextView description;

    public EVBrandDescriptionView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_description_view, this);

        // The border drawable goes on the background child, not on this view, and is built from
        // the brand section background and border colour resources.
        ViewUtils.setBackgroundCompat(this.findViewById(R.id.background),
                DrawableFactory.getBorderDrawable(getResources().getColor(R.color.brand_section_background),
                getResources().getColor(R.color.brand_section_border)));

        this.title = this.findViewById(R.id.title);
        this.description = this.findViewById(R.id.description);
    }

    public ICTextView getDescription() {
        return description;
    }

    public ICTextView getTitle() {
        return title;
    }

    /**
     * Only forwards to the superclass: no layout is inflated, so getTitle and getDescription
     * return null on a view built this way.
     */
    public EVBrandDescriptionView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EVBrandDescriptionView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }
}
