/*
 * Provides a coloured title bar for profile details, with a title and two action buttons, edit and
 * done. At most one button is visible after any show or hide call, because each show method hides
 * the other button before it sets its own action and makes its button visible.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class EVProfileDetailsTitleView extends RelativeLayout {

    private ICTextView titleText;
    private EVActionBarButton editButton;
    private EVActionBarButton doneButton;

    public EVProfileDetailsTitleView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.profile_details_title, this);

        // One colour is used for the title text and is passed to both buttons' bindWithColor, so
        // the whole bar shares it.
        int titleColor = getResources().getColor(R.color.nav_bar_items_color);
        setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));

        titleText = (ICTextView) findViewById(com.facebook.R.id.title);
        titleText.setTextColor(titleColor);

        editButton = (EVActionBarButton) findViewById(R.id.edit);
        editButton.bindWithColor(AppConfig.actionBarButtons.getActionButton11(), titleColor);
        doneButton = (EVActionBarButton) findViewById(R.id.done);
        doneButton.bindWithColor(AppConfig.actionBarButtons.getActionButton14(), titleColor);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The runnable replaces any earlier action on the edit button. hideButtons() only hides the
     * buttons and leaves their actions in place.
     */
    public void showEditButton(Runnable runnable) {
        doneButton.setVisibility(GONE);
        editButton.setAction(runnable);
        editButton.setVisibility(VISIBLE);
    }

    public void showDoneButton(Runnable runnable) {
        editButton.setVisibility(GONE);
        doneButton.setAction(runnable);
        doneButton.setVisibility(VISIBLE);
    }

    public void hideButtons() {
        editButton.setVisibility(GONE);
        doneButton.setVisibility(GONE);
    }
}
