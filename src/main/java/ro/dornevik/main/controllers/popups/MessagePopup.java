/*
 * Shows a full-screen success or error message with an icon and a single button, drawn from the
 * message_popup layout. The content view is inflated by a static helper before the PopupWindow
 * constructor runs. bindContent then styles that view by the success flag and wires the taps that
 * dismiss it. show displays the popup only while the activity is not finishing.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.R;

import ro.dornevik.main.toolbox.ICTextView;

public class MessagePopup extends PopupWindow {
  private Activity activity;

  public MessagePopup(Activity activity, String message, String buttonText, boolean success) {
    // inflateContent is static because no instance method can run before super; the view it
    // returns becomes the content view that bindContent reads back with getContentView.
    super(inflateContent(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    bindContent(activity, message, buttonText, success);
  }

  private void bindContent(Activity activity, String message, String buttonText, boolean success) {
    this.activity = activity;

    View rootView = getContentView();
    // Tapping anywhere outside the message card dismisses the popup.
    rootView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MessagePopup.this.dismiss();
      }
    });

    LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content);
    // Empty listeners on the card and on the icon make them clickable, so taps on them are
    // consumed instead of reaching rootView and dismissing.
    content.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

      }
    });

    ImageView icon = (ImageView) rootView.findViewById(com.dornevik.android.tablesoccer.R.id.top_icon);
    icon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

      }
    });
    // The success flag picks the icon background, the icon image and the button background
    // together, e.g. false gives the error backgrounds and the close image.
    icon.setBackgroundResource(success ? com.dornevik.android.tablesoccer.R.drawable.ev_message_popup_icon_background_success
        : com.dornevik.android.tablesoccer.R.drawable.ev_message_popup_icon_background_error);
    icon.setImageDrawable(activity.getResources().getDrawable(
        success ? com.dornevik.android.tablesoccer.R.drawable.action_bar_icon_done
            : com.dornevik.android.tablesoccer.R.drawable.close_modal_white));

    ICTextView messageView = (ICTextView) rootView.findViewById(com.facebook.R.id.message);
    messageView.setText(message);

    TextView button = (ICTextView) rootView.findViewById(com.dornevik.android.tablesoccer.R.id.ok_button);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MessagePopup.this.dismiss();
      }
    });
    button.setBackgroundResource(success ? com.dornevik.android.tablesoccer.R.drawable.ev_message_popup_button_background_success
        : com.dornevik.android.tablesoccer.R.drawable.ev_message_popup_button_background_error);
    // A null buttonText falls back to the platform's "OK" string; an empty string is shown as is.
    button.setText(buttonText == null ? activity.getString(android.R.string.ok) : buttonText);
  }

  private static View inflateContent(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(com.dornevik.android.tablesoccer.R.layout.message_popup, null);
  }

  public void show() {
    // When the activity is finishing, show does nothing and no window is attached.
    if (activity != null && !activity.isFinishing()) {
      showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
  }
}
