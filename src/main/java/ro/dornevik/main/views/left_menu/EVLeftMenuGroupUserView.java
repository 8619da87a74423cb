/*
 * Header row for whoever is signed in. The constructor inflates the row and finds the avatar and
 * name views. bind fills them from the app-wide session rather than from a passed model, and can
 * be called again at any time after construction.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * User header of the V1 left menu: the signed-in user's picture and name. Signed out, the row
 * stays empty.
 */
public class EVLeftMenuGroupUserView extends LinearLayout {

    private ICSimpleDraweeView avatar;
    private ICTextView name;

    public EVLeftMenuGroupUserView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_user, this);

        // The header takes the same section background and text colour as the separator rows.
        setBackgroundColor(getResources().getColor(R.color.left_menu_v1_section));
        avatar = (ICSimpleDraweeView) findViewById(R.id.avatar);
        name = (ICTextView) findViewById(R.id.name);
        name.setTextColor(getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    /**
     * Reads the session on every call, so the header follows logins and logouts.
     */
    public void bind() {
        SessionManager session = EVAppController.getInstance().getSessionManager();
        if (session.isLoggedIn()) {
            name.setText(session.getUserName());
            String picture = session.getUserPicture();
            // An empty picture string counts as no picture, so the avatar is hidden instead of
            // left blank.
            if (picture == null || picture.isEmpty()) {
                avatar.setVisibility(View.GONE);
            } else {
                avatar.setImageURI(Uri.parse(picture));
                // Visibility is set back here because an earlier bind may have hidden the avatar.
                avatar.setVisibility(View.VISIBLE);
            }
        } else {
            // Clearing the name stops the previous user's name from staying on screen after
            // logout.
            name.setText(null);
            avatar.setVisibility(View.GONE);
        }
    }
}
