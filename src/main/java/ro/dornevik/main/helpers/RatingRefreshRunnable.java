/*
 * Runs on the UI thread after a successful fetch: opens the rating form prefilled with the fetched
 * review, then hides the loading indicator shown by loadRatingAndShow.
 */
package ro.dornevik.main.helpers;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Review;

class RatingRefreshRunnable implements Runnable {

  final RatingFetchCallback fetchCallback;
  final Review review;

  RatingRefreshRunnable(RatingFetchCallback fetchCallback, Review review) {
    this.fetchCallback = fetchCallback;
    this.review = review;
  }

  @Override
  public void run() {
    RatingDialogs.openRatingDialog(fetchCallback.item, fetchCallback.source, this.review, fetchCallback.callback);
    EVAppController.getInstance().hideLoading();
  }
}
