/*
 * Shows a live webcam image for one place and refreshes it every second. The place comes from
 * saved state or from an authenticated API request. onContentReady takes the first website-URL
 * contact detail as the camera address and starts the refresh loop. The loop runs on a Handler
 * owned by the fragment. Each tick drops pending ticks, loads the image unless paused is set, and
 * posts the next tick, and onDestroy removes all callbacks to end the loop. Each load evicts the
 * cached copy, fetches the image through Fresco, scales it to the screen width and shows it in
 * imageView. The action bar holds a share button, and the custom title lets the user add the place
 * to a board.
 */
package ro.dornevik.main.controllers.webcams;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.view.MenuItemCompat;

import com.dornevik.android.tablesoccer.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class WebcamDetailFragment extends ContentFragment {
    /**
     * The loaded place. It is null until restored or fetched, and the loader, share and board
     * actions all return early while it is null.
     */
    private Place2 webcam;
    private ImageView imageView;
    private EVAddToCollectionTitleView collectionTitleView;

    /**
     * Created with the Looper of the thread that constructs the fragment; it carries the refresh
     * ticks.
     */
    private Handler handler = new Handler();
    /**
     * Set by onPause and cleared by onResume and onActivityCreated. While it is set, refresh ticks
     * keep firing but skip the download.
     */
    private Boolean paused = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webcam;
    }

    @Override
    protected void onContentReady() {
        // Without a place, or without a website URL, there is nothing to load, and the method
        // returns before showContent.
        if (webcam == null) {
            return;
        }

        String camUrl = null;
        // The first WEBSITE_URL detail is used; any later ones are ignored.
        for (ContactDetail detail : webcam.getContactDetails()) {
            if (detail.getType() == ContactDetail.ContactType.WEBSITE_URL) {
                camUrl = detail.getValue();
                break;
            }
        }

        if (camUrl == null) {
            return;
        }

        // Starts the once-a-second refresh loop before the content is revealed.
        scheduleImageLoad(camUrl);
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // A recreated view starts unpaused, so the first tick loads an image.
        paused = false;

        imageView = contentView.findViewById(R.id.item_image);

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // A restored place needs no request. Otherwise the place is fetched by contentType,
        // itemFilter and itemId. Unlike the article screen, cached responses are parsed here too.
        if (webcam == null) {
            ApiQuery loaderQuery = new ApiQuery(contentType, itemFilter, itemId);
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(loaderQuery.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean fromCache) {
                    showContent();
                    JSONObject placeField = response.optJSONObject("place");
                    if (placeField != null) {
                        // A successful parse also records a basic analytics event in the PROFILE
                        // category for the place id.
                        webcam = new Place2(placeField);

                        // Track basic analytics
                        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE,
                                webcam.getId(), null);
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

            clearPendingLoaders();
            addLoader(request);
        } else {
            clearPendingLoaders();
        }

        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the place saved under "item_webcam" by onSaveInstanceState.
        if (savedInstanceState != null) {
            webcam = (Place2) savedInstanceState.getSerializable("item_webcam");
        }

        setHasOptionsMenu(true);

        // Set custom title view
        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }
        // The title view's button opens the add-to-board flow for the loaded place.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (webcam == null) {
                    return;
                }

                AddToBoardController controller = new AddToBoardController();
                controller.show(collectionTitleView, new AddToBoardController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        // The controller asks the provider for the activity later, so the provider
                        // returns null once the activity is gone or finishing.
                        Activity activity = WebcamDetailFragment.this.getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return null;
                        }
                        return activity;
                    }
                }, webcam, null);
            }
        });
        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        final MenuItem itemShare = menu.findItem(R.id.action_share);
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(itemShare);
        shareButton.bind(AppConfig.ActionBarColors.getShareColors());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                // Sharing is ignored until the place is loaded, and also while the activity is
                // finishing.
                if (webcam == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ShareHelper.shareContent(contentType,
                            webcam, activity, shareButton);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the downloads but not the tick loop.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        // Removing every queued callback ends the refresh loop, which otherwise reposts itself
        // each second.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webcam != null) {
            outState.putSerializable("item_webcam", webcam);
        }
    }

    // Reloads the webcam image every second while the fragment is not paused
    private void scheduleImageLoad(final String imgSrc) {
        // Only one refresh loop runs at a time, so any tick still pending is dropped first.
        handler.removeCallbacksAndMessages(null);
        // The download is skipped while paused, but the next tick below is still posted, so
        // loading resumes within a second of onResume.
        if (!paused) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(imgSrc);
                    }
                });
            }
        }

        final String imgToLoad = imgSrc;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                scheduleImageLoad(imgToLoad);
            }
        };
        // Each tick schedules the next one 1000 ms later, keeping a single pending tick at a time.
        handler.postDelayed(r, 1000);
    }

    private void loadImage(final String imgSrc) {
        // A tick that fires before the view exists or the place is loaded does nothing.
        if (imageView == null || webcam == null) {
            return;
        }

        final Uri uri = Uri.parse(imgSrc);
        // The live image keeps its address, so its cached copy is dropped to download it afresh.
        Fresco.getImagePipeline().evictFromCache(uri);
        ImageLoader2.prefetch(uri);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri).setRequestPriority(Priority.HIGH);
        // Setting FULL_FETCH as the lowest permitted level lets the request go all the way to the
        // network, which the cache eviction above requires.
        ImageRequest request = builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, getContext());

        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // A null result is ignored, and the previous frame stays on screen.
                if (bitmap == null) {
                    return;
                }

                final int newWidth = DeviceInfo.getInstance().getScreenWidth();
                // The height keeps the aspect ratio at screen width, and multiplying before
                // dividing keeps integer precision. For example, a 640x480 frame on a
                // 1080-pixel-wide screen gives 480*1080/640 = 810.
                int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
                Bitmap resizedImage = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                // Fresco owns the bitmap passed to onNewResultImpl and releases it after the
                // callback returns, so the view is given an immutable copy instead.
                final Bitmap image = resizedImage.copy(resizedImage.getConfig(), false);

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(image);
                    }
                });
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // No cleanup required here.
            }
        };

        // Fresco's immediate UI executor makes the subscriber callbacks run on the UI thread.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }
}
