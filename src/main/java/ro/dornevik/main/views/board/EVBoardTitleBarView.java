/*
 * Builds the board screen's title bar with send, edit and done buttons and routes their taps to a
 * TitleBarListener. Send is wired once in the constructor, edit by setIsUsersBoard, and done only
 * by showDoneButton. The bar starts as if the board were not the user's, so edit stays hidden
 * until setIsUsersBoard(true) is called.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.views.EVActionBarButton;

public class EVBoardTitleBarView extends RelativeLayout {
    private EVActionBarButton sendButton;
    private EVActionBarButton doneButton;
    private EVActionBarButton editButton;
    private TitleBarListener listener;

    public interface TitleBarListener {
        void onSendClick();

        void onEditClick();

        void onDoneClick();
    }

    public EVBoardTitleBarView(Context context, TitleBarListener listener) {
        super(context);
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.board_title_bar, this);

        // Send
        sendButton = (EVActionBarButton) findViewById(R.id.send_button);
        // Each button is bound to a configured action-bar definition and tinted with the shared
        // nav bar items color.
        sendButton.bindWithColor(AppConfig.actionBarButtons.getActionButton7(), getItemsColor());
        sendButton.setAction(new Runnable() {
            @Override
            public void run() {
                listener.onSendClick();
            }
        });

        // Done
        doneButton = (EVActionBarButton) findViewById(R.id.done);
        doneButton.bindWithColor(AppConfig.actionBarButtons.getActionButton14(), getItemsColor());

        // Edit
        editButton = (EVActionBarButton) findViewById(R.id.edit);
        editButton.bindWithColor(AppConfig.actionBarButtons.getActionButton11(), getItemsColor());

        // Starting with false leaves edit invisible and without an action until the caller reports
        // the board's owner.
        setIsUsersBoard(false);
    }

    private int getItemsColor() {
        return this.getResources().getColor(R.color.nav_bar_items_color);
    }

    public RelativeLayout getSendButton() {
        return sendButton;
    }

    /**
     * INVISIBLE rather than GONE keeps the edit button's space in the bar. The parameter is a
     * Boolean, so passing null throws when it is unboxed.
     */
    public void setIsUsersBoard(Boolean isUsersBoard) {
        if (isUsersBoard) {
            editButton.setVisibility(VISIBLE);
            editButton.setAction(new Runnable() {
                @Override
                public void run() {
                    listener.onEditClick();
                }
            });
        } else {
            editButton.setVisibility(INVISIBLE);
            editButton.setAction(null);
        }
    }

    /**
     * In edit mode, edit is replaced by done, and done gets an action and becomes enabled only
     * when enabled is true. Leaving edit mode hides done and shows edit again without touching
     * edit's action, which stays as setIsUsersBoard last set it.
     */
    public void showDoneButton(Boolean editing, Boolean enabled) {
        if (editing) {
            editButton.setVisibility(GONE);
            doneButton.setVisibility(VISIBLE);
            if (enabled) {
                doneButton.setAction(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDoneClick();
                    }
                });
                doneButton.setEnabled(true);
            } else {
                doneButton.setAction(null);
                doneButton.setEnabled(false);
            }
        } else {
            doneButton.setVisibility(GONE);
            editButton.setVisibility(VISIBLE);
        }
    }
}
