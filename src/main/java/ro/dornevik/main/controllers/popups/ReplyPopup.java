/*
 * Shows a form for replying to a review and posts the reply to the profile's ratings endpoint. The
 * constructor sets up the BasePopup frame and inflates the form. The send button drives the
 * request: it swaps its label for a spinner and posts the comment with the review's id as parent.
 * On success the popup is dismissed on the main thread and onReplied runs; on an error or failure
 * the label comes back so the user can retry. With no current user the popup is dismissed before
 * any content is added.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICTextView;

public class ReplyPopup extends BasePopup {
  public ReplyPopup(Activity activity, final Review review, final String profileId, final Runnable onReplied) {
    super(activity);

    // Returns before the form is set or showContent is called, so only the loading screen was
    // built.
    if (UserProfile.fromCurrentUser() == null) {
      dismiss();
      return;
    }

    setTitle("Reply to a comment:");
    showCloseButton();
    hideLeftIcon();

    // Inflated with a null parent, so the form gets its layout params from setContent.
    View replyForm = LayoutInflater.from(activity).inflate(R.layout.rating_reply_form, null);
    final EditText editText = replyForm.findViewById(R.id.edit_text);

    final View sendButton = replyForm.findViewById(R.id.send_button);
    final ICTextView sendButtonText = replyForm.findViewById(R.id.send_button_text);
    final EVProgressBar sendButtonLoading = replyForm.findViewById(R.id.send_button_loading);
    // The spinner starts hidden; label and spinner are toggled as a pair while a request runs.
    sendButtonLoading.setVisibility(View.GONE);
    editText.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's done action sends the form through the same path as a tap; returning
            // false leaves the editor's default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              sendButton.performClick();
            }
            return false;
          }
        });

    sendButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final String comment = editText.getText().toString();
            // Only an empty string is ignored; text made only of spaces is still sent.
            if (comment.isEmpty()) {
              return;
            }

            // Swaps the label for the spinner until one of the response callbacks runs.
            sendButtonLoading.setVisibility(View.VISIBLE);
            sendButtonText.setVisibility(View.GONE);

            FormBody.Builder body = new FormBody.Builder();
            // parent_id links the new rating to the review being answered.
            body.add("rating[comment]", comment);
            body.add("rating[parent_id]", String.valueOf(review.getId()));

            // The form body is POSTed to the profile's ratings URL, and requireAuth marks the
            // request as needing authentication.
            ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder.post(ApiQuery.forProfileRatings(profileId, false).getUrl(), body.build());
            request.requireAuth();
            request.setListener(
                new ApiRequest.ResponseListener() {
                  @Override
                  public void onResponse(JSONObject object, boolean fromCache) {
                    // Dismissing and the callback are posted to the main looper, so they run on
                    // the UI thread whichever thread delivers onResponse.
                    new Handler(Looper.getMainLooper())
                        .post(
                            new Runnable() {
                              @Override
                              public void run() {
                                ReplyPopup.this.dismiss();
                                // onReplied runs after dismiss, so the callback runs with the
                                // popup already gone.
                                onReplied.run();
                              }
                            });
                  }

                  @Override
                  public void onError(String message) {
                    // Both onError and onFailure restore the label so another attempt can be made;
                    // the typed text stays in the field.
                    sendButtonLoading.setVisibility(View.GONE);
                    sendButtonText.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onFailure() {
                    sendButtonLoading.setVisibility(View.GONE);
                    sendButtonText.setVisibility(View.VISIBLE);
                  }
                });

            // The request is only sent here, after its listener has been attached.
            request.build().execute();
          }
        });

    setContent(replyForm);

    showContent();
  }
}
