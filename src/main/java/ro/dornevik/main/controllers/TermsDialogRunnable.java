/*
 * Builds and shows the full-screen, non-cancelable terms dialog for a SplashFragment. Its
 * data-bound layout holds a web view that loads the terms URL with JavaScript on and zoom controls
 * off. The accept button is hidden right after show() and revealed by TermsPageFinishedRunnable
 * once TermsWebViewClient sees a page finish without error. Accepting stores the choice and
 * dismisses the dialog, and TermsDismissListener then calls startFlow again.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.binding.PrivacyPolicyDialogBinding;

class TermsDialogRunnable implements Runnable {
    TermsDialogRunnable(SplashFragment splashFragment) {
        this.splashFragment = splashFragment;
    }

    /**
     * Read by TermsDismissListener to restart the fragment's flow.
     */
    final SplashFragment splashFragment;

    @Override
    public void run() {
        final Activity activity = splashFragment.getActivity();
        // The runnable is posted, so the activity is checked again when it actually runs.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MainActivityTheme));
            // Back presses and outside taps cannot close the dialog, which leaves the accept
            // button as the way out.
            builder.setCancelable(false);
            PrivacyPolicyDialogBinding binding = PrivacyPolicyDialogBinding.inflate(LayoutInflater.from(activity), null);
            // The web view starts hidden, and executePendingBindings applies that at once instead
            // of on the next frame.
            binding.setWebViewShown(false);
            binding.executePendingBindings();
            binding.progressBar.getIndeterminateDrawable().setColorFilter(splashFragment.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            binding.webView.getSettings().setJavaScriptEnabled(true);
            binding.webView.getSettings().setBuiltInZoomControls(false);
            binding.webView.getSettings().setDisplayZoomControls(false);
            builder.setView(binding.getRoot());
            final AlertDialog dialog = builder.create();
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, splashFragment.getString(R.string.terms_and_services_accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored before dismissing, so the startFlow called from the dismiss listener
                    // sees the acceptance and moves on.
                    EVAppController.getInstance().getSettings().acceptTerms();
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new TermsDismissListener(this));
            binding.webView.setWebViewClient(new TermsWebViewClient(this, binding, dialog));
            binding.webView.loadUrl(EVAppController.getInstance().getAppSettings().getTermsOfUseUrl(activity));

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            // The button exists only after show(), so it is hidden here and stays hidden until a
            // page loads cleanly.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }
}
