/*
 * Handles a tap on a board row by marking it as processing and posting the controller's target to
 * that board's items endpoint. The board id goes in both the path and the form; for example, board
 * 7 posts to /boards/7/board_items.json with board_item[board_id]=7. The result returns through
 * BoardItemCallback.
 */
package ro.dornevik.main.controllers.boards;

import okhttp3.FormBody;

import ro.dornevik.main.adapters.board.BoardPopupAdapter;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;

/** Adds the target to the board selected in the list. */
class BoardSelectListener implements BoardPopupAdapter.BoardSelectListener {
    final AddToBoardController controller;

    BoardSelectListener(AddToBoardController addToBoardController) {
        controller = addToBoardController;
    }

    @Override
    public void onBoardSelected(Board board) {
        // Mark the board as being processed.
        board.setProcessing(true);
        // Refreshing first lets the row show its processing state while the request runs.
        controller.adapter.notifyDataSetChanged();

        String path = "/boards/" + board.getId() + "/board_items.json";
        String url = ApiUrls
                .getInstance()
                .buildUrl(path);

        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("board_item[board_id]", String.valueOf(board.getId()));

        // Without a supported target, no request is sent, and updateBoardItem(false) clears the
        // processing mark the row just got.
        if (controller.target == null) {
            controller.updateBoardItem(board, false);
            return;
        }

        if (controller.target instanceof Place2) {
            formBuilder.add("profile_uid", ((Place2) controller.target).getId());
        }
        else if (controller.target instanceof Event) {
            formBuilder.add("event_uid", ((Event) controller.target).getId());
        }
        else if (controller.target instanceof Offer) {
            formBuilder.add("place_offer_id", String.valueOf(((Offer) controller.target).getId()));
        }
        else {
            controller.updateBoardItem(board, false);
            return;
        }

        RequestBuilder builder = RequestBuilder.post(url, formBuilder.build());
        builder.requireAuth();
        builder.setListener(new BoardItemCallback(this, board));
        builder.build().submit();
    }
}
