/*
 * Renders the full detail view of one offer in a RecyclerView and reports taps to an
 * OfferActionListener. The constructor inflates the layout once and applies fixed styling: a
 * gradient over the cover, a tinted calendar icon and a bordered place logo. bind fills the name,
 * description, availability text, photo, offer type and place, then calls bindContactActions,
 * which rebuilds the optional call-to-action button. Photo taps reach onImageClick, the place row
 * reaches onContactClick with the place, and the action button reaches onPlaceClick with its
 * ContentTarget.
 */
package ro.dornevik.main.views.offers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleView;

public class OfferViewHolder extends RecyclerView.ViewHolder {

    private ICTextView description;
    private ICTextView name;
    private ICTextView type;

    private ImageView image;
    private ICTextView placeName;

    private ICTextView placeType;
    private LinearLayout placeWrapper;
    private SimpleDraweeView placeImage;
    private ICTextView scheduleText;

    public OfferViewHolder(Context context, ViewGroup itemViewParent) {
        super(LayoutInflater.from(context).inflate(R.layout.offer_view, itemViewParent, false));

        LinearLayout coverGradient = (LinearLayout) itemView.findViewById(R.id.cover_gradient);
        ViewUtils.setBackgroundCompat(coverGradient, PlaceDrawables.createGradientBackground(itemView.getContext()));
        placeWrapper = (LinearLayout) itemView.findViewById(R.id.item_place_wrapper);

        name = (ICTextView) itemView.findViewById(R.id.item_name);
        type = (ICTextView) itemView.findViewById(R.id.item_type);
        description = (ICTextView) itemView.findViewById(R.id.item_description);
        placeName = (ICTextView) itemView.findViewById(R.id.item_place_name);
        placeType = (ICTextView) itemView.findViewById(R.id.item_place_type);
        image = (ImageView) itemView.findViewById(R.id.item_image);

        scheduleText = (ICTextView) itemView.findViewById(R.id.info_schedule_text);
        // The calendar icon goes at the start of the schedule text, tinted to the primary color.
        scheduleText.setCompoundDrawables(DrawableTinter.tint(R.drawable.offer_calendar_icon, itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        placeImage = (SimpleDraweeView) itemView.findViewById(R.id.item_place_image);
        ViewUtils.setBackgroundCompat(placeImage, DrawableFactory.createRectLayer(
                itemView.getResources().getDimensionPixelSize(R.dimen.ec_offer_place_logo_border),
                itemView.getResources().getColor(R.color.ev_offer_place_logo_border),
                Color.parseColor("#FFFFFF")
        ));
    }

    /**
     * Rebuilds the call-to-action area on every bind. Existing children are removed first so a
     * recycled holder never stacks buttons, and one action view is added only when the offer has a
     * call to action. Layouts without the wrapper skip this step entirely.
     */
    protected void bindContactActions(final Offer offer, final OfferActionListener listener) {
        final ContentTarget contentTarget = offer.getCallToAction();
        RelativeLayout contactActionsView = (RelativeLayout) itemView.findViewById(R.id.memento_and_actions_wrapper);
        if (contactActionsView == null) {
            //we have no memento contact actions
            return;
        }
        contactActionsView.removeAllViews();

        if (contentTarget != null) {
            EVEventOfferContactActionSingleView contactActions = new EVEventOfferContactActionSingleView(itemView.getContext());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            contactActionsView.addView(contactActions, new RelativeLayout.LayoutParams(-1, -2));

            // The null check above lets bindContactButton read the call to action without a check
            // of its own.
            bindContactButton(contactActions.getContactActionButton(), offer, listener);
        }
    }

    public void bind(final Offer offer, final OfferActionListener listener) {
        // A missing name is set to empty text rather than skipped, so a recycled view drops the
        // previous offer's name.
        if (offer.getName() != null) {
            name.setText(offer.getName());
        } else {
            name.setText("");
        }

        if (offer.getDescription() == null) {
            this.description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(offer.getDescription());
        }
        // Availability text takes three forms. A start date with no end gives the "from" label
        // with the day and short month. A start and end sharing a start time gives the "available"
        // label with the schedule summary. Any other pair gives the "between" label with the
        // summary.
        if (offer.getStartAt() != null) {
            if (offer.getEndAt() == null) {
                DateHelper date2 = new DateHelper(offer.getStartAt());
                String prefix = itemView.getResources().getString(R.string.offers_available_from) + " ";
                int size = prefix.length();//only the part after the label is bold
                // As an example, with a label of "From" the prefix "From " has length 5; with date
                // "12 Mar" the text is 11 characters long and the bold span covers indexes 5 to
                // 11.
                String labelWithDate = prefix + date2.getDayOfMonth() + " " + date2.getShortMonthName();
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(labelWithDate);
                spanTxt.setSpan(new StyleSpan(Typeface.BOLD), size, labelWithDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scheduleText.setText(spanTxt);
            } else {
                MatchSchedule matchSchedule = new MatchSchedule(offer.getStartAt(), offer.getEndAt());
                if (matchSchedule.isSameStartTime()) {
                    String prefix = itemView.getResources().getString(R.string.offers_available) + " ";
                    int size = prefix.length();//only the part after the label is bold
                    // The hyphen and the arrow are one character each, so the replacement keeps
                    // the length, and the bold start computed from the prefix still lines up.
                    String labelWithDate = (prefix + matchSchedule.getSummary()).replace("-", "\u2192");
                    SpannableStringBuilder spanTxt = new SpannableStringBuilder(labelWithDate);
                    spanTxt.setSpan(new StyleSpan(Typeface.BOLD), size, labelWithDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scheduleText.setText(spanTxt);
                } else {
                    String prefix = itemView.getResources().getString(R.string.offers_available_between) + " ";
                    int size = prefix.length();//only the part after the label is bold
                    String labelWithDate = (prefix + matchSchedule.getSummary()).replace("-", "\u2192");
                    SpannableStringBuilder spanTxt = new SpannableStringBuilder(labelWithDate);
                    spanTxt.setSpan(new StyleSpan(Typeface.BOLD), size, labelWithDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scheduleText.setText(spanTxt);
                }
            }
            // The row is shown only when a start date exists; without one it is hidden whatever
            // the end date is.
            scheduleText.setVisibility(View.VISIBLE);
        } else {
            scheduleText.setVisibility(View.GONE);
        }
        //img src
        EVAppController.getInstance().getImageLoader().get(offer.getPhotoUrl(), ImageLoader.getImageListener(image, R.drawable.placeholder_picture, R.drawable.placeholder_picture));

        // onImageClick passes no offer data, only the fact of the tap; the listener is reassigned
        // on each bind.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick();
            }
        });

        type.setText("# " + offer.getOfferTypeLabel());

        // Without a place, the texts and image are blanked and the click listener is removed, so a
        // recycled view neither shows nor opens the previous offer's place.
        if (offer.getPlace() != null) {
            placeName.setText(offer.getPlace().getName());
            // The category labels get the same hash-and-space prefix as the offer type.
            placeType.setText("# " + offer.getPlace().getCategoryLabels());
            Uri uri = Uri.parse(offer.getPlace().getLogoUrl());
            placeImage.setImageURI(uri);

            placeWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContactClick(offer.getPlace());
                }
            });
        } else {
            placeName.setText("");
            placeType.setText("");
            placeImage.setImageURI((Uri) null);
            placeWrapper.setOnClickListener(null);
        }
        bindContactActions(offer, listener);
    }

    /**
     * Expects offer.getCallToAction() to be non-null, which its only caller checks; a tap sends
     * that target to onPlaceClick.
     */
    private void bindContactButton(ICTextView actionView, final Offer offer, final OfferActionListener listener) {
        actionView.setText(offer.getCallToAction().getLabel());

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlaceClick(offer.getCallToAction());
            }
        });
    }

    /**
     * onPlaceClick receives the call-to-action target from the action button, and onContactClick
     * receives the offer's place from the place row.
     */
    public interface OfferActionListener {
        void onImageClick();

        void onPlaceClick(ContentTarget contentTarget);

        void onContactClick(Place2 place);
    }
}
