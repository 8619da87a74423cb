/*
 * The event detail screen built as a single view. The constructor inflates the layout into this
 * LinearLayout, gives each section wrapper its own bordered card background and tints the icons.
 * It also caches the child views, which callers fill through the getters. A global layout listener
 * that runs once copies the measured heights of the genre and director values onto their title
 * labels. It then removes itself and requests a new layout. The two setters change the type icon
 * and the address row. Everything else is bound outside this class through the getters.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventDetailsView extends LinearLayout {

    private SimpleDraweeView addressPictureBg;
    private ImageView itemImage;
    private ICTextView itemDateTime;
    private ICTextView itemName;
    private ICTextView itemPrice;
    private ICTextView itemType;
    private ICTextView infoAddressText;
    private ICTextView hostName;
    private ICTextView organizerName;
    private LinearLayout moreDatesButton;

    private RelativeLayout hostWrapper;
    private RelativeLayout addressWrapper;
    private LinearLayout organizerWrapper;
    private SimpleDraweeView hostImage;

    private LinearLayout imdbBackground;
    private ICTextView imdbRating;
    private ICTextView imdbGenre;
    private ICTextView imdbDirector;
    private ICTextView imdbActors;

    /**
     * Label views beside the IMDb values. The layout listener resizes the genre and director
     * labels; the actors label keeps its own height.
     */
    private ICTextView imdbGenreTitle;
    private ICTextView imdbDirectorTitle;
    private ICTextView imdbActorsTitle;

    private RelativeLayout youtubeThumbnailViewWrapper;
    private SimpleDraweeView youtubeThumbnail;
    private SimpleDraweeView groupEventLogo;
    private SimpleDraweeView organizerImage;
    private LinearLayout backgroundYoutube;
    private LinearLayout descriptionWrapper;
    private ICTextView itemDescriptionText;
    private RelativeLayout suggestEditWrapper;

    /**
     * Each wrapper gets a drawable from its own cardBackground call. Sharing one Drawable as the
     * background of several views would make them share bounds and state.
     */
    public EVEventDetailsView(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_event, this);

        Drawable backgroundDrawable = cardBackground();
        this.backgroundYoutube = (LinearLayout) findViewById(R.id.background_youtube);
        ViewUtils.setBackgroundCompat(backgroundYoutube, backgroundDrawable);


        backgroundDrawable = cardBackground();
        this.descriptionWrapper = (LinearLayout) findViewById(R.id.description_wrapper);
        ViewUtils.setBackgroundCompat(descriptionWrapper, backgroundDrawable);

        int arrowColor = Color.parseColor("#999999");
        Drawable arrow = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, arrowColor);

        ImageView arrowImage = (ImageView) findViewById(R.id.host_arrow_right);
        arrowImage.setImageDrawable(arrow);

        // The second arrow is tinted by a separate call instead of reusing arrow, for the same
        // reason as the card backgrounds.
        arrowImage = (ImageView) findViewById(R.id.organizer_arrow_right);
        arrowImage.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, arrowColor));

        backgroundDrawable = cardBackground();
        imdbBackground = (LinearLayout) findViewById(R.id.imdb_background);
        ViewUtils.setBackgroundCompat(imdbBackground, backgroundDrawable);

        backgroundDrawable = cardBackground();
        RelativeLayout imageWrapper = (RelativeLayout) findViewById(R.id.item_image_wrapper);
        ViewUtils.setBackgroundCompat(imageWrapper, backgroundDrawable);


        imdbRating = (ICTextView) findViewById(R.id.imdb_rating);
        imdbGenre = (ICTextView) findViewById(R.id.imdb_genre);
        imdbDirector = (ICTextView) findViewById(R.id.imdb_director);
        imdbActors = (ICTextView) findViewById(R.id.imdb_actors);

        imdbGenreTitle = (ICTextView) findViewById(R.id.imdb_genre_title);
        imdbDirectorTitle = (ICTextView) findViewById(R.id.imdb_director_title);
        imdbActorsTitle = (ICTextView) findViewById(R.id.imdb_actors_title);

        // After the first layout pass, measured heights are known. Each label then gets the height
        // of its value. For example, if the genre value wraps to 120 px, the genre label is set to
        // 120 px. Heights are read only at that moment, so text set after the listener has run
        // does not resize the labels.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {

                int height = imdbGenre.getHeight();
                ViewGroup.LayoutParams layoutParams = imdbGenreTitle.getLayoutParams();
                layoutParams.height = height;
                imdbGenreTitle.setLayoutParams(layoutParams);

                height = imdbDirector.getHeight();
                layoutParams = imdbDirectorTitle.getLayoutParams();
                layoutParams.height = height;
                imdbDirectorTitle.setLayoutParams(layoutParams);

                // The listener is removed before requestLayout. Otherwise the new pass would fire
                // it again and it would repeat on every layout.
                ViewUtils.removeLayoutListener(EVEventDetailsView.this, this);
                requestLayout();
            }
        });

        itemDateTime = (ICTextView) findViewById(R.id.item_date_time);
        // The clock icon is drawn to the left of the date text, in the shared details icon color;
        // the ticket icon on the price below uses the same color.
        final Drawable clockIcon = DrawableTinter.getTintedDrawable(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color));
        this.itemDateTime.setCompoundDrawablesWithIntrinsicBounds(clockIcon, null, null, null);

        itemName = (ICTextView) findViewById(R.id.item_name);

        moreDatesButton = (LinearLayout) findViewById(R.id.more_dates_button);
        // The more-dates button is filled with the content background color and outlined in the
        // primary color. Its icon, tinted at the end of the constructor, uses the same primary
        // color.
        Drawable drawable = DrawableFactory.getBorderDrawable(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.primary_color));
        ViewUtils.setBackgroundCompat(moreDatesButton, drawable);


        itemPrice = (ICTextView) findViewById(R.id.item_price);
        final Drawable ticketIcon = DrawableTinter.getTintedDrawable(R.drawable.events_ticket_icon, getResources().getColor(R.color.ev_event_item_details_icon_color));
        this.itemPrice.setCompoundDrawablesWithIntrinsicBounds(ticketIcon, null, null, null);

        this.organizerName = (ICTextView) findViewById(R.id.organizer_name);

        itemType = (ICTextView) findViewById(R.id.item_type);

        backgroundDrawable = cardBackground();
        hostWrapper = (RelativeLayout) findViewById(R.id.host_wrapper);
        ViewUtils.setBackgroundCompat(hostWrapper, backgroundDrawable);

        this.itemDescriptionText = (ICTextView) findViewById(R.id.item_description_text);

        backgroundDrawable = cardBackground();
        addressWrapper = (RelativeLayout) findViewById(R.id.address_wrapper);
        ViewUtils.setBackgroundCompat(addressWrapper, backgroundDrawable);

        this.hostName = (ICTextView) findViewById(R.id.host_name);

        backgroundDrawable = cardBackground();
        this.organizerWrapper = (LinearLayout) findViewById(R.id.organizer_wrapper);
        ViewUtils.setBackgroundCompat(organizerWrapper, backgroundDrawable);

        this.youtubeThumbnailViewWrapper = (RelativeLayout) findViewById(R.id.youtube_thumbnail_view_wrapper);

        // The overlay view over the video thumbnail is painted black with alpha 120 through
        // ColorUtils.withAlpha, and the play icon on top is tinted white.
        final int overlayBackgroundColor = ColorUtils.withAlpha(120, Color.parseColor("#000000"));
        View overlay = findViewById(R.id.youtube_overlay);
        overlay.setBackgroundColor(overlayBackgroundColor);

        final ImageView youtubePlayIcon = (ImageView) findViewById(R.id.youtube_play_icon);
        final Drawable playIcon = DrawableTinter.getTintedDrawable(R.drawable.play_video_icon, Color.parseColor("#FFFFFF"));
        youtubePlayIcon.setImageDrawable(playIcon);

        final RelativeLayout coverWrapper = (RelativeLayout) findViewById(R.id.cover_background);
        DrawableTinter.tintBackground(coverWrapper, Color.parseColor("#000000"));

        arrowImage = (ImageView) findViewById(R.id.suggest_edit_arrow_right);
        // Unlike the host and organizer arrows (#999999), this arrow takes its color from the
        // place section arrow color resource.
        final Drawable arrowDrawable = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, getResources().getColor(R.color.ev_place_section_arrow));
        arrowImage.setImageDrawable(arrowDrawable);

        backgroundDrawable = cardBackground();
        suggestEditWrapper = (RelativeLayout) findViewById(R.id.suggest_edit_wrapper);
        ViewUtils.setBackgroundCompat(suggestEditWrapper, backgroundDrawable);

        addressPictureBg = (SimpleDraweeView) findViewById(R.id.address_picture_bg);
        this.infoAddressText = (ICTextView) findViewById(R.id.info_address_text);
        this.itemImage = (ImageView) findViewById(R.id.item_image);
        this.hostImage = (SimpleDraweeView) findViewById(R.id.host_image);
        youtubeThumbnail = (SimpleDraweeView) findViewById(R.id.youtube_thumbnail_view);

        this.groupEventLogo = (SimpleDraweeView) findViewById(R.id.group_event_logo);
        this.organizerImage = (SimpleDraweeView) findViewById(R.id.organizer_image);

        final int moreDatesIconColor = getResources().getColor(R.color.primary_color);
        final Drawable moreDatesIcon = DrawableTinter.getTintedDrawable(R.drawable.multiple_dates, moreDatesIconColor);
        final ImageView moreDatesButtonIcon = (ImageView) findViewById(R.id.more_dates_icon);
        moreDatesButtonIcon.setImageDrawable(moreDatesIcon);
    }

    public SimpleDraweeView getAddressPictureBg() {
        return addressPictureBg;
    }

    public RelativeLayout getAddressWrapper() {
        return addressWrapper;
    }

    public LinearLayout getBackgroundYoutube() {
        return backgroundYoutube;
    }

    public LinearLayout getDescriptionWrapper() {
        return descriptionWrapper;
    }

    public SimpleDraweeView getGroupEventLogo() {
        return groupEventLogo;
    }

    public SimpleDraweeView getHostImage() {
        return hostImage;
    }

    public ICTextView getHostName() {
        return hostName;
    }

    public RelativeLayout getHostWrapper() {
        return hostWrapper;
    }

    public ICTextView getImdbActors() {
        return imdbActors;
    }

    public ICTextView getImdbActorsTitle() {
        return imdbActorsTitle;
    }

    public LinearLayout getImdbBackground() {
        return imdbBackground;
    }

    public ICTextView getImdbDirector() {
        return imdbDirector;
    }

    public ICTextView getImdbDirectorTitle() {
        return imdbDirectorTitle;
    }

    public ICTextView getImdbGenre() {
        return imdbGenre;
    }

    public ICTextView getImdbGenreTitle() {
        return imdbGenreTitle;
    }

    public ICTextView getImdbRating() {
        return imdbRating;
    }

    public ICTextView getItemDateTime() {
        return itemDateTime;
    }

    public ICTextView getItemDescriptionText() {
        return itemDescriptionText;
    }

    public ImageView getItemImage() {
        return itemImage;
    }

    public ICTextView getItemName() {
        return itemName;
    }

    public ICTextView getItemPrice() {
        return itemPrice;
    }

    public ICTextView getItemType() {
        return itemType;
    }

    public LinearLayout getMoreDatesButton() {
        return moreDatesButton;
    }

    public SimpleDraweeView getOrganizerImage() {
        return organizerImage;
    }

    public ICTextView getOrganizerName() {
        return organizerName;
    }

    public LinearLayout getOrganizerWrapper() {
        return organizerWrapper;
    }

    public RelativeLayout getSuggestEditWrapper() {
        return suggestEditWrapper;
    }

    public SimpleDraweeView getYoutubeThumbnail() {
        return youtubeThumbnail;
    }

    public RelativeLayout getYoutubeThumbnailViewWrapper() {
        return youtubeThumbnailViewWrapper;
    }

    /**
     * isImdb must be non-null, because it is unboxed in the if. true puts a white-tinted icon left
     * of the type text; false clears all four compound drawables.
     */
    public void setHasImdbType(Boolean isImdb) {
        if (isImdb) {
            Drawable clapper = DrawableTinter.getTintedDrawable(R.drawable.event_list_genre_icon, Color.parseColor("#FFFFFF"));
            itemType.setCompoundDrawablesWithIntrinsicBounds(clapper, null, null, null);
        } else {
            itemType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Puts a pin icon on the left and an arrow on the right, both tinted #999999, and then sets
     * the address text. Both drawables are created again on every call.
     */
    public void setInfoAddressText(String address) {
        final int compountDrawablesColor = Color.parseColor("#999999");

        final Drawable leftIcon = DrawableTinter.getTintedDrawable(R.drawable.pin_map_icon, compountDrawablesColor);
        final Drawable rightIcon = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, compountDrawablesColor);

        this.infoAddressText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null);


        this.infoAddressText.setText(address);
    }

    /**
     * Returns a new bordered drawable on each call, built from the content background and border
     * color resources.
     */
    private Drawable cardBackground() {
        // Set background color and border
        int backgroundColor = getResources().getColor(R.color.ev_event_content_background);
        int borderColor = getResources().getColor(R.color.ev_event_content_border);
        return DrawableFactory.getBorderDrawable(backgroundColor, borderColor);
    }
}
