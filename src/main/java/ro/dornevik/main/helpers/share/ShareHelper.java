/*
 * Shares a link with optional text through email, WhatsApp, the system chooser, or Facebook and
 * Messenger link dialogs. showShareMenu probes which targets can handle the share and hides the
 * others in a popup. A tap is then routed to the matching share method. Most entry points return
 * early when the activity is null or finishing. The Facebook and Messenger paths show a dialog
 * only for ICMainActivity and ICSplashscreenActivity, which supply the dialog objects.
 */
package ro.dornevik.main.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dornevik.android.tablesoccer.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.toolbox.d.PopupMenuHelper;

public class ShareHelper {
    /**
     * The message puts the URL first, followed by the description on a new line when one is
     * present. A missing email-client app is reported with a toast instead of being thrown.
     */
    public static void shareViaEmail(Activity activity, String subject, String description, String url) {
        if (activity == null || activity.isFinishing()) return;
        String message;
        if (description == null || description.isEmpty())
            message = url;
        else
            message = url + "\n" + description;

        Intent shareViaMailIntent = new Intent();
        shareViaMailIntent.setAction(Intent.ACTION_SEND);
        shareViaMailIntent.setType("message/rfc822");
        shareViaMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        shareViaMailIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareViaMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(Intent.createChooser(shareViaMailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Repeats the activity guard that shareViaEmail already performs and then delegates to it.
     */
    public static void shareViaEmailSafely(Activity activity, String subject, String description, String url) {
        if (activity == null || activity.isFinishing()) return;
        shareViaEmail(activity, subject, description, url);
    }

    /**
     * Reports whether the WhatsApp package can resolve a plain-text send by listing the activities
     * that match a probe intent. The intent is never started.
     */
    public static boolean canShareWhatsApp(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        addNewDocumentFlag(sendIntent);

        PackageManager pm = activity.getPackageManager();
        // Both the package and the type must match, so this is empty when the app is absent or
        // does not accept text/plain sends.
        List activities = pm.queryIntentActivities(sendIntent, 0);
        return activities.size() > 0;
    }

    private static boolean canShareByChooser(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "test");
        intent.putExtra(Intent.EXTRA_SUBJECT, "test");
        intent.setType("text/plain");
        addNewDocumentFlag(intent);

        PackageManager packageManager = activity.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Applies the null-or-finishing guard before delegating to shareViaWhatsApp, which checks it
     * again.
     */
    public static void shareViaWhatsAppSafely(Activity activity, String description, String url) {
        if (activity == null || activity.isFinishing()) return;
        shareViaWhatsApp(activity, description, url);
    }

    /**
     * Does nothing when the Facebook SDK reports that link content cannot be shown, or when the
     * activity is not one of the two types below. The title is always set, while the image and
     * description are added only when present.
     */
    public static void shareMessengerLink(Activity activity, String link, String description, String imageUrl, String title) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(title);
            if (imageUrl != null && !imageUrl.isEmpty())
                builder.setImageUrl(Uri.parse(imageUrl));
            if (description != null)
                builder.setContentDescription(description);
            ShareLinkContent linkContent = builder.build();
            // Only these two activity types provide the message dialog, so any other activity
            // silently shows nothing.
            if (activity instanceof ICMainActivity)
                ((ICMainActivity) activity).getMessageDialog().show(linkContent);
            else if (activity instanceof ICSplashscreenActivity)
                ((ICSplashscreenActivity) activity).getMessageDialog().show(linkContent);
        }
    }

    /**
     * The package counts as installed when getApplicationInfo succeeds, and NameNotFoundException
     * means it does not.
     */
    public static boolean isMessengerInstalled(Activity activity) {
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Builds the same URL-then-description text as the email path and sends it directly to the
     * WhatsApp package, bypassing the chooser.
     */
    public static void shareViaWhatsApp(final Activity activity, String description, String url) {
        if (activity == null || activity.isFinishing()) return;
        String message;
        if (description == null || description.isEmpty())
            message = url;
        else
            message = url + "\n" + description;

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.putExtra(Intent.EXTRA_TEXT, message);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");
        addNewDocumentFlag(waIntent);

        // The activity is checked again right before starting, because isFinishing can change
        // after the early return.
        if (!activity.isFinishing()) {
            try {
                activity.startActivity(waIntent);
            } catch (ActivityNotFoundException ex) {
                // The toast is posted to the main looper so that it appears even when this method
                // runs on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Uses the same text/plain probe as canShareByChooser, so the two checks return the same
     * result.
     */
    public static boolean canShareByEmail(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "test");
        intent.putExtra(Intent.EXTRA_SUBJECT, "test");
        intent.setType("text/plain");
        addNewDocumentFlag(intent);

        PackageManager packageManager = activity.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Adds a flag to every share intent here so the target opens as its own task or document,
     * choosing the flag by API level at Lollipop.
     */
    private static void addNewDocumentFlag(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /**
     * Any exception while building or showing the popup is swallowed, so the menu simply does not
     * appear. Visibility is set for four items, and the Facebook item keeps its menu-resource
     * default.
     */
    public static void showShareMenu(final String title, final String description, final String imageUrl, final String url, final Activity activity, View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) return;

        try {
            PopupMenuHelper shareOptionsPopup = new PopupMenuHelper(activity, anchor);
            shareOptionsPopup.inflate2(R.menu.popup_share);
            // Each item is shown only when its probe succeeds, which hides targets that would fail
            // to start.
            shareOptionsPopup.getMenu().findItem(R.id.action_share_email).setVisible(canShareByEmail(activity));
            shareOptionsPopup.getMenu().findItem(R.id.action_share_other).setVisible(canShareByChooser(activity));
            shareOptionsPopup.getMenu().findItem(R.id.action_share_whatsapp).setVisible(canShareWhatsApp(activity));
            shareOptionsPopup.getMenu().findItem(R.id.action_share_messenger).setVisible(isMessengerInstalled(activity));
            shareOptionsPopup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The WhatsApp branch passes the title as the description, so WhatsApp
                    // receives the URL followed by the title. The other branches pass description.
                    if (menuItem.getItemId() == R.id.action_share_facebook)
                        shareFacebookLink(activity, url, description, imageUrl, title);
                    else if (menuItem.getItemId() == R.id.action_share_messenger)
                        shareMessengerLink(activity, url, description, imageUrl, title);
                    else if (menuItem.getItemId() == R.id.action_share_whatsapp)
                        shareViaWhatsAppSafely(activity, title, url);
                    else if (menuItem.getItemId() == R.id.action_share_email)
                        shareViaEmailSafely(activity, title, description, url);
                    else if (menuItem.getItemId() == R.id.action_share_other)
                        shareTextChooser(title, url, activity);
                    // Returning true marks every click as handled, including items that match none
                    // of the branches.
                    return true;
                }
            });
            shareOptionsPopup.show();
        } catch (Exception e) {

        }
    }

    /**
     * Puts the link first and appends the title after a blank line when one is given. The chooser
     * heading comes from the share_title string resource.
     */
    public static void shareTextChooser(String eventTitle, String eventLink, Activity activity) {
        String message;
        if (eventTitle == null || eventTitle.isEmpty())
            message = eventLink;
        else
            message = eventLink + "\n\n" + eventTitle;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        addNewDocumentFlag(sendIntent);

        if (activity != null && !activity.isFinishing())
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_title)));
    }

    /**
     * Mirrors shareMessengerLink, but shows the activity's share dialog instead of its message
     * dialog. Activities of other types do nothing.
     */
    public static void shareFacebookLink(Activity activity, String link, String description, String imageUrl, String title) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(title);
            if (imageUrl != null && !imageUrl.isEmpty())
                builder.setImageUrl(Uri.parse(imageUrl));
            if (description != null)
                builder.setContentDescription(description);
            ShareLinkContent linkContent = builder.build();
            if (activity instanceof ICMainActivity)
                ((ICMainActivity) activity).getShareDialog().show(linkContent);
            else if (activity instanceof ICSplashscreenActivity)
                ((ICSplashscreenActivity) activity).getShareDialog().show(linkContent);
        }
    }
}
