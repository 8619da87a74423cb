/*
 * Posted to the web view after a terms page loads without error: shows the web view, applies the
 * binding at once and reveals the hidden accept button.
 */
package ro.dornevik.main.controllers;

import android.content.DialogInterface;
import android.view.View;

class TermsPageFinishedRunnable implements Runnable {
    TermsPageFinishedRunnable(TermsWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    private final TermsWebViewClient webViewClient;

    @Override
    public void run() {
        webViewClient.binding.setWebViewShown(true);
        webViewClient.binding.executePendingBindings();
        webViewClient.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
    }
}
