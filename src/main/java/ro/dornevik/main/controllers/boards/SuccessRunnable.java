/*
 * Runs on the UI thread after a server response and marks the selected board as holding the
 * target.
 */
package ro.dornevik.main.controllers.boards;

class SuccessRunnable implements Runnable {
    final BoardItemCallback callback;

    SuccessRunnable(BoardItemCallback boardItemCallback) {
        callback = boardItemCallback;
    }

    @Override
    public void run() {
        callback.listener.controller.updateBoardItem(callback.board, true);
    }
}
