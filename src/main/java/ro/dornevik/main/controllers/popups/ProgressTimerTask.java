/*
 * Runs on the Timer's background thread and posts a ProgressRunnable to the main looper, so the
 * popup's views are touched only on the UI thread.
 */
package ro.dornevik.main.controllers.popups;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final AudioGuidePopup popup;
    final int duration;

    ProgressTimerTask(AudioGuidePopup popup, int duration) {
        this.popup = popup;
        this.duration = duration;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ProgressRunnable(this));
    }
}
