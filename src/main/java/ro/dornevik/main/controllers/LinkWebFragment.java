package ro.dornevik.main.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.KeyboardUtils;

public class LinkWebFragment extends BaseWebFragment {

    /**
     * Both values go to BaseWebFragment unchanged; this class keeps no state of its own.
     */
    public LinkWebFragment(String url, String displayName) {
        super(url, displayName);
    }

    @Override
    protected void bindLoadingViews(RelativeLayout loadingLayout, ProgressBar progressView) {
        // SRC_ATOP keeps the spinner's shape and alpha but paints it in primary_color, and the
        // overlay behind it uses the error page background colour.
        progressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must exist first because webView is configured right after; the returned
        // view is passed back unchanged at the end.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Setting a new client here replaces any client already on webView, so every load callback
        // below goes through this anonymous class.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                LinkWebFragment.this.showWebView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // getActivity is null once the fragment is detached, and the alert needs a live
                // activity, so an error that arrives late is dropped without a message.
                FragmentActivity activity = getActivity();
                if (activity != null)
                    KeyboardUtils.showAlert(getResources().getString(R.string.error), description, activity);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                FragmentActivity activity = getActivity();
                // With no live activity none of the special handlers can act, so the URL goes to
                // the default WebViewClient handling and the web view loads it.
                if (activity == null || activity.isFinishing()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // These are prefix tests, so detail links with query strings such as ?id=... still
                // match and never reach the web view.
                if (url.startsWith("market://") ||
                    url.startsWith("https://play.google.com/store/apps/details") ||
                    url.startsWith("http://play.google.com/store/apps/details")) {

                    // Store links go to openPlayStore only; the web view does not load them.
                    openPlayStore(url);
                    return true;
                } else if(url.startsWith("tel:")) {
                    if (!activity.isFinishing() && (activity instanceof EVMainActivity)) {
                        // The number is the text after the first colon, e.g. tel:0721000000 gives
                        // 0721000000; hosts other than EVMainActivity get no call, but the link is
                        // still consumed.
                        String number = url.split(":")[1];
                        ((EVMainActivity) activity).callPhone(number);
                    }

                    // Returning true keeps the web view from trying to load the tel: URL itself,
                    // whether or not a call was started.
                    return true;
                } else if(url.startsWith("mailto:")) {
                    if (!activity.isFinishing()) {
                        String[] email = { url.split(":")[1].split("\\?")[0] };

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to apps that handle email
                        // messages.
                        intent.setType("message/rfc822");
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        try {
                            // The chooser lets the user pick a client each time; if no app can
                            // take the intent, the ActivityNotFoundException is caught and a short
                            // toast is shown instead.
                            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    return true;
                } else if (url.startsWith("call-app://closeModal")) {
                    // Both recognised activity types get the same back press; any other host
                    // ignores the link, which is consumed in every case.
                    if (!activity.isFinishing()) {
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }

                    return true;
                } else if (url.startsWith("call-app://closeAndGoToHome")) {
                    // Only an EVMainActivity host can navigate home; for any other host the link
                    // is swallowed with no effect.
                    if (!activity.isFinishing() && (activity instanceof EVMainActivity)) {
                        ((EVMainActivity) activity).navigateTo(EntityTypes.EntityType.HOME, null, null, null, null, true);
                    }

                    return true;
                } else if (url.startsWith(activity.getString(R.string.branch_scheme))) {
                    // URLs that start with the branch_scheme string resource are consumed with no
                    // action and no load.
                    return true;
                }

                // Everything else, including ordinary http links, goes to default handling, so the
                // web view navigates to it in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires an EVMainActivity host; the title held by the base class is applied again on
        // every resume, so coming back to this fragment restores its heading.
        EVMainActivity activity = ((EVMainActivity)getActivity());
        activity.setTitle2(title, true);
        activity.setDisplayFlag(true);
    }
}
