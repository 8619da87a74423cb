/*
 * Hosts a WebView in a fragment that loads one URL, keeps a loading screen up until a page
 * finishes, and catches special links before the WebView loads them. onCreate settles url and
 * title, either from saved state or by resolving the constructor url and wrapping PDF links in an
 * embedded viewer. onCreateView then configures the WebView and either loads that url, hands it to
 * the Play Store, or shows an error and leaves. File inputs on pages go through onShowFileChooser,
 * which parks the WebView's callback in uploadCallbacks until onActivityResult delivers the picked
 * files. Subclasses supply bindLoadingViews to style the loading screen before loading starts.
 */
package ro.dornevik.main.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.network.UrlTemplate;

@SuppressLint({"JavascriptInterface"})
public abstract class BaseWebFragment extends Fragment
{
    // Address to load; onCreate replaces it with the resolved, possibly viewer-wrapped form, or
    // with the saved value when the fragment is re-created.
    protected String url;
    // Set as the host activity title in onResume and saved under the "name" key.
    protected String title;
    private static final String TAG = BaseWebFragment.class.getSimpleName();
    protected WebView webView;
    // Covers the WebView until showWebView runs from onPageFinished.
    private RelativeLayout loadingScreen;
    // Pending single-Uri chooser callback, answered by request code 13421 and cleared after one
    // delivery.
    private ValueCallback<Uri> uploadCallback;
    // Pending multi-Uri callback from onShowFileChooser, answered by request code 13425; at most
    // one is held at a time.
    private ValueCallback<Uri[]> uploadCallbacks;

    // Called from onCreateView with the loading layout and its progress bar, before the WebView is
    // set up or any load starts.
    protected abstract void bindLoadingViews(RelativeLayout paramRelativeLayout, ProgressBar progressBar);

    // The url is still raw here; it is resolved only in onCreate when there is no saved state.
    public BaseWebFragment(String title, String url) {
        this.title = title;
        this.url = url;
    }

    // Used when the system re-creates the fragment; title and url then come from the saved Bundle
    // in onCreate.
    public BaseWebFragment() {
    }

    // Runs after every finished page load, not only the first, swapping the loading screen for the
    // WebView.
    public void showWebView() {
        this.webView.setVisibility(View.VISIBLE);
        this.loadingScreen.setVisibility(View.GONE);
    }

    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;
        if (requestCode == 13421) {
            if (uploadCallback == null) {
                return;
            }
            result = null;
            // A cancelled pick or a missing intent leaves result null, which tells the page no
            // file was chosen.
            if (intent != null && resultCode == Activity.RESULT_OK)
                result = intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 13425) {
            if (uploadCallbacks == null)
                return;
            // parseResult turns the result into a Uri array, or null when the pick was cancelled.
            uploadCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadCallbacks = null;
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // A saved Bundle already holds the processed url, so resolving and wrapping are skipped;
        // wrapping again would nest a PDF url inside a second viewer url, since the wrapped form
        // still contains ".pdf".
        if (paramBundle != null) {
            this.title = paramBundle.getString("name");
            this.url = paramBundle.getString("url");
        } else {
            this.url = UrlTemplate.resolveUrl(this.url);

            if ((this.url != null) && (this.url.contains(".pdf")))
                this.url = ("http://drive.google.com/viewerng/viewer?embedded=true&url=" + this.url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; the fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_webview, null);
        ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        this.loadingScreen = ((RelativeLayout) view.findViewById(R.id.loading_screen));
        bindLoadingViews(loadingScreen, loadingBar);
        this.webView = ((WebView) view.findViewById(R.id.web_view));
        // Scale 1 together with the overview-mode and wide-viewport settings below lets wide pages
        // start fitted to the screen width.
        this.webView.setInitialScale(1);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden on API levels that
        // support hiding them.
        this.webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.webView.getSettings().setDisplayZoomControls(false);

        this.webView.setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null first, ending that earlier request
                // before the new callback replaces it.
                if(uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(null);
                    uploadCallbacks = null;
                }

                uploadCallbacks = filePathCallback;

                // createIntent builds a picker intent from the page's file input parameters.
                Intent intent = fileChooserParams.createIntent();

                try {
                    // Started from the fragment so the result returns through this fragment's
                    // onActivityResult under code 13425.
                    startActivityForResult(intent, 13425);
                } catch (ActivityNotFoundException e) {
                    // Without a picker app the stored callback is dropped and false is returned,
                    // telling the WebView the chooser was not shown.
                    uploadCallbacks = null;
                    Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

        });
        this.webView.setWebViewClient(new WebViewClient() {
            // Reveals the WebView after each finished page.
            public void onPageFinished(WebView view, String url) {
                showWebView();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The alert with the WebView's error description is shown only while the fragment
                // still has an activity.
                FragmentActivity activity = getActivity();
                if (activity != null)
                    KeyboardUtils.showAlert(BaseWebFragment.this.getResources().getString(R.string.error), description, activity);
            }

            // Returning true stops the WebView from loading the URL; every special scheme below is
            // consumed even when the activity is missing or finishing.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((url.startsWith("market://")) || (url.startsWith("https://play.google.com/store/apps/details")) || (url.startsWith("http://play.google.com/store/apps/details")))
                {
                    BaseWebFragment.this.openPlayStore(url);
                    return true;
                }
                else if (url.startsWith("tel:"))
                {
                    Activity activity = BaseWebFragment.this.getActivity();

                    if ((activity != null) && (!(activity.isFinishing())) && (activity instanceof EVMainActivity))
                    {
                        // For tel:555 the text after the first colon, 555, is passed on; only an
                        // EVMainActivity host places the call.
                        String phone = url.split(":")[1];
                        ((EVMainActivity)activity).callPhone(phone);
                    }
                    return true;
                }
                if (url.startsWith("mailto:"))
                {
                    Activity activity = BaseWebFragment.this.getActivity();

                    if ((activity != null) && (!activity.isFinishing())) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("message/rfc822");
                        String email = url.split(":")[1].split("\\?")[0];
                        intent.putExtra("android.intent.extra.EMAIL", new String[] { email });
                        intent.putExtra("android.intent.extra.SUBJECT", "");
                        intent.putExtra("android.intent.extra.TEXT", "");
                        try {
                            // A chooser lets the user pick a mail app; when none exists a toast is
                            // shown instead.
                            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                // This check must stay above the closeModal check, because that shorter prefix
                // also matches this URL and would skip the profile refresh.
                if (url.startsWith("call-app://closeModalAndRefreshUser"))
                {
                    // Only a logged-in session refetches its profile before the modal closes.
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn())
                        EVAppController.getInstance().getSessionManager().fetchProfile();

                    Activity activity = BaseWebFragment.this.getActivity();
                    // The modal is closed by a back press, and only on ICMainActivity or
                    // ICSplashscreenActivity hosts.
                    if ((activity != null) && (!activity.isFinishing()))
                        if (activity instanceof ICMainActivity)
                            activity.onBackPressed();
                        else if (activity instanceof ICSplashscreenActivity)
                            activity.onBackPressed();
                    return true;
                }
                if (url.startsWith("call-app://closeModal"))
                {
                    Activity activity = BaseWebFragment.this.getActivity();
                    if ((activity != null) && (!activity.isFinishing()))
                        if (activity instanceof ICMainActivity)
                            activity.onBackPressed();
                        else if (activity instanceof ICSplashscreenActivity)
                            activity.onBackPressed();
                    return true;
                }
                // Any other URL gets the default handling, which lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The url is loaded only while the new WebView lacks focus; the requestFocus call after
        // loading then gives it focus.
        if (this.url != null)
        {
            if (!(this.webView.hasFocus())) {
                if (this.url.startsWith("market://"))
                    openPlayStore(this.url);
                else {
                    this.webView.loadUrl(url);
                }

                Logger.log(TAG, "Load URL: " + this.url);
                this.webView.requestFocus();
            }
        }
        else
        {
            // A null url shows a general error alert before the screen is left.
            KeyboardUtils.showAlert(getResources().getString(R.string.error), getResources().getString(R.string.general_error), getActivity());
            // With a null url, one parent back stack entry is popped if more than one exists.
            // Otherwise the host activity finishes.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 1)
                fragmentManager.popBackStack();
            else
            {
                getActivity().overridePendingTransition(17432576, 17432577);
                getActivity().finish();
            }
        }
        // The view is returned even when the host activity is finishing.
        return view;
    }

    public void onPause() {
        super.onPause();
        // Forwarding the pause lets the WebView suspend work such as animations while the fragment
        // is paused.
        if (this.webView != null)
            this.webView.onPause();
    }

    public void onResume()
    {
        super.onResume();
        if (this.webView != null)
            this.webView.onResume();
        // The host must be an ICMainActivity; title and display flag are reapplied on every
        // resume.
        ICMainActivity activity = (ICMainActivity)getActivity();
        activity.setTitle(this.title);
        activity.setDisplayFlag(true);
    }

    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Saves the already processed url, so onCreate restores it without resolving or wrapping
        // it again.
        paramBundle.putString("name", this.title);
        paramBundle.putString("url", this.url);
    }

    protected void openPlayStore(String url)
    {
        ICMainActivity activity = (ICMainActivity)getActivity();
        if ((activity != null) && (!(activity.isFinishing())))
        {
            if ((url.contains("?id=")) || (url.contains("&id=")))
            {
                String[] components;
                if (url.contains("?id="))
                    components = url.split("[?]id=");
                else {
                    components = url.split("&id=");
                }

                String appPackageName = components[1];
                if (appPackageName.contains("&"))
                    appPackageName = appPackageName.split("&")[0];

                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);

                // The store opens in its own separate task and is not kept in the history stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }

            // Back is pressed whether or not a store page opened, so the screen that showed the
            // link is left.
            activity.onBackPressed();
        }
    }
}
