package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Soft keyboard and focus handling, plus the short messages forms and popups show after a submit.
 * The message helpers may be called from any thread; they post to the activity's UI thread and do
 * nothing once the activity is finishing.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard opened for whatever view holds the focus in this activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        hideKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    /**
     * Clears the focus of the input inside root that holds it, so no field stays selected.
     */
    public static void resetFocus(Activity activity, View root) {
        if (root == null) {
            return;
        }
        View focused = root.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public static String capitalize(String text) {
        return TextHelper.capitalize(text);
    }

    /**
     * A dialog with the title, the message and one button that closes it.
     */
    public static void showAlert(final String title, final String message, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public static void showErrorDialog(String title, String message, Activity activity) {
        showAlert(title, message, activity);
    }

    public static void showToast(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public static void showSuccess(Activity activity, String message) {
        showToast(activity, message);
    }

    public static void showError(Activity activity, String message) {
        showToast(activity, message);
    }
}
