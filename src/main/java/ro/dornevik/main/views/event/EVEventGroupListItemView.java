/*
 * Builds one row of an event group list that shows two event cards side by side, each with an
 * image, a name, a date-and-time line and an optional IMDb rating badge. The constructor inflates
 * the layout, caches the child views, gives both date lines a tinted clock icon and gives both
 * cards a bordered, shadowed background. Callers fill in the content through the getters and use
 * ListItemSide to pick the card whose rating they change. They can also hide the right card, and
 * setHighlighted switches the frame around both cards between two border styles.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventGroupListItemView extends LinearLayout {

    /**
     * Picks the card whose rating view setImdbRating and setNoImdbAverage act on. Only LEFT
     * selects the left card; RIGHT, and also a null value, select the right one.
     */
    public enum ListItemSide {
        LEFT,
        RIGHT
    }

    /**
     * Kept so that setImdbRating can look up the text colour after construction.
     */
    private Context context;
    private LinearLayout bothItemsBackground;
    private SimpleDraweeView leftImage;
    private SimpleDraweeView rightImage;
    private ICTextView leftImdbRating;
    private ICTextView rightImdbRating;
    private ICTextView leftName;
    private ICTextView rightName;
    private ICTextView leftDateAndTime;
    private ICTextView rightDateAndTime;
    private LinearLayout leftItemBackground;
    private LinearLayout rightItemBackground;

    public EVEventGroupListItemView(Context context) {
        super(context);
        this.context = context;

        setBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent and attaches the result, so the findViewById calls
        // below search the inflated children; every lookup depends on this call coming first.
        layoutInflater.inflate(R.layout.fragment_event_group_list_item, this);

        bothItemsBackground = (LinearLayout) findViewById(R.id.both_items_background);
        leftImage = (SimpleDraweeView) findViewById(R.id.left_image);
        rightImage = (SimpleDraweeView) findViewById(R.id.right_image);
        leftImdbRating = (ICTextView) findViewById(R.id.left_imdb_rating);
        rightImdbRating = (ICTextView) findViewById(R.id.right_imdb_rating);
        leftName = (ICTextView) findViewById(R.id.left_name);
        rightName = (ICTextView) findViewById(R.id.right_name);

        // One tinted clock drawable is built from a fixed colour, and that same object is handed
        // to both date views as a start-side icon at its intrinsic size.
        Drawable clockDrawable = DrawableTinter.getTintedDrawable(R.drawable.event_clock, Color.parseColor("#444A4C"));
        leftDateAndTime = (ICTextView) findViewById(R.id.left_date_and_time);
        leftDateAndTime.setCompoundDrawablesWithIntrinsicBounds(clockDrawable, null, null, null);
        rightDateAndTime = (ICTextView) findViewById(R.id.right_date_and_time);
        rightDateAndTime.setCompoundDrawablesWithIntrinsicBounds(clockDrawable, null, null, null);

        leftItemBackground = (LinearLayout) findViewById(R.id.left_item_background);
        rightItemBackground = (LinearLayout) findViewById(R.id.right_item_background);
        // Both card backgrounds are given the one drawable object built here from the item
        // background and border colours.
        Drawable drawable = DrawableFactory.getBorderAndShadowDrawable(
                getResources().getColor(R.color.ev_events_item_bg),
                getResources().getColor(R.color.ev_events_item_border)
        );
        ViewUtils.setBackgroundCompat(leftItemBackground, drawable);
        ViewUtils.setBackgroundCompat(rightItemBackground, drawable);
    }

    public ICTextView getLeftDateAndTime() {
        return leftDateAndTime;
    }

    public SimpleDraweeView getLeftImage() {
        return leftImage;
    }

    public LinearLayout getLeftItemBackground() {
        return leftItemBackground;
    }

    public ICTextView getLeftName() {
        return leftName;
    }

    public ICTextView getRightDateAndTime() {
        return rightDateAndTime;
    }

    public SimpleDraweeView getRightImage() {
        return rightImage;
    }

    public LinearLayout getRightItemBackground() {
        return rightItemBackground;
    }

    public ICTextView getRightName() {
        return rightName;
    }

    /**
     * GONE removes the badge from layout so it takes no space; setImdbRating sets it VISIBLE
     * again, so a reused row can switch between the two states.
     */
    public void setNoImdbAverage(ListItemSide side) {
        TextView textView = getImdbRatingView(side);
        textView.setVisibility(GONE);
    }

    public void setImdbRating(String imdbRating, ListItemSide side) {
        TextView textView = getImdbRatingView(side);

        // The background, bold style and black text are set on every call, so the badge looks the
        // same whatever state the view was in before.
        textView.setBackgroundResource(R.drawable.imdb_list_background);
        SpannableString ss = new SpannableString(imdbRating);
        // The bold span runs from 0 to the string's length and covers all of it; for "7.8" that is
        // indices 0 to 3. An empty rating gives an empty span.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        textView.setText(ss);
        textView.setVisibility(VISIBLE);
    }

    private ICTextView getImdbRatingView(ListItemSide side) {
        ICTextView textView;

        if (side == ListItemSide.LEFT) {
            textView = leftImdbRating;
        } else {
            textView = rightImdbRating;
        }

        return textView;
    }

    /**
     * INVISIBLE, unlike GONE, keeps the right card's space, so the left card keeps its width and
     * position. Only the background and the date line are toggled here.
     */
    public void setRightItemVisible(boolean visible) {
        if (visible) {
            getRightItemBackground().setVisibility(VISIBLE);
            getRightDateAndTime().setVisibility(VISIBLE);
        } else {
            getRightItemBackground().setVisibility(INVISIBLE);
            getRightDateAndTime().setVisibility(INVISIBLE);
        }
    }

    /**
     * When highlighted, the frame around both cards gets left, right and bottom borders; otherwise
     * it gets only left and right borders. Each call builds a new drawable from the same two
     * colours.
     */
    public void setHighlighted(boolean highlighted) {
        Drawable drawable;

        if (highlighted) {
            drawable = DrawableFactory.getLeftRightBottomBorderDrawable(
                    getResources().getColor(R.color.ev_events_item_bg),
                    getResources().getColor(R.color.ev_events_item_border)
            );
        } else {
            drawable = DrawableFactory.getLeftRightBorderDrawable(
                    getResources().getColor(R.color.ev_events_item_bg),
                    getResources().getColor(R.color.ev_events_item_border)
            );
        }

        ViewUtils.setBackgroundCompat(bothItemsBackground, drawable);
    }
}
