/*
 * Shows a dialog in which a logged-in user rates and titles a place (Place2) or comments on an
 * article (NewsArticle), then sends the result to the server. loadRatingAndShow finds the user's
 * earlier review in the item's summary, or fetches it through RatingFetchCallback, and ends in
 * openRatingDialog. openRatingDialog shows the login popup to anonymous users and otherwise calls
 * buildRatingDialog. The post button runs submitComment, which validates the form, dismisses the
 * dialog and hands the form body to postRating. Two further methods handle deleting a review.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.popups.ReplyPopup;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.ReviewSummary;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class RatingDialogs {

  private static String LOG_TAG = "h";


  /**
   * Neither method runs when submitComment rejects the form. onSubmitStarted is followed by
   * onSubmitFinished except when a successful response arrives after the activity has finished.
   */
  public interface RatingCallback {
    void onSubmitStarted();

    void onSubmitFinished();
  }

  /**
   * Holds the views of the popup_ratings_place_user_input layout so that bind, the character
   * counters and submitComment all read the same input widgets.
   */
  private static class RatingFormViews {
    private RatingBar ratingBar;
    private ICEditText titleInput;
    private ICEditText commentInput;
    private SimpleDraweeView userImage;
    private ICTextView userName;
    private ICTextView itemName;
    private ICTextView titleCounter;
    private ICTextView commentCounter;

    private RatingFormViews(View formView, Context context) {
      this.ratingBar = (RatingBar) formView.findViewById(R.id.item_rating);
      this.titleInput = (ICEditText) formView.findViewById(R.id.comment_title);
      this.commentInput = (ICEditText) formView.findViewById(R.id.comment_text);
      this.userImage = (SimpleDraweeView) formView.findViewById(R.id.user_image);
      this.userName = (ICTextView) formView.findViewById(R.id.comments_user_name);
      this.itemName = (ICTextView) formView.findViewById(R.id.comments_item_name);
      this.titleCounter = (ICTextView) formView.findViewById(R.id.comment_title_count);
      this.commentCounter = (ICTextView) formView.findViewById(R.id.comment_text_count);
      // we need to manually change the style of AlertDialog
      LinearLayout leaveReviewBackground = (LinearLayout) formView.findViewById(R.id.leave_review_background);
      TextView header = (ICTextView) formView.findViewById(R.id.comments_user_input_general_hint);

      leaveReviewBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
      header.setTextColor(Color.parseColor("#6D6D6D"));
      this.userName.setTextColor(Color.parseColor("#000000"));
      this.itemName.setTextColor(Color.parseColor("#000000"));

      final int hint_gray = Color.parseColor("#878787");
      this.commentInput.setTextColor(hint_gray);
      this.titleInput.setTextColor(hint_gray);
      this.commentInput.setHintTextColor(hint_gray);
      this.titleInput.setHintTextColor(hint_gray);
    }

    /**
     * Fills the form for an item that must be a NewsArticle or a Place2; any other type reaches
     * the Place2 cast and throws ClassCastException. A null review leaves the form empty apart
     * from the user and item names.
     */
    private void bind(Object item, Review review) {

      // Anonymous users get no name or picture here; openRatingDialog only builds the dialog for
      // logged-in users.
      if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
        this.userName.setText(EVAppController.getInstance().getSessionManager().getUserName());
        Uri imageUrl = Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture());
        this.userImage.setImageURI(imageUrl);
      }

      String subject = item instanceof NewsArticle ? ((NewsArticle) item).getName() : ((Place2) item).getName();

      this.itemName.setText(subject);

      if (review != null) {

        // Only places carry a star rating and a title, so for articles only the comment is
        // prefilled.
        if (item instanceof Place2) {
          this.ratingBar.setRating(review.getRating());
          this.titleInput.setText(review.getTitle());
        }

        // A comment stored as the text null, in any letter case, is treated as no comment and the
        // field stays empty.
        if (review.getComment() != null && review.getComment().compareToIgnoreCase("null") != 0 && !review.getComment().isEmpty()) {
          this.commentInput.setText(review.getComment());
        }
      }

      if (item instanceof NewsArticle) {
        this.ratingBar.setVisibility(View.GONE);
        this.titleInput.setVisibility(View.GONE);
      }
      // Runs after prefilling so the counters start from the prefilled lengths; for example, an
      // 80-character comment shows 420.
      setupPostRatingCounter();
    }

    private void setupPostRatingCounter() {
      updateCounters();
      titleInput.clearTextWatchers();
      titleInput.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {
          // Above 200 characters, such as after a 250-character paste, the text is cut to its
          // first 200. setText fires this watcher again with 200 characters, and that second pass
          // updates the counter to 0.
          if (s.length() > 200) {
            titleInput.setText(s.subSequence(0, 200));
          } else {
            updateCounters();
          }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });

      commentInput.clearTextWatchers();
      commentInput.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {
          // Follows the same rule as the title, with a limit of 500 characters.
          if (s.length() > 500) {
            commentInput.setText(s.subSequence(0, 500));
          } else {
            updateCounters();
          }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });
    }

    private void updateCounters() {
      // Counters show the characters left: a 35-character title gives 165, and a null text counts
      // as empty.
      int titleCounterText = 200 - (titleInput.getText() == null ? 0 : titleInput.getText().length());
      titleCounter.setText(String.valueOf(titleCounterText));
      int userCommentCounter = 500 - (commentInput.getText() != null ? commentInput.getText().length() : 0);
      commentCounter.setText(String.valueOf(userCommentCounter));
    }
  }

  /**
   * Reads and checks the form, then sends it. An article needs a non-empty comment and a place
   * needs a rating above zero. On failure the offending view shakes, the dialog stays open and the
   * callback is not told. hasReview chooses put or post for the _method field and picks the URL
   * variant from ApiQuery.
   */
  private static void submitComment(Object item, AlertDialog builder, Activity activity,
                                    RatingFormViews formView, boolean hasReview, RatingCallback callback) {
    if (activity != null && !activity.isFinishing()) {


      // The comment is sent for both item types, empty for a place if the user wrote nothing.
      String userComment = formView.commentInput.getText().toString();


      okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
      formBuilder.add("rating[comment]", userComment);

      if (hasReview) {
        formBuilder.add("_method", "put");
      } else {
        formBuilder.add("_method", "post");
      }

      if (item instanceof NewsArticle) {
        if (userComment.isEmpty()) {
          Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake_view);
          formView.commentInput.startAnimation(anim);
          return;
        }
      } else {
        float rating = formView.ratingBar.getRating();
        String title = formView.titleInput.getText().toString();

        if (rating == 0) {
          Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake_view);
          formView.ratingBar.startAnimation(anim);
          return;
        }
        // The star value is rounded to a whole number, so 3.5 becomes 4 and 2.4 becomes 2; the
        // title may be empty.
        formBuilder.add("rating[rating]", "" + Math.round(rating));
        formBuilder.add("rating[title]", title);
      }

      // Reached only after validation, so onSubmitStarted always precedes the request.
      if (callback != null) {
        callback.onSubmitStarted();
      }

      // The keyboard is hidden through the comment field before the dialog is dismissed, and the
      // dialog closes before the request is sent, whatever the request's outcome.
      hideKeyboard(activity.getBaseContext(), formView.commentInput);
      builder.dismiss();

      okhttp3.FormBody rescource = formBuilder.build();

      String areYouSureQuery = null;

      if (item instanceof NewsArticle) {
        String articleId = String.valueOf(((NewsArticle) item).getId());
        areYouSureQuery = ApiUrls.getInstance().buildUrl(
          ApiQuery.forArticleRatings(articleId, hasReview).getPath());

      } else {
        String profileId = ((Place2) item).getId();
        areYouSureQuery = ApiUrls.getInstance().buildUrl(
          ApiQuery.forProfileRatings(profileId, hasReview).getPath());

      }

      postRating(activity, areYouSureQuery, rescource, callback);
    }
  }

  /**
   * Opens the rating form only for a NewsArticle or Place2 and a fragment that is not detached;
   * any other input does nothing. The fragment's activity is cast to EVMainActivity, so the
   * fragment must be hosted there. Logged-out users see the login popup over the fragment's view
   * instead, and the callback is not called.
   */
  public static void openRatingDialog(Object item, Fragment mSource, Review reviewByUser,
                                      final RatingCallback callback) {
    if (mSource != null && !mSource.isDetached() && item != null
      && (item instanceof NewsArticle || item instanceof Place2)) {

      EVMainActivity mainActivity = (EVMainActivity) mSource.getActivity();

      Boolean isLoggedIn = EVAppController.getInstance().getSessionManager().isLoggedIn();

      if (isLoggedIn) {
        buildRatingDialog(item, mainActivity, reviewByUser, callback);
      } else {
        View mContentView = mSource.getView();

        if (mainActivity != null && mContentView != null) {
          mainActivity.showLoginPopup(mContentView);
        }
      }
    }
  }

  /**
   * Builds and shows the form dialog; if the activity is missing or finishing, nothing is shown.
   */
  public static void buildRatingDialog(Object item, Activity activity,
                                       Review review, final RatingCallback callback) {

    if (activity != null && !activity.isFinishing()) {

      AlertDialog.Builder builder;

      LayoutInflater inflater = LayoutInflater.from(activity);
      View dialogLayout = inflater.inflate(R.layout.popup_ratings_place_user_input, null);


      builder = new AlertDialog.Builder(activity);

      final RatingFormViews formView = new RatingFormViews(dialogLayout, activity.getBaseContext());
      formView.bind(item, review);


      // set custom colors on the title and the buttons
      int color1 = Color.parseColor("#303030");
      String title = activity.getResources().getString(R.string.comments_user_input_comment_title);
      Spannable title1 = new SpannableString(title);
      title1.setSpan(new ForegroundColorSpan(color1), 0, title.length(), 0);

      String post = activity.getResources().getString(R.string.comments_post);
      Spannable color_postString = new SpannableString(post);
      color_postString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary_color)), 0, post.length(), 0);

      String cancel = activity.getResources().getString(R.string.label_cancel);
      Spannable cancelString = new SpannableString(cancel);
      cancelString.setSpan(new ForegroundColorSpan(color1), 0, cancel.length(), 0);

      builder
        .setTitle(title1)
        .setView(dialogLayout)
        .setPositiveButton(color_postString, null)
        .setNegativeButton(cancelString, null);

      builder.create();
      AlertDialog dialog = builder.create();


      dialog.show();

      // getButton returns the buttons only after show has run, which is why these listeners are
      // attached after it.
      Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      positive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // An earlier review, whether taken from the summary or fetched, makes this submission an
          // update.
          boolean hasReview = review != null;
          submitComment(item, dialog, activity, formView, hasReview, callback);
        }
      });

      Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      negative.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (activity != null && !activity.isFinishing()) {
            hideKeyboard(activity.getBaseContext(), formView.commentInput);
          }
          dialog.dismiss();
        }
      });

      // The window resizes for the keyboard so the form stays visible while typing.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }


  private static void hideKeyboard(Context baseContext, ICEditText commentInput) {
    KeyboardUtils.hideKeyboard(baseContext, commentInput);
  }

  /**
   * Sends the form as an authenticated POST to resource. onError and onFailure call
   * onSubmitFinished directly. onResponse posts it to the UI thread and skips it when the activity
   * is finishing. onError also hides the global loading indicator.
   */
  private static void postRating(final Activity activity, String resource, okhttp3.RequestBody postRatingBody,
                                 final RatingCallback callback) {

    ApiRequest.RequestBuilder postRatingBuilder = ApiRequest.RequestBuilder.post(resource, postRatingBody);
    postRatingBuilder.requireAuth();

    postRatingBuilder.setListener(new ApiRequest.ResponseListener() {
      @Override
      public void onResponse(JSONObject response, boolean isCache) {

         if (activity != null && !activity.isFinishing()) {

          activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onSubmitFinished();
              }
            }
          });
        }
      }

      @Override
      public void onError(String body) {
        EVAppController.getInstance().hideLoading();
        Logger.error(LOG_TAG, "Error posting rating");
        if (callback != null) {
          callback.onSubmitFinished();
        }
      }

      @Override
      public void onFailure() {

        if (callback != null) {
          callback.onSubmitFinished();
        }
      }
    });
    postRatingBuilder.build().submit();

  }


  /**
   * Chooses the review to prefill and then opens the form. The user's review is searched for among
   * the summary's most recent reviews. If none is found there but the summary says the user has
   * voted, it is fetched from /profiles/{id}/ratings/fetch.json or
   * /articles/{id}/ratings/fetch.json, and RatingFetchCallback opens the form when it arrives.
   * Items that are neither Place2 nor NewsArticle are ignored.
   */
  public static void loadRatingAndShow(Object item, Fragment source,
                                       Activity activity, RatingCallback callback) {

    String url = null;
    Review userReview = null;

    ReviewSummary summary = null;

    if (item instanceof Place2) {
      summary = ((Place2) item).getRatings();
      Place2 place = (Place2) item;
      url = "/profiles/" + place.getId() + "/ratings/fetch.json";
    } else if (item instanceof NewsArticle) {
      summary = ((NewsArticle) item).getRatings();
      NewsArticle article = (NewsArticle) item;
      url = "/articles/" + article.getId() + "/ratings/fetch.json";
    }

    if (url == null) {
      return;
    }

    if (summary != null && summary.getMostRecent() != null) {
      // The first review flagged as the current user's is used.
      for (Review review : summary.getMostRecent()) {
        if (review.getCurrentUsersComment()) {
          userReview = review;
          break;
        }
      }
    }

    // For example, a place whose summary says the user voted but whose recent list holds only
    // other users' reviews goes here. A loading indicator is shown and later hidden by
    // RatingFetchCallback or RatingRefreshRunnable.
    if (userReview == null && summary != null && summary.getCurrentUserHasVoted()) {

      if (activity != null && !activity.isFinishing()) {

        EVAppController.getInstance().showLoading(activity);
        ApiRequest.RequestBuilder fetchUserRatingBuilder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(url));
        fetchUserRatingBuilder.requireAuth();
        fetchUserRatingBuilder.setListener(new RatingFetchCallback(activity, item, source, callback));
        fetchUserRatingBuilder.build().submit();
      }
    } else {
      // has already a review from the presenter or the user has not yet commented.
      openRatingDialog(item, source, userReview, callback);
    }
  }

  /**
   * Delegates deletion to ReplyPopup, shown over the activity's content view.
   */
  public static void runRatingDeletion(EVMainActivity activity, Review reviewsToDelete, String place, Runnable callback) {
    ReplyPopup popup = new ReplyPopup(activity, reviewsToDelete, place, callback);
    popup.show(activity.getContentView());
  }

  /**
   * Asks before deleting. callback runs on the main thread, only when the delete succeeds; the
   * dialog is dismissed in every outcome.
   */
  public static void confirmDeleteRating(final Context context, final Review reviewsToDelete, final String place, final Runnable callback) {
 // delete comment

    AlertDialog.Builder areYouSureDialog = new AlertDialog.Builder(context)
      .setMessage("Are you sure you want to delete this message?")
      .setNegativeButton(R.string.exit_app_no, null)
      .setPositiveButton(R.string.exit_app_yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
          // The URL always uses the profiles path, with place as the profile id; for example,
          // place 12 and review id 7 give /profiles/12/ratings/7.json.
          ApiRequest.RequestBuilder deleteRatingBuilder = ApiRequest.RequestBuilder.delete(ApiUrls.getInstance()
            .buildUrl("/profiles/" + place + "/ratings/" + reviewsToDelete.getId() + ".json"));

          deleteRatingBuilder.requireAuth();
          deleteRatingBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isCache) {

              new Handler(Looper.getMainLooper()).post(callback);
              dialog.dismiss();
            }

            @Override
            public void onError(String body) {
              dialog.dismiss();
            }

            @Override
            public void onFailure() {
              dialog.dismiss();
            }
          });
          deleteRatingBuilder.build().submit();
        }
      });

    areYouSureDialog.create().show();
  }
}
