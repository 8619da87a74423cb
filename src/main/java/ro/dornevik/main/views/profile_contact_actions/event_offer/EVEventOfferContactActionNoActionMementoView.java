package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;

/**
 * Bar with only the memento (save) button, for an event that has no contact actions. The caller
 * sets the button's click handler.
 */
public class EVEventOfferContactActionNoActionMementoView extends LinearLayout {

    private ImageView mementoButton;

    public EVEventOfferContactActionNoActionMementoView(Context context) {
        super(context);

        mementoButton = createMementoButton(this);
        addView(mementoButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ImageView getMementoButton() {
        return mementoButton;
    }

    /**
     * The memento button of the event and offer bars, bordered like the contact action buttons
     * beside it.
     */
    static ImageView createMementoButton(LinearLayout bar) {
        Context context = bar.getContext();
        ImageView button = new ImageView(context);
        button.setImageDrawable(DrawableTinter.tint(R.drawable.memento, context.getResources().getColor(R.color.primary_color)));

        int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        ViewUtils.setBackgroundCompat(button,
                DrawableFactory.createRectLayer(borderWidth, context.getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        context.getResources().getColor(R.color.ev_place_section_background)));

        // Padding is set after the background, since a new background drawable can replace it.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Puts the memento button to the right of the bar's inflated content, which keeps the rest of
     * the width.
     */
    static ImageView addMementoButton(LinearLayout bar) {
        bar.getChildAt(0).setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView button = createMementoButton(bar);
        bar.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
}
