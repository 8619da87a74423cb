/*
 * Shows a place's contact groups as one row of tappable buttons inside a recycled list item. The
 * constructor inflates the row and paints the shared section background. bind then looks at the
 * single child of the wrapper layout and keeps it if it is the view type that matches the group
 * count; otherwise it clears the wrapper and adds a fresh one. Each button gets its group's name
 * as text and reports that group to the adapter's listener when tapped.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionSingleView;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionThreeItemsView;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionTwoItemsView;

/**
 * The list recycles instances, so every bind must fully overwrite the button texts and click
 * listeners set by the previous bind.
 */
public class ActionsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Container that holds at most one action view, at child index 0; bind relies on that index to
     * find the view to reuse.
     */
    private RelativeLayout wrapper;

    public ActionsViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_actions, parent, false));
        wrapper = itemView.findViewById(R.id.wrapper);
        // Uses the same layered section background as the other place-detail rows, so this row
        // lines up with their margins and border.
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
    }

    public void bind(Context context, final ArrayList<ContactGroup> groups, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        // Reuse the current action view only when it fits the number of groups
        View selectedView = null;
        int childCount = wrapper.getChildCount();
        if (childCount > 0) {
            selectedView = wrapper.getChildAt(0);
        }
        // The group count picks the layout: 1 uses the single view, 2 the two-button view, and
        // every other count the three-button view, which reads only the first three groups.
        switch (groups.size()) {
            case 1: {
                // A view of another type left by an earlier bind is discarded, and clearing
                // selectedView makes the next block build a new one.
                if (selectedView != null && !(selectedView instanceof EVPlaceContactActionSingleView)) {
                    wrapper.removeAllViews();
                    selectedView = null;
                }
                EVPlaceContactActionSingleView actionSingleView;
                if (selectedView == null) {
                    actionSingleView = new EVPlaceContactActionSingleView(context);
                    // Full width, with height taken from its own content, so the row grows to fit
                    // the buttons.
                    wrapper.addView(actionSingleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    actionSingleView = (EVPlaceContactActionSingleView) selectedView;
                }
                ICTextView actionButton = actionSingleView.getContactActionButton();
                actionButton.setText(groups.get(0).getName());
                // A new listener replaces the one from the previous bind. It captures this call's
                // list, so a tap reports the group currently shown, not one from an older item.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(0));
                    }
                });
                break;
            }
            case 2: {
                if (selectedView != null && !(selectedView instanceof EVPlaceContactActionTwoItemsView)) {
                    wrapper.removeAllViews();
                    selectedView = null;
                }
                EVPlaceContactActionTwoItemsView actionTwoItemsView;
                if (selectedView == null) {
                    actionTwoItemsView = new EVPlaceContactActionTwoItemsView(context);
                    wrapper.addView(actionTwoItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    actionTwoItemsView = (EVPlaceContactActionTwoItemsView) selectedView;
                }
                ICTextView actionButton = actionTwoItemsView.getContactActionButtonLeft();
                actionButton.setText(groups.get(0).getName());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(0));
                    }
                });

                // The same variable is reused for the right button; index 1 goes to the right side
                // and index 0 to the left.
                actionButton = actionTwoItemsView.getContactActionButtonRight();
                actionButton.setText(groups.get(1).getName());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(1));
                    }
                });

                break;
            }
            // Example: with five groups this branch builds the three-button view and shows groups
            // 0, 1 and 2 from left to right; groups 3 and 4 get no button.
            default: {
                if (selectedView != null && !(selectedView instanceof EVPlaceContactActionThreeItemsView)) {
                    wrapper.removeAllViews();
                    selectedView = null;
                }
                EVPlaceContactActionThreeItemsView actionThreeItemsView;
                if (selectedView == null) {
                    actionThreeItemsView = new EVPlaceContactActionThreeItemsView(context);
                    wrapper.addView(actionThreeItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    actionThreeItemsView = (EVPlaceContactActionThreeItemsView) selectedView;
                }
                ICTextView actionButton = actionThreeItemsView.getContactActionButtonLeft();
                actionButton.setText(groups.get(0).getName());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(0));
                    }
                });

                // The center button takes the second group, so the order on screen follows the
                // order of the list.
                actionButton = actionThreeItemsView.getContactActionButtonCenter();
                actionButton.setText(groups.get(1).getName());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(1));
                    }
                });
                actionButton = actionThreeItemsView.getContactActionButtonRight();
                actionButton.setText(groups.get(2).getName());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(groups.get(2));
                    }
                });
                break;
            }
        }
    }
}
