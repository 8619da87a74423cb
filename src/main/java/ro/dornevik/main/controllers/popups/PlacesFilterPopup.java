/*
 * Shows a full-window filter editor grouped by category, working on a deep copy of the given
 * filters. refreshFilters rebuilds every category header and its option buttons from the copy.
 * Each button keeps its FilterOption as a tag, so a click updates the view and the model together,
 * and radio_button categories clear any other selected sibling. Reset clears every option and
 * rebuilds, close discards the copy, and apply hands the edited copy to the listener before
 * closing.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.rits.cloning.Cloner;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

import ro.dornevik.main.filter.Filter;
import ro.dornevik.main.filter.FilterOption;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlacesFilterPopup extends PopupWindow {

    private Context context;
    /**
     * Edited in place by option clicks and by reset; the caller's objects stay as they were
     * because this is a deep copy.
     */
    private ArrayList<Filter> filterCategories;
    private FilterListener listener;

    private ImageView closeButton;
    private ICTextView resetButton;
    private ICTextView applyButton;

    private LinearLayout filterContainer;

    public PlacesFilterPopup(ArrayList<Filter> filterCategories, Context context, FilterListener listener) {
        // Full-size window; the last argument makes it focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        this.context = context;
        // Work on a copy; changes reach the listener only on apply.
        Cloner cloner = new Cloner();
        this.filterCategories = cloner.deepClone(filterCategories);
        this.listener = listener;

        initViews();
    }

    /**
     * Inflates the layout, styles the apply button, fills the list once, and then wires the three
     * buttons; the content view is set last, after every view is ready.
     */
    private void initViews() {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.places_filter_by_criterias, null);

        closeButton = popupView.findViewById(R.id.close);
        ICTextView topTitle = popupView.findViewById(R.id.filters_top_title);
        topTitle.setText(context.getResources().getText(R.string.filters_top_message));
        resetButton = popupView.findViewById(R.id.filter_bar_reset);
        applyButton = popupView.findViewById(R.id.filter_bar_apply);

        // The apply button gets a rectangular layer built from the border dimension, the primary
        // colour and white.
        Drawable backGroundDrawable = DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_border),
                applyButton.getResources().getColor(R.color.primary_color), Color.parseColor("#FFFFFF"));

        ViewUtils.setBackgroundCompat(applyButton, backGroundDrawable);

        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_left_right);
        int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_top_bottom);

        applyButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight,paddingTopBottom);
        filterContainer = popupView.findViewById(R.id.scrollContainerList);
        refreshFilters();

        // Reset clears the model rather than the views and then rebuilds, so the new buttons all
        // show as unselected.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Filter category : filterCategories) {
                    for (FilterOption filter : category.getOptions()) {
                        filter.setSelected(false);
                    }
                }
                refreshFilters();
            }
        });
        // Closing skips the listener, so any edits made here are dropped.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this popup's copy, including the options changed here.
                listener.onFiltersApplied(filterCategories);
                dismiss();
            }
        });

        this.setFocusable(true);
        setOutsideTouchable(true);
        this.setContentView(popupView);

    }

    /**
     * Rebuilds the whole list from filterCategories. The container is emptied first so that a
     * reset does not stack a second set of views under the first. For each category it adds a
     * title row with a black-tinted, fit-centre image and a 20 px top margin, then a flow layout
     * holding one button per option.
     */
    private void refreshFilters() {

        filterContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        for (Filter category : filterCategories) {
            final View filtersCategoryItem = inflater.inflate(R.layout.places_filters_category_title, null);
            ICTextView cTitle = filtersCategoryItem.findViewById(R.id.category_title);
            cTitle.setText(category.getName());

            final ICSimpleDraweeView categoryImageView = filtersCategoryItem.findViewById(R.id.category_title_image);
            categoryImageView.getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(context.getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP));
            categoryImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            categoryImageView.setImageURI(Uri.parse(category.getImageUrl()));

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0, 20, 0, 0);

            filterContainer.addView(filtersCategoryItem, linearLayoutParams);

            FlowLayout filterFlowLayout = (FlowLayout) inflater.inflate(R.layout.places_filters_flow_layout, null);

            for (final FilterOption filter : category.getOptions()) {
                final RelativeLayout filterItemLayout = (RelativeLayout) inflater.inflate(R.layout.places_filter_button, filterFlowLayout, false);
                // The tag lets the radio logic reach the model option from a sibling view.
                filterItemLayout.setTag(filter);
                final TextView textView = filterItemLayout.findViewById(R.id.filterButtonText);
                final ImageView imageView = filterItemLayout.findViewById(R.id.filterButtonImage);

                // Every button starts out looking unselected; stored selections are restored by
                // the performClick below.
                textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                textView.setText(filter.getName());
                textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));

                filterItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(View v) {
                        // Toggles the view's selected state, the text colour, the bullet image and
                        // the option's selected flag together, so the view and the model stay in
                        // step.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));
                            filter.setSelected(false);
                        } else {
                            v.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_active_text));
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_selected));
                            filter.setSelected(true);

                        }

                        // Radio-button categories keep only one option selected.
                        if (category.getFilterType().compareToIgnoreCase("radio_button") == 0) {
                            // Walks the buttons in the same flow layout and deselects, in both
                            // view and model, any selected one whose option is not equal to the
                            // clicked one.
                            ViewGroup parent = (ViewGroup) v.getParent();
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                View child = parent.getChildAt(i);
                                if (child instanceof RelativeLayout) {
                                    RelativeLayout childLayout = (RelativeLayout) child;
                                    if (childLayout.isSelected()) {
                                        FilterOption parentOption = (FilterOption) childLayout.getTag();
                                        if (!filter.equals(parentOption)) {
                                            childLayout.setSelected(false);
                                            parentOption.setSelected(false);
                                            if (childLayout.findViewById(R.id.filterButtonText) != null)
                                                ((TextView) childLayout.findViewById(R.id.filterButtonText))
                                                        .setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                                            if (childLayout.findViewById(R.id.filterButtonImage) != null)
                                                ((ImageView) childLayout.findViewById(R.id.filterButtonImage))
                                                        .setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                ViewGroup.MarginLayoutParams flowLayoutParams = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives each option button a 10 px margin on every side inside the flow layout.
                flowLayoutParams.setMargins(10, 10, 10, 10);
                filterFlowLayout.addView(filterItemLayout, flowLayoutParams);

                // Replays a click to show a stored selection. Example: in a radio category with A
                // and B both stored as selected, A's click selects A; then B is added, and its
                // click selects B and clears A, so only the last selected option survives.
                if (filter.isSelected())
                    filterItemLayout.performClick();
            }

            filterContainer.addView(filterFlowLayout);

        }
    }

    /**
     * Shows the popup anchored to the given view's window, at the bottom with zero offsets.
     */
    public void showAtLocation(View anchor) {
        super.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called by the apply button with the edited copy of the categories.
     */
    public interface FilterListener {
        void onFiltersApplied(ArrayList<Filter> categories);
    }
}
