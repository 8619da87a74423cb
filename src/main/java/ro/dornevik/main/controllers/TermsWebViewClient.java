package ro.dornevik.main.controllers;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import ro.dornevik.main.binding.PrivacyPolicyDialogBinding;

/**
 * Keeps all navigation inside the terms web view, and after each page that loads without an error
 * posts the step that reveals the page and the accept button.
 */
class TermsWebViewClient extends WebViewClient {
    TermsWebViewClient(TermsDialogRunnable runnable, PrivacyPolicyDialogBinding binding, AlertDialog dialog) {
        this.binding = binding;
        this.dialog = dialog;
    }

    final PrivacyPolicyDialogBinding binding;
    final AlertDialog dialog;
    private boolean loadFailed;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFailed) {
            return;
        }
        binding.webView.post(new TermsPageFinishedRunnable(this));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps every link inside the dialog.
        view.loadUrl(url);
        return true;
    }
}
