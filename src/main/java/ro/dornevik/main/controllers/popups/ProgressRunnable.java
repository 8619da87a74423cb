/*
 * Updates the audio popup's progress bar and elapsed time from the player's current position;
 * ProgressTimerTask posts it to the main thread.
 */
package ro.dornevik.main.controllers.popups;

import ro.dornevik.main.helpers.dates.DateHelper;

class ProgressRunnable implements Runnable {
    final ProgressTimerTask task;

    ProgressRunnable(ProgressTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Nothing is updated once the player has been released on dismiss.
        if (task.popup.mediaPlayer == null) return;

        int currentPosition = task.popup.mediaPlayer.getCurrentPosition();
        // Whole percent of the duration captured when the timer started: 30000 of 120000 ms gives
        // 25, and integer math truncates 29999 to 24.
        final int progressPercent = currentPosition * 100 / task.duration;

        task.popup.popupHolder.progressBar.setProgress(progressPercent);
        task.popup.popupHolder.progressTime.setText(DateHelper.formatDuration(currentPosition));
    }
}
