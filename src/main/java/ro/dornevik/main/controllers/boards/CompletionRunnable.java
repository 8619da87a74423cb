/*
 * Runs on the UI thread after a network failure and marks the selected board as not added.
 */
package ro.dornevik.main.controllers.boards;

class CompletionRunnable implements Runnable {
    final BoardItemCallback callback;

    CompletionRunnable(BoardItemCallback boardItemCallback) {
        callback = boardItemCallback;
    }

    @Override
    public void run() {
        callback.listener.controller.updateBoardItem(callback.board, false);
    }
}
