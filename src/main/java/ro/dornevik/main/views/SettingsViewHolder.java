/*
 * Inflates the settings layout as one RecyclerView item and finds its login, language, intro,
 * feedback, terms and privacy rows. It tints the row icons with the primary color and exposes the
 * rows through getters, so the owning code can fill them and attach click handlers. The
 * constructor also decides whether the language row is shown, based on the configured language
 * list, and fills in the app version text. Both of these are set only at construction and are not
 * updated later.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class SettingsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept as a field, unlike the language divider, because outside code reaches it through
     * getIntroDivider.
     */
    private View introDivider;
    /**
     * The login views are only looked up in the constructor; showing the user name, image or login
     * button is left to whoever reads them through the getters.
     */
    private LinearLayout loginWrapper;
    private RelativeLayout loginUserWrapper;
    private SimpleDraweeView loginImage;
    private ICTextView loginUserName;
    private CardView loginButton;
    private RelativeLayout languageWrapper;
    private RelativeLayout sendFeedbackWrapper;
    private RelativeLayout termsWrapper;
    private RelativeLayout privacyWrapper;
    private ICTextView currentLanguageName;
    private RelativeLayout introWrapper;

    public SettingsViewHolder(Context context, ViewGroup parent) {
        // Inflating with attachToRoot false gives the item the parent's layout params without
        // attaching it, which RecyclerView requires.
        super(LayoutInflater.from(context).inflate(R.layout.fragment_settings, parent, false));

        loginWrapper = (LinearLayout) itemView.findViewById(R.id.login_wrapper);
        loginUserWrapper = (RelativeLayout) itemView.findViewById(R.id.login_user_wrapper);
        languageWrapper = (RelativeLayout) itemView.findViewById(R.id.settings_language_wrapper);
        sendFeedbackWrapper = (RelativeLayout) itemView.findViewById(R.id.settings_send_feedback_wrapper);
        termsWrapper = (RelativeLayout) itemView.findViewById(R.id.settings_terms_of_service_wrapper);
        privacyWrapper = (RelativeLayout) itemView.findViewById(R.id.settings_privacy_policy_wrapper);
        introWrapper = (RelativeLayout) itemView.findViewById(R.id.settings_intro_wrapper);
        currentLanguageName = (ICTextView) itemView.findViewById(R.id.current_language_name);

        loginUserName = (ICTextView) itemView.findViewById(R.id.login_user_name);
        loginImage = (SimpleDraweeView) itemView.findViewById(R.id.login_image);
        loginButton = (CardView) itemView.findViewById(R.id.login_button);

        // Each of the five icons below gets the same tint, read from the primary color resource,
        // so changing that resource recolors all of them together.
        Drawable icon = DrawableTinter.getTintedDrawable(R.drawable.settings_language, itemView.getResources().getColor(R.color.primary_color));
        ((ImageView) itemView.findViewById(R.id.settings_language_icon)).setImageDrawable(icon);

        icon = DrawableTinter.getTintedDrawable(R.drawable.settings_intro, itemView.getResources().getColor(R.color.primary_color));
        ((ImageView) itemView.findViewById(R.id.settings_intro_icon)).setImageDrawable(icon);

        icon = DrawableTinter.getTintedDrawable(R.drawable.settings_send_feedback, itemView.getResources().getColor(R.color.primary_color));
        ((ImageView) itemView.findViewById(R.id.settings_send_feedback_icon)).setImageDrawable(icon);

        icon = DrawableTinter.getTintedDrawable(R.drawable.settings_terms_of_service, itemView.getResources().getColor(R.color.primary_color));
        ((ImageView) itemView.findViewById(R.id.settings_terms_of_service_icon)).setImageDrawable(icon);

        icon = DrawableTinter.getTintedDrawable(R.drawable.settings_privacy_policy, itemView.getResources().getColor(R.color.primary_color));
        ((ImageView) itemView.findViewById(R.id.settings_privacy_policy_icon)).setImageDrawable(icon);

        // Only needed here to match the language row's visibility, so it stays a local variable.
        View languageDivider = itemView.findViewById(R.id.divider_language);
        introDivider = itemView.findViewById(R.id.divider_intro);

        // Hide language selector if only one language is defined
        int languagesCount = itemView.getResources().getStringArray(R.array.language_codes_array).length;

        // With one entry in the array this is false and both the language row and its divider
        // become GONE; an empty array hides them too; two or more entries show both.
        boolean showLanguageBlock = languagesCount > 1;
        languageWrapper.setVisibility(showLanguageBlock ? View.VISIBLE : View.GONE);
        languageDivider.setVisibility(showLanguageBlock ? View.VISIBLE : View.GONE);

        // Display app version
        ICTextView version = (ICTextView) itemView.findViewById(R.id.version);
        // The version resource is a format pattern whose placeholder receives the version name,
        // looked up through the application context from EVAppController rather than the
        // constructor's context.
        version.setText(
                String.format(
                        itemView.getResources().getString(R.string.settings_text_version),
                        DeviceInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext())
                )
        );
    }

    /**
     * The getters below hand out the views found in the constructor; they never search the layout
     * again, so every call returns the same instance.
     */
    public ICTextView getCurrentLanguageName() {
        return currentLanguageName;
    }

    public View getIntroDivider() {
        return introDivider;
    }

    public CardView getLoginButton() {
        return loginButton;
    }

    public SimpleDraweeView getLoginImage() {
        return loginImage;
    }

    public ICTextView getLoginUserName() {
        return loginUserName;
    }

    public LinearLayout getLoginWrapper() {
        return loginWrapper;
    }

    public RelativeLayout getIntroWrapper() {
        return introWrapper;
    }

    /**
     * The returned row may already be GONE when only one language is configured; making it visible
     * here would bypass that check.
     */
    public RelativeLayout getLanguageWrapper() {
        return languageWrapper;
    }

    public RelativeLayout getPrivacyWrapper() {
        return privacyWrapper;
    }

    public RelativeLayout getSendFeedbackWrapper() {
        return sendFeedbackWrapper;
    }

    public RelativeLayout getTermsWrapper() {
        return termsWrapper;
    }

    public RelativeLayout getLoginUserWrapper() {
        return loginUserWrapper;
    }
}
