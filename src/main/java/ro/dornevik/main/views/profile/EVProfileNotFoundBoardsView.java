/*
 * Renders the empty state shown in a profile list when a user has no boards: a bordered card with
 * a title, a hint and a button tinted in the primary colour. The button appears only on the
 * signed-in user's own profile. The constructor builds the fixed styling. bind() picks the title
 * wording and the button visibility by comparing the session's user id with the profile id. A view
 * holder wraps a new instance for RecyclerView.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileNotFoundBoardsView extends RelativeLayout {

    private ICTextView titleText;
    private ICTextView hintText;
    private ImageView buttonIcon;
    private RelativeLayout button;

    public EVProfileNotFoundBoardsView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_not_found_boards, this);

        RelativeLayout content = (RelativeLayout) findViewById(R.id.item_wrapper);
        ViewUtils.setBackgroundCompat(content,
                DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_border),
                        context.getResources().getColor(R.color.ev_profile_not_found_border),
                        context.getResources().getColor(R.color.ev_profile_not_found_background)));
        // setPadding sets every side, so this leaves only bottom padding and zeroes any left, top
        // or right padding the wrapper had.
        content.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_places_padding_bottom));

        titleText = (ICTextView) findViewById(com.facebook.R.id.title);
        hintText = (ICTextView) findViewById(R.id.hint);

        button = (RelativeLayout) findViewById(com.facebook.R.id.button);
        // The button is outlined in the primary colour over the same fill as the card, and its
        // icon is tinted to match.
        ViewUtils.setBackgroundCompat(button,
                DrawableFactory.createRectLayer(getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_button_border),
                        getResources().getColor(R.color.primary_color),
                        context.getResources().getColor(R.color.ev_profile_not_found_background)));
        int padding = getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_button_padding);
        button.setPadding(padding, padding, padding, padding);

        buttonIcon = (ImageView) findViewById(R.id.button_icon);
        buttonIcon.setImageDrawable(DrawableTinter.tint(R.drawable.boards,
                getResources().getColor(R.color.primary_color)));

        ICTextView buttonText = (ICTextView) findViewById(R.id.button_text);
    }

    public void bind(UserProfile profile, OnClickListener listener) {
        // A profile counts as the user's own when a session is signed in and its user id string
        // equals the profile id converted to a string; for example, id 42 matches "42". The null
        // check on profile comes before getId() is called.
        boolean showButton = EVAppController.getInstance().getSessionManager().isLoggedIn() && profile != null
                && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(profile.getId()));

        if (showButton) {
            titleText.setText(getContext().getString(R.string.profile_not_found_boards_title_mine));
        } else if (profile != null) {
            String text = String.format(getContext().getString(R.string.profile_not_found_boards_title_others), profile.getFirstName() + " " + profile.getLastName());
            titleText.setText(Html.fromHtml(text));
        }

        hintText.setText(getContext().getResources().getString(R.string.profile_not_found_boards_hint));

        // The listener is attached even when the button is hidden. A GONE view takes no taps, so
        // it fires only on the user's own profile.
        button.setVisibility(showButton ? VISIBLE : GONE);
        button.setOnClickListener(listener);
    }

    public static class NotFoundBoardsViewHolder extends RecyclerView.ViewHolder {

        public NotFoundBoardsViewHolder(Context context) {
            super(new EVProfileNotFoundBoardsView(context));
        }

        public EVProfileNotFoundBoardsView getItemView() {
            return (EVProfileNotFoundBoardsView) itemView;
        }
    }
}
