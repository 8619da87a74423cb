package ro.dornevik.main.controllers.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.network.UrlTemplate;
import ro.dornevik.main.toolbox.ICTextView;

public class WebPagePopup extends PopupWindow {

	/**
	 * Both fields are assigned in buildView, so loadPage must call it before it touches them.
	 */
	private WebView webView;
	private RelativeLayout loadingScreen;

	public WebPagePopup(String url, Activity activity) {
		super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		loadPage(activity, url, null);
		
	}

	private void showLoading() {
		loadingScreen.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(final Activity activity, String url, String popupView) {

		// Resolved before the view is built; the result is what the WebView loads.
		url = UrlTemplate.resolveUrl(url);

		View view = buildView(activity, popupView);
		setContentView(view);
		
		setFocusable(true);

		// Initial scale, overview mode and wide viewport together lay the page out at its full
		// width, zoomed out to fit the screen.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Pinch zoom stays on without the on-screen buttons; the method only exists from that API
		// level, hence the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Finishing any page load swaps the overlay for the WebView.
				hideLoading();
			};
			
			@Override
			public void onReceivedError(WebView view, final int errorCode,
					final String description, final String failingUrl) {
				
				// The WebView's own error description is shown in an error dialog; the overlay is
				// left as it was.
				if (activity != null) {

					KeyboardUtils.showErrorDialog(
							activity.getResources().getString(R.string.error),
							description,
							activity
					);

				}
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {

						// Everything after the first colon up to the next one is the number:
						// "tel:0712345678" gives "0712345678". Only an EVMainActivity places the
						// call.
						String numberStr = url.split(":")[1];
						((EVMainActivity) activity).callPhone(numberStr);
					}

					// Returning true for each handled scheme stops the WebView from navigating to
					// it.
					return true;
				}

				if (url.startsWith("mailto:")) {

					if (activity != null && !activity.isFinishing()) {

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.split(":")[1].split("\\?")[0]});
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						intent.putExtra(Intent.EXTRA_TEXT, "");

						try {
							activity.startActivity(Intent.createChooser(intent, "Send mail..."));
						} catch (ActivityNotFoundException ex) {
							// When no app can take the chooser intent, a toast is shown instead.
							Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
					}

					return true;
				}

				if (url.startsWith("call-app://closeModal")) {

					if (activity != null && !activity.isFinishing()) {

						// Only these two host types get the back press; other hosts ignore the
						// command.
						if (activity instanceof ICMainActivity) {
							activity.onBackPressed();
						} else if (activity instanceof ICSplashscreenActivity) {
							activity.onBackPressed();
						}
					}

					return true;
				}

				if (url.startsWith("call-app://closeAndGoToHome")) {

					if (activity != null && !activity.isFinishing()) {

						// Only an EVMainActivity can go home; it navigates to the HOME entity with
						// no extra arguments.
						if (activity instanceof EVMainActivity) {

							((EVMainActivity) activity).navigateTo(EntityTypes.EntityType.HOME, null, null, null, null, true);
						}
					}

					return true;
				}

				// Other URLs use the default handling, so the WebView loads them itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		
		// Loading starts only for a non-null URL, and focus goes to the WebView once the load is
		// requested.
		if (url != null && !webView.hasFocus()) {
			
			webView.loadUrl(url);
			
			webView.requestFocus();
		}
	}

	public WebPagePopup(String url, Activity activity, String overrideTitle) {
		super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		loadPage(activity, url, overrideTitle);
	}

	private View buildView(final Context context, String popupTitle) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The close button, title, loading overlay and WebView all come from this one layout.
		View view = layoutInflater.inflate(R.layout.webpage_modal_signup_popup, null);

		ImageView backImage =  (ImageView) view.findViewById(R.id.close_button);
		// The close icon is tinted to the navigation bar item colour, as is the title text below.
		Drawable drawableLeftArrow = DrawableTinter.tint(R.drawable.close_modal, context.getResources().getColor(R.color.nav_bar_items_color));
		backImage.setImageDrawable(drawableLeftArrow);

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebPagePopup.this.dismiss();
			}
		});

		TextView title = (ICTextView) view.findViewById(com.facebook.R.id.title);
		title.setTextColor(context.getResources().getColor(R.color.nav_bar_items_color));

		// A null title keeps the layout's own text.
		if (popupTitle != null) {
			title.setText(popupTitle);
		}
		
		loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
		webView = (WebView) view.findViewById(R.id.web_view);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
		// Tints the spinner with the primary colour over a white overlay.
		bar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
		loadingScreen.setBackgroundColor(Color.parseColor("#FFFFFF"));
	
		return view;
	}

	private void hideLoading() {
		loadingScreen.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}


	public void showAtBottom(View anchorView) {
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		// The overlay is shown after the window opens and stays until onPageFinished hides it.
		showLoading();
	}
}
