/*
 * Runs the startup sequence: terms acceptance, choice of city, device registration, choice of
 * language and app settings, then hands off to EVSplashscreenActivity.checkExtrasAndLaunchApp.
 * onActivityCreated calls startFlow, which loops through the terms dialog or a retry dialog until
 * terms are accepted. openWhenReady then asks for a city, and after that either registers the
 * device or, when offline with cached data, launches at once. Network callbacks move to the UI
 * thread and stop when the activity is gone. The dialog field holds the current error dialog so
 * that onDestroy can close it.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.controllers.popups.CityPickerPopup;
import ro.dornevik.main.data.AppPreferences;
import ro.dornevik.main.data.City;
import ro.dornevik.main.helpers.LanguageHelper;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.SettingsChecker;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.DeviceRegistrar;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

public class SplashFragment extends Fragment {
    private static final String TAG = SplashFragment.class.getSimpleName();
    private ImageView backgroundImage;
    private ProgressBar progressBar;
    /**
     * One button per language that has a locale name; filled in onCreateView and hidden by
     * showLoading.
     */
    private LinearLayout languageButtons;
    /**
     * Latest error or no-internet dialog; each new one overwrites it, so onDestroy only closes the
     * most recent.
     */
    private Dialog dialog;

    /**
     * Also re-run when the terms dialog or the no-internet dialog closes, so the user loops here
     * until terms are accepted. It is package-private because TermsDismissListener calls it.
     */
    final void startFlow() {
        if (EVAppController.getInstance().getSettings().hasAcceptedTerms()) {
            // we can now open activity
            openWhenReady();
        } else {
            // show some popup
            if (EVAppController.getInstance().isNetworkAvailable()) {
                // Terms are fetched as a web page, so this happens only with a network.
                showTermsDialog();
            } else {
                // Dismissing the retry dialog, by button or by cancel, runs the whole check again
                // from the top.
                showNoInternetDialog(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startFlow();
                    }
                });
            }

        }
    }

    /**
     * Builds a SettingsChecker and reacts to its callbacks. Each callback re-reads getActivity
     * because the fragment may have detached meanwhile, and runOnUiThread moves the UI work to the
     * main thread whichever thread the callback arrives on.
     */
    private void loadAppSettings() {
        Logger.debug(TAG, "getAppSettings");
        // Constructing the checker is the only call made, and no reference to it is kept.
        new SettingsChecker(new SettingsChecker.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean requiresReload, boolean shouldShowAdultOverlay, boolean isDataOlderThanAllowed) {
                Logger.debug(TAG, "getAppSettings: onLoadedSettings");
                final EVSplashscreenActivity splashActivity = (EVSplashscreenActivity) getActivity();
                // The downloaded flag is set before checkExtrasAndLaunchApp in the same runnable,
                // so it is already true when the launch starts.
                if (splashActivity != null && !splashActivity.isFinishing()) {
                    Logger.debug(TAG, "getAppSettings: onLoadedSettings: activity not null");
                    splashActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EVAppController.getInstance().getAppSettings().setAppSettingsDownloaded(true);
                            Logger.debug(TAG, "getAppSettings: onLoadedSettings: activity not null: check extras");
                            splashActivity.checkExtrasAndLaunchApp();
                        }
                    });
                }
            }

            @Override
            public void onServerError(String message) {
                // Retrying from this dialog restarts at device registration, not at the settings
                // call, because showErrorDialog's dismiss listener calls callDornevikServer.
                Logger.debug(TAG, "getAppSettings: 404 error");
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    });
                }
            }

            @Override
            public void onNoInternet() {
                Logger.debug(TAG, "getAppSettings: no internet error");
                // The user must retry if the network is reported as available or if settings were
                // never stored (timestamp -1). Otherwise cached settings exist and the app
                // launches offline: for example, no network with a stored timestamp of 5 goes to
                // checkExtrasAndLaunchApp.
                if (EVAppController.getInstance().isNetworkAvailable() || EVAppController.getInstance().getSettings().getAppSettingsTimestamp() == -1) {

                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // This retry repeats only the settings call, not
                                        // registration.
                                        loadAppSettings();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.checkExtrasAndLaunchApp();
                    }
                }
            }
        });
    }

    /**
     * Registers the device and branches on the outcome: language selection or the settings call on
     * success, the error dialog on a server error, and a retry or offline launch when there is no
     * connection.
     */
    private void callDornevikServer() {
        Logger.debug(TAG, "makeCallsToDornevik");
        DeviceRegistrar registrar = new DeviceRegistrar(new DeviceRegistrar.RegistrationListener() {
            @Override
            public void onError(String message) {
                Logger.debug(TAG, "makeCallsToDornevik: 404 error");
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                Logger.debug(TAG, "makeCallsToDornevik: registration successful");

                // A null or empty stored language means none has been chosen yet. That sends the
                // flow to automatic selection, whose selectLanguage call then starts
                // loadAppSettings.
                if (EVAppController.getInstance().getSettings().resolveUserLanguage() != null
                        && !EVAppController.getInstance().getSettings().resolveUserLanguage().isEmpty()) {
                    // language has been selected
                    // we can now run the app settings call
                    Logger.debug(TAG, "makeCallsToDornevik: registration successful: get app settings");
                    loadAppSettings();
                } else {
                    Logger.debug(TAG, "makeCallsToDornevik: registration successful: set user language");
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] languages = getResources().getStringArray(R.array.language_codes_array);
                                // With a single configured language it is used without asking.
                                if (languages.length == 1) {
                                    selectLanguage(languages[0]);
                                } else {
                                    // Matching is a prefix test of each code against the
                                    // device's language code.
                                    String phoneLanguage = Locale.getDefault().getLanguage();

                                    // Every matching code triggers selectLanguage, e.g. device
                                    // language ro with codes {en, ro} selects ro; each call stores
                                    // the code and starts loadAppSettings.
                                    for (int i = 0;i < languages.length;i++) {
                                        if (phoneLanguage.startsWith(languages[i]))
                                            selectLanguage(languages[i]);
                                    }
                                    // Checked after the loop: if no code matched, the language is
                                    // still unset and en is chosen as the fallback.
                                    if (EVAppController.getInstance().getSettings().resolveUserLanguage() == null
                                            || EVAppController.getInstance().getSettings().resolveUserLanguage().isEmpty()) {
                                        selectLanguage("en");
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onNoConnection() {
                Logger.debug(TAG, "makeCallsToDornevik: no internet error");
                // Uses the same offline rule as onNoInternet, plus a missing device ID. Network
                // available, no device ID or no settings timestamp each force a retry dialog that
                // re-runs registration. Only with no network and both values stored does the app
                // launch offline.
                if (EVAppController.getInstance().isNetworkAvailable() || EVAppController.getInstance().getSettings().getUsersDeviceId() == null
                        || EVAppController.getInstance().getSettings().getUsersDeviceId().isEmpty() || EVAppController.getInstance().getSettings().getAppSettingsTimestamp() == -1) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        callDornevikServer();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.checkExtrasAndLaunchApp();
                    }
                }
            }
        });
        // register() starts the request, and the listener above receives the outcome.
        registrar.register();
    }

    /**
     * The retry button only dismisses; any dismissal, including cancelling with back, re-runs
     * registration through the dismiss listener. Nothing is shown, and nothing is retried, when
     * the activity is gone or finishing.
     */
    private void showErrorDialog() {
        EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView view = new EVDialogWithTextView(getContext());
            view.setText(getResources().getString(R.string.error_hint_404));

            dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callDornevikServer();
                }
            });

            dialog.show();
        }
    }

    /**
     * Posting through progressBar queues the work on the main thread after the current lifecycle
     * call returns.
     */
    private void openWhenReady() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // determine if app is getting data from the server or fallback to offline mode (if data was fetched before)
                if (EVAppController.getInstance().getAppSettings().getCurrentCity() == null) {
                    // prepare popup
                    showCitiesPopup();
                } else {
                    AppPreferences prefs = EVAppController.getInstance().getSettings();
                    // Registers when online or when the device ID or the settings timestamp is
                    // missing; launches offline only when both are stored and there is no network.
                    if (EVAppController.getInstance().isNetworkAvailable() || prefs.getUsersDeviceId() == null ||
                            prefs.getUsersDeviceId().isEmpty() || prefs.getAppSettingsTimestamp() == -1) {
                        // we can make calls to dornevik
                        Logger.debug(TAG, "onActivityCreated: make calls to dornevik");
                        callDornevikServer();
                    } else {
                        Logger.debug(TAG, "onActivityCreated: attempt to open offline activity");
                        EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.checkExtrasAndLaunchApp();
                        }
                    }
                }
            }
        });
    }
    /*
     * Show Cities popup
     * */
    private void showCitiesPopup() {
        // Dismissing the picker without a stored city opens it again, so the flow cannot go on
        // until a city is picked.
        Logger.debug(TAG, "showCitiesPopup");
        final EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {

            activity.getContentFrame().post(new Runnable() {
                public void run() {
                    // Built inside a post to the content frame, so the picker runs on the main
                    // thread and anchors at the bottom of the decor view.
                    new CityPickerPopup(activity, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // keep asking until a city has been selected
                            if (EVAppController.getInstance().getAppSettings().getCurrentCity() == null) {
                                // prepare popup
                                showCitiesPopup();
                            }
                        }
                    }, new CityPickerPopup.CitySelectListener() {
                        @Override
                        public void onCitySelected(City city) {
                            // reset stored registration and settings state
                            EVAppController.getInstance().getSettings().setDeviceRegisterMd5(null);
                            // A timestamp of -1 is the "no settings" value the offline checks test
                            // for, so after a city change the app cannot launch offline until
                            // settings are fetched again.
                            EVAppController.getInstance().getSettings().setAppSettingsTimestamp(-1);
                            EVAppController.getInstance().getSettings().setAppSettingsVersionCode(-1);
                            EVAppController.getInstance().getAppSettings().setCurrentCity(city);
                            callDornevikServer();
                        }
                    }).showAtBottom(activity.getWindow().getDecorView());
                }
            });
        }
    }

    /*
     * Hides the language buttons and shows the progress bar
     * */
    private void showLoading() {
        // Runs at the end of onCreateView and again in selectLanguage, so the language buttons are
        // hidden from the start.
        languageButtons.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showTermsDialog() {
        // The dialog is built later on the main thread, and TermsDialogRunnable checks the
        // activity again when it runs.
        progressBar.post(new TermsDialogRunnable(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts here because the flow needs both the host activity and the progressBar created in
        // onCreateView, which has already run by this point.
        startFlow();
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            // The listener is cleared before dismissing; otherwise the dismissal would fire retry
            // callbacks such as callDornevikServer or loadAppSettings on a destroyed fragment.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splashscreen, container, false);

        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        logo.setImageResource(R.drawable.splashscreen_logo);
        logo.setVisibility(View.VISIBLE);
        backgroundImage = (ImageView) v.findViewById(R.id.background);
        backgroundImage.setImageResource(R.drawable.splashscreen_background);

        int loadingColor = getResources().getColor(R.color.splash_loading_color);
        progressBar = (ProgressBar) v.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(loadingColor, PorterDuff.Mode.SRC_ATOP);

        // initialize button wrapper
        languageButtons = (LinearLayout) v.findViewById(R.id.language_buttons_wrapper);
        // Clears the wrapper so that only the generated buttons remain in it.
        languageButtons.removeAllViews();
        String[] languages = getResources().getStringArray(R.array.language_codes_array);
        for (int i = 0;i < languages.length;i++) {
            final String languageCode = languages[i];
            // The display name comes from a string resource named code + "_locale", e.g. ro looks
            // up ro_locale; a code with a null or empty name gets no button.
            String languageName = LanguageHelper.getStringByName(getContext(), languageCode + "_locale");

            if (languageName != null && !languageName.isEmpty()) {
                TextView button = new ICTextView(getContext());

                // convert dp values to pixels
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // 150 dp is converted to pixels for the screen density, e.g. 300 px at density
                // 2.0, truncated to an int.
                int width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 150f, metrics);

                float borderWidthInDp = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1f, metrics);
                // Eight zero radii, two per corner, give square corners; the shape is drawn as a 1
                // dp stroke in the loading colour, not filled.
                float fourRadiusCorners[] = new float[8];
                RoundRectShape roundedRect = new RoundRectShape(fourRadiusCorners, null, null);
                ShapeDrawable border = new ShapeDrawable(roundedRect);
                border.getPaint().setColor(loadingColor);
                border.getPaint().setStrokeWidth(borderWidthInDp);
                border.getPaint().setStyle(Paint.Style.STROKE);
                ViewUtils.setBackground(button, border);

                // 7 dp of vertical padding, with no horizontal padding because the text is centred
                // in a fixed width.
                int topAndBottomPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 7f, metrics);
                button.setPadding(0, topAndBottomPadding, 0, topAndBottomPadding);
                button.setTextColor(loadingColor);
                button.setGravity(Gravity.CENTER);
                button.setText(languageName.toUpperCase());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // languageCode is a final copy made in each pass of the loop, so each
                        // button captures its own code.
                        selectLanguage(languageCode);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 10 dp above and below each button keeps them apart in the vertical wrapper.
                int topAndBottomMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10f, metrics);
                layoutParams.setMargins(0, topAndBottomMargin, 0, topAndBottomMargin);
                languageButtons.addView(button, layoutParams);
            }
        }

        // Loading shows at once and hides the buttons; when no language is stored, it is picked
        // automatically after registration succeeds.
        SplashFragment.this.showLoading();

        return v;
    }

    /**
     * Ignored when the fragment is detached or the code is null or empty. Otherwise it stores the
     * language, starts the settings call and then calls DeviceRegistrar.updateLanguage, in that
     * order.
     */
    private void selectLanguage(String languageCode) {
        Context ctx = getContext();
        if (ctx != null && languageCode != null && !languageCode.isEmpty()) {
            SplashFragment.this.showLoading();

            EVAppController.getInstance().getSettings().setLanguage(languageCode, ctx);

            loadAppSettings();

            DeviceRegistrar.updateLanguage();
        }
    }

    /**
     * The retry button only dismisses, and the caller's listener decides what is retried on any
     * dismissal. Nothing is shown, and so nothing is retried, if the activity is gone or
     * finishing.
     */
    private void showNoInternetDialog(DialogInterface.OnDismissListener dismissListener) {
        EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView view = new EVDialogWithTextView(getContext());
            view.setText(getResources().getString(R.string.error_hint_no_internet));

            dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();

            dialog.setOnDismissListener(dismissListener);

            dialog.show();
        }
    }
}
