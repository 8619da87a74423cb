package ro.dornevik.main.helpers;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * The long toast of a first back press. It tells whether it still shows, also on platforms where a
 * text toast has no view: there it is shown from show() until the platform reports it hidden.
 */
public class BackToast {

    private final Toast toast;
    private boolean shown;

    public BackToast(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            toast.addCallback(new Toast.Callback() {
                @Override
                public void onToastHidden() {
                    shown = false;
                }
            });
        }
    }

    public void show() {
        shown = true;
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public boolean isShown() {
        View view = toast.getView();
        return view != null ? view.isShown() : shown;
    }
}
