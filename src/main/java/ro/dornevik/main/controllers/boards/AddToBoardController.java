/*
 * Drives a popup that lets a logged-in user add an Offer, Event or Place2 to one of their boards,
 * or create a new board. show() fetches the user's boards with the target's id as a query
 * parameter and fills a BoardPopupAdapter list. The list hands a tapped row to
 * BoardSelectListener, whose POST result comes back through BoardItemCallback and one of the
 * runnables into updateBoardItem(). Creating a board goes through the listener built in
 * createListener(). Once the target is on a board, showAddButton() may offer to follow a place or
 * subscribe to an event or offer, and reports that to the SelectionListener. The fields target,
 * adapter and activityProvider are package-visible because those helper classes read them.
 */
package ro.dornevik.main.controllers.boards;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.board.BoardPopupAdapter;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.PlaceFollowPopup;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.SubscriptionStatus;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.helpers.parsers.BoardListParser;
import ro.dornevik.main.views.board.EVBoardsAddToBoardPopupView;

/**
 * Extension of the popup functionality implemented in the EVBoardsAddToBoardPopupView that takes care
 * of the entity use case.
 */
public class AddToBoardController {

    /** Callback called when a new board has been created */
    public interface CreatedListener {
        /**
         * Invoked once the server answers a create-board request sent from this popup; onFailure
         * and onError of that request do not call it.
         */
        void onCreated();
    }

    /** Callback called with the target once the user follows or subscribes to it */
    public interface SelectionListener {
        /**
         * Receives the same object that was passed to show(), after a place follow is confirmed or
         * an event or offer subscription request is sent.
         */
        void onTargetSelected(Object target);
    }

    /**
     * Object passed to the latest show() call, read later by BoardSelectListener and by the
     * create, follow and subscribe steps. Only Place2, Event and Offer are handled, and null means
     * create-only mode.
     */
    Object target;

    /**
     * Content view of the current popup, replaced on each show() call.
     */
    private EVBoardsAddToBoardPopupView view_;

    /**
     * Stays null until the board request in show() answers, and is never loaded when the target is
     * null.
     */
    private ArrayList<Board> boards;

    /**
     * Created in showBoardList() only when there are boards; BoardSelectListener and
     * updateBoardItem() refresh it after changing a board's flags.
     */
    BoardPopupAdapter adapter;
    private BasePopup popup;

    /**
     * Kept across show() calls and set only through setCreatedListener().
     */
    private CreatedListener createdListener;
    /**
     * Set by each show(); when null, the popup closes right after the target is added instead of
     * offering a follow or a subscription.
     */
    private SelectionListener selectionListener;

    /**
     * Asked for the activity at callback time rather than once, so responses that arrive after the
     * activity is gone are dropped instead of posted.
     */
    ActivityProvider activityProvider;

    public void setCreatedListener(CreatedListener listener) {
        createdListener = listener;
    }

    /** Interface used to obtain the current activity used by the boards controller popup. */
    public interface ActivityProvider {
        Activity getActivity();
    }

    /**
     * Creates and shows the Boards popup.
     *
     * @param relativeTo the view the popup is shown relative to
     * @param activityProvider provider used to obtain the activity to anchor the popup to
     * @param target the object that will be added to a board. Can be an Offer, Event or Place.
     * Setting it to null will show and allow creating a new board.
     * @param selectionListener callback called when the user follows or subscribes to the target
     * after adding it to a board; when null the popup closes once the target is added
     */
    public void show(
            View relativeTo,
            ActivityProvider activityProvider,
            Object target,
            SelectionListener selectionListener)
    {
        // Returns quietly without a live activity or an anchor view, because the popup needs both.
        Activity activity = activityProvider.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (relativeTo == null) {
            return;
        }

        EVAppController controller = EVAppController.getInstance();

        // Guests get the login popup instead, and only when the activity is an EVMainActivity;
        // otherwise nothing is shown.
        if (!controller.getSessionManager().isLoggedIn()) {
            if (activity instanceof EVMainActivity) {
                ((EVMainActivity) activity).showLoginPopup(relativeTo);
            }
            return;
        }

        // Keep references to the target, the activity provider and the selection callback so user
        // input can be passed along.
        this.target = target;
        this.activityProvider = activityProvider;
        this.selectionListener = selectionListener;

        // The fields above must be set before the view exists, because the listener from
        // createListener() and the response handlers read them later.
        view_ = new EVBoardsAddToBoardPopupView(activity, createListener());

        popup = new BasePopup(view_, activity);

        // With no target there is nothing to list, so the popup opens straight on the create-board
        // form with a close button.
        if (target == null) {
            view_.showAddView();
            popup.setTitleResource(R.string.boards_popup_create_collection);
            popup.setLeftIcon(R.drawable.boards, null);
            popup.showCloseButton();

            popup.showContent();
        } else {
            // The header appears with an add icon that has no click handler until the board list
            // arrives.
            showCollectionsHeader(false);

            // Builds the query naming the entity the boards are fetched for; for example, an Offer
            // with id 42 gives boards.json?place_offer_id=42, while any other type leaves just
            // boards.json?.
            StringBuilder urlArg = new StringBuilder();
            urlArg.append("boards.json?");

            if (target instanceof Place2) {
                urlArg.append("profile_uid=").append(((Place2) target).getId());
            }
            else if (target instanceof Event) {
                urlArg.append("event_uid=").append(((Event) target).getId());
            }
            else if (target instanceof Offer) {
                urlArg.append("place_offer_id=").append(
                        String.valueOf(((Offer) target).getId())
                );
            }

            RequestBuilder getBoardsBuilder = RequestBuilder.get(
                    ApiUrls.getInstance().buildUrl(urlArg.toString())
            );
            getBoardsBuilder.requireAuth();

            getBoardsBuilder.setListener(new ResponseListener() {
                @Override
                public void onResponse(final JSONObject jsonObject, boolean isSuccess) {
                    // Response handlers run off the UI thread, so the view work is posted to it
                    // and is skipped when the activity is gone.
                    Activity activity = activityProvider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccess) {
                                    boards = new ArrayList<>();
                                    showBoardList();
                                } else {
                                    BoardListParser parser = new BoardListParser(jsonObject);
                                    boards = parser.getBoards();
                                    showBoardList();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    // A failed load closes the popup rather than showing an empty list.
                    Activity activity = activityProvider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    Activity activity = activityProvider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        });
                    }
                }
            });

            getBoardsBuilder.build().submit();
        }

        // The popup is shown in both modes; in the target case, its content is revealed later by
        // showBoardList().
        popup.show(relativeTo);
    }

    /**
     * Builds the view's callbacks: onSubmit posts a new board with its name, its description and
     * the target's id, and onAddClicked switches to the create form.
     */
    private EVBoardsAddToBoardPopupView.AddToBoardListener createListener() {
        return new EVBoardsAddToBoardPopupView.AddToBoardListener() {
            @Override
            public void onSubmit(String name, String description) {
                String url = ApiUrls.getInstance()
                                    .buildUrl("boards.json");

                FormBody.Builder formBuilder = new FormBody.Builder();

                formBuilder.add("board[name]", name);
                formBuilder.add("board[description]", description);

                // A non-null target of an unknown type aborts the submit, leaving the form open
                // with no request sent.
                if (target != null) {
                    if (target instanceof Place2) {
                        formBuilder.add("profile_uid", ((Place2) target).getId());
                    }
                    else if (target instanceof Event) {
                        formBuilder.add("event_uid", ((Event) target).getId());
                    }
                    else if (target instanceof Offer) {
                        formBuilder.add("place_offer_id", String.valueOf(((Offer) target).getId()));
                    }
                    else {
                        return;
                    }
                }

                RequestBuilder builder = RequestBuilder.post(url, formBuilder.build());
                builder.requireAuth();
                builder.setListener(new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject, boolean isSuccess) {
                        if (createdListener != null) {
                            createdListener.onCreated();
                        }
                    }

                    @Override
                    public void onFailure() {}

                    @Override
                    public void onError(String error) {}
                });

                // The popup reacts right away, without waiting for the response: it closes when no
                // selection callback was given, and otherwise moves to the follow or subscribe
                // offer under the new board's name.
                builder.build().submit();

                if (selectionListener == null) {
                    popup.dismiss();
                } else {
                    showAddButton(name);
                }
            }

            @Override
            public void onAddClicked() {
                showCreateView();
                view_.showAddView();
            }
        };
    }

    /**
     * Picks between the empty view and the list; the adapter is bound to a vertical
     * LinearLayoutManager and gets a BoardSelectListener pointing back here. In both cases the
     * content is shown and the add icon becomes clickable.
     */
    private void showBoardList() {
        if (boards.isEmpty()) {
            view_.showNoBoardsView();
        }
        else {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                adapter = new BoardPopupAdapter(activity, boards, new BoardSelectListener(this));
                view_.getList().setAdapter(adapter);
                view_.getList().setLayoutManager(
                        new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                );
                view_.showListView();
            }
        }
        popup.showContent();
        showCollectionsHeader(true);
    }

    /** Shows the create board view */
    private void showCreateView() {
        // Switches the header to create mode: the left icon becomes a back arrow, and the add icon
        // is cleared by passing resource 0 with no listener.
        popup.setTitleResource(R.string.boards_popup_create_collection);
        popup.setLeftIcon(R.drawable.action_bar_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectionsHeader(true);

                // Go back to the list or the no boards view.
                if (boards.isEmpty()) {
                    view_.showNoBoardsView();
                }
                else {
                    view_.showListView();
                }

                // Hides the soft keyboard the form may have opened.
                Activity activity = activityProvider.getActivity();
                if (activity != null) {
                    KeyboardUtils.hideKeyboard(activity);
                }
            }
        });

        popup.setRightIcon(0, null);
    }

    /**
     * Opens the follow popup for a Place2 target and dismisses the board popup; posting to the
     * content view runs both on a later UI pass. The selection callback fires only when the user
     * confirms the follow.
     */
    private void showProfileDialog() {
        final EVMainActivity activity = (EVMainActivity) activityProvider.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getContentView().post(new Runnable() {
            @Override
            public void run() {
                PlaceFollowPopup popup = new PlaceFollowPopup(
                        activity,
                        (Place2) target,
                        EntityType.PLACE,
                        new PlaceFollowPopup.FollowListener() {
                    @Override
                    public void onConfirmed() {
                        selectionListener.onTargetSelected(target);
                    }
                });

                View vv = activity.getWindow().getDecorView();
                popup.show(vv);

                // Qualified because the local PlaceFollowPopup variable shadows the popup field.
                AddToBoardController.this.popup.dismiss();
            }
        });
    }

    /**
     * Updates the board's state in the adapter list and, if the target has been added, either
     * closes the popup or shows the added item view.
     * @param addedBoard selected board
     * @param successful true if the request has been successful, false otherwise
     */
    final void updateBoardItem(Board addedBoard, boolean successful) {
        // Flags change before notifyDataSetChanged(), so the row redraws in its final state; a
        // failure clears both the in-board and the processing marks.
        addedBoard.setItemInBoard(successful);
        addedBoard.setProcessing(false);

        if (successful) {
            if (selectionListener == null) {
                popup.dismiss();
            } else {
                showAddButton(addedBoard.getName());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Called only from onSubmit and updateBoardItem(), and only when selectionListener is
     * non-null, which the click handlers below rely on. The popup closes for a null target, a
     * Place2 that cannot have followers, an Event without a reminder, a missing subscription or an
     * existing one.
     */
    private void showAddButton(final String boardName) {

        popup.showCloseButton();
        if (target == null) {
            popup.dismiss();
            return;
        }

        if (target instanceof Place2 && ! ((Place2) target).getCanHaveFollowers()) {
            popup.dismiss();
            return;
        }
        if (target instanceof Event && ! ((Event) target).getHasReminder()) {
            popup.dismiss();
            return;
        }

        SubscriptionStatus subscription;
        if (target instanceof Place2) {
            subscription = ((Place2) target).getSubscription();
        } else if (target instanceof Event) {
            subscription = ((Event) target).getSubscription();
        } else if (target instanceof Offer) {
            subscription = ((Offer) target).getSubscription();
        } else {
            subscription = null;
        }

        // Example: an Event with a reminder and no subscription reaches this point and shows the
        // added-item view naming the board; its button then calls addTargetToBoard().
        if (subscription != null && !subscription.getIsSubscribed()) {
            popup.setTitleResource(R.string.boards_popup_create_collection);
            popup.setLeftIcon(R.drawable.boards);
            popup.showCloseButton();

            view_.showAddedItem(boardName, target, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Places go through the follow dialog, and other types subscribe directly.
                    if (target instanceof Place2) {
                        if (((Place2) target).getCanHaveFollowers()) {
                            showProfileDialog();
                        }
                    } else {
                        addTargetToBoard();
                    }
                }
            });
        } else {
            popup.dismiss();
        }
    }

    /**
     * Subscribes to an unsubscribed Event or Offer, closes the popup, then reports the target; a
     * target that is already subscribed, or of any other type, just closes the popup.
     */
    private void addTargetToBoard() {
        if (target == null) {
            popup.dismiss();
        }
        else if (target instanceof Event) {
            if (((Event) target).getSubscription().getIsSubscribed()) {
                popup.dismiss();
            } else {
                EntityRequests.updateSubscription(
                        ((Event) target).getId(),
                        EntityType.EVENT, true, true);
                popup.dismiss();
                selectionListener.onTargetSelected(target);
            }
        }
        else if (target instanceof Offer) {
            if (((Offer) target).getSubscription().getIsSubscribed()) {
                popup.dismiss();
            } else {
                EntityRequests.updateSubscription(
                        String.valueOf(((Offer) target).getId()),
                        EntityType.OFFER, true, true);
                popup.dismiss();
                selectionListener.onTargetSelected(target);
            }
        }
        else {
            popup.dismiss();
        }
    }

    /**
     * With showAvatar true, the add icon opens the create form; with false, the icon is shown
     * without a click handler.
     */
    private void showCollectionsHeader(boolean showAvatar) {
        popup.setTitleResource(R.string.boards_popup_my_collections);
        popup.setLeftIcon(R.drawable.boards, null);
        popup.setRightIcon(
                R.drawable.add_board_icon,
                showAvatar ?
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCreateView();
                                view_.showAddView();
                            }
                        } :
                        null
        );
    }
}
