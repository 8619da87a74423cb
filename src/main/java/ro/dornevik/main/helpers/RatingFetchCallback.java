/*
 * Handles the reply to loadRatingAndShow's fetch of the current user's review. A successful reply
 * becomes a Review built from its rating object. That Review is handed, on the UI thread, to
 * RatingRefreshRunnable, which opens the form and hides the loading indicator. Errors and failures
 * only hide the indicator, so no form opens.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.helpers.network.ApiRequest;

final class RatingFetchCallback implements ApiRequest.ResponseListener {

  /**
   * Package-visible fields let RatingRefreshRunnable reopen the dialog with the same item,
   * fragment and callback.
   */
  final Activity activity;
  final RatingDialogs.RatingCallback callback;
  final Object item;
  final Fragment source;

  RatingFetchCallback(Activity activity, Object item, Fragment source, RatingDialogs.RatingCallback callback) {
    this.activity = activity;
    this.item = item;
    this.source = source;
    this.callback = callback;
  }

  @Override
  public void onResponse(final JSONObject response, boolean isCache) {

    Review userComment = new Review(response.optJSONObject("rating"));

    if (activity != null && !activity.isFinishing()) {

      activity.runOnUiThread(new RatingRefreshRunnable(this, userComment));
    }
  }

  @Override
  public void onError(String body) {
    if (activity != null && !activity.isFinishing()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          EVAppController.getInstance().hideLoading();
        }
      });
    }
  }

  @Override
  public void onFailure() {
    if (activity != null && !activity.isFinishing()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          EVAppController.getInstance().hideLoading();
        }
      });
    }
  }
}
