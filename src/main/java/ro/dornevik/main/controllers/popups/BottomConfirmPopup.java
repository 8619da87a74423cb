/*
 * Shows a full-screen confirmation popup over a blurred capture of the activity's window, with a
 * message, a cancel action and an OK action. Cancel, or a tap anywhere outside the inner wrapper,
 * closes it; OK posts onConfirm to the main thread and then closes it. Callers construct it and
 * then call showAtBottom with a view from the window.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.StackBlur;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class BottomConfirmPopup extends PopupWindow
{
    private View contentView;

    public BottomConfirmPopup(Activity activity, CharSequence message, String cancelText, String okText, Runnable onConfirm)
    {
        // Created with no content and full-screen size; setupContent supplies the content view.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        setupContent(activity, message, cancelText, okText, onConfirm);
    }

    private void setupContent(Activity activity, CharSequence message, String cancelText, String okText, final Runnable onConfirm)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_bottom, null);

        TextView messageText = (ICTextView) contentView.findViewById(R.id.popup_message);
        TextView closeText = (ICTextView) contentView.findViewById(R.id.action_cancel);
        TextView okText2 = (ICTextView) contentView.findViewById(R.id.action_ok);

        messageText.setText(message);

        closeText.setText(cancelText);
        closeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        okText2.setText(okText);
        okText2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With a null onConfirm the OK action does nothing, not even close the popup.
                if (onConfirm != null)
                {
                    // Posting runs onConfirm on a later main-thread pass, after the popup has been
                    // dismissed.
                    new Handler(Looper.getMainLooper()).post(onConfirm);

                    dismiss();
                }
            }
        });

        // Taps on the dimmed area around the wrapper close the popup.
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        View contentLayout = (View) contentView.findViewById(R.id.popup_wrapper);
        // Setting even a null listener makes the wrapper clickable, so taps inside it are consumed
        // instead of reaching the closing listener on the outer view.
        contentLayout.setOnClickListener(null);

        final int backgroundColor = EVAppController.getInstance().getResources().getColor(R.color.fullscreen_popup_background_filter);
        // The window is captured once at construction, so later changes beneath the popup don't
        // show in its blurred background.
        Bitmap background = ImageUtils.captureWindow(activity);
        setBackgroundDrawable(StackBlur.createBlurredDrawable(activity.getApplicationContext(), background, 10, 8.0F, backgroundColor));

        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void dismiss()
    {
        super.dismiss();
    }

    public void showAtBottom(View parentView)
    {
        super.showAtLocation(parentView, 80, 0, 0);
    }
}
