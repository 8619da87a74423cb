/*
 * Caches the views of one daily menu row and styles them once, when the holder is built from an
 * inflated row view. The place link and footer get bordered white backgrounds, the place arrow is
 * tinted gray, and the order button gets a primary-colored background and padding. Callers fill
 * the title, price, place and rating views through the getters. They can append text rows to the
 * details layout with addDetails and addNote. Neither method removes rows, so each call on the
 * same holder adds more rows to that layout.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.rating.EVRatingsView;

public class DailyMenuItemHolder {

    /**
     * Gray shared by every text row that addDetails and addNote create.
     */
    private static final int textColor = Color.parseColor("#636363");
    private ICTextView price;
    private ICTextView title;
    private LinearLayout detailsLayout;
    private ICTextView orderButton;
    private SimpleDraweeView placeLogo;
    private ICTextView placeName;
    private ICTextView placeType;
    private RelativeLayout placeLinkBackground;
    private EVRatingsView ratingsView;

    /**
     * Every view is looked up by id in convertView, so convertView must be the inflated row layout
     * that holds these ids. The context is used only to read display metrics for dp-to-pixel
     * padding.
     */
    public DailyMenuItemHolder(View convertView, Context context) {
        placeLogo = (SimpleDraweeView) convertView.findViewById(R.id.daily_menu_place_logo);
        detailsLayout = (LinearLayout) convertView.findViewById(R.id.menu_item_details);

        int backgroundColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#DDDDDD");
        Drawable borderBackground = DrawableFactory.getBorderDrawable(backgroundColor, borderColor);


        placeLinkBackground = (RelativeLayout) convertView.findViewById(R.id.place_link_background);
        ViewUtils.setBackgroundCompat(placeLinkBackground, borderBackground);


        placeName = (ICTextView) convertView.findViewById(R.id.daily_menu_place_name);
        placeType = (ICTextView) convertView.findViewById(R.id.daily_menu_place_type);
        title = (ICTextView) convertView.findViewById(R.id.daily_menu_title);
        price = (ICTextView) convertView.findViewById(R.id.daily_menu_price);

        // The arrow image is set here and never changed later, so every row shows the same tinted
        // arrow.
        ImageView placeArrow = (ImageView) convertView.findViewById(R.id.place_arrow);
        Drawable arrow = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, Color.parseColor("#999999"));

        placeArrow.setImageDrawable(arrow);

        final Drawable detailsAndOrderButtonBackground = DrawableFactory.getBorderDrawable(backgroundColor, borderColor);
        final LinearLayout footer = (LinearLayout) convertView.findViewById(R.id.menu_item_details_and_order_button);
        ViewUtils.setBackgroundCompat(footer, detailsAndOrderButtonBackground);


        orderButton = (ICTextView) convertView.findViewById(R.id.daily_menu_order_button);


        // The builder starts from the white background color, takes the primary color as fill and
        // has all four sides set. The button text uses the same primary color.
        DrawableFactory.BackgroundBuilder builder = new DrawableFactory.BackgroundBuilder(backgroundColor);
        builder.setFillColor(orderButton.getResources().getColor(R.color.primary_color));
        builder.setSide(DrawableFactory.BackgroundBuilder.Side.LEFT);
        builder.setSide(DrawableFactory.BackgroundBuilder.Side.RIGHT);
        builder.setSide(DrawableFactory.BackgroundBuilder.Side.TOP);
        builder.setSide(DrawableFactory.BackgroundBuilder.Side.BOTTOM);

        Drawable drawableButton = builder.build();

        ViewUtils.setBackgroundCompat(orderButton, drawableButton);
        orderButton.setTextColor(orderButton.getResources().getColor(R.color.primary_color));

        // applyDimension multiplies dp by the screen density, and the int cast truncates. At
        // density 2.0 this gives 50 px sides and 16 px top and bottom. At density 1.5 it gives
        // 37.5 → 37 px sides and 12 px top and bottom.
        int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        orderButton.setPadding(sidePadding, topPadding, sidePadding, topPadding);

        this.ratingsView = (EVRatingsView) convertView.findViewById(R.id.ratings_view);
    }

    /**
     * Appends up to two text views to the details layout, below any rows already there. The first
     * is a bold 16 sp heading from details. The second is a 14 sp body from text. Both use the
     * same LayoutParams instance and 14 dp side padding; at density 2.0 that is 28 px, with a 32
     * px top and 10 px bottom on the heading.
     */
    public void addDetails(String details, String text, Context context) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        final int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        final int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());



        // The heading is skipped when details is null or empty, so the body row can stand alone.
        if (details != null && !details.isEmpty()) {
            final ICTextView detailsView = new ICTextView(context);

            detailsView.setFont(FontManager.FontStyle.ROBOTO_BOLD);
            detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            detailsView.setText(details);
            detailsView.setTextColor(textColor);

            detailsView.setPadding(sidePadding, topPadding , sidePadding, bottomPadding);

            detailsLayout.addView(detailsView, layoutParams);

        }

        // Unlike details, text is not checked for null, so text must be non-null; an empty string
        // adds no body row.
        if (!text.isEmpty()) {
            final ICTextView textView = new ICTextView(context);
            textView.setPadding(sidePadding, 0, sidePadding, 0);

            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            detailsLayout.addView(textView, layoutParams);
        }

    }

    public ICTextView getPrice() {
        return price;
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getOrderButton() {
        return orderButton;
    }

    public SimpleDraweeView getPlaceLogo() {
        return placeLogo;
    }

    public ICTextView getPlaceName() {
        return placeName;
    }

    public ICTextView getPlaceType() {
        return placeType;
    }

    public EVRatingsView getRatingsView() {
        return ratingsView;
    }

    /**
     * Always appends one italic 14 sp row. There is no emptiness check, so an empty note still
     * adds a padded, blank row. The 14 dp side padding is also used as top padding, which puts a
     * gap between the note and the row above it.
     */
    public void addNote(String notes, Context context) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());

        ICTextView notesView = new ICTextView(context);
        notesView.setFont(FontManager.FontStyle.ROBOTO_ITALIC);

        notesView.setPadding(sidePadding,sidePadding, sidePadding, 0);
        notesView.setText(notes);
        notesView.setTextColor(textColor);
        notesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        detailsLayout.addView(notesView, layoutParams);
    }

    public RelativeLayout getPlaceLinkBackground() {
        return placeLinkBackground;
    }
}
