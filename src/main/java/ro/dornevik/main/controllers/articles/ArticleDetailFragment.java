/*
 * Shows one news article: cover image, title, source and author lines, HTML body, relative publish
 * time, an optional web link and a ratings block, with a share button in the action bar. The
 * article comes from the saved instance state when one exists. Otherwise it comes from an
 * authenticated API request queued in onActivityCreated. onContentReady then fills the views held
 * by articleViews and finishes with showRatings. Submitting a review through the ratings block
 * leads to onLoaderFinished, which clears the article and downloads it again so the ratings shown
 * include the new review. The article field is read by the click and share callbacks when they
 * fire, not when they are created.
 */
package ro.dornevik.main.controllers.articles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.BasicContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.RatingDialogs;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.article.ArticleViewHolder;
import ro.dornevik.main.views.rating.EVRatingsView;
import ro.dornevik.main.views.rating.RatingItemHolder;

public class ArticleDetailFragment extends BasicContentFragment {
    /**
     * The loaded article. It is null until it is restored from saved state or returned by the API,
     * and it is set back to null while onLoaderFinished refetches it.
     */
    private NewsArticle article;
    /**
     * Holder for the article layout's views. It is created from contentView in onActivityCreated,
     * before the superclass call, and onContentReady does nothing while it is null.
     */
    private ArticleViewHolder articleViews;

    /**
     * Binds the article's ratings into the ratings view, or empties that view when there is no
     * article or no ratings, and calls showContent in both cases. It runs at the end of
     * onContentReady, and on the UI thread after the refetch in onLoaderFinished.
     */
    private void showRatings() {
        if (article == null || article.getRatings() == null) {
            articleViews.getRatingsView().removeAllViews();
        } else {
            articleViews.getRatingsView().bindRatings(article.getRatings(),
                    RatingItemHolder.ReviewSourceType.PLACE, new EVRatingsView.RatingsActionListener() {
                        @Override
                        public void onArrowClick() {
                            EVMainActivity activity = (EVMainActivity) getActivity();
                            // The arrow click can arrive after the activity is gone or finishing,
                            // so navigation is skipped in that case.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            activity.showFragment(new RatingsFragment(article, ArticleDetailFragment.this), false);
                        }

                        @Override
                        public void onLeaveReviewClick() {
                            // The rating dialog reports submission progress. It calls showLoading
                            // when submission starts and onLoaderFinished when it ends, which
                            // refetches the article and rebinds the ratings.
                            RatingDialogs.loadRatingAndShow(article, ArticleDetailFragment.this, getActivity(), new RatingDialogs.RatingCallback() {
                                @Override
                                public void onSubmitStarted() {
                                    showLoading();
                                }

                                @Override
                                public void onSubmitFinished() {
                                    onLoaderFinished();
                                }
                            });
                        }

                        @Override
                        public void onCommentClick(Review review) {
                            // Comment and reply clicks have no effect on this screen; only arrow,
                            // review and user clicks lead anywhere.
                            return;
                        }

                        @Override
                        public void onReplyClick(Review parentReview) {
                            return;
                        }

                        @Override
                        public void onUserClick(UserProfile user) {
                            // Build profile fragment
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user", user);
                            Fragment newFragment = new ProfileFragment();
                            newFragment.setArguments(bundle);

                            EVMainActivity activity = (EVMainActivity) getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            activity.showFragment(newFragment, false);
                        }
                    });
        }
        showContent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_article;
    }

    @Override
    protected void onContentReady() {
        // Both the view holder and the article must exist. If either is missing nothing is filled,
        // so the method does nothing until a load has produced an article.
        if (articleViews == null || article == null) {
            return;
        }

        // With no cover URL the image view is hidden entirely and gets no click handler.
        if (article.getCoverUrl() == null) {
            articleViews.getCoverImage().setVisibility(View.GONE);
        } else {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The Volley image request is started from the UI thread. The placeholder drawable is
            // shown while the image loads and also if it fails.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader imageLoader = EVAppController.getInstance().getImageLoader();
                    imageLoader.get(article.getCoverUrl(), ImageLoader.getImageListener(
                            articleViews.getCoverImage(), R.drawable.placeholder_picture, R.drawable.placeholder_picture));
                }
            });
            // Tapping the cover opens the gallery with a one-image list holding just the cover
            // URL, titled with the article name and scrolled to index 0.
            articleViews.getCoverImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> galleryImages = new ArrayList<>();
                    galleryImages.add(article.getCoverUrl());


                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("gallery_array", galleryImages);
                    bundle.putString("title", article.getName());
                    bundle.putInt("scroll_to_position", 0);

                    Fragment newFragment = new GalleryFragment();
                    newFragment.setArguments(bundle);

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.showFragment(newFragment, false);
                }
            });
        }

        // Now lets fill the data in the TextViews
        articleViews.getName().setText(article.getName());
        articleViews.getName().setTag(article.getName());
        if (article.getSourceName() == null) {
            articleViews.getSource().setVisibility(View.GONE);
        } else {
            // The label is the localized source string plus a colon. The first span colours the
            // label grey and the second colours the rest black. For example, with a label
            // "Source:" of length 7 and the name "X", the text "Source: X" is grey over 0..7 and
            // black over 7..9, which includes the separating space.
            String prefix = this.getResources().getString(R.string.source) + ":";
            SpannableString spannable = new SpannableString(prefix + " " + article.getSourceName());
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8599A9")), 0, prefix.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), prefix.length(), spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleViews.getSource().setText(spannable);
        }
        if (article.getCredited() == null) {
            articleViews.getCredited().setVisibility(View.GONE);
        } else {
            // Same two-colour layout as the source line, using the author label and the credited
            // name.
            String prefix = this.getResources().getString(R.string.author) + ":";
            SpannableString spannable = new SpannableString(prefix + " " + article.getCredited());
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8599A9")), 0, prefix.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), prefix.length(), spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleViews.getCredited().setText(spannable);
        }
        if (article.getContent() == null) {
            articleViews.getDescription().setVisibility(View.GONE);
        } else {
            // The article body is HTML, so it is rendered as styled text rather than shown raw.
            articleViews.getDescription().setText(Html.fromHtml(article.getContent()));
        }
        // The publish time is shown as a relative phrase computed by DateHelper from the article's
        // publish date.
        final DateHelper dateHelper = new DateHelper(article.getPublishedAt());
        final String timeStr = dateHelper.getTimeAgo();
        articleViews.getPublishedAt().setText(timeStr);

        // Set link to open fragment
        if (article.getUrl() == null || article.getUrl().isEmpty()) {
            // An absent or empty URL hides the whole link row, so the row only gets a click
            // handler when there is a link to open.
            articleViews.getLinkWrapper().setVisibility(View.GONE);
        } else {
            // only bind if we have a link
            articleViews.getLinkText().setText(article.getUrl());
            articleViews.getLinkWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The link opens inside the app in a LinkWebFragment titled with the article
                    // name.
                    activity.showFragment(new LinkWebFragment(article.getName(), article.getUrl()), false);
                }
            });
        }

        // Ratings are bound last, after every text field has been set.
        showRatings();
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        articleViews = new ArticleViewHolder(contentView);

        // A restored article needs no request. Otherwise the item described by contentType,
        // itemFilter and itemId is fetched with authentication. Pending loaders are cleared on
        // both branches, and only the fetch branch queues a new request with addLoader.
        if (article == null) {
            ApiQuery loaderQuery = new ApiQuery(contentType, itemFilter, itemId);
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(loaderQuery.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean fromCache) {
                    // A cached response is treated as no item and is not parsed; only a fresh
                    // response sets the article. If that response has no "article" object, article
                    // stays null.
                    if (fromCache) {
                        showNoItem();
                    } else {
                        showContent();
                        JSONObject json_article = response.optJSONObject("article");
                        if (json_article != null) {
                            article = new NewsArticle(json_article);
                        }
                    }
                }

                // Server errors switch to the not-found state and network failures to the offline
                // state.
                @Override
                public void onError(String message) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });

            final ApiRequest request = builder.build();

            clearPendingLoaders();
            addLoader(request);
        } else {
            clearPendingLoaders();
        }

        // The superclass step runs last, after articleViews and any loader are set up.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the article saved by onSaveInstanceState under "item_article", so a recreated
        // fragment skips the network load.
        if (savedInstanceState != null) {
            article = (NewsArticle) savedInstanceState.getSerializable("item_article");
        }
        // Without this, onCreateOptionsMenu is not called and the share button never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        final MenuItem itemShare = menu.findItem(R.id.action_share);
        // The share item's action view is a custom EVActionBarButton, coloured with the share
        // palette.
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(itemShare);
        shareButton.bind(AppConfig.ActionBarColors.getShareColors());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing is ignored until an article is loaded, and also while the activity is
                // finishing.
                if (article == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ShareHelper.shareContent(contentType,
                            article, activity, shareButton);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded article is saved. Otherwise the key is absent and onCreate leaves article
        // null.
        if (article != null) {
            outState.putSerializable("item_article", article);
        }
    }

    /**
     * Runs when a review submission ends. It clears the article and refetches it with the same
     * query as the first load. On a response it rebuilds the article and rebinds only the ratings
     * on the UI thread; the other views are not refilled.
     */
    @Override
    public void onLoaderFinished() {
        // While the refetch is in flight, article is null, so the share button does nothing.
        article = null;

        ApiQuery loaderQuery = new ApiQuery(contentType, itemFilter, itemId);
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(loaderQuery.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached) {
                JSONObject json_article = response.optJSONObject("article");
                article = new NewsArticle(json_article);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRatings();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });

        final ApiRequest request = builder.build();
        // The request is submitted at once rather than queued with addLoader.
        request.submit();
    }
}
