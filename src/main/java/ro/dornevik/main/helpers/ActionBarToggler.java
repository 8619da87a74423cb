package ro.dornevik.main.helpers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

/**
 * Drives the main activity's action bar: a custom title view and a home button that switches
 * between the primary icon (back, below the root) and the secondary icon (menu, at the root).
 */
public class ActionBarToggler {
    private final ActionBar actionBar;
    private final Drawable primaryIcon;
    private final Drawable secondaryIcon;
    private final int titleColor;

    /**
     * The icons are tinted once here with their colours; the bar takes backgroundColor and shows
     * only the custom view, never its own title.
     */
    public ActionBarToggler(ActionBar actionBar, Drawable primaryIcon, Drawable secondaryIcon,
                            int backgroundColor, int titleColor, int primaryIconColor, int secondaryIconColor) {
        this.actionBar = actionBar;
        this.primaryIcon = DrawableTinter.tint(primaryIcon, primaryIconColor);
        this.secondaryIcon = DrawableTinter.tint(secondaryIcon, secondaryIconColor);
        this.titleColor = titleColor;

        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(this.secondaryIcon);
    }

    /**
     * Shows the bar, or hides it for screens that draw their own toolbar.
     */
    public void setShowPrimary(boolean show) {
        if (show) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    public void showPrimaryIcon() {
        actionBar.setHomeAsUpIndicator(primaryIcon);
    }

    public void showSecondaryIcon() {
        actionBar.setHomeAsUpIndicator(secondaryIcon);
    }

    /**
     * The view fills the space between the home button and the menu items.
     */
    public void setCustomView(View view) {
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout as the custom view; a plain text title takes the title colour.
     */
    public void setCustomViewResource(int layoutResId) {
        actionBar.setCustomView(layoutResId);
        View customView = actionBar.getCustomView();
        if (customView instanceof TextView) {
            ((TextView) customView).setTextColor(titleColor);
        }
    }

    public void hide() {
        actionBar.hide();
    }
}
