package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Section title between groups of the V1 left menu, in the section colours.
 */
public class EVLeftMenuGroupSeparatorView extends LinearLayout {

    private ICTextView separatorText;

    public EVLeftMenuGroupSeparatorView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_separator, this);

        setBackgroundColor(getResources().getColor(R.color.left_menu_v1_section));
        separatorText = (ICTextView) findViewById(R.id.separator_text);
        separatorText.setTextColor(getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    /**
     * The adapter only gives this view sections with a non-empty name.
     */
    public void bind(EVLeftMenuItem item) {
        separatorText.setText(item.getName().toUpperCase(Locale.getDefault()));
    }
}
