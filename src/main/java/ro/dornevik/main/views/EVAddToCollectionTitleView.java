/*
 * A title area holding one action bar button, bound to a config taken from AppConfig and centered
 * in the layout. Callers choose what the button runs through setCollectionButtonClickAction.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.widget.RelativeLayout;

import ro.dornevik.main.AppConfig;

public class EVAddToCollectionTitleView extends RelativeLayout {

    private EVActionBarButton actionButton;

    public EVAddToCollectionTitleView(Context context) {
        super(context);
        actionButton = new EVActionBarButton(context);
        actionButton.bind(AppConfig.actionBarButtons.getActionButton12());
        final LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(actionButton, layoutParams);
    }

    public void setCollectionButtonClickAction(Runnable action) {
        // Delegates to setAction, so on click the action is posted to the main looper, and it is
        // wired only while the button is enabled.
        actionButton.setAction(action);
    }
}
