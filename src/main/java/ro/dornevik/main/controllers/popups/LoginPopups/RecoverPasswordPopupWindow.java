/*
 * Shows a full-screen password-recovery popup. The typed email is sent through
 * SessionManager.requestPasswordReset, and the result is shown as a success or error message
 * before the popup closes itself half a second later. A success also disables the send button, so
 * the request cannot be repeated from this popup. A support line below the form opens the system
 * email chooser, addressed to a recipient taken from the app settings. Every dismissal, whatever
 * its cause, is followed by a posted keyboard and focus reset.
 */
package ro.dornevik.main.controllers.popups.LoginPopups;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.EVFormTextField;
import ro.dornevik.main.toolbox.ICTextView;

public class RecoverPasswordPopupWindow extends PopupWindow {

    /**
     * Height of the scroll view in pixels, or -1 until the first global layout pass has measured
     * it.
     */
    private int mMeasuredHeight = -1;

    private Activity mActivity;

    /**
     * The focusable flag passed to super lets the email field receive keyboard input. mActivity is
     * assigned before setupViews because its listeners read it.
     */
    public RecoverPasswordPopupWindow(final Activity activity) {
        super(inflateView(activity), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        setupViews();
    }

    /**
     * Runs synchronously, unlike the login popup's reset. The callers in this file post it to the
     * main thread and check the activity before calling it.
     */
    private void resetState() {
        KeyboardUtils.hideKeyboard(mActivity);
        KeyboardUtils.resetFocus(mActivity, this.getContentView());
    }

    /**
     * Builds an ACTION_SEND intent with the message/rfc822 type, which limits the chooser to apps
     * that handle email. The subject reuses the recover title and the body starts empty. If no
     * activity can take the chooser, a short toast is shown instead.
     */
    private void sendRecoveryEmail() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // The recipient is a string resource whose id comes from the app settings. It is wrapped
        // in an array because EXTRA_EMAIL expects a String array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getContentView().getResources().getString(EVAppController.getInstance().getAppSettings().getFeedbackReceiverResId())});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getContentView().getResources().getString(R.string.ev_login_popup_title_recover));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void show() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Static because it is called inside super(...), before the instance exists.
     */
    private static View inflateView(Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        return inflator.inflate(R.layout.ev_popup_login_recover, null);
    }

    /**
     * self refers to the popup inside the anonymous listeners, where this means the listener
     * itself.
     */
    public void setupViews() {
        final RecoverPasswordPopupWindow self = this;
        // The reset is posted so it runs after dismissal completes, and it is skipped if the
        // activity is finishing by then.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        resetState();
                    }
                });
            }
        });

        final ScrollView scrollView = (ScrollView) this.getContentView().findViewById(R.id.scroll_view);
        final RelativeLayout pageWrapper = (RelativeLayout) this.getContentView().findViewById(R.id.page_wrapper);

        // pin the page to the scroll view's height once it has been measured
        if (mMeasuredHeight == -1) {
            // The scroll view's height is known only after the first layout, so the page wrapper
            // and second_wrapper get that fixed height then, making the page fill one screen of
            // the scroll view. The listener removes itself after this first pass, so the layout
            // triggered by its own param changes does not rerun it.
            this.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mMeasuredHeight = scrollView.getHeight();
                    Logger.log("measured login screen height", String.valueOf(mMeasuredHeight));
                    pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
                    self.getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
                    ViewUtils.removeLayoutListener(getContentView(), this);
                }
            });
        } else {
            pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
            this.getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    mMeasuredHeight));
        }

        final EVFormTextField emailField = (EVFormTextField) this.getContentView().findViewById(R.id.field_email);
        final CardView sendButton = (CardView) this.getContentView().findViewById(R.id.button_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email text is sent unchanged, together with the content view's context. All
                // view work in the callback is posted to the host activity's content view. If the
                // activity is finishing or is neither known type, nothing is shown and the popup
                // stays open.
                SessionManager.requestPasswordReset(self.getContentView().getContext(), emailField.getText().toString(), new SessionManager.LoginCallback() {
                    @Override
                    public void onResult(final boolean success, final String message) {
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        View contentView = null;
                        if (mActivity instanceof EVMainActivity) {
                            contentView = ((EVMainActivity) mActivity).getContentView();
                        } else if (mActivity instanceof EVSplashscreenActivity) {
                            contentView = ((EVSplashscreenActivity) mActivity).getContentFrame();
                        }

                        if (contentView != null) {
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success, the click listener is removed and the card is
                                    // greyed. Taps and the Done key, which calls performClick,
                                    // then no longer send requests.
                                    if (success) {
                                        KeyboardUtils.showSuccess(mActivity, message);
                                        sendButton.setOnClickListener(null);
                                        sendButton.setCardBackgroundColor(Color.parseColor("#919191"));
                                    } else {
                                        KeyboardUtils.showError(mActivity, message);
                                    }

                                    // close the popup shortly after showing the result
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    // After 500 ms the popup closes on both success and failure,
                                    // but only if it is still showing, so a popup already closed
                                    // with the back button is not dismissed again. The activity is
                                    // checked again because it may have started finishing during
                                    // the delay.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isShowing()) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mActivity == null || mActivity.isFinishing())
                                                            return;
                                                        resetState();
                                                        dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Pressing Done on the keyboard triggers the send button. Once a success has removed that
        // button's listener, this does nothing. Returning false keeps the default Done handling.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                }
                return false;
            }
        });

        ImageView goBackButton = (ImageView) this.getContentView().findViewById(R.id.button_back);
        goBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is posted and guarded like the delayed close above, so the keyboard
                // reset and the dismiss run together on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        resetState();
                        dismiss();
                    }
                });
            }
        });

        TextView supportText = (ICTextView) this.getContentView().findViewById(R.id.button_support);
        String defaultText = this.getContentView().getResources().getString(R.string.ev_login_popup_recover_support_hint);
        // The name shown here comes from the feedback_receiver string. The address used by
        // sendRecoveryEmail comes from the resource id in the app settings.
        String supportName = this.getContentView().getResources().getString(R.string.feedback_receiver);

        // The hint and the name are joined and coloured separately: white over the hint and the
        // login-button colour over the name. For example, a 20-character hint and an 8-character
        // name give 28 characters, with white over 0 to 20 and the accent colour over 20 to 28,
        // end indexes exclusive.
        SpannableString finalText = new SpannableString(defaultText + supportName);
        finalText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, defaultText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(this.getContentView().getResources().getColor(R.color.login_button_background)), defaultText.length(),
                finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportText.setText(finalText);
        // Tapping the support line opens the email chooser; the popup itself stays open.
        supportText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecoveryEmail();
            }
        });
    }
}
