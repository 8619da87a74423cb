/*
 * Shows a popup for putting an item on a board, with four sections: a board list, a form for a new
 * board, a no-boards prompt and an "added" confirmation. The constructor inflates the layout,
 * styles the controls with the primary color, wires the text watchers and hides every section.
 * Nothing shows until the owner calls one of the show methods. The name watcher keeps typedName
 * current and turns the add button on only while the name is non-empty, and the description
 * watcher keeps typedDescription current. A submit click hands both strings to the listener; the
 * RecyclerView is only exposed through getList, with no adapter set here.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsAddToBoardPopupView extends RelativeLayout {

    /**
     * NameTextWatcher reaches this through its popup reference to attach or remove the submit
     * click listener.
     */
    RelativeLayout addButton;
    /**
     * Covers the add button while the name is empty; it is made visible in the constructor so the
     * button starts out inactive.
     */
    View addButtonOverlay;
    private int primaryColor;
    private RecyclerView list;
    ICEditText nameInput;
    private ICEditText descriptionInput;
    /**
     * Mirrors the name input and is what onSubmit receives; it starts empty, which matches the
     * overlay being shown at start.
     */
    String typedName = "";
    /**
     * Changed only by the description watcher, so onSubmit gets an empty string if no description
     * was typed.
     */
    String typedDescription = "";

    private RelativeLayout listWrapper;
    private RelativeLayout noBoardsWrapper;
    private ScrollView addWrapper;
    private LinearLayout addedWrapper;

    private ICTextView addedText;
    private ICTextView addedHint;
    private ICTextView addedButton;
    private ImageView noBoardsButton;

    /**
     * The listener is not kept in a field; only the no-boards click handler and the name watcher
     * hold it.
     */
    public EVBoardsAddToBoardPopupView(Context context, final AddToBoardListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_add_to_board_popup, this);

        primaryColor = getResources().getColor(R.color.primary_color);

        // ---------------------------------------------------------- //
        // Add section

        // Begin add new section
        ((ImageView) findViewById(R.id.add_button_icon)).setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.add_board_icon, primaryColor));
        ICTextView addText = (ICTextView) findViewById(R.id.add_button_text);
        addText.setTextColor(primaryColor);
        addText.setText(context.getResources().getString(R.string.boards_popup_add_button));

        // ---------------------------------------------------------- //
        // Add section -> New

        // Disable Add functionality until text has been entered
        addButton = (RelativeLayout) findViewById(R.id.add_button);
        // Bordered rectangle outlined in the primary color and filled with the popup background.
        Drawable addRectDrawable = DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_button_border_size),
                primaryColor,
                context.getResources().getColor(R.color.ev_popup_background));
        ViewUtils.setBackgroundCompat(addButton, addRectDrawable);

        list = (RecyclerView) findViewById(R.id.list);
        addButtonOverlay = findViewById(R.id.add_button_overlay);
        // No click listener is attached yet, so tapping add does nothing until a name is typed.
        addButtonOverlay.setVisibility(View.VISIBLE);

        int paddingHS = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_new_board_edit_text_padding_left_right);
        int paddingVS = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_new_board_edit_text_padding_top_bottom);

        nameInput = (ICEditText) findViewById(R.id.add_name);
        Drawable editTextRectDrawable = DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_edit_text_border_size),
                context.getResources().getColor(R.color.ev_add_board_popup_new_board_border),
                context.getResources().getColor(R.color.ev_popup_background));
        ViewUtils.setBackgroundCompat(nameInput, editTextRectDrawable);
        nameInput.setPadding(paddingHS, paddingVS, paddingHS, paddingVS);
        // The watcher gets this view and the listener explicitly and works through them to reach
        // the button, overlay and typed strings.
        nameInput.addTextChangedListener(new NameTextWatcher(this, listener));

        descriptionInput = (ICEditText) findViewById(R.id.add_description);
        editTextRectDrawable = DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_edit_text_border_size),
                context.getResources().getColor(R.color.ev_add_board_popup_new_board_border),
                context.getResources().getColor(R.color.ev_popup_background));
        ViewUtils.setBackgroundCompat(descriptionInput, editTextRectDrawable);
        descriptionInput.setPadding(paddingHS, paddingVS, paddingHS, paddingVS);
        // This watcher only records the text and never touches the add button, so the description
        // does not gate submitting.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                typedDescription = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addedText = (ICTextView) findViewById(R.id.added_text);
        addedHint = (ICTextView) findViewById(R.id.added_hint);
        addedButton = (ICTextView) findViewById(R.id.added_button);
        int addedPaddingVS = context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_added_button_padding_top_bottom);
        // paddingHS is reused for the added button; the input padding was already applied above,
        // so overwriting it here is harmless.
        paddingHS = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_added_button_padding_left_right);
        addedButton.setTextColor(primaryColor);
        Drawable addedRectDrawable = DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_added_button_border_size),
                primaryColor,
                context.getResources().getColor(R.color.ev_add_board_popup_added_hint_background));
        ViewUtils.setBackgroundCompat(addedButton, addedRectDrawable);
        addedButton.setPadding(paddingHS, addedPaddingVS, paddingHS, addedPaddingVS);

        // ---------------------------------------------------------- //
        // No boards

        noBoardsButton = (ImageView) findViewById(R.id.no_boards_button);
        noBoardsButton.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.board_popup_no_board_add, primaryColor));
        // Only forwards to onAddClicked; this view does not switch to the add section itself, so
        // the listener must call showAddView if that is wanted.
        noBoardsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClicked();
            }
        });

        // ---------------------------------------------------------- //
        // Wrapper Views

        listWrapper = (RelativeLayout) findViewById(R.id.list_wrapper);
        addWrapper = (ScrollView) findViewById(R.id.add_wrapper);
        noBoardsWrapper = (RelativeLayout) findViewById(R.id.no_boards_wrapper);
        addedWrapper = (LinearLayout) findViewById(R.id.added_wrapper);

        // All sections start hidden
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    public RecyclerView getList() {
        return list;
    }

    /**
     * Each show method sets exactly one of the four wrappers visible and the other three gone, so
     * only one section shows at a time.
     */
    public void showNoBoardsView() {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);

        noBoardsWrapper.setVisibility(VISIBLE);
    }

    public void showAddView() {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(VISIBLE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    public void showListView() {
        listWrapper.setVisibility(VISIBLE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    /**
     * The confirmation section is shown and the click listener attached before the item type is
     * checked. Place2 gets the follow icon and label with the follow hint. Offer and Event share
     * the memento icon, the same label and the reminder hint. Any other type returns false with
     * the section already visible and the text left from the previous call.
     */
    public boolean showAddedItem(String boardName, Object item, OnClickListener clickListener) {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(VISIBLE);

        addedButton.setOnClickListener(clickListener);
        if (item instanceof Place2) {
            Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.follow, primaryColor);
            // setCompoundDrawables draws the drawable with the bounds it already has, unlike
            // setCompoundDrawablesWithIntrinsicBounds.
            addedButton.setCompoundDrawables(drawable, null, null, null);
            addedButton.setText(getContext().getResources().getString(R.string.place_follow).toUpperCase());
            // The item name fills the first format argument and the board name the second. The
            // result goes through Html.fromHtml, so the resource may hold markup.
            String addedString = String.format(getContext().getString(R.string.boards_popup_added_item), ((Place2) item).getName(), boardName);
            addedText.setText(Html.fromHtml(addedString));
            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_place_follow_hint));
        } else if (item instanceof Offer) {
            Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.memento, primaryColor);
            addedButton.setCompoundDrawables(drawable, null, null, null);
            addedButton.setText(getContext().getResources().getString(R.string.event_offer_follow).toUpperCase());
            String addedString = String.format(getContext().getString(R.string.boards_popup_added_item), ((Offer) item).getName(), boardName);
            addedText.setText(Html.fromHtml(addedString));
            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_reminder_hint));
        } else if (item instanceof Event) {
            Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.memento, primaryColor);
            addedButton.setCompoundDrawables(drawable, null, null, null);
            addedButton.setText(getContext().getResources().getString(R.string.event_offer_follow).toUpperCase());
            String addedString = String.format(getContext().getString(R.string.boards_popup_added_item), ((Event) item).getName(), boardName);
            addedText.setText(Html.fromHtml(addedString));
            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_reminder_hint));
        } else {
            // false tells the caller the item type was not recognised; the sections have already
            // been switched at this point.
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------- //
    // TextWatcher

    class NameTextWatcher implements TextWatcher {

        /**
         * The enclosing popup is passed in explicitly rather than reached implicitly, and all
         * state changes go through this reference.
         */
        final EVBoardsAddToBoardPopupView popup;
        final AddToBoardListener listener;

        NameTextWatcher(final EVBoardsAddToBoardPopupView popup, final AddToBoardListener listener) {
            this.popup = popup;
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Each change overwrites typedName with the whole current text, not just the changed
        	// range.
        	popup.typedName = s.toString();
        	
        	// Only a zero-length name counts as empty, so a name of spaces enables submitting.
        	// Clearing the field removes the listener and shows the overlay again.
        	if (popup.typedName.isEmpty()) {
        		popup.addButton.setOnClickListener(null);
        		popup.addButtonOverlay.setVisibility(VISIBLE);
        	} else {
                popup.addButtonOverlay.setVisibility(GONE);
	        	// Each edit installs a new SubmitClickListener, which replaces the previous one.
	        	// The listener reads typedName when clicked, so it always submits the latest text.
	        	popup.addButton.setOnClickListener(new SubmitClickListener(this));        		
        	}
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        
        class SubmitClickListener implements OnClickListener {

        	final NameTextWatcher watcher;
        	
        	SubmitClickListener(final NameTextWatcher watcher) {
        		this.watcher = watcher;
        	}
        	
        	@Override
			public void onClick(View v) {
            	// Both strings are read from the popup at click time. The name is non-empty here
            	// because the listener is removed whenever the name becomes empty.
            	watcher.listener.onSubmit(watcher.popup.typedName, watcher.popup.typedDescription);
            	// The keyboard is hidden only after onSubmit returns.
            	KeyboardUtils.hideKeyboard(watcher.popup.getContext(), watcher.popup.nameInput);
			}
        
        }

    }

    // ---------------------------------------------------------- //
    // Listener

    public interface AddToBoardListener {
        /**
         * Fired only by the no-boards button.
         */
        public void onAddClicked();
        /**
         * Called from the submit click with a non-empty name and a description that may be empty.
         */
        public void onSubmit(final String name, final String description);
    }

}
