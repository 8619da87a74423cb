/*
 * Bottom sheet asking the user to confirm turning off notifications for a profile, with the
 * profile's avatar and a hint made of a prefix string and the person's full name. The profile
 * comes from newInstance and is saved and restored through the instance-state bundle. setupDialog
 * inflates the layout, matches the peek height to the content after its first layout, and opens
 * the sheet fully expanded. The unfollow button reports through RemoveNotificationsListener on the
 * target fragment; cancel only closes the sheet.
 */
package ro.dornevik.main.controllers.profile2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dornevik.android.tablesoccer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class RemoveNotificationsSheet extends BottomSheetDialogFragment {

    /**
     * Filled by newInstance or from saved state; setupDialog reads its avatar and names, so
     * creating the sheet any other way leaves it empty.
     */
    private UserProfile user;

    public static RemoveNotificationsSheet newInstance(UserProfile user) {
        RemoveNotificationsSheet sheet = new RemoveNotificationsSheet();
        sheet.user = user;
        return sheet;
    }

    /**
     * Requires a target fragment that implements RemoveNotificationsListener, or the cast throws.
     */
    public void confirm() {
        ((RemoveNotificationsListener) getTargetFragment()).onRemoveConfirmed();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            user = (UserProfile) savedInstanceState.getSerializable("user");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", user);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View contentView = View.inflate(getContext(), R.layout.ev_user_remove_notifications_bottom_sheet, null);
        dialog.setContentView(contentView);

        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for the first layout so the content height is known, sets the peek height
                // to it and then unregisters itself.
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(((View) contentView.getParent()));
                sheetBehavior.setPeekHeight(contentView.getHeight());
                ViewUtils.removeLayoutListener(contentView, this);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Looked up on the content's parent, the container that carries the bottom sheet
                // behaviour.
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(((View) contentView.getParent()));
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        ((ICTextView) contentView.findViewById(R.id.unfollow_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
                dismiss();
            }
        });

        ((ICTextView) contentView.findViewById(com.facebook.R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((ICSimpleDraweeView) contentView.findViewById(com.facebook.R.id.icon)).setImageURI(Uri.parse(user.getAvatarUrl()));

        ICTextView hint = contentView.findViewById(R.id.hint);
        String pref = getString(R.string.profile_popup_notifications_prefix);
        String name = user.getFirstName() + " " + user.getLastName();
        SpannableString message = new SpannableString(pref + name);

        // Two colour spans split the hint at the prefix's end, e.g. a 12-character prefix and an
        // 8-character name give grey over 0 to 11 and black over 12 to 19.
        message.setSpan(new ForegroundColorSpan(Color.parseColor("#767676")), 0, pref.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), pref.length(), pref.length() + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(message);
    }

    public interface RemoveNotificationsListener {
        void onRemoveConfirmed();
    }
}
