/*
 * Dismiss listener for CityPopup that posts ClearFocusTask and then the optional post-hide job to
 * the main looper; because both go on one queue in that order, focus is cleared before the job
 * runs.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

class DismissHandler implements PopupWindow.OnDismissListener {

    final CityPopup popup;
    final Activity activity;
    final Runnable runnable;

    DismissHandler(CityPopup popup, Activity activity, Runnable runnable) {
        this.popup = popup;
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {
        new Handler(Looper.getMainLooper()).post(new ClearFocusTask(this));
        if (runnable != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
