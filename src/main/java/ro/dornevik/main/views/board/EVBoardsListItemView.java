/*
 * Renders one board as a list row with its name, a colored item count, a cover image, the owner's
 * name and the owner's avatar. The constructor inflates the layout and gives the background its
 * bordered rectangle once. bind fills the row from a Board. Every bind sets the click listener,
 * all three texts, the cover and the avatar, clearing the cover when there is none, so a reused
 * row keeps nothing from the board it showed before.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsListItemView extends RelativeLayout {

    private RelativeLayout itemBackground;
    private ICTextView nameText;
    private ICTextView countText;
    private ICSimpleDraweeView coverImage;

    private ICTextView userNameText;
    private ICSimpleDraweeView avatarImage;

    public EVBoardsListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_list_item, this);

        itemBackground = (RelativeLayout) findViewById(R.id.item_background);
        Drawable rectDrawable = DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_profile_board_item_border),
                context.getResources().getColor(R.color.ev_profile_board_item_border),
                context.getResources().getColor(R.color.ev_profile_board_item_background));
        ViewUtils.setBackgroundCompat(itemBackground, rectDrawable);

        nameText = (ICTextView) findViewById(R.id.name);
        countText = (ICTextView) findViewById(R.id.count);
        coverImage = (ICSimpleDraweeView) findViewById(R.id.cover_wrapper);

        userNameText = (ICTextView) findViewById(R.id.user_name);
        avatarImage = (ICSimpleDraweeView) findViewById(R.id.user_avatar);
    }

    public void bind(final Board board, final OnClickListener listener) {
        // The listener is attached to the inner background view, not to this layout, so taps are
        // caught only inside that area.
        itemBackground.setOnClickListener(listener);

        nameText.setText(board.getName());

        // The plural form is picked by the count, and the same count fills the format argument.
        String boardItemsStringWithoutNumber = getContext().getResources().getQuantityString(R.plurals.profile_boards_count,
                board.getBoardItemsCount(), board.getBoardItemsCount());
        SpannableString boardItemsString = new SpannableString(boardItemsStringWithoutNumber);
        // A positive count has its leading number colored apart from the words. A count of zero,
        // or text with no space, is shown in the text color throughout.
        if (board.getBoardItemsCount() > 0) {
            // The first space splits number from words. For example, if the formatted text were "3
            // items", spaceIndex is 1: "3" gets the number color and " items" gets the text color,
            // space included.
            int spaceIndex = boardItemsStringWithoutNumber.indexOf(' ');
            if (spaceIndex == -1) {
                boardItemsString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)),
                        0, boardItemsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                boardItemsString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_number)),
                        0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                boardItemsString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)),
                        spaceIndex, boardItemsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            boardItemsString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)),
                    0, boardItemsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countText.setText(boardItemsString);

        // A cover is set only when a gallery exists and has at least one URL. Otherwise this call
        // clears the cover image.
        if (board.getImageGallery() != null && !board.getImageGallery().getLargeImages().isEmpty()) {
            // Only the first large image becomes the cover.
            coverImage.setImageURI(Uri.parse((String) board.getImageGallery().getLargeImages().get(0)));
        } else {
            coverImage.setImageURI((Uri) null);
        }

        // Plain string concatenation, so a null first or last name shows as the word "null".
        userNameText.setText(board.getUser().getFirstName() + " " + board.getUser().getLastName());

        // The avatar is reloaded from the owner's URL on every bind.
        avatarImage.setImageURI(Uri.parse(board.getUser().getAvatarUrl()));
    }

}
