/*
 * Runs a two-step SMS phone check in a full-screen pop-up. The phone page needs nine digits and a
 * ticked terms box; it POSTs the number to /sms.json. A 2xx reply switches to the code page, where
 * a four-digit code is PUT to the same path. A 30-second countdown keeps the resend button inert,
 * driven by a Handler that posts a fresh Runnable each second; resend just returns to the phone
 * page. A confirmed code marks the session phone-confirmed, opens the stored ContentField action
 * on the main activity and closes the pop-up. Errors and failures show a dialog whose closing
 * retries the same request.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

public class PhoneValidationPopup extends PopupWindow {

    private RelativeLayout phonePage;
    private RelativeLayout codePage;
    private EVBlackLoadingButton phoneButton;
    private EVBlackLoadingButton codeButton;
    private ImageView checkboxImage;
    /**
     * Half of the phone-page gate: the submit button stays disabled until this is true and the
     * number has nine digits.
     */
    private boolean termsChecked = false;
    private ICTextView phoneErrorLabel;
    private ICTextView codeErrorLabel;
    private ICTextView codeLabel;
    private ICEditText codeInput;
    private ICEditText phoneInput;
    private FrameLayout resendDelayWrapper;
    private ProgressBar resendProgressBar;
    private ICTextView resendText;
    private ICTextView resendButton;
    /**
     * Seconds left before resend is allowed; set back to 30 on each successful phone request and
     * lowered by the countdown task.
     */
    private int resendCountdown = 30;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * pop-up; that thread must have one, normally the main thread.
     */
    private Handler countdownHandler = new Handler();
    /**
     * The action opened once the code is accepted; it is only used when the activity is an
     * EVMainActivity.
     */
    private ContentField verifiedListener;
    private Activity activity;


    public PhoneValidationPopup(Activity activity, ContentField actionListener) {
        // No content view yet; initViews sets it. The last argument makes the window focusable so
        // the text fields can take keyboard input.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        this.activity = activity;
        this.verifiedListener = actionListener;

        // Resize mode makes the pop-up shrink when the soft keyboard opens, so the inputs and
        // buttons stay visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initViews();
    }

    // Ticks once per second until the resend button becomes available.
    private Runnable countdownTask() {
        // The count is lowered before it is checked: starting from 30, the first tick shows 29.
        // When it reaches 0 the delay overlay is hidden and no further tick is posted.
        return new Runnable() {
            @Override
            public void run() {
                resendCountdown --;

                if (resendCountdown > 0) {
                    updateResendCounter();

                    // A new Runnable is created for every tick rather than re-posting this one;
                    // removeCallbacksAndMessages(null) in requestCode still clears any that are
                    // pending.
                    countdownHandler.postDelayed(countdownTask(), 1000);
                } else {
                    resendDelayWrapper.setVisibility(View.GONE);
                }
            }
        };
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_sms_validation, null);

        phonePage = (RelativeLayout) view.findViewById(R.id.ask_phone_page);

        codePage = (RelativeLayout) view.findViewById(R.id.ask_code_page);
        // The code page stays hidden until a phone request gets a 2xx reply.
        codePage.setVisibility(View.GONE);

        phoneButton = (EVBlackLoadingButton) view.findViewById(R.id.ask_phone_button);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneSubmit();
            }
        });

        checkboxImage = (ImageView) view.findViewById(R.id.ask_phone_checkbox_image);
        // Sets the image for the starting unchecked state before any tap.
        updateCheckbox();
        checkboxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsChecked = !termsChecked;
                updateCheckbox();
                // Ticking or unticking changes whether the phone is complete, so the button state
                // is recomputed.
                updatePhoneButton();
            }
        });

        ICTextView readText = (ICTextView) view.findViewById(R.id.ask_phone_checkbox_text);
        readText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an EVMainActivity that isn't finishing can show the terms page; in any
                // other host the tap does nothing.
                if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {

                    // The terms URL comes from the app settings and gets the API's query
                    // parameters appended before a LinkWebFragment shows it.
                    final String params = EVAppController.getInstance().getAppSettings().getTermsOfUseUrl(activity);
                    final String linkUrl = ApiUrls.getInstance().appendParams(params);

                    String title = activity.getResources().getString(R.string.settings_text_terms_of_service);
                    LinkWebFragment linkWebFragment = new LinkWebFragment(title, linkUrl);
                    ((EVMainActivity) activity).showFragment(linkWebFragment, false);
                }
            }
        });

        phoneErrorLabel = (ICTextView) view.findViewById(R.id.ask_phone_error_label);


        phoneInput = (ICEditText) view.findViewById(R.id.ask_phone_edit_text);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePhoneButton();
                // Any edit clears the last server error shown for the phone.
                phoneErrorLabel.setText("");
            }

            @Override public void afterTextChanged(Editable s) {}
        });
        // Run once at start so the button is disabled while the field is empty.
        updatePhoneButton();
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Only the Done action submits, yet true is returned for every action, so the
                // keyboard's default handling never runs for this field.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    onPhoneSubmit();
                }
                return true;
            }
        });


        codeLabel = (ICTextView) view.findViewById(R.id.ask_code_label);

        codeButton = (EVBlackLoadingButton) view.findViewById(R.id.ask_code_button_ok);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeSubmit();
            }
        });

        resendDelayWrapper = (FrameLayout) view.findViewById(R.id.ask_code_resend_delay_wrapper);
        resendProgressBar = (ProgressBar) view.findViewById(R.id.ask_code_resend_delay_progress_bar);
        resendText = (ICTextView) view.findViewById(R.id.ask_code_resend_delay_text);
        resendButton = (ICTextView) view.findViewById(R.id.ask_code_resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown is still running.
                if (resendCountdown > 0) {
                    return;
                }

                // Clearing the number disables the phone button through the TextWatcher until nine
                // digits are typed again; the countdown is not restarted here.
                phoneInput.setText("");
                codePage.setVisibility(View.GONE);
                phonePage.setVisibility(View.VISIBLE);
                focusPhoneField();
            }
        });
        codeErrorLabel = (ICTextView) view.findViewById(R.id.ask_code_error_label);

        codeInput = (ICEditText) view.findViewById(R.id.ask_code_edit_text);

        setFocusable(true);
        // Touches outside the window can dismiss it while it is focusable.
        setOutsideTouchable(true);

        setContentView(view);

        // Posted so the focus and keyboard request run after the content view has been set up, not
        // during construction.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                focusPhoneField();
            }
        });
    }

    private boolean isCodeComplete() {
        // Exactly four characters: "123" and "12345" both fail.
        return codeInput.getText().length() == 4;
    }

    private boolean isPhoneComplete() {
        // Exactly nine characters with terms ticked; for example "712345678" passes only after the
        // tick, while ten digits never do.
        return phoneInput.getText().length() == 9 && termsChecked;
    }

    private void updatePhoneButton() {
        phoneButton.setEnabled(isPhoneComplete());
    }

    private void updateCheckbox() {
        checkboxImage.setImageResource(termsChecked
                ? R.drawable.incident_checkbox_selected : R.drawable.incident_checkbox);
    }

    /**
     * Called on each tick and on a new request, so the overlay is shown again even if an earlier
     * countdown hid it; the progress value is the seconds left.
     */
    private void updateResendCounter() {
        resendDelayWrapper.setVisibility(View.VISIBLE);
        resendProgressBar.setProgress(resendCountdown);
        String text = String.format(activity.getString(R.string.phone_validation_ask_code_resend_counter), resendCountdown);
        resendText.setText(text);
    }

    private void sendCode() {
        // The loading flag is what makes onCodeSubmit ignore repeat taps while this request is in
        // flight; each callback path that reaches the UI thread clears it.
        codeButton.setIsLoading(true);

        String url = ApiUrls.getInstance().buildUrl("/sms.json");

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("phone_token", codeInput.getText().toString());

        // The code is sent as phone_token in a PUT to the same path used to request it, with
        // authentication required.
        RequestBuilder requestBuilder = RequestBuilder.put(url, formBodyBuilder.build());
        requestBuilder.requireAuth();

        requestBuilder.setListener(new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response, boolean cached) {
                // Callbacks are ignored once the activity is gone; UI work is then moved onto the
                // main thread.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The outcome is read from the body's code field: 200–299 is success,
                        // anything else, including a missing field which optInt gives as 0, shows
                        // the body's message.
                        int code = response.optInt("code");
                        if (code >= 200 && code < 300) {
                            EVAppController.getInstance().getSessionManager().setUserPhoneConfirmed(true);

                            if (activity instanceof EVMainActivity) {
                                ((EVMainActivity) activity).openAction(verifiedListener);
                            }

                            // Both keyboard helpers run before dismiss so the keyboard doesn't
                            // stay open after the pop-up closes.
                            KeyboardUtils.hideKeyboard(activity);
                            KeyboardUtils.hideKeyboard(activity, codeInput);
                            dismiss();
                        } else {
                            codeErrorLabel.setText(response.optString("message"));
                        }

                        codeButton.setIsLoading(false);
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry runs sendCode again when the dialog closes, which sets the
                        // loading flag once more.
                        show404Dialog(new Runnable() {
                            @Override
                            public void run() {
                                sendCode();
                            }
                        });

                        codeButton.setIsLoading(false);
                    }
                });
            }

            @Override
            public void onFailure() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                sendCode();
                            }
                        });

                        codeButton.setIsLoading(false);
                    }
                });
            }
        });

        requestBuilder.build().submit();
    }

    private void requestCode() {
        // The loading flag blocks repeat submits in onPhoneSubmit until a callback clears it.
        phoneButton.setIsLoading(true);

        String url = ApiUrls.getInstance().buildUrl("/sms.json");

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // "+40" is prefixed to the nine typed digits; the same full number is shown on the code
        // page.
        formBodyBuilder.add("phone", "+40" + phoneInput.getText().toString());

        RequestBuilder requestBuilder = RequestBuilder.post(url, formBodyBuilder.build());
        requestBuilder.requireAuth();

        requestBuilder.setListener(new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response, boolean cached) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = response.optInt("code");
                        if (code >= 200 && code < 300) {
                            String text = String.format(
                                    activity.getString(R.string.phone_validation_ask_code_label),
                                    "+40" + phoneInput.getText().toString()
                            );
                            codeLabel.setText(text);

                            codePage.setVisibility(View.VISIBLE);
                            phonePage.setVisibility(View.GONE);

                            // Clears ticks still pending from an earlier request, so two countdown
                            // chains never run together and lower the count twice per second.
                            countdownHandler.removeCallbacksAndMessages(null);

                            resendCountdown = 30;
                            updateResendCounter();
                            countdownHandler.postDelayed(countdownTask(), 1000);

                            // Clears any code typed for an earlier request before moving focus to
                            // the field.
                            codeInput.setText("");
                            focusCodeField();
                        } else {
                            phoneErrorLabel.setText(response.optString("message"));
                        }

                        phoneButton.setIsLoading(false);
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the dialog calls requestCode again with the phone number as it
                        // then stands.
                        show404Dialog(new Runnable() {
                            @Override
                            public void run() {
                                requestCode();
                            }
                        });

                        phoneButton.setIsLoading(false);
                    }
                });
            }

            @Override
            public void onFailure() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                requestCode();
                            }
                        });

                        phoneButton.setIsLoading(false);
                    }
                });
            }
        });

        requestBuilder.build().submit();
    }

    private void onCodeSubmit() {
        // Ignored when the code isn't four characters or a send is already in flight.
        if (!isCodeComplete() || codeButton.isLoading()) {
            return;
        }

        sendCode();
    }

    private void onPhoneSubmit() {
        // Ignored when the phone page is incomplete or a request is already running.
        if (!isPhoneComplete() || phoneButton.isLoading()) {
            return;
        }

        requestCode();
    }

    private void focusPhoneField() {
        // Focus is requested even when the activity is finishing; only the keyboard call is
        // skipped then.
        phoneInput.requestFocus();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void focusCodeField() {
        codeInput.requestFocus();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The retry button only dismisses the dialog; the dismiss listener posts the action on the
     * main looper, so any way of closing the dialog, back included, runs the retry. If the
     * activity is finishing, no dialog is shown and nothing is retried.
     */
    private void showNoInternetDialog(final Runnable neutralAction) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVDialogWithTextView alertView = new EVDialogWithTextView(activity);

        String hintText = activity.getResources().getString(R.string.error_hint_no_internet);
        alertView.setText(hintText);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(alertView)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (neutralAction != null) {
                    new Handler(Looper.getMainLooper()).post(neutralAction);
                }
            }
        });
        dialog.show();
    }

    /**
     * Works the same as the no-internet dialog, but with the 404 hint text.
     */
    private void show404Dialog(final Runnable neutralAction) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVDialogWithTextView alertView = new EVDialogWithTextView(activity);

        String hintText = activity.getResources().getString(R.string.error_hint_404);
        alertView.setText(hintText);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(alertView)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (neutralAction != null) {
                    new Handler(Looper.getMainLooper()).post(neutralAction);
                }
            }
        });
        dialog.show();
    }

    public void showAtBottom(View anchorView) {
        // With both sizes set to match parent, bottom gravity and zero offsets, the pop-up covers
        // the anchor's window.
        super.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }
}
