package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.CountryAdapter;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.data.UserSession;
import ro.dornevik.main.intro.IntroConfig;
import ro.dornevik.main.helpers.LanguageHelper;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.toolbox.d.PopupDialog;
import ro.dornevik.main.views.SettingsViewHolder;

public class SettingsFragment extends Fragment {
    private static String TAG = SettingsFragment.class.getName();

    private SettingsViewHolder viewHolder;
    private ArrayList<UserSession> languages;

    /**
     * Registered in onCreate and removed in onDestroy. It can fire while no view exists, and
     * updateLoginState handles that case.
     */
    private SessionManager.SessionStateListener accountListener = new SessionManager.SessionStateListener() {
        @Override
        public void onSessionStateChanged(int eventType, SessionManager sessionManager, boolean success) {
            updateLoginState(success);
        }
    };


    private void updateAvatar() {
        // Set avatar picture - check if there's a user
        Uri avatarImage = null;
        // Logged-in users get their session avatar URL. Otherwise a fixed placeholder image is
        // shown.
        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            avatarImage = Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture());
        } else {
            avatarImage = Uri.parse("http://cdn.example/static_assets/app_menu/menu_icon_user_notlogged_avatar.png");
        }
        viewHolder.getLoginImage().setImageURI(avatarImage);
    }

    private void sendFeedback() {
        // feedback_text is a format string that receives the app name.
        String body = String.format(getResources().getString(R.string.feedback_text), getResources().getString(R.string.app_name));
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(
                EVAppController.getInstance().getAppSettings().getFeedbackReceiverResId())});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                body);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }


    }

    private void showLanguageDialog() {
        Activity activity = getActivity();
        // The dialog needs a live activity for resources, the inflater and the popup.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] languageCodes = getActivity().getResources().getStringArray(R.array.language_codes_array);

        // Build normalized array of UserSession objects
        languages = new ArrayList<>();
        for (String languageCode : languageCodes) {
            // Each entry reuses UserSession. The auth token holds the language code, the session
            // id the display name, and the logged-in flag marks the current language.
            UserSession languageEntry = new UserSession();
            languageEntry.setAuthToken(languageCode);
            languageEntry.setSessionId(LanguageHelper.getLanguageName(getActivity().getApplicationContext(), languageCode));
            String currentLanguage = EVAppController.getInstance().getSettings().resolveUserLanguage();
            // The case-insensitive match means a stored code of "EN" still marks the "en" entry.
            languageEntry.setLoggedIn(currentLanguage != null && languageCode.compareToIgnoreCase(currentLanguage) == 0);
            languages.add(languageEntry);
        }

        View dialogLanguageView = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings_languages,
                null, false);
        CountryAdapter adapter = new CountryAdapter(getActivity(), R.layout.dialog_settings_languages_list_item,
                languages);
        ListView dialogList = (ListView) dialogLanguageView.findViewById(R.id.languages_list);
        dialogList.setAdapter(adapter);
        View dialogDismiss = dialogLanguageView.findViewById(R.id.top_background);

        // Create popup with dialog view
        final PopupDialog dialog = new PopupDialog(dialogLanguageView, viewHolder.getLanguageWrapper(),
                Gravity.BOTTOM);

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the language change starts.
                dialog.dismiss();
                EVAppController.getInstance().showLoading(getActivity());
                // The clicked row's tag is expected to be its UserSession entry.
                onLanguageSelected(view);
            }
        });

        dialogDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the initial login layout. Later changes arrive through accountListener.
        updateLoginState(EVAppController.getInstance().getSessionManager().isLoggedIn());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EVAppController.getInstance().getSessionManager().addStateListener(accountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment

        viewHolder = new SettingsViewHolder(getContext(), container);

        // Add login click
        viewHolder.getLoginButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    // One button toggles the session: logout when logged in, otherwise the login
                    // popup anchored to this button.
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) { // Logout
                        EVAppController.getInstance().getSessionManager().confirmLogout(getActivity());
                    } else { // Login
                        activity.showLoginPopup(viewHolder.getLoginButton());
                    }
                }
            }
        });

        // Add login user wrapper click
        viewHolder.getLoginUserWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null) {
                    EVAppController.getInstance().getSessionManager().confirmLogout(activity);
                }
            }
        });

        return viewHolder.itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel any requests
        EVAppController.getInstance().getRequestQueue().cancelAll(TAG);
        EVAppController.getInstance().getSessionManager().removeStateListener(accountListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null) {
            activity.setTitle2(getString(R.string.settings_title), true);
            activity.setDisplayFlag(true);
            activity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show current language
        viewHolder.getCurrentLanguageName().setText(LanguageHelper.getLanguageName(getActivity(),
                EVAppController.getInstance().getSettings().resolveUserLanguage()) + "");  // Show language picker
        viewHolder.getLanguageWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // Set send feedback click action
        viewHolder.getSendFeedbackWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        // The intro row and its divider are shown only when the intro config has items. The click
        // listener is set regardless but is unreachable while the row is hidden.
        final IntroConfig config = EVAppController.getInstance().getSettings().getIntroConfig(getContext());
        viewHolder.getIntroWrapper().setVisibility(config != null && !config.getItems().isEmpty() ? View.VISIBLE  : View.GONE);
        viewHolder.getIntroDivider().setVisibility(config != null && !config.getItems().isEmpty() ? View.VISIBLE  : View.GONE);
        // Set up click listener for intro fragment if we have items
        viewHolder.getIntroWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null) {
                    activity.showFragment(IntroFragment.newInstance(config), false);
                }
            }
        });

        // Set up actions for terms of service and privacy links
        viewHolder.getTermsWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null) {
                    String termsUrl = EVAppController.getInstance().getAppSettings().getTermsOfUseUrl(activity);
                    // The configured terms URL is passed through appendParams before it is loaded
                    // in the web fragment.
                    final String url = ApiUrls.getInstance().appendParams(termsUrl);
                    activity.showFragment(new LinkWebFragment(getResources().getString(R.string.settings_text_terms_of_service), url), false);
                }
            }
        });
        viewHolder.getPrivacyWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null) {
                    String privacyUrl = EVAppController.getInstance().getAppSettings().getPrivacyPolicyUrl(activity);
                    // The privacy URL gets the same parameters as the terms URL.
                    final String url = ApiUrls.getInstance().appendParams(privacyUrl);
                    activity.showFragment(new LinkWebFragment(getResources().getString(R.string.settings_text_privacy_policy), url), false);
                }
            }
        });

        // Get avatar
        updateAvatar();
    }

    /**
     * success true means logged in. That branch needs only the view holder, because the listener
     * can fire before or after the view exists.
     */
    private void updateLoginState(boolean success) {
        // Show fixed layout with login button and also update login status if logged in
        if (success) {
            if (viewHolder == null) {
                return;
            }
            // Show logout button and user wrapper
            viewHolder.getLoginWrapper().setVisibility(View.GONE);
            viewHolder.getLoginUserWrapper().setVisibility(View.VISIBLE);
            // Show logged in user name
            viewHolder.getLoginUserName().setText(EVAppController.getInstance().getSessionManager().getUserName());
            // Show logged in user avatar
            updateAvatar();
        } else {
            // The logged-out branch needs an attached view and otherwise leaves the layout as it
            // is.
            if (getView() == null) {
                return;
            }
            // Show login button and hide logout wrapper
            viewHolder.getLoginWrapper().setVisibility(View.VISIBLE);
            viewHolder.getLoginUserWrapper().setVisibility(View.GONE);

            // Show avatar image and default blank user
            updateAvatar();
        }
    }

    private void onLanguageSelected(View v) {
        EVAppController.getInstance().showLoading(getActivity());
        UserSession session = (UserSession) v.getTag();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The language code stored as the entry's auth token is applied as the language.
            activity.changeLanguage(session.getAuthToken());
        }
    }
}
