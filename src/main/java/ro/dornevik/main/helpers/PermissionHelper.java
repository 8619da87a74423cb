/*
 * Asks for write access to external storage on behalf of a fragment, runs the caller's callback
 * once access is granted, and separately reads the fine-location permission state.
 * requestStoragePermission and onStoragePermissionResult work as a pair. The caller keeps one
 * AtomicBoolean for both calls and must forward the fragment's permission result, which is matched
 * by request code 199. When access is refused and the system will no longer prompt, the user is
 * offered a dialog that opens this app's settings page.
 */
package ro.dornevik.main.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;

public class PermissionHelper {

  private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  public static void requestStoragePermission(Fragment fragment, AtomicBoolean shouldShowRequestPermissionRationale, Runnable callback) {

    // A detached fragment cannot request permissions, so nothing happens and the callback never
    // runs.
    if(!fragment.isAdded()) {
      return;
    }
    Activity activity = fragment.getActivity();

    if(activity != null && !activity.isFinishing()) {
      if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        // When access is already granted, the callback runs without any prompt.
        activity.runOnUiThread(callback);
      } else {
        // The rationale flag is saved before prompting because onStoragePermissionResult compares
        // it with the value read after the refusal. When it is false both before and after, the
        // system will not show the prompt again.
        shouldShowRequestPermissionRationale.set(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        fragment.requestPermissions(STORAGE_PERMISSIONS, 199);
      }
    }

  }

  public static void onStoragePermissionResult(int requestCode, int[] grantResults, Fragment fragment, AtomicBoolean shouldShowRequestPermissionRationale, Runnable callback) {
    if (requestCode == 199 && fragment.isAdded()) {
      // An empty result array, as delivered when the request is interrupted, counts as a refusal.
      if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        new Handler(Looper.getMainLooper()).post(callback);
      } else {
        final Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
          if (!shouldShowRequestPermissionRationale.get() &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // user has checked "never ask again" checkbox - open a dialog to ask the user to go to settings
            showSettingsDialog(activity);
          }
        }
      }
    }
  }

  private static void showSettingsDialog(final Activity activity) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
    alertDialog.setMessage(activity.getString(R.string.request_storage_permission_go_to_settings_hint))
      .setPositiveButton(activity.getString(R.string.request_phone_permission_go_to_settings_button), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (!activity.isFinishing()) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, 6753);
            dialog.dismiss();
            }
          }
        })
      .setNegativeButton(activity.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).show();

  }

  public static int checkLocationPermission() {
    // Starts at -1, the value of PackageManager.PERMISSION_DENIED, so a failure to read the state
    // looks like a denial to callers comparing against that constant.
    int locationPermission = -1;
    try {
       locationPermission = ContextCompat.checkSelfPermission(EVAppController.getInstance().getApplicationContext(),
        Manifest.permission.ACCESS_FINE_LOCATION);
    } catch (RuntimeException e) {
      // permission state unavailable; -1 is returned
    }
    return locationPermission;
  }
}
