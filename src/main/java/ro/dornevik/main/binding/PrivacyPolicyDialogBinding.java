/*
 * Declares a page layout with a container, a progress bar and a web view, plus a flag that says
 * whether the web view is shown. A subclass implements setWebViewShown to turn that flag into
 * visibility. The only inflate method builds the privacy policy dialog layout with no parent, so
 * the result is not attached to one.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public abstract class PrivacyPolicyDialogBinding extends ViewDataBinding {

	// views
	public final android.widget.RelativeLayout container;
	public final android.widget.ProgressBar progressBar;
	public final android.webkit.WebView webView;
	// variables
	protected boolean mWebViewShown;

	protected PrivacyPolicyDialogBinding(Object confirmDeleteDialogBinding, View root, int localFieldCount, android.widget.RelativeLayout container, android.widget.ProgressBar progressBar, android.webkit.WebView webView) {
		super(confirmDeleteDialogBinding, root, localFieldCount);
		this.container = container;
		this.progressBar = progressBar;
		this.webView = webView;
	}
	public abstract void setWebViewShown(boolean webViewShown);

	@Deprecated
	public static PrivacyPolicyDialogBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
		return ViewDataBinding.<PrivacyPolicyDialogBinding>inflateInternal(inflater, R.layout.privacy_policy_alert_dialog, null, false, bindingComponent);
	}
}
