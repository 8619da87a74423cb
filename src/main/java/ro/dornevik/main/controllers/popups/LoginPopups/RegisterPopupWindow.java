/*
 * Shows a full-screen account-registration popup with last name, first name, email, password and
 * repeat-password fields. All five values are passed unchanged to the session manager's
 * registerWithEmail. A successful result closes the popup on the main thread. A failure keeps the
 * popup open and shows the message as an error on the host activity's content view. The back
 * button and every dismissal clear the keyboard and focus; each step is posted to the main thread
 * and skipped once the activity is finishing.
 */
package ro.dornevik.main.controllers.popups.LoginPopups;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

public class RegisterPopupWindow extends PopupWindow {

    /**
     * Height of the scroll view in pixels, or -1 until the first global layout pass has measured
     * it.
     */
    private int mMeasuredHeight = -1;

    private Activity mActivity;

    /**
     * The popup is focusable so its text fields can receive keyboard input. mActivity is set
     * before setupViews because its listeners read it.
     */
    public RegisterPopupWindow(final Activity activity) {
        super(inflateView(activity), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        setupViews();
    }

    /**
     * Runs synchronously; every caller in this file posts it to the main thread and checks the
     * activity first.
     */
    private void resetState() {
        KeyboardUtils.hideKeyboard(mActivity);
        KeyboardUtils.resetFocus(mActivity, this.getContentView());
    }

    public void show() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Static because it runs inside super(...), before the instance exists.
     */
    private static View inflateView(Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        return inflator.inflate(R.layout.ev_popup_login_register, null);
    }

    /**
     * self refers to the popup inside the anonymous listeners, where this means the listener
     * rather than the popup.
     */
    public void setupViews() {
        final RegisterPopupWindow self = this;
        // The reset is posted so it runs after dismissal finishes, and it is skipped if the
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
            // On the first layout, the page wrapper and second_wrapper get the scroll view's
            // measured height, so the form fills one screen of it. The listener removes itself, so
            // later layouts, including the one its own param change requests, do not rerun it.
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
            this.getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
        }

        final EVFormTextField lastNameField = (EVFormTextField) this.getContentView().findViewById(R.id.field_last_name);
        final EVFormTextField firstNameField = (EVFormTextField) this.getContentView().findViewById(R.id.field_first_name);
        final EVFormTextField emailField = (EVFormTextField) this.getContentView().findViewById(R.id.field_email);
        final EVFormTextField passwordField = (EVFormTextField) this.getContentView().findViewById(R.id.field_password);
        final EVFormTextField repeatPasswordField = (EVFormTextField) this.getContentView().findViewById(R.id.field_repeat_password);
        final CardView createButton = (CardView) this.getContentView().findViewById(R.id.button_create);
        createButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values are read at click time and passed in this order: last name, first
                // name, email, password, repeat password. mActivity, not the application context,
                // is passed as the context.
                EVAppController.getInstance().getSessionManager().registerWithEmail(mActivity, lastNameField.getText().toString(), firstNameField.getText()
                        .toString(), emailField.getText().toString(), passwordField.getText().toString(), repeatPasswordField.getText().toString(),
                        new SessionManager.LoginCallback() {
                    @Override
                    public void onResult(final boolean success, final String message) {
                        // On success, the dismissal is posted to the main thread and guarded
                        // against a finishing activity. The dismiss listener then posts the
                        // keyboard reset once more.
                        if (success) {
                            {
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
                        } else {
                            // On failure, the popup stays open so the fields can be corrected. The
                            // error is posted to the host activity's content view; nothing is
                            // shown when the activity is finishing or is neither EVMainActivity
                            // nor EVSplashscreenActivity.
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
                                        if (success) {
                                            KeyboardUtils.showSuccess(mActivity, message);
                                        } else {
                                            KeyboardUtils.showError(mActivity, message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Pressing Done on the last field submits the form by simulating a click on the create
        // button. Returning false leaves the default Done handling in place.
        repeatPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createButton.performClick();
                }
                return false;
            }
        });

        ImageView goBackButton = (ImageView) this.getContentView().findViewById(R.id.button_back);
        goBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without registering. As on the success path, the reset and dismiss are
                // posted together and skipped once the activity is finishing.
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
    }
}
