/*
 * Renders one side menu item row: its name, an icon loaded from the item's image string, and a
 * notification count badge. A selected row shows bold white text and a white-tinted icon; other
 * rows use the regular font and the disabled menu color for both. Each bind sends a menu view
 * event to analytics, and each tap calls the listener first and then tracks a tap action.
 */
package ro.dornevik.main.adapters;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

class MenuItemViewHolder extends RecyclerView.ViewHolder {

    private ICTextView badge;
    private ICTextView text;
    private ICSimpleDraweeView icon;

    MenuItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.menu_left_v2_item, parent, false));

        badge = itemView.findViewById(R.id.badge);
        text = itemView.findViewById(com.facebook.R.id.text);
        icon = itemView.findViewById(com.facebook.R.id.icon);

        // The badge gets an oval background filled with the primary color, built once for each
        // holder rather than on every bind.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(itemView.getResources().getColor(R.color.primary_color));
        ViewUtils.setBackgroundCompat(badge, shapeDrawable);
    }

    final void bind(final EVLeftMenuItem menuItem, boolean isSelectedItem, final LeftMenuRecyclerAdapter.LeftMenuListener listener) {
        this.text.setText(menuItem.getName());
        this.text.setFont(isSelectedItem ? FontManager.FontStyle.ROBOTO_BOLD : FontManager.FontStyle.ROBOTO_REGULAR);
        this.text.setTextColor(isSelectedItem ? Color.parseColor("#FFFFFF") : itemView.getResources().getColor(R.color.ev_menu_v1_item_disabled));
        // The badge shows only for the NOTIFICATIONS item when the total is positive, so a total
        // of 3 shows "3". Zero, or any other item, hides it with GONE, so it takes no space and a
        // recycled row does not keep an old count.
        if (menuItem.getContentType() == EntityTypes.EntityType.NOTIFICATIONS && EVAppController.getInstance().getSettings().getTotalNotificationSize() > 0) {
            this.badge.setText(String.valueOf(EVAppController.getInstance().getSettings().getTotalNotificationSize()));
            this.badge.setVisibility(View.VISIBLE);
        } else {
            this.badge.setVisibility(View.GONE);
        }
        // Uses the same color as the text. SRC_ATOP colors the icon's visible pixels and keeps its
        // transparent areas.
        int colourChanger = isSelectedItem ? Color.parseColor("#FFFFFF") : itemView.getResources().getColor(R.color.ev_menu_v1_item_disabled);
        ColorFilter colourChangerFilter = new PorterDuffColorFilter(colourChanger, PorterDuff.Mode.SRC_ATOP);
        icon.getHierarchy().setActualImageColorFilter(colourChangerFilter);
        // A null image clears the icon so a recycled row does not keep the previous item's
        // picture.
        if (menuItem.getImage() == null) {
            this.icon.setImageURI((Uri) null);
        } else {
            Uri uri = Uri.parse(menuItem.getImage());
            this.icon.setImageURI(uri);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the tap is tracked.
                listener.onItemClick(menuItem);
                AnalyticsTracker.trackAction(AnalyticsCategory.MENU, AnalyticsAction.TAP, menuItem.getFilter(),
                        EntityTypes.toApiName(menuItem.getContentType()));
            }
        });

        // send menu item view to analytics
        AnalyticsTracker.trackEvent(AnalyticsCategory.MENU, menuItem.getFilter(),
                EntityTypes.toApiName(menuItem.getContentType()));
    }
}
