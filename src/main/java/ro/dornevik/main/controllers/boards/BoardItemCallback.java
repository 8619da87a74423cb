/*
 * Receives the result of the add-to-board POST sent by BoardSelectListener and forwards it to the
 * UI thread through one of three runnables. Each runnable calls updateBoardItem() on the
 * controller, reached through the listener, for the board kept here, so only the tapped row
 * changes. When the activity is gone, nothing is posted.
 */
package ro.dornevik.main.controllers.boards;

import android.app.Activity;

import org.json.JSONObject;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;

/** Called when a target item is added to a board */
class BoardItemCallback implements ResponseListener {

    final BoardSelectListener listener;
    final Board board;

    BoardItemCallback(BoardSelectListener boardSelectCallback, Board board) {
        listener = boardSelectCallback;
        this.board = board;
    }

    @Override
    public void onResponse(final JSONObject jsonObject, boolean isSuccess) {
        Activity activity = listener.controller.activityProvider.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SuccessRunnable(this));
        }
    }

    @Override
    public void onError(String error) {
        Activity activity = listener.controller.activityProvider.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new FailureRunnable(this));
        }
    }

    @Override
    public void onFailure() {
        Activity activity = listener.controller.activityProvider.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new CompletionRunnable(this));
        }
    }
}
