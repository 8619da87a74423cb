/*
 * Renders one board in a profile list as a bordered card with a name, a two-colour item count, a
 * cover image and a remove button, and wraps it in a RecyclerView view holder. The constructor
 * inflates the layout and applies the fixed styling once. bind() then writes all per-board state
 * and click handlers, so a recycled view shows only the board it was last bound to. Taps are
 * forwarded to the BoardItemListener passed with each bind.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileBoardListItemView extends RelativeLayout {

    private RelativeLayout itemBackground;
    private ICTextView nameText;
    private ICTextView countText;
    private ImageView shareButton;
    private ImageView removeButton;
    private ICSimpleDraweeView coverView;

    public EVProfileBoardListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_board_list_item, this);

        itemBackground = (RelativeLayout) findViewById(R.id.item_background);

        // The card background is a rectangle layer built from the border size, the border colour
        // and the fill colour resources.
        ViewUtils.setBackgroundCompat(itemBackground,
                DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_board_item_border),
                        context.getResources().getColor(R.color.ev_profile_board_item_border),
                        context.getResources().getColor(R.color.ev_profile_board_item_background)));

        nameText = (ICTextView) findViewById(R.id.name);
        countText = (ICTextView) findViewById(R.id.count);

        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setImageDrawable(DrawableTinter.tint(R.drawable.action_bar_icon_share,
                context.getResources().getColor(R.color.ev_profile_board_item_share)));

        coverView = (ICSimpleDraweeView) findViewById(R.id.cover_wrapper);

        removeButton = (ImageView) findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);
        // The share button starts hidden, and nothing in bind() shows it again. getShare() exposes
        // it to any caller that wants to change that.
        shareButton.setVisibility(View.GONE);
    }

    /**
     * removable is read once here, so a later change to it shows only after the next bind. All
     * three listeners are set again on every call, replacing those of any board this view showed
     * before.
     */
    public void bind(final Board board, final AtomicBoolean removable, final BoardItemListener listener) {
        if (removable.get()) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveClick();
            }
        });

        itemBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClick();
            }
        });

        nameText.setText(board.getName());

        // The count is passed twice: once to pick the plural form and once as the format argument.
        String countHint = getContext().getResources()
                .getQuantityString(R.plurals.profile_boards_count, board.getBoardItemsCount(), board.getBoardItemsCount());
        SpannableString spannableCountHint = new SpannableString(countHint);
        // With items, the text before the first space gets the number colour and the rest, space
        // included, gets the text colour. For a text like "12 abc" the space is at index 2, so the
        // spans cover 0–2 and 2–6. With no space, or with a count of zero, the whole string takes
        // the text colour.
        if (board.getBoardItemsCount() > 0) {
            int textIndex = countHint.indexOf(' ');
            if (textIndex == -1) {
                spannableCountHint.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.ev_profile_board_item_count_text)), 0, spannableCountHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableCountHint.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.ev_profile_board_item_count_number)), 0, textIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableCountHint.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.ev_profile_board_item_count_text)), textIndex, spannableCountHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannableCountHint.setSpan(new ForegroundColorSpan(getContext().getResources()
                    .getColor(R.color.ev_profile_board_item_count_text)), 0, spannableCountHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countText.setText(spannableCountHint);

        // Only the first gallery URL becomes the cover. A null gallery or an empty list clears
        // it.
        if (board.getImageGallery() != null && !board.getImageGallery().getLargeImages().isEmpty()) {
            coverView.setImageURI(Uri.parse(board.getImageGallery().getLargeImages().get(0)));
        } else {
            coverView.setImageURI((Uri) null);
        }
    }

    public ImageView getShare() {
        return shareButton;
    }

    /**
     * Holder whose item view is a new board item view. getItemView() casts it back so the adapter
     * can call bind().
     */
    public static class BoardItemViewHolder extends RecyclerView.ViewHolder {

        public BoardItemViewHolder(Context context) {
            super(new EVProfileBoardListItemView(context));
        }

        public EVProfileBoardListItemView getItemView() {
            return (EVProfileBoardListItemView) itemView;
        }
    }

    /**
     * Receives taps wired in bind(): the remove button, the card background and the share button
     * each call one method. No board is passed, so an implementer must capture which board it
     * bound.
     */
    public interface BoardItemListener {
        public void onRemoveClick();

        public void onItemClick();

        public void onShareClick();
    }
}
