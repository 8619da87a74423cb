package ro.dornevik.main.views.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Title row of a profile section: tinted icon, title, item count and an arrow. The whole row takes
 * the section's click.
 */
public class EVProfileSectionTitleView extends RelativeLayout {

    private ImageView titleIcon;
    private ICTextView titleText;
    private ICTextView arrowCount;
    private ImageView arrowRight;

    public EVProfileSectionTitleView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same row layout as the place page's section titles.
        inflater.inflate(R.layout.fragment_place_item_section_title, this);

        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleText = (ICTextView) findViewById(R.id.title_text);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowCount = (ICTextView) findViewById(R.id.arrow_count);

        arrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, getResources().getColor(R.color.ev_place_section_arrow)));
    }

    /**
     * Rows are recycled, so icon, texts and listener are set on every call.
     */
    public void bind(SectionTitleItem item) {
        titleIcon.setImageDrawable(DrawableTinter.tint(item.icon, getResources().getColor(R.color.ev_place_section_title_icon)));
        titleText.setText(item.title);
        arrowCount.setText(String.valueOf(item.count));
        setOnClickListener(item.listener);
    }

    /**
     * Data for one title row: an icon resource, the title, the count shown by the arrow and the
     * click handler.
     */
    public static class SectionTitleItem {
        private int icon;
        private String title;
        private int count;
        private View.OnClickListener listener;

        public SectionTitleItem(int icon, String title, int count, View.OnClickListener listener) {
            this.icon = icon;
            this.title = title;
            this.count = count;
            this.listener = listener;
        }
    }

    public static class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        public SectionTitleViewHolder(Context context) {
            super(new EVProfileSectionTitleView(context));
        }

        public EVProfileSectionTitleView getItemView() {
            return (EVProfileSectionTitleView) itemView;
        }
    }
}
