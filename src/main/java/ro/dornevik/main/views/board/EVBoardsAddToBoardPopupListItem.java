/*
 * Renders one board in the add-to-board popup list: its first large image, its name, its item
 * count, a spinner while the board is processing, and a check with an overlay once the item is
 * already in it. bind sets every part from the board each time, so the view can be reused for
 * another board. A board that already holds the item loses its click listener and cannot be picked
 * again.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsAddToBoardPopupListItem extends RelativeLayout {
    // Views
    private ICSimpleDraweeView avatar;
    private View overlay;
    private ImageView checkIcon;
    private ProgressBar loadingCircle;
    private ICTextView nameText;
    private ICTextView countText;

    /**********************
     * CONSTRUCTOR
     **********************/

    public EVBoardsAddToBoardPopupListItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_add_to_board_popup_list_item, this);

        avatar = (ICSimpleDraweeView) findViewById(com.facebook.R.id.image);
        checkIcon = (ImageView) findViewById(com.google.android.material.R.id.checked);
        checkIcon.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.action_bar_icon_done,
                context.getResources().getColor(R.color.ev_add_board_popup_list_item_checked)));
        loadingCircle = (ProgressBar) findViewById(R.id.loading_circle);
        // The indeterminate drawable is tinted with the primary color; SRC_ATOP keeps the
        // spinner's shape and replaces only its color.
        loadingCircle.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        nameText = (ICTextView) findViewById(R.id.name);
        countText = (ICTextView) findViewById(R.id.count);
        overlay = (View) findViewById(R.id.translucent_overlay);
    }

    /**********************
     * PUBLIC METHODS
     **********************/

    public void bind(Board board, View.OnClickListener listener) {
        // The first large image becomes the avatar. With no gallery or an empty image list, the
        // image is cleared by passing a null Uri.
        if (board.getImageGallery() != null && !board.getImageGallery().getLargeImages().isEmpty()) {
            avatar.setImageURI(Uri.parse(board.getImageGallery().getLargeImages().get(0)));
        } else {
            avatar.setImageURI((Uri) null);
        }
        nameText.setText(board.getName());
        // The count is inserted into the boards_popup_count string with String.format, so that
        // resource needs a format specifier that fits the count's type.
        countText.setText(String.format(getContext().getResources().getString(R.string.boards_popup_count),
                board.getBoardItemsCount()));
        if (board.isProcessing()) {
            loadingCircle.setVisibility(VISIBLE);
        } else {
            loadingCircle.setVisibility(GONE);
        }
        // A board that already holds the item gets the check and overlay and no click listener, so
        // tapping it does nothing. Otherwise the passed listener makes the row selectable.
        if (board.isItemInBoard()) {
            checkIcon.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
            setOnClickListener(null);
        } else {
            checkIcon.setVisibility(GONE);
            overlay.setVisibility(GONE);
            setOnClickListener(listener);
        }
    }
}
