/*
 * Builds the places section of a brand page: a bordered panel with a header wrapper, an iconed
 * title, a see-all text and a horizontal RecyclerView. The Context constructor inflates the
 * layout, styles the background and title, and adds a spacing decoration to the list. Calling code
 * reaches the widgets through the getters to fill them. The AttributeSet constructors do none of
 * this and leave every field null.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;

public class EVBrandPlacesView extends RelativeLayout {

    private RelativeLayout topWrapper;
    private ICTextView title;
    private ICTextView seeAll;
    private RecyclerView placesHorizontalList;

    public EVBrandPlacesView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_places_view, this);
        this.topWrapper = this.findViewById(R.id.top_wrapper);

        ViewUtils.setBackgroundCompat(this.findViewById(R.id.background),DrawableFactory
                .getBorderDrawable(getResources().getColor(R.color.brand_section_background),
                getResources().getColor(R.color.brand_section_border)));

        this.title = this.findViewById(R.id.title);
        // setCompoundDrawables keeps the bounds the drawable already has, so the tinted
        // linked-profile icon shows on the left only at the bounds tintDrawable leaves on it. Top,
        // right and bottom get no drawable.
        this.title.setCompoundDrawables(DrawableTinter.tintDrawable
                (R.drawable.place_linked_profile, getResources().getColor(R.color.primary_color)),null,null,null);
        this.seeAll = this.findViewById(R.id.see_all);
        this.placesHorizontalList = this.findViewById(R.id.places_horizontal_list);
        // The divider dimension is read in pixels and passed as the second argument of
        // SpacingItemDecoration, with zero as the first. It is added once per instance, during
        // construction.
        int overlap = context.getResources().getDimensionPixelSize(R.dimen.ec_brand_section_horizontal_list_divider);
        this.placesHorizontalList.addItemDecoration(new SpacingItemDecoration(0, overlap));
    }

    public RecyclerView getPlacesHorizontalList() {
        return placesHorizontalList;
    }

    public ICTextView getSeeAll() {
        return seeAll;
    }

    public ICTextView getTitle() {
        return title;
    }

    public RelativeLayout getTopWrapper() {
        return topWrapper;
    }

    public EVBrandPlacesView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EVBrandPlacesView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }
}
