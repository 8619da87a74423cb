/*
 * Runs on the UI thread after a request error and marks the selected board as not added.
 */
package ro.dornevik.main.controllers.boards;

class FailureRunnable implements Runnable {
    final BoardItemCallback callback;

    FailureRunnable(BoardItemCallback boardItemCallback) {
        callback = boardItemCallback;
    }

    @Override
    public void run() {
        callback.listener.controller.updateBoardItem(callback.board, false);
    }
}
