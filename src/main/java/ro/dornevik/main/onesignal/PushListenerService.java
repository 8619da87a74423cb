/*
 * Receives Firebase Cloud Messaging messages and turns each data payload into a system
 * notification that opens the splash activity with the payload attached as a ContentTarget under
 * "push_action". Token refreshes are saved to the app settings and followed by a device
 * registration call. On Android O and later the "notify_001" channel is created before each
 * notification, since the builder posts to that channel id.
 */
package ro.dornevik.main.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.dornevik.android.tablesoccer.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.toolbox.DeviceRegistrar;

public class PushListenerService extends FirebaseMessagingService
{
	private void showNotification(Map<String, String> data)
	{
		Intent resultIntent = new Intent(getBaseContext(), EVSplashscreenActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("push_action", new ContentTarget(data));
		resultIntent.putExtras(bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// replaced by the newest payload, and a notification still on screen opens that newest
		// target.
		PendingIntent resultPending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Vibration starts at once, then runs 100 ms on, 200 ms off, 300 ms on.
		long[] pattern = { 0, 100, 200, 300 };

		String message = data.get("message");
		// Payloads without a "message" key show nothing.
		if (message == null)
			return;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel that already exists is allowed, so calling this on every message
			// does no harm.
			NotificationChannel notificationChannel = new NotificationChannel("notify_001", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		// Build the notification using NotificationCompat.Builder.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PushListenerService.this, "notify_001");
		mBuilder.setSmallIcon(ViewUtils.selectForLollipop(R.mipmap.ic_launcher, R.drawable.ic_stat_onesignal_default));
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));
		mBuilder.setContentTitle("Table Soccer");
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(message);
		mBuilder.setStyle(bigText);
		mBuilder.setContentText(message);
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(notificationSound);
		mBuilder.setVibrate(pattern);
		mBuilder.setLights(4, 500, 1000);
		mBuilder.setContentIntent(resultPending);

		Notification notification = mBuilder.build();

		// The fixed id 0 means each new push replaces the previous notification instead of
		// stacking.
		mNotificationManager.notify(0, notification);
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		showNotification(message.getData());
	}

	@Override
	public void onNewToken(String s)
	{
		super.onNewToken(s);
		EVAppController.getInstance().getSettings().setFirebasePushToken(s);
		// The token is saved first, so it is in the settings before the registrar runs with the
		// argument 3.
		DeviceRegistrar.registerWithRetry(3);
	}
}
