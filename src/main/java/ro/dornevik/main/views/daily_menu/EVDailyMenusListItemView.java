/*
 * A list card for one daily menu event. The constructor inflates the card layout into this
 * LinearLayout, sets a white bordered shadow background and caches the child views. bind copies
 * one EventDetails into the view: a view counter or its hidden state, the title, the price with
 * its currency, a fixed number of one-line detail rows, and the place name, rating and logo. bind
 * removes the old detail rows first, so a reused card does not keep rows from an earlier event.
 * When getPlace() is null, the place views keep whatever they showed before.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.model.EventDetails;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVDailyMenusListItemView extends LinearLayout {

    private ICTextView viewsText;
    private ICTextView titleText;
    private ICTextView priceText;
    private LinearLayout detailsLayout;
    private RatingBar placeRating;
    private ICTextView placeNameText;
    private SimpleDraweeView placeLogo;
    private View topSeparator;
    /**
     * Kept so addDetail can create new text views after construction.
     */
    private Context context;

    public EVDailyMenusListItemView(Context context) {
        super(context);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_daily_menus_list_item, this);

        Drawable drawable = DrawableFactory.getBorderAndShadowDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD"));
        LinearLayout listItemBackground = (LinearLayout) findViewById(R.id.item_background);
        ViewUtils.setBackgroundCompat(listItemBackground, drawable);

        topSeparator = findViewById(R.id.top_separator);
        viewsText = (ICTextView) findViewById(R.id.item_views);
        titleText = (ICTextView) findViewById(R.id.item_title);
        priceText = (ICTextView) findViewById(R.id.item_price);
        detailsLayout = (LinearLayout) findViewById(R.id.item_details_layout);
        placeNameText = (ICTextView) findViewById(R.id.item_place_name);
        placeRating = (RatingBar) findViewById(R.id.item_place_rating);
        placeLogo = (SimpleDraweeView) findViewById(R.id.item_place_logo);



    }

    private void addDetail(String text) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        ICTextView detailText = new ICTextView(context);
        final int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        detailText.setGravity(Gravity.CENTER);
        layoutParams.setMargins(sidePadding, 0 , sidePadding,0);
        if (text != null) {
            detailText.setText(text);
        }
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detailText.setLines(1);
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailText.setTextColor(Color.parseColor("#636363"));

        detailsLayout.addView(detailText, layoutParams);

    }
    private void hideViews() {
        viewsText.setVisibility(GONE);
        topSeparator.setVisibility(GONE);
    }

    /**
     * Shows n next to a gray-tinted icon and makes the counter and top separator visible again.
     * This undoes hideViews on a card that a hidden event used before.
     */
    private void setViews(int n) {
        final int textColor = Color.parseColor("#BBBBBB");
        // Concatenating with "" turns the int into its decimal text, for example 42 → "42".
        viewsText.setText("" + n);

        final Drawable viewsImage = DrawableTinter.getTintedDrawable(R.drawable.views_icon, textColor);
        viewsText.setCompoundDrawablesWithIntrinsicBounds(null, null, viewsImage, null);
        viewsText.setTextColor(textColor);
        viewsText.setVisibility(VISIBLE);
        topSeparator.setVisibility(View.VISIBLE);
    }

    private void clearDetails() {
        detailsLayout.removeAllViews();
    }
    public void bind(EventDetails eventDetails) {

        if (eventDetails.getViewCount() > 0) {
            setViews(eventDetails.getViewCount());
        } else {
            hideViews();
        }

        titleText.setText(eventDetails.getName());
        // The formatted price and the currency are joined by one space; for example "25" and "USD"
        // give "25 USD".
        priceText.setText(eventDetails.getFormattedPrice() + " " + eventDetails.getCurrency());
        clearDetails();

        String [][]details = eventDetails.getSections();
        // Two detail slots normally. There are three when both the view count and the Facebook
        // share count are zero. For example, 0 views and 5 shares give 2 slots, while 0 views and
        // 0 shares give 3.
        int n = 2;

        if (eventDetails.getViewCount() == 0 && eventDetails.getFacebookSharesCount() == 0) {
            n = 3;
        }
        // Each slot takes the first string of the matching section. When there are fewer sections
        // than slots, the rest are filled with blank rows: with 1 section and n = 3 the card gets
        // one text row and two blank ones. details must be non-null, and each used section needs
        // at least one element.
        for (int i = 0; i < n; ++i) {
            if (i < details.length) {
                addDetail(details[i][0]);
            } else {
                addDetail(null);
            }
        }
        if (eventDetails.getPlace()!=null){
            placeNameText.setText(eventDetails.getPlace().getName());

            // With no ratings the bar is cleared.
            if (eventDetails.getPlace().getRatings().getCount() > 0) {
                placeRating.setRating(eventDetails.getPlace().getRatings().getAverage());
            } else {
                placeRating.setRating(0);
            }

            // getLogoUrl() must be non-null here, because Uri.parse throws on null.
            Uri uri = Uri.parse(eventDetails.getPlace().getLogoUrl());
            placeLogo.setImageURI(uri);

        }
    }
}
