/*
 * Shows a board's name, description and, optionally, its owner, switching between a read-only
 * layout and an editable one. The constructor inflates board_item_details, looks up each child
 * view and gives the standard block and both edit fields the same bordered background. bind is
 * then called with the board and a shared editing flag. It reads that flag once, so the caller
 * must bind again after the flag changes to swap layouts. In edit mode typing writes straight into
 * the Board object, and title changes are also reported through EditCallback.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardItemDetails extends RelativeLayout {
    // Standard view
    private LinearLayout standardView;
    private ICTextView standardTitle;
    private ICTextView standardDescription;

    // Edit view
    private RelativeLayout editView;
    private ICEditText editTitle;
    private ICEditText editDescription;

    // User section
    private RelativeLayout userSection;
    private ICSimpleDraweeView avatar;
    private ICTextView userName;
    private View userSeparator;
    private ImageView arrow;

    /**********************
     * CONSTRUCTOR
     **********************/

    public EVBoardItemDetails(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById calls below can resolve them.
        inflater.inflate(R.layout.board_item_details, this);

        // Standard view
        standardView = (LinearLayout) findViewById(R.id.standard_view);
        // The border layer is built from the section border size, the board border color and the
        // item background color. Each edit field below gets its own createRectLayer call with the
        // same three values.
        ViewUtils.setBackgroundCompat(standardView,
                DrawableFactory.createRectLayer(
                        context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
                        context.getResources().getColor(R.color.ev_board_border),
                        context.getResources().getColor(R.color.ev_board_item_background)
                )
        );

        // Edit view
        editView = (RelativeLayout) findViewById(R.id.edit_view);
        standardTitle = (ICTextView) findViewById(R.id.standard_view_title);
        standardDescription = (ICTextView) findViewById(R.id.standard_view_description);

        // Both edit fields share this left and right padding, but each gets its own top and bottom
        // padding.
        int horizontalPadding = context.getResources().getDimensionPixelSize(
                R.dimen.ec_board_details_section_padding_left_right);

        editTitle = (ICEditText) findViewById(R.id.edit_view_title);
        ViewUtils.setBackgroundCompat(editTitle,
                DrawableFactory.createRectLayer(
                        context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
                        context.getResources().getColor(R.color.ev_board_border),
                        context.getResources().getColor(R.color.ev_board_item_background)
                )
        );
        int verticalPadding = context.getResources().getDimensionPixelSize(
                R.dimen.ec_board_details_section_title_padding_top_bottom);
        editTitle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        editDescription = (ICEditText) findViewById(R.id.edit_view_description);
        ViewUtils.setBackgroundCompat(editDescription,
                DrawableFactory.createRectLayer(
                        context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
                        context.getResources().getColor(R.color.ev_board_border),
                        context.getResources().getColor(R.color.ev_board_item_background)
                )
        );
        // verticalPadding is reused here: the description takes its own top and bottom value while
        // keeping the title's horizontalPadding.
        verticalPadding = context.getResources().getDimensionPixelSize(
                R.dimen.ec_board_details_section_description_padding_top_bottom);
        editDescription.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // User section
        arrow = (ImageView) findViewById(R.id.arrow);
        // The arrow is tinted once here, not on every bind.
        arrow.setImageDrawable(DrawableTinter.getTintedDrawable(
                R.drawable.right_arrow_gray,
                context.getResources().getColor(R.color.ev_board_user_arrow)
        ));
        userSection = (RelativeLayout) findViewById(R.id.user_section);
        avatar = (ICSimpleDraweeView) findViewById(R.id.avatar);
        userName = (ICTextView) findViewById(R.id.name);
        userSeparator = findViewById(R.id.user_separator);
    }

    /**********************
     * PUBLIC METHODS
     **********************/

    public void bind(final Board board, final AtomicBoolean editing,
                     final EditCallback callback, boolean showUser, final OnClickListener listener) {
        // The user section shows only when showUser is true and the board has a user. Otherwise
        // the section and its separator are hidden and the click listener is cleared, so a reused
        // view does not keep the previous board's handler.
        if (showUser && board.getUser() != null) {
            avatar.setImageURI(Uri.parse(board.getUser().getAvatarUrl()));
            // The shown name is the first and last name joined by one space; for example, first
            // name A and last name B give "A B".
            userName.setText(board.getUser().getFirstName() + " " + board.getUser().getLastName());
            userSection.setVisibility(RelativeLayout.VISIBLE);
            userSeparator.setVisibility(View.VISIBLE);
            userSection.setOnClickListener(listener);
        } else {
            userSection.setVisibility(RelativeLayout.GONE);
            userSeparator.setVisibility(View.GONE);
            userSection.setOnClickListener(null);
        }

        // The flag is read only here, so flipping it later changes nothing on screen until bind
        // runs again.
        if (editing.get()) {
            standardView.setVisibility(GONE);
            editView.setVisibility(VISIBLE);

            // Earlier binds' watchers are cleared and the text is set before this bind's watcher is
            // attached, so loading the name writes into no board and fires no callback.
            editTitle.clearTextWatchers();
            editTitle.setText(board.getName());
            editTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Each change writes the field's full current text into the board and then
                    // tells the caller, so after every keystroke the board holds what the title
                    // field shows.
                    board.setName(charSequence.toString());
                    callback.onChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Same order as the title: clear, fill the field, then attach the watcher.
            editDescription.clearTextWatchers();
            editDescription.setText(board.getDescription());
            editDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // This watcher updates the board but does not call callback.onChanged, so a
                    // description edit alone sends no notification.
                    board.setDescription(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else {
            editView.setVisibility(View.GONE);
            standardView.setVisibility(VISIBLE);

            standardTitle.setText(board.getName());
            // An empty description hides the line instead of leaving a blank row. getDescription()
            // must not be null here, because isEmpty() is called on it directly.
            if (board.getDescription().isEmpty()) {
                standardDescription.setVisibility(View.GONE);
            } else {
                standardDescription.setText(board.getDescription());
                standardDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**********************
     * INTERFACES
     **********************/

    public interface EditCallback {
        /**
         * Called after each title change in edit mode, once the new name is already stored in the
         * board.
         */
        void onChanged();
    }
}
