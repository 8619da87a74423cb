/*
 * Sends an authenticated PUT with an empty form body to a notification URL for objectID. User
 * notifications and device notifications use different ApiQuery URLs. The listener takes no action
 * on any outcome, so callers learn nothing of the result.
 */
package ro.dornevik.main.helpers;

import org.json.JSONObject;

import ro.dornevik.main.model.Notification;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;

public class RemoteFetcher {

  public static void fetchContent(Notification.NotificationOrigin mOrigin, String objectID) {


    // Any origin other than USER, including null, takes the device URL.
    String queryUrl = mOrigin == Notification.NotificationOrigin.USER ?
      ApiQuery.forNotification(objectID).getUrl() :
      ApiQuery.forDeviceNotifications(objectID).getUrl();


    ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.put(queryUrl,
      new okhttp3.FormBody.Builder().build());
    builder.requireAuth();


    builder.setListener(new ApiRequest.ResponseListener() {
      @Override
      public void onResponse(JSONObject response, boolean isCache) {

      }

      @Override
      public void onError(String body) {

      }

      @Override
      public void onFailure() {

      }
    });
    builder.build().submit();
  }
}
