package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

/**
 * The more/less row under a group: an arrow pointing down while the group above is collapsed and
 * up while it is expanded.
 */
public class EVLeftMenuGroupExpandCollapseView extends LinearLayout {

    private ImageView arrow;

    public EVLeftMenuGroupExpandCollapseView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_expand_collapse, this);

        setBackgroundColor(getResources().getColor(R.color.ev_menu_v1_item));
        arrow = (ImageView) findViewById(R.id.image);
    }

    /**
     * Bound to the group above this row, whose expanded flag the fragment keeps. A null group
     * (the row is first in the list) shows the collapsed arrow.
     */
    public void bind(EVLeftMenuItem groupAbove) {
        boolean expanded = groupAbove != null && groupAbove.getExpanded();
        arrow.setImageDrawable(DrawableTinter.tint(
                expanded ? R.drawable.material_ic_menu_arrow_up_black_24dp : R.drawable.material_ic_menu_arrow_down_black_24dp,
                getResources().getColor(R.color.ev_menu_v1_section_text_color)));
    }
}
