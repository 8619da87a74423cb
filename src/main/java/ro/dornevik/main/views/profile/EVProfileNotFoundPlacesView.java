/*
 * Renders the empty state shown in a profile list when a user has no places: a bordered card with
 * a title and a hint whose middle phrase stands out in the primary colour. The constructor styles
 * the card once. bind() chooses the own-profile or other-user title and builds the coloured hint
 * again on each call. A view holder wraps a new instance for RecyclerView.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileNotFoundPlacesView extends RelativeLayout {

    private ICTextView titleText;
    private ICTextView hintText;

    public EVProfileNotFoundPlacesView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_not_found_places, this);

        RelativeLayout content = (RelativeLayout) findViewById(R.id.item_wrapper);
        ViewUtils.setBackgroundCompat(content,
                DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_border),
                        context.getResources().getColor(R.color.ev_profile_not_found_border),
                        context.getResources().getColor(R.color.ev_profile_not_found_background)));
        // Calling setPadding with zeros for left, top and right replaces any padding on those
        // sides, leaving only the shared bottom padding dimension.
        content.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_places_padding_bottom));

        titleText = (ICTextView) findViewById(com.facebook.R.id.title);
        hintText = (ICTextView) findViewById(R.id.hint);
    }

    public void bind(UserProfile profile) {
        // The own-profile test needs a signed-in session and a session user id equal to the
        // profile id as text. The null check on profile runs before getId(). The flag only picks
        // the title here.
        boolean showButton = EVAppController.getInstance().getSessionManager().isLoggedIn() && profile != null
                && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(profile.getId()));

        if (showButton) {
            titleText.setText(getContext().getString(R.string.profile_not_found_places_title_mine));
        } else if (profile != null) {
            // When it is not the user's own profile, the joined first and last names fill the
            // format string, and Html.fromHtml renders any markup it holds. With a null profile,
            // neither branch runs and the old title stays.
            String text = String.format(getContext().getString(R.string.profile_not_found_places_title_others), profile.getFirstName() + " " + profile.getLastName());
            titleText.setText(Html.fromHtml(text));
        }

        // The hint is the prefix, highlight and suffix resources concatenated. The span offsets
        // are taken from the lengths of the same resources, so the coloured middle matches the
        // highlight text exactly.
        String hint = getResources().getString(R.string.profile_not_found_places_hint_prefix)
                + getResources().getString(R.string.profile_not_found_places_hint_highlight)
                + getResources().getString(R.string.profile_not_found_places_hint_suffix);
        SpannableString spannableHint = new SpannableString(hint);

        // The spans cover prefix, highlight and suffix in turn. For example, with a prefix of 6
        // characters and a highlight of 4, 0–6 and 10–end get the hint colour and 6–10 gets the
        // primary colour.
        spannableHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)),
                0, getResources().getString(R.string.profile_not_found_places_hint_prefix).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_color)),
                getResources().getString(R.string.profile_not_found_places_hint_prefix).length(),
                getResources().getString(R.string.profile_not_found_places_hint_prefix).length()
                        + getResources().getString(R.string.profile_not_found_places_hint_highlight).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)),
                getResources().getString(R.string.profile_not_found_places_hint_prefix).length()
                        + getResources().getString(R.string.profile_not_found_places_hint_highlight).length(),
                spannableHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintText.setText(spannableHint);
    }

    /**
     * Holder that creates a fresh places empty-state view. getItemView() casts itemView back so
     * the adapter can call bind().
     */
    public static class NotFoundPlacesViewHolder extends RecyclerView.ViewHolder {

        public NotFoundPlacesViewHolder(Context context) {
            super(new EVProfileNotFoundPlacesView(context));
        }

        public EVProfileNotFoundPlacesView getItemView() {
            return (EVProfileNotFoundPlacesView) itemView;
        }
    }
}
