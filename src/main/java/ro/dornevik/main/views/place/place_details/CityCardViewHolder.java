/*
 * Renders a place's city card: a badge button, a logo, optional long text and an optional
 * call-to-action with its own label and description. The constructor inflates the layout, applies
 * the section background and padding, and caches its views; bind fills them from the place's card.
 * Both taps go to the listener's info callback. The card area sends a field built from the card's
 * id and name, and the call-to-action sends the card's own field. Visibility is set in each branch
 * because a recycled holder may still carry the state of a previous card.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class CityCardViewHolder extends RecyclerView.ViewHolder {

    private ICTextView button;
    private ICSimpleDraweeView icon;
    private ICTextView text;
    private ICTextView strokeButton;
    private View separator;
    private ICTextView callToActionText;
    private RelativeLayout cardButton;

    public CityCardViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_city_card, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        int horizontalPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_details_padding_left_right);
        // Converts 15dp into pixels for the current screen; at a density of 2 that is 30 px. This
        // padding replaces whatever the layout set, and there is no top padding.
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, itemView.getContext().getResources().getDisplayMetrics());
        itemView.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        button = itemView.findViewById(R.id.button_full);
        icon = itemView.findViewById(com.facebook.R.id.icon);
        text = itemView.findViewById(com.facebook.R.id.text);
        strokeButton = itemView.findViewById(R.id.button_stroke);
        separator = itemView.findViewById(R.id.separator);
        callToActionText = itemView.findViewById(R.id.call_to_action_text);
        cardButton = itemView.findViewById(R.id.city_card_button);
    }

    public void bind(Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final PageCard card = place.getCityCard();

        button.setText(card.getBadge());
        icon.setImageURI(Uri.parse(card.getLogoUrl()));

        String fullText = card.getLargeText();
        // Blank text, such as only spaces, counts as missing and hides the view so it takes no
        // space.
        if (fullText == null || fullText.trim().isEmpty()) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(fullText);
            text.setVisibility(View.VISIBLE);
        }

        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time from the final card captured here, typed as a city card and
                // carrying the card's numeric id as a string.
                ContentField field = new ContentField(EntityTypes.EntityType.CITY_CARD, String.valueOf(card.getId()), card.getName());
                listener.onInfoClick(field);
            }
        });
        final ContentField callToAction = card.getCallToAction();
        if (callToAction == null) {
            separator.setVisibility(View.GONE);
            strokeButton.setVisibility(View.GONE);
        } else {
            // A missing description hides only the text; the button is still shown with its label.
            if (callToAction.getDescription() == null) {
                callToActionText.setVisibility(View.GONE);
            } else {
                callToActionText.setText(callToAction.getDescription());
                callToActionText.setVisibility(View.VISIBLE);
            }
            strokeButton.setText(callToAction.getLabel());
            strokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInfoClick(callToAction);
                }
            });

            separator.setVisibility(View.VISIBLE);
            strokeButton.setVisibility(View.VISIBLE);
        }
    }
}
