/*
 * Fetches the app settings as soon as it is constructed: the left menu, the homepage data and the
 * unread notification count. Whatever arrives is stored in AppPreferences. A stored timestamp is
 * sent with the request and is reset to -1 when the data must be fetched in full. After a
 * response, the timestamp and the app version code are rewritten. Server errors and connection
 * failures are retried on a background thread after three seconds until three requests have been
 * made, then reported through the listener.
 */
package ro.dornevik.main.helpers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppPreferences;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.parsers.LeftMenuBuilder;
import ro.dornevik.main.models.home.EVHomeAllItems;
import ro.dornevik.main.models.home.HomeSection;

public class SettingsChecker
{
	/**
	 * One callback runs per checker: onSettingsLoaded after a response, or one of the two error
	 * callbacks once the retries are used up.
	 */
	public interface SettingsListener
	{
		void onSettingsLoaded(boolean hadUpdatedMenu, boolean hadUpdatedHome, boolean hadUnreadNotifications);

		void onServerError(String message);

		void onNoInternet();
	}

	private SettingsListener listener;
	private String tag;
	private ApiQuery apiUrl;
	/**
	 * Counts every request this checker sends, retries included, and is never reset. Errors and
	 * failures share the same count.
	 */
	private int attempts = 0;

	/**
	 * The request goes out from the constructor, so the listener must be ready before
	 * construction.
	 */
	public SettingsChecker(SettingsListener listener)
	{
		this.listener = listener;
		this.tag = SettingsChecker.class.getSimpleName();
		this.apiUrl = ApiQuery.forAppSettings();
		checkForNewSettings();
	}

	private void checkForNewSettings()
	{
		Logger.debug(tag, "checkForNewSettings");
		attempts += 1;
		AppPreferences appPreferences = EVAppController.getInstance().getSettings();
		int previousVersion = appPreferences.getAppSettingsVersionCode();
		int currentVersion = DeviceInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext());
		// -1 means no version has been stored yet. For example, a stored 41 against a running 42
		// counts as a new version and forces a full fetch.
		boolean hasNewVersion = previousVersion != -1 && currentVersion != previousVersion;
		if (previousVersion == -1 ||
				hasNewVersion ||
				(appPreferences.getLeftMenu() == null &&
				 appPreferences.getHomeAllItems() == null &&
				 appPreferences.getHomepageV2Items() == null)) {
			// didn't have the data
			// or has new version
			// or has no menu nor home items
			EVAppController.getInstance().getSettings().setAppSettingsTimestamp(-1L);
		}

		// add the timestamp
		apiUrl.setTimestamp(appPreferences.getAppSettingsTimestamp());
		// add the app version
		apiUrl.setHasAppVersion(true);
		// The query carries the stored timestamp (-1 after a reset) and the app version flag set
		// just above.
		ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(apiUrl.getUrl());
		builder.requireAuth();
		builder.setListener(new ApiRequest.ResponseListener() {
			@Override
			public void onResponse(JSONObject json, boolean requestFromCache)
			{
				Logger.debug(tag, "onResponse");
				boolean hadUpdatedMenu = false;
				boolean hadUpdatedHome = false;
				boolean hadUpdatedHomeV2 = false;
				boolean hadTotalUnreadNotificationsSize = false;
				long now = DateHelper.nowSeconds();

				// The flag is set whenever the unread_notifications object exists, even if it
				// lacks total_notification_size.
				if (json != null && json.optJSONObject("unread_notifications") != null) {
					final JSONObject unreadNotificationsSizeData = json.optJSONObject("unread_notifications");
					if (unreadNotificationsSizeData.has("total_notification_size")) {
						EVAppController.getInstance().getSettings().setTotalNotificationSize(unreadNotificationsSizeData.optInt(
								"total_notification_size"));
					}
					hadTotalUnreadNotificationsSize = true;
				}

				// Only sections present in the JSON replace stored ones. A missing key leaves
				// earlier data in place.
				if (json != null) {
					AppPreferences appPreferences = EVAppController.getInstance().getSettings();

					if (json.has("app_menu")) {
						hadUpdatedMenu = true;
						LeftMenuBuilder leftMenuBuilder = new LeftMenuBuilder(json.optJSONObject("app_menu"));
						appPreferences.setLeftMenu(leftMenuBuilder.getMenu());
					}

					if (json.has("app_homepage")) {
						hadUpdatedHome = true;
						appPreferences.setHomeAllItems(new EVHomeAllItems(json.optJSONObject("app_homepage")));
					}

					if (json.has("app_homepage_v2")) {
						hadUpdatedHomeV2 = true;
						appPreferences.setHomepageV2Items(HomeSection.parseSections(json.optJSONObject("app_homepage_v2")));
					}
				}
				// update the app settings timestamp and the app version code
				EVAppController.getInstance().getSettings().setAppSettingsTimestamp(now);
				// The timestamp and version code are saved even when json is null, so the next
				// check sends this newer timestamp.
				EVAppController.getInstance()
							   .getSettings()
							   .setAppSettingsVersionCode(DeviceInfo.getAppVersionCode(EVAppController.getInstance()
																									  .getApplicationContext()));
				Logger.debug(tag, "onResponse: call observer");
				// notify the observer
				listener.onSettingsLoaded(hadUpdatedMenu, hadUpdatedHome || hadUpdatedHomeV2, hadTotalUnreadNotificationsSize);
			}

			@Override
			public void onError(String message)
			{
				// 404 error
				Logger.debug(tag, "onResponse: on404Response");
				// attempts is counted at the start of each call. A failure on request 1 or 2
				// schedules a retry, and a failure on request 3 is reported, so three requests are
				// made in all.
				if (attempts < 3) {
					// retry
					// after 3 seconds
					ScheduledExecutorService schedulerService = Executors.newSingleThreadScheduledExecutor();
					schedulerService.schedule(new Runnable() {
						@Override
						public void run()
						{
							checkForNewSettings();
						}
					}, 3000, TimeUnit.MILLISECONDS);
					// shutdown does not cancel the delayed retry, because a
					// ScheduledThreadPoolExecutor runs already-scheduled delayed tasks after
					// shutdown by default. The thread ends after the retry has run.
					schedulerService.shutdown();
				} else {
					listener.onServerError(message);
				}
			}

			@Override
			public void onFailure()
			{
				// no internet error
				Logger.debug(tag, "onResponse: onNoInternetConnection");
				// Same retry rule and shared counter as onError, so a mix of errors and failures
				// also stops after three requests.
				if (attempts < 3) {
					// retry
					// after 3 seconds
					ScheduledExecutorService schedulerService = Executors.newSingleThreadScheduledExecutor();
					schedulerService.schedule(new Runnable() {
						@Override
						public void run()
						{
							checkForNewSettings();
						}
					}, 3000, TimeUnit.MILLISECONDS);
					schedulerService.shutdown();
				} else {
					listener.onNoInternet();
				}
			}
		});
		ApiRequest settingsRequest = builder.build();
		settingsRequest.submit();
	}
}
