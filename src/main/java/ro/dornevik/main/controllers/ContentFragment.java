package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.PhoneNumberActionsAdapter;
import ro.dornevik.main.model.ContactEntry;
import ro.dornevik.main.model.ContactEntry.ContactKind;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.toolbox.d.FullscreenPopup;
import ro.dornevik.main.views.EVDialogPickPhoneNumberView;

/**
 * Base fragment for all main content fragments. It manages the communication
 * with the webservices, i.e. handling delayed API requests and errors.
 */
public abstract class ContentFragment extends Fragment {

	private int titleLayout = 0;

	private String title;

	protected EntityType contentType;

	protected String itemId;

	protected String itemFilter;

	private View customTitle = null;

	protected View contentView;

	private ArrayList<ApiRequest> pendingLoaders;

	private RelativeLayout loadingScreen;

	private LinearLayout pageWrapper;

	private View noItemView;

	private View noInternetView;

	private View error404View;

	private ViewStub contentStub;

	private ViewStub tabsStub;

	private View tabsView;

	private int loaderCount;

	private int completedCount;

	/**
	 * Counts a finished loader; once all loaders have finished,
	 * {@link #onContentReady()} is run on the UI thread.
	 */
	private void onLoaderFinished() {
		// With no loaders, startLoaders calls this once, so 1 >= 0 and onContentReady still runs.
		completedCount++;
		if (completedCount >= loaderCount) {
			EVMainActivity activity = (EVMainActivity) getActivity();
			// If the fragment is detached, onContentReady is skipped but the loader list is still
			// dropped below.
			if (isAdded() && activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onContentReady();
					}
				});
			}
			// Dropping the list means a later addLoader starts a fresh one, and cancelLoaders no
			// longer reaches finished requests.
			pendingLoaders = null;
		}
	}

	/**
	 * Configures behavior for the error layouts retry buttons.
	 */
	private void setupRetryButtons() {

		error404View.findViewById(R.id.button_retry).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EVMainActivity activity = (EVMainActivity) getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.showVisibleFragments();
						}
					}
				});
		// The single retry button is hidden in favour of the retry/offline pair, though it keeps
		// its listener.
		noInternetView.findViewById(R.id.button_retry_single).setVisibility(
				View.GONE);
		noInternetView.findViewById(R.id.buttons_offline_wrapper)
				.setVisibility(View.VISIBLE);
		noInternetView.findViewById(R.id.button_retry_single).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EVMainActivity activity = (EVMainActivity) getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.showVisibleFragments();
						}
					}
				});
		noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EVMainActivity activity = (EVMainActivity) getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.showVisibleFragments();
						}
					}
				});
		noInternetView.findViewById(R.id.button_offline).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						if (activity != null && !activity.isFinishing()) {
							Intent intent = new Intent(
									activity.getBaseContext(),
									EVOfflineActivity.class);
							// Together with finish() below, this replaces the current activity
							// with the offline one instead of stacking it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							activity.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							activity.finish();
						}
					}
				});
	}

	/**
	 * Starts the content loaders, i.e. the API requests that need to return
	 * before content loading can be completed. After all the loaders have
	 * finished, the {@link #onLoaderFinished()} callback is triggered.
	 */
	private void startLoaders() {
		// Counters are reset on every start so a previous round cannot count toward this one.
		completedCount = 0;
		loaderCount = pendingLoaders == null ? 0 : pendingLoaders.size();
		if (loaderCount == 0) {
			onLoaderFinished();
			return;
		}
		for (int i = 0; i < loaderCount; i++) {
			ApiRequest loader = pendingLoaders.get(i);
			// The listener is attached before submit so a completion is never missed.
			loader.setCompleteListener(new ApiRequest.CompleteListener() {
				
				@Override
				public void onComplete() {
					onLoaderFinished();
				}
			});
			loader.submit();
		}
	}

	/**
	 * Configures the action bar, i.e. the label and custom title.
	 */
	private void updateActionBar() {
		EVMainActivity activity = (EVMainActivity) getActivity();
		if (activity != null && !activity.isFinishing()) {
			// Precedence: custom view, then title text, then title layout resource, else an empty
			// title.
			if (getCustomTitle() != null) {
				activity.setCustomTitle(customTitle);
			} else if (title != null) {
				activity.setTitle2(title, hasCustomTitle());
			} else if (titleLayout != 0) {
				activity.setActionBarTitleRes(titleLayout);
			} else {
				activity.setTitle2("", hasCustomTitle());
			}
			activity.setDisplayFlag(true);
		}
	}

	/**
	 * Removes all the previously added API request jobs(content loaders).
	 */
	protected void clearPendingLoaders() {
		if (pendingLoaders != null) {
			pendingLoaders.clear();
		}
	}

	/**
	 * Fragment callback used by subclasses to specify what content view layout
	 * to use; the layout is inflated into the content stub.
	 * 
	 * @return layout id for content view
	 */
	protected abstract int getLayoutResId();

	/**
	 * Returns the title passed in the fragment arguments.
	 * 
	 * @return title of fragment or null
	 */
	protected String getTitleArgument() {
		if (getArguments() != null && getArguments().getString("title") != null) {
			return getArguments().getString("title");
		}
		return null;
	}

	public View getTabsView() {
		return tabsView;
	}

	/**
	 * Returns the custom title, which will override the normal title when
	 * creating the action bar.
	 * 
	 * @return The custom title.
	 */
	public View getCustomTitle() {
		return customTitle;
	}

	/**
	 * Shows the HTTP404 error page.
	 */
	protected void showError404() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					error404View.setVisibility(View.VISIBLE);
					noInternetView.setVisibility(View.GONE);
					noItemView.setVisibility(View.GONE);
					loadingScreen.setVisibility(View.GONE);
					noItemView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Shows the actual content, hiding all error pages and/or loading screen.
	 */
	protected void showContent() {
		if (contentView != null) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentView.setVisibility(View.VISIBLE);
						if (noItemView != null) {
							noItemView.setVisibility(View.GONE);
						}
						noInternetView.setVisibility(View.GONE);
						error404View.setVisibility(View.GONE);
						loadingScreen.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Displays the loading screen and hides the content and error pages.
	 */
	public void showLoading() {
		// This one is not posted to the UI thread, so callers must already be on it. onCreateView
		// calls it right after the content is inflated, so contentView is set.
		loadingScreen.setVisibility(View.VISIBLE);
		noItemView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		noInternetView.setVisibility(View.GONE);
		error404View.setVisibility(View.GONE);
	}

	/**
	 * Shows the no internet connection error view.
	 */
	protected void showNoInternet() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					noInternetView.setVisibility(View.VISIBLE);
					error404View.setVisibility(View.GONE);
					noItemView.setVisibility(View.GONE);
					loadingScreen.setVisibility(View.GONE);
					noItemView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Fragment lifecycle callback: only triggers loaders.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoaders();
	}

	/**
	 * Fragment lifecycle callback: initializes fields such as the item title,
	 * item id and item filter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A title saved by onSaveInstanceState wins over the argument, so a title set through
			// setTitle3 survives recreation.
			if (savedInstanceState != null
					&& savedInstanceState.getString("title") != null) {
				title = savedInstanceState.getString("title");
			} else {
				title = getArguments().getString("title");
			}
			// getInt yields 0 when the key is absent, which updateActionBar treats as no title
			// layout.
			titleLayout = getArguments().getInt("title_layout");
			itemId = getArguments().getString("item_id");
			itemFilter = getArguments().getString("item_filter");
			contentType = (EntityType) getArguments().getSerializable(
					"content_type");
			getArguments().getBoolean("is_pageviewed");
		}
	}

	/**
	 * Fragment lifecycle callback: inflates the generic fragment view, so that
	 * all fragments have a common layout and functionality.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dornevik_core_fragment, null);
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.loading_screen_progress_bar);
		// Tints the indeterminate spinner with the app's primary color.
		progress.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.primary_color),
				PorterDuff.Mode.SRC_ATOP);
		loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
		loadingScreen.setBackgroundColor(getResources().getColor(
				R.color.ev_error_page_bg));
		contentStub = (ViewStub) view.findViewById(R.id.stub_content);
		noItemView = view.findViewById(R.id.error_no_item_found);
		noInternetView = view.findViewById(R.id.error_no_internet);
		error404View = view.findViewById(R.id.error_404);
		tabsStub = (ViewStub) view.findViewById(R.id.stub_tabs);
		pageWrapper = (LinearLayout) view.findViewById(R.id.page_wrapper);
		// Must follow the view lookups, since the retry setup dereferences the error views.
		setupRetryButtons();
		// Content is inflated before showLoading because showLoading hides contentView.
		inflateContent(getLayoutResId());
		showLoading();
		return view;
	}

	/**
	 * Fragment lifecycle callback: saves the current title for later retrieval.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (title != null) {
			out.putString("title", title);
		}
	}

	/**
	 * Fragment lifecycle callback: requests the default action bar.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Only top-level fragments set the action bar; nested child fragments leave their parent's
		// bar as it is.
		if (getParentFragment() == null) {
			updateActionBar();
		}
	}

	/**
	 * Shows the no items found error page.
	 */
	protected void showNoItem() {
		if (noItemView != null) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						noItemView.setVisibility(View.VISIBLE);
						if (contentView != null)
							contentView.setVisibility(View.GONE);
						noInternetView.setVisibility(View.GONE);
						error404View.setVisibility(View.GONE);
						loadingScreen.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Callback run on the UI thread once all loaders have finished.
	 */
	protected abstract void onContentReady();

	/**
	 * Inflates the actual content of a fragment, according to the current
	 * layout spec.
	 * 
	 * @param layoutResId
	 */
	private void inflateContent(int layoutResId) {
		// A ViewStub can be inflated only once, because inflating removes it from its parent, so
		// this runs once per created view.
		contentStub.setLayoutResource(layoutResId);
		contentView = contentStub.inflate();
	}

	/**
	 * Sets a specific content background for the fragment.
	 * 
	 * @param color
	 */
	protected void setPageBackground(int color) {
		pageWrapper.setBackgroundColor(color);
	}

	/**
	 * Cancels all pending loaders.
	 */
	protected void cancelLoaders() {
		if (pendingLoaders != null) {
			int len = pendingLoaders.size();
			for (int i = 0; i < len; i++) {
				pendingLoaders.get(i).cancel();
			}
		}
	}

	/**
	 * Opens a contact entry, depending on its type: phone, web or external
	 * 
	 * @param item
	 */
	private void handleItemAction(ContactEntry item) {
		// PHONE numbers go to the main activity; WEB links open in an in-app web view titled by
		// the "title" argument; any other kind is handled as an external link.
		if (item.getType() == ContactKind.PHONE) {
			showActivityTitle(item.getValue(), itemId);
		} else if (item.getType() == ContactKind.WEB) {
			openWebLink(getArguments().getString("title"), itemId,
					item.getValue());
		} else {
			openExternalLink(item);
		}
	}

	/**
	 * Flag passed to the activity along with the title; can be overriden in
	 * subclasses.
	 * 
	 * @return always false, unless overriden.
	 */
	protected boolean hasCustomTitle() {
		return false;
	}

	/**
	 * Sets an item to be used as the custom title and updates the action bar.
	 * 
	 * @param title
	 */
	protected void setCustomTitleView(View title) {
		customTitle = title;
		updateActionBar();
	}

	/**
	 * Sets the label of the fragment/the text shown in the actionbar.
	 * 
	 * @param title
	 */
	protected void setTitle3(String title) {
		this.title = title;
		updateActionBar();
	}

	/**
	 * Inflates the tabs for the current fragment, using ViewStubs.
	 * 
	 * @param layoutResId
	 */
	protected void inflateTabs(int layoutResId) {
		// Like the content stub, the tabs stub can be inflated only once per created view.
		tabsStub.setLayoutResource(layoutResId);
		tabsView = tabsStub.inflate();
	}

	/**
	 * Add a background task to be executed before starting the current
	 * fragment.
	 */
	protected void addLoader(ApiRequest loader) {
		if (pendingLoaders == null) {
			pendingLoaders = new ArrayList<>();
		}
		pendingLoaders.add(loader);
	}

	/**
	 * Shows a dialog requesting an action to be performed with a specific
	 * contact group: phone,web. A group with a single entry is opened directly.
	 * 
	 * @param entrysGroup
	 */
	protected void showPhonePicker(final ContactGroup entrysGroup) {
		// A group with exactly one entry skips the picker popup.
		if(entrysGroup.getEntrys().size()==1){
			handleItemAction((ContactEntry) entrysGroup.getEntrys().get(0));
		}else{
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			final EVDialogPickPhoneNumberView phonesView = new EVDialogPickPhoneNumberView(this
					.getActivity().getApplicationContext());
			phonesView.getListView().setAdapter(
					new PhoneNumberActionsAdapter(getActivity()
							.getApplicationContext(),  entrysGroup));
			final FullscreenPopup popup = new FullscreenPopup(phonesView, getView(),
					activity, entrysGroup.getName());
			phonesView.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long arg3) {
							// The popup is dismissed before the action runs, so a new fragment or
							// activity is not opened beneath it.
							popup.dismiss();
							ContactEntry item = (ContactEntry) entrysGroup.getEntrys().get(pos);
							handleItemAction(item);
							
						}
					});
			}
		}
	}

	/**
	 * Hands a phone number to the main activity.
	 * 
	 * @param phoneNumber
	 * @param name not used
	 */
	private void showActivityTitle(final String phoneNumber, String name) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			// Does nothing unless the host is EVMainActivity.
			if (activity instanceof EVMainActivity) {
				((EVMainActivity) activity).callPhone(phoneNumber);
			}
		}
	}

	/**
	 * Loads a web view for a specific link inside the main activity.
	 * 
	 * @param name
	 * @param type not used
	 * @param webLink
	 */
	private void openWebLink(String name, String type, String webLink) {
		final EVMainActivity activity = (EVMainActivity) getActivity();
		activity.showFragment(new LinkWebFragment(name, webLink),false);
	}

	/**
	 * Handles/opens a link: Play Store links open in the market app if
	 * possible, everything else opens in an in-app web view.
	 * 
	 * @param item entry holding the link
	 */
	private void openExternalLink(ContactEntry item) {
		String uri = "";
		String link = item.getValue();
		String prefix = "http://";
		if (link.contains("//")) {
			String[] parts = link.split("//", 2);
			uri = parts[1];
			if (!parts[0].isEmpty()) {
				prefix = parts[0] + "//";
			}
		} else {
			uri = link;
		}
		if (uri.startsWith("play.google.com/store/apps/details")) {

			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"
						+ uri.split("/store/apps/")[1]));
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					activity.showFragment(new LinkWebFragment(item.getName(),
							prefix + uri),false);
				}
			}
		} else {
			final EVMainActivity activity = (EVMainActivity) getActivity();
			if (activity != null) {
				activity.showFragment(new LinkWebFragment(item.getName(), prefix
						+ uri),false);
			}
		}
	}

}
