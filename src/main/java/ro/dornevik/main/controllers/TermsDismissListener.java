/*
 * Whenever the terms dialog closes, calls startFlow again on the SplashFragment held by the
 * runnable that built the dialog.
 */
package ro.dornevik.main.controllers;

import android.content.DialogInterface;

class TermsDismissListener implements DialogInterface.OnDismissListener {
    TermsDismissListener(TermsDialogRunnable runnable) {
        this.runnable = runnable;
    }

    private final TermsDialogRunnable runnable;

    @Override
    public void onDismiss(DialogInterface dialog) {
        runnable.splashFragment.startFlow();
    }
}
