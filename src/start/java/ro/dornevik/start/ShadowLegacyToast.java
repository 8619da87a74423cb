// Stand-in for the device's text toasts as an app that targets Android 10 or older gets them.
package ro.dornevik.start;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts as a device shows them to an app that targets Android 10 or older: the toast carries
 * its own view, which shows in a window of its own for the toast's duration or until it is
 * cancelled (Robolectric's toasts have no view). Newer targets get Robolectric's toasts. Use with
 * {@code @Config(shadows = ShadowLegacyToast.class)}.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
        }
        return toast;
    }

    @Override
    @Implementation
    protected void show() {
        super.show();
        View view = getView();
        if (view != null && view.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
            windowManager(view).addView(view, params);
            handler.postDelayed(this::hide, getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
        }
    }

    @Override
    @Implementation
    protected void cancel() {
        super.cancel();
        handler.removeCallbacksAndMessages(null);
        hide();
    }

    private void hide() {
        View view = getView();
        if (view != null && view.getParent() != null) {
            windowManager(view).removeView(view);
        }
    }

    private static WindowManager windowManager(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
