package ro.dornevik.main.controllers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import ro.dornevik.main.binding.PrivacyPolicyDialogBinding;

/**
 * Keeps all navigation inside the terms web view, and after each finished page posts the step that
 * reveals the page and the accept button.
 */
class TermsWebViewClient extends WebViewClient {
    TermsWebViewClient(TermsDialogRunnable runnable, PrivacyPolicyDialogBinding binding, AlertDialog dialog) {
        this.binding = binding;
        this.dialog = dialog;
    }

    final PrivacyPolicyDialogBinding binding;
    final AlertDialog dialog;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        binding.webView.post(new TermsPageFinishedRunnable(this));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps every link inside the dialog.
        view.loadUrl(url);
        return true;
    }
}
