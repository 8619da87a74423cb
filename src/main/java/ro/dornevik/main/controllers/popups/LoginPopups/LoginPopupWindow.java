/*
 * Shows a full-screen login popup over the activity's decor view and sends each button to a login
 * path. Facebook goes through the hosting activity, Google through the session manager's
 * updateActivityUi, and email/password through SessionManager.loginWithEmail; two more buttons
 * open the register and password-recovery popups. The popup closes itself when its session
 * listener reports a logged-in change. That listener is added while the content view is attached
 * and removed both on detach and on dismiss. Every dismissal clears keyboard focus and then posts
 * the caller's onDismissAction to the main thread.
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
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Full-screen login popup with two pages, quick login and email/password, switched by visibility.
 * Its session listener is registered only while the popup is shown.
 */
public class LoginPopupWindow extends PopupWindow {
    private ImageView mButtonBack;
    /**
     * Height of the scroll view in pixels, or -1 until the first global layout pass has measured
     * it.
     */
    private int mMeasuredHeight = -1;
    /**
     * Caller's callback, posted to the main thread after every dismissal; it may be null, in which
     * case nothing is posted.
     */
    private Runnable onDismissAction;
    private Activity mActivity;
    /**
     * Application context handed to loginWithEmail, so that request receives the app-wide context
     * rather than the activity.
     */
    private Context appContext;
    private RelativeLayout mQuickLoginWrapper, mUserPassWrapper;
    private ScrollView svScrollView;
    /**
     * When true, the quick-login page shows a "just enter" button that closes the popup without
     * logging in, and the back button is hidden on that page.
     */
    private boolean allowJustEnter = false;


    /**
     * Passing true as the last super argument makes the popup focusable, so its text fields can
     * receive keyboard input. The fields are assigned before setupViews because its listeners and
     * the initial back-button visibility read mActivity and allowJustEnter.
     */
    public LoginPopupWindow(final Activity activity, boolean allowJustEnter, final Runnable onDismissAction) {
        super(inflateView(activity), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.allowJustEnter = allowJustEnter;
        this.mActivity = activity;
        this.appContext = activity.getApplicationContext();
        this.onDismissAction = onDismissAction;
        setupViews();
    }

    /**
     * Hides the keyboard and clears focus on a later main-thread pass rather than immediately, so
     * it runs after the current click or dismiss has been handled. It does nothing if by then the
     * activity is null or finishing.
     */
    private void resetFormState() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                KeyboardUtils.hideKeyboard(mActivity);
                KeyboardUtils.resetFocus(mActivity, getContentView());
            }
        });
    }

    /**
     * Facebook login lives on the hosting activity, so the click is forwarded only when that
     * activity is an EVMainActivity or EVSplashscreenActivity. With any other activity type the
     * click does nothing.
     */
    private View.OnClickListener createFacebookListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                if (mActivity instanceof EVMainActivity)
                    ((EVMainActivity) mActivity).loginWithFacebook();
                else if (mActivity instanceof EVSplashscreenActivity)
                    ((EVSplashscreenActivity) mActivity).loginWithFacebook();
            }
        };
    }

    /**
     * Hands the current activity to the session manager's updateActivityUi; unlike the Facebook
     * listener, it does not check whether the activity is finishing.
     */
    private View.OnClickListener createGoogleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVAppController.getInstance().getSessionManager().updateActivityUi(mActivity);
            }
        };
    }

	/**
	 * Closes the popup on any session change that reports logged in, as long as the activity is
	 * still alive; changes that report logged out are ignored.
	 */
	private SessionManager.SessionStateListener sessionListener = new SessionManager.SessionStateListener() {
		@Override
		public void onSessionStateChanged(int newState, SessionManager manager, boolean loggedIn) {
			if (loggedIn && mActivity != null && !mActivity.isFinishing()) LoginPopupWindow.this.dismiss();
		}
	};

    /**
     * Wires every view of the inflated layout and is called once, from the constructor.
     */
    private void setupViews() {
        setFocusable(true);
        setOutsideTouchable(true);
		// Registered while the content view is attached to a window and removed when it is
		// detached or the popup is dismissed.
		this.getContentView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				EVAppController.getInstance().getSessionManager().addStateListener(sessionListener);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EVAppController.getInstance().getSessionManager().removeStateListener(sessionListener);
			}
		});
        // Every dismissal, whichever button or listener causes it, passes through here. The
        // session listener is removed here as well as on detach. onDismissAction is posted rather
        // than run directly, so it executes after the popup has finished closing.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                resetFormState();
                EVAppController.getInstance().getSessionManager().removeStateListener(sessionListener);
                if (onDismissAction != null)
                    new Handler(Looper.getMainLooper()).post(onDismissAction);
            }
        });

        // When the session manager reports state 1 and the host is an EVMainActivity, Facebook
        // login starts as soon as the popup is built, before any button is pressed.
        if (mActivity != null && mActivity instanceof EVMainActivity && EVAppController.getInstance().getSessionManager().getSessionState() == 1) {
            ((EVMainActivity) mActivity).loginWithFacebook();
        }

        // The two page wrappers are kept in fields because the page-switch and back listeners
        // toggle their visibility later.
        svScrollView = (ScrollView) this.getContentView().findViewById(R.id.scroll_view);
        final RelativeLayout pageWrapper = (RelativeLayout) this.getContentView().findViewById(R.id.page_wrapper);
        mQuickLoginWrapper = (RelativeLayout) this.getContentView().findViewById(R.id.quick_login_wrapper);
        mUserPassWrapper = (RelativeLayout) this.getContentView().findViewById(R.id.user_pass_login_wrapper);

        // pin the pages to the scroll view's height once it has been measured
        if (mMeasuredHeight == -1) {
            // The scroll view has no height until the first layout pass, so a global layout
            // listener reads it then. The wrapper and both pages all get that fixed height, so
            // each page fills exactly one screen of the scroll view; for example, a 1700 px scroll
            // view yields three 1700 px views. The listener then removes itself, because its own
            // layout-param changes request another layout that would otherwise rerun it.
            this.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mMeasuredHeight = svScrollView.getHeight();
                    Logger.log("measured login screen height", String.valueOf(mMeasuredHeight));
                    pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
                    mQuickLoginWrapper.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
                    mUserPassWrapper.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
                    ViewUtils.removeLayoutListener(getContentView(), this);
                }
            });
        } else {
            pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
            mQuickLoginWrapper.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
            mUserPassWrapper.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMeasuredHeight));
        }

        ICTextView tvCreateHint = (ICTextView) this.getContentView().findViewById(R.id.quick_login_hint_create);
        // The create-account hint is a format string whose placeholder is filled with the app_name
        // resource.
        tvCreateHint.setText(String.format(tvCreateHint.getContext().getResources().getString(R.string.ev_login_popup_create_hint), tvCreateHint.getContext().getResources().getString(R.string.app_name)));
        ((CardView) this.getContentView().findViewById(R.id.quick_login_button_facebook)).setOnClickListener(createFacebookListener());
        ((CardView) this.getContentView().findViewById(R.id.quick_login_button_google)).setOnClickListener(createGoogleListener());
        ((CardView) this.getContentView().findViewById(R.id.quick_login_button_user_pass)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the email/password page. With that page visible, the first operand
                // of the back-button condition is true, so the back button always shows here
                // whatever allowJustEnter is.
                resetFormState();
                mQuickLoginWrapper.setVisibility(View.GONE);
                mUserPassWrapper.setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(mUserPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
            }
        });
        ((ICTextView) this.getContentView().findViewById(R.id.quick_login_button_create_account)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the register popup on top of this one without dismissing it. The popup is
                // built in a runnable posted to the activity's content view, so it is created
                // after this click finishes. For hosts other than the two known activity types,
                // contentView stays null and nothing opens.
                resetFormState();
                if (mActivity == null || mActivity.isFinishing())
                    return;
                View contentView = null;
                if (mActivity instanceof EVMainActivity)
                    contentView = ((EVMainActivity) mActivity).getContentView();
                else if (mActivity instanceof EVSplashscreenActivity)
                    contentView = ((EVSplashscreenActivity) mActivity).getContentFrame();
                if (contentView != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            RegisterPopupWindow register = new RegisterPopupWindow(mActivity);
                            register.show();
                        }
                    });
                }
            }
        });
        TextView tvJustEnter = (ICTextView) this.getContentView().findViewById(R.id.quick_login_button_just_enter);
        tvJustEnter.setVisibility(allowJustEnter ? View.VISIBLE : View.GONE);
        // A click listener is attached only when allowJustEnter is true; otherwise the view is
        // GONE and gets a null listener. Its dismiss runs the dismiss listener, so onDismissAction
        // still fires.
        tvJustEnter.setOnClickListener(allowJustEnter ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                resetFormState();
                dismiss();
            }
        } : null);
        ((ICTextView) this.getContentView().findViewById(R.id.user_pass_login_button_forgot)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same hosting pattern as create-account but opens the password-recovery
                // popup. Focus is reset both at click time and again just before that popup is
                // built.
                resetFormState();
                if (mActivity == null || mActivity.isFinishing())
                    return;
                View contentView = null;
                if (mActivity instanceof EVMainActivity)
                    contentView = ((EVMainActivity) mActivity).getContentView();
                else if (mActivity instanceof EVSplashscreenActivity)
                    contentView = ((EVSplashscreenActivity) mActivity).getContentFrame();
                if (contentView != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            resetFormState();
                            RecoverPasswordPopupWindow recover = new RecoverPasswordPopupWindow(mActivity);
                            recover.show();
                        }
                    });
                }
            }
        });

        final EVFormTextField etEmail = (EVFormTextField) this.getContentView().findViewById(R.id.user_pass_login_field_email);
        final EVFormTextField etPass = (EVFormTextField) this.getContentView().findViewById(R.id.user_pass_login_field_password);
        final CardView loginBtn = (CardView) this.getContentView().findViewById(R.id.user_pass_login_button_log_in);
        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFormState();
                // The field text is read at click time and sent as-is. A successful result does
                // nothing here; the popup closes only if the session listener later reports a
                // logged-in state. A failure is shown as an error posted on the host's content
                // view. That step is skipped if the activity is finishing or is neither known
                // activity type.
                EVAppController.getInstance().getSessionManager().loginWithEmail(appContext, etEmail.getText().toString(), etPass.getText().toString(), new SessionManager.LoginCallback() {
                    @Override
                    public void onResult(final boolean success, final String message) {
                        if (success) {
                            return;
                        } else {
                            if (mActivity == null || mActivity.isFinishing()) return;
                            View contentView = null;
                            if (mActivity instanceof EVSplashscreenActivity) {
                                contentView = ((EVSplashscreenActivity) mActivity).getContentFrame();
                            } else if (mActivity instanceof EVMainActivity) {
                                contentView = ((EVMainActivity) mActivity).getContentView();
                            }
                            if (contentView != null) {
                                contentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success)
                                            KeyboardUtils.showSuccess(mActivity, message);
                                        else
                                            KeyboardUtils.showError(mActivity, message);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        // Pressing the keyboard's Done key on the password field submits the form by simulating a
        // click on the login button. Returning false leaves the event unconsumed, so the system's
        // default Done handling still runs.
        etPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();
                }
                return false;
            }
        });
        ((CardView) this.getContentView().findViewById(R.id.user_pass_login_button_facebook)).setOnClickListener(createFacebookListener());
        ((CardView) this.getContentView().findViewById(R.id.user_pass_login_button_google)).setOnClickListener(createGoogleListener());

        // The back button is assigned here, after the page-switch listener that uses it is built.
        // That listener reads mButtonBack only when clicked, which is always after this
        // assignment.
        mButtonBack = (ImageView) this.getContentView().findViewById(R.id.popup_login_button_back);
        mButtonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFormState();
                // From the email/password page, the button returns to the quick-login page and
                // reapplies the visibility rule, which hides the button when allowJustEnter is
                // true. From the quick-login page, it closes the popup.
                if (mUserPassWrapper.getVisibility() == View.VISIBLE) {
                    mQuickLoginWrapper.setVisibility(View.VISIBLE);
                    mUserPassWrapper.setVisibility(View.GONE);
                    mButtonBack.setVisibility(mUserPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
                } else {
                    dismiss();
                }
            }
        });

        // The layout decides which page starts visible. For example, a visible quick page with
        // allowJustEnter true gives GONE, leaving "just enter" as the way out. With allowJustEnter
        // false the result is VISIBLE, so the user can still close the popup.
        mButtonBack.setVisibility(mUserPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
    }


    /**
     * Static because it runs inside the super(...) call, before the instance exists. With a null
     * parent, the layout root's own layout params are dropped, and the popup's MATCH_PARENT size
     * applies instead.
     */
    private static View inflateView(Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        return inflator.inflate(R.layout.ev_popup_login, null);
    }

    /**
     * Anchors the full-screen popup to the bottom of the activity's decor view. It is skipped when
     * the activity is null or finishing, so no window is added for an activity that is going away.
     */
    public void show() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
