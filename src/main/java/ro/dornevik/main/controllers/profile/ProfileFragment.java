/*
 * Shows one user's profile screen. The user comes from saved state, from the fragment arguments or
 * from a network load, and is bound to a collapsing header while a two-column RecyclerView adapter
 * lists the profile's sections. The five loading, content, 404, offline and no-item views are
 * switched so that one is visible at a time. On the signed-in user's own profile, tapping the
 * avatar runs this chain: a permission check, a photo dialog, a gallery or camera result, local
 * resizing, a multipart upload and a reload. On other profiles, follow and notification changes
 * are applied to the cached user at once, sent to the server, and recorded as snapshots on the
 * activity.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.profile2.AddNotificationsSheet;
import ro.dornevik.main.controllers.profile2.RemoveNotificationsSheet;
import ro.dornevik.main.controllers.profile2.UnfollowSheet;
import ro.dornevik.main.data.City;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.board.Board;
import ro.dornevik.main.databinding.DialogProfilePhotoBinding;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.FileUtils;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.FileRequestBody;
import ro.dornevik.main.helpers.network.MultipartRequest;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.profile.adapter.ProfileAdapter;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVFollowWithNotificationsButton;

/**
 * Acts as the AppBarLayout offset listener that scales the avatar and header image. It is also the
 * listener for the unfollow, remove-notifications and add-notifications sheets, which reach the
 * confirm callbacks further down after being linked with setTargetFragment.
 */
public class ProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, UnfollowSheet.UnfollowListener,
        RemoveNotificationsSheet.RemoveNotificationsListener, AddNotificationsSheet.AddNotificationsListener {

    private RecyclerView recyclerView;
    private EVFollowWithNotificationsButton notificationsButton;
    private EVActionBarButton settingsButton;
    /**
     * Profile currently shown. It is set by loadUser and restored in onCreate. resetProfile clears
     * it, and so does onActivityCreated when the own profile was edited; either way this forces a
     * network reload. While it is null, resolveUser falls back to the "user" argument.
     */
    private UserProfile user;
    /**
     * Recreated by setupRecycler each time a profile is bound. The span lookup reads view types
     * from whatever adapter this field holds at the time.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private GridLayoutManager layoutManager;
    private ImageView backButton;
    /**
     * Records whether the avatar is at full scale, so onOffsetChanged starts each scale animation
     * once per threshold crossing and not on every offset event.
     */
    private boolean avatarShown = true;
    /**
     * Total app bar scroll range. It is read on the first offset event while still zero and reused
     * after that.
     */
    private int scrollRange;
    /**
     * Pixel height of the theme's action bar size, resolved in onCreateView. It is the lower bound
     * for the header image height while the bar collapses.
     */
    private int actionBarHeight;
    private ICTextView toolbarTitle;
    private RelativeLayout followingFollowersWrapper;
    private FrameLayout followersButton;
    private FrameLayout followingButton;
    private ICTextView followingCount;
    private ICTextView followersCount;
    private ImageView backgroundView;
    private ICSimpleDraweeView avatarView;
    private Uri cameraImageUri;
    /**
     * Holds the resized avatar file and its thumbnail between processing and upload. It is
     * parcelled under "itemBeingEdited" so a recreated fragment keeps it; on a fresh start it is
     * created with id "avatar".
     */
    private EVCreateItemImage itemImage;

    private RelativeLayout loadingScreen;
    private View error404View;
    private View errorNoInternetView;
    private View errorNoItemView;
    private ImageView avatarEditIcon;

    /**
     * Shared with PermissionHelper across the permission request and its result, and saved in
     * instance state so the flag survives recreation.
     */
    private AtomicBoolean rationaleShown;
    /**
     * Content type for the avatar file part; processAvatarImage always writes the full-size image
     * as JPEG.
     */
    private static final MediaType JPEG_TYPE = MediaType.parse("image/jpeg");

    /**
     * Shows only the no-item view. It hops to the UI thread itself because loadUser's response
     * callback calls it directly; the other show methods are called from UI code or inside
     * runOnUiThread.
     */
    private void showNoItemFound() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                error404View.setVisibility(View.GONE);
                errorNoInternetView.setVisibility(View.GONE);
                errorNoItemView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Launches the camera app with request code 102, using a file in the external storage root
     * named by the current milliseconds plus ".jpg". The loading overlay is shown first and stays
     * up until onActivityResult either processes the image or sees a cancel.
     */
    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVAppController.getInstance().showLoading(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = System.currentTimeMillis() + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), fileName);
        File file = imagesFolder;

        // The plain file URI is kept for the result fallback and for deleting the capture later.
        // The camera app is given a FileProvider content URI instead, whose authority is the
        // package name plus ".provider".
        cameraImageUri = Uri.fromFile(file);
        cameraImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", true);
        // onActivityResult sends request code 102 to its camera branch.
        startActivityForResult(intent, 102);
    }

    /**
     * True only when a user is logged in and the session's stored id string equals getUserId.
     * Example: a session id of "42" matches a profile whose getId is 42, because getUserId turns
     * that id into "42" before the string comparison.
     */
    private boolean isOwnProfile() {
        if (EVAppController.getInstance().getSessionManager().isLoggedIn()
                && EVAppController.getInstance().getSessionManager().getFacebookUserId()
                .equals(String.valueOf(getUserId()))) {
            return true;
        }

        return false;
    }

    /**
     * Fetches /users/<id>.json?fields=v2 with auth. A response with no error data and a "user"
     * object becomes the cached user and is bound. Error data or a missing "user" object shows the
     * no-item view, onError shows the 404 view, and onFailure shows the offline view.
     */
    private void loadUser() {
        String path = "/users/" + String.valueOf(getUserId()) + ".json?fields=v2";
        RequestBuilder builder = RequestBuilder.get(ApiUrls.getInstance().buildUrl(path));
        builder.requireAuth();
        builder.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean hasErrorData) {
                JSONObject userObject = jsonObject == null ? null : jsonObject.optJSONObject("user");

                if (!hasErrorData && userObject != null) {
                    final UserProfile userProfile = new UserProfile(userObject);
                    // Cached before the UI hop, so isOwnProfile and later rebinds already see the
                    // loaded profile.
                    user = userProfile;

                    // For the signed-in user, the fresh avatar URL is pushed to the session and
                    // the edited flag is cleared, so onActivityCreated stops forcing reloads.
                    if (isOwnProfile()) {
                        EVAppController.getInstance().getSessionManager().setUserPictureAndNotify(userProfile.getAvatarUrl());
                        EVAppController.getInstance().getSettings().setProfileEdited(false);
                    }

                    final Activity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Views are touched only on the UI thread and only while the activity is
                        // alive. bindUser fills the header, then setupRecycler switches to the
                        // content view.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindUser(userProfile);
                                setupRecycler();
                            }
                        });
                    }
                } else {
                    showNoItemFound();
                }
            }

            @Override
            public void onError(String message) {
                final Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError();
                    }
                });
            }

            @Override
            public void onFailure() {
                final Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOffline();
                    }
                });
            }
        });
        builder.build().submit();
    }

    /**
     * Offers gallery, camera, full-screen view and cancel. Each option starts its action and then
     * dismisses the dialog. Nothing is shown once the activity is gone or finishing.
     */
    private void showPhotoDialog() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        DialogProfilePhotoBinding binding = DialogProfilePhotoBinding
                .inflate(LayoutInflater.from(getContext()));
        dialogBuilder.setView(binding.getRoot());
        final AlertDialog dialog = dialogBuilder.create();
        binding.optionGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                dialog.dismiss();
            }
        });
        binding.optionCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });
        binding.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarFullscreen();
                dialog.dismiss();
            }
        });
        binding.optionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the loading view and drops the cached user and adapter, so loadUser rebuilds both.
     * Used after an avatar upload and after a board is created from the empty boards section.
     */
    private void resetProfile() {
        showLoading();
        user = null;
        adapter = null;
        loadUser();
    }

    /**
     * Opens an image picker with request code 101. The loading overlay stays until
     * onActivityResult processes the image or hides the overlay on cancel.
     */
    private void pickImageFromGallery() {
        EVAppController.getInstance().showLoading(getActivity());
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 101);
    }

    /**
     * Sends the processed avatar as a multipart form PUT to /registrations.json with auth. The
     * screen is kept on during the upload. Each callback that still finds a live activity clears
     * that flag and the loading overlay.
     */
    private void uploadAvatar() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EVAppController.getInstance().showLoading(getActivity());

        // Progress updates are accepted but nothing is done with them.
        MultipartRequest.UploadProgressListener listener = new MultipartRequest.UploadProgressListener() {
            @Override
            public void onProgress(long uploadedBytes, int progress) {
            }
        };

        MultipartRequest request1 = new MultipartRequest(listener);
        request1.setType(MultipartRequest.TYPE_FORM_DATA);

        // The user[avatar] file part is added only when itemImage reports isComplete; otherwise
        // the form is sent without a file.
        if (itemImage != null && itemImage.isComplete()) {
            File file = new File(FileUtils.getPath(getContext(), itemImage.getFileUri()));
            request1.addFile("user[avatar]", file.getName(), new FileRequestBody(
                    JPEG_TYPE, file));
        }

        RequestBody requestPayload = request1.build();

        String path = "/registrations.json";
        RequestBuilder builder = RequestBuilder.put(ApiUrls.getInstance().buildUrl(path), requestPayload);
        builder.requireAuth();
        builder.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean hasErrorData) {
                // On success the session avatar is updated from user_avatar_url when that key is
                // present. The profile is then reset whether or not the response carried error
                // data.
                if (!hasErrorData) {
                    if (jsonObject.has("user_avatar_url")) {
                        EVAppController.getInstance().getSessionManager().setUserPictureAndNotify(jsonObject.optString("user_avatar_url"));
                    }
                }

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        EVAppController.getInstance().hideLoading();
                        // Reloading brings the new avatar URL from the server into the header and
                        // list.
                        resetProfile();
                    }
                });
            }

            @Override
            public void onError(String message) {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError();
                        EVAppController.getInstance().hideLoading();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            @Override
            public void onFailure() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOffline();
                        EVAppController.getInstance().hideLoading();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        });
        builder.build().submit();
    }

    /**
     * Does nothing until a user is known. It builds a ProfileAdapter over the cached user with the
     * action listener, lays it out on a two-column grid, and then switches to the content view.
     */
    private void setupRecycler() {
        if (user == null) return;

        adapter = new ProfileAdapter(getContext(), user, createAdapterListener());

        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with two spans, two consecutive items of view type 2 sit side by side
                // at one span each, while an item of any other type takes both spans and fills its
                // row alone.
                int type = adapter.getItemViewType(position);
                // these item types take half of the row
                if (type == 2 || type == 4 || type == 11) {
                    return 1;
                }

                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        showContent();
    }

    /**
     * Shows only the loading view. showContent, showError, showOffline and showNoItemFound
     * likewise each leave exactly one of the five views visible.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * Runs after onCreateView. A cached own profile is dropped when settings report it was edited.
     * With no cached user the profile is fetched; otherwise subscription changes recorded on the
     * activity are replayed onto it and the list is built without a network call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isOwnProfile() && EVAppController.getInstance().getSettings().isProfileEdited()) {
            user = null;
        }

        if (user == null) {
            loadUser();
        } else {
            applyUserSections();
            setupRecycler();
        }

    }

    /**
     * Routes picker results: 101 is the gallery and 102 the camera, and any other code goes to the
     * superclass. On success the image is resized and uploaded; on cancel the loading overlay
     * shown before the launch is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 101 && requestCode != 102) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                EVAppController.getInstance().showLoading(getActivity());
                processAvatarImage(imageUri, false);
            } else {
                EVAppController.getInstance().hideLoading();
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                EVAppController.getInstance().showLoading(getActivity());
                // A camera writing to EXTRA_OUTPUT may return no data URI, so the stored file URI
                // is used as the fallback.
                Uri imageUri = (data != null ? data.getData() : null);
                if (imageUri == null && cameraImageUri != null) {
                    imageUri = cameraImageUri;
                }
                if (imageUri != null) {
                    processAvatarImage(imageUri, true);
                }
            } else {
                EVAppController.getInstance().hideLoading();
            }
        }
    }

    /**
     * Restores the user, the item image and the rationale flag under the same keys
     * onSaveInstanceState writes. On a fresh start only the item image and the flag are created;
     * the user comes later from the arguments or the network.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            user = (UserProfile) savedInstanceState.getSerializable("user");
            itemImage = savedInstanceState.getParcelable("itemBeingEdited");
            rationaleShown = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        } else {
            itemImage = new EVCreateItemImage("avatar");
            rationaleShown = new AtomicBoolean(false);
        }
    }

    /**
     * Builds the header and the state views and ends on the loading view. The header is filled at
     * once when a user is known. Otherwise, when has_limited_user_data is set, it shows only the
     * name and avatar passed in the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        avatarEditIcon = view.findViewById(R.id.avatar_edit_icon);

        // The edit badge is a white-tinted background with an overlay tinted in the
        // following-button border color, merged into a single bitmap.
        Bitmap bitmap = DrawableTinter.combineToBitmap(DrawableTinter
                .tintedDrawable(R.drawable.avatar_edit_icon_background, Color.parseColor("#FFFFFF")), DrawableTinter.tintedDrawable(R.drawable.avatar_edit_icon_overlay, getResources().getColor(R.color.following_button_border_color)));
        avatarEditIcon.setImageBitmap(bitmap);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        toolbarTitle = (ICTextView) view.findViewById(R.id.toolbar_title);
        followingFollowersWrapper = (RelativeLayout) view.findViewById(R.id.following_followers_wrapper);
        followersButton = (FrameLayout) view.findViewById(R.id.followers_button);
        followingButton = (FrameLayout) view.findViewById(R.id.following_button);
        followersCount = (ICTextView) view.findViewById(R.id.followers_count);
        followingCount = (ICTextView) view.findViewById(R.id.following_count);

        // Resolves the action bar size attribute to a dimension resource, then reads that resource
        // in pixels.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(com.facebook.R.attr.actionBarSize, tv, true);
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        backButton = (ImageView) view.findViewById(R.id.toolbar_back_or_menu_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Hands back navigation to the activity with Boolean.FALSE.
                    activity.onBackRequested(Boolean.FALSE);
                }
            }
        });

        settingsButton = (EVActionBarButton) view.findViewById(R.id.settings_button);
        settingsButton.bindWithColor(AppConfig.ActionBarColors.settings(), Color.parseColor("#FFFFFF"));
        settingsButton.setAction(new Runnable() {
            @Override
            public void run() {
                SettingsFragment settingsFragment = new SettingsFragment();
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(settingsFragment, false);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the toolbar on other users'
        // profiles.
        settingsButton.setVisibility(isOwnProfile() ? View.VISIBLE : View.INVISIBLE);

        notificationsButton = (EVFollowWithNotificationsButton) view.findViewById(R.id.notifications_button);
        avatarView = (ICSimpleDraweeView) view.findViewById(R.id.avatar);

        RelativeLayout avatarWrapper = (RelativeLayout) view.findViewById(R.id.avatar_wrapper);
        RelativeLayout.LayoutParams paramsw = (RelativeLayout.LayoutParams) avatarWrapper.getLayoutParams();
        paramsw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // On the own profile, storage permission is requested and then the photo dialog opens; on
        // other profiles, the large avatar opens in the gallery.
        avatarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOwnProfile()) {
                    checkAvatarPermission();
                } else {
                    openAvatarFullscreen();
                }
            }
        });

        backgroundView = (ImageView) view.findViewById(R.id.background);
        City city = EVAppController.getInstance().getAppSettings().getCurrentCity();
        // The header image comes from the current city, or a placeholder when no city is set.
        backgroundView.setImageResource(city == null ?
                R.drawable.placeholder_picture : city.getUserProfileImage());
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        int dpScroll = 50;
        // The starting height matches the expanded height that onOffsetChanged computes: action
        // bar height plus 50 dp. Example: a 168 px action bar at density 3 gives 168 + 150 = 318
        // px.
        params.height = actionBarHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpScroll, getResources().getDisplayMetrics());

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        // This fragment receives every collapse offset, which it uses to scale the avatar and
        // shrink the header image.
        appBarLayout.addOnOffsetChangedListener(this);
        if (Build.VERSION.SDK_INT >= 21) {
            // A null outline provider on API 21 and above removes the app bar's elevation shadow.
            appBarLayout.setOutlineProvider(null);
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        errorNoInternetView = view.findViewById(R.id.error_no_internet);
        errorNoItemView = view.findViewById(R.id.error_no_item_found);
        // Retry handlers are wired once here and stay in place across later view switches.
        setupErrorButtons();
        showLoading();

        // A user from saved state or the "user" argument is bound at once; the list itself waits
        // for onActivityCreated.
        if (resolveUser() != null) {
            bindUser(resolveUser());
        } else if (getArguments().getBoolean("has_limited_user_data")) {
            toolbarTitle.setText(getUserName());
            String avatarUrl = getAvatarUrl();
            if (avatarUrl != null) {
                avatarView.setImageURI(Uri.parse(avatarUrl));
            }
        }

        // give the avatar an oval background in the page background color
        int pageBackgroundColor = getResources().getColor(R.color.ev_pages_main_background);
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(pageBackgroundColor);
        ViewUtils.setBackgroundCompat(avatarView, sd);
        // The root gets the same color, so the oval behind the avatar blends into the page.
        view.setBackgroundColor(pageBackgroundColor);
        return view;
    }

    /**
     * The offset is zero when the app bar is fully expanded and grows negative as it collapses.
     * Example: with a 400 px range, an offset of -60 gives 60 * 100 / 400 = 15 percent, so a shown
     * avatar shrinks to zero over 200 ms. At -40, or 10 percent, it scales back to full size.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }

        int percentage = (Math.abs(offset)) * 100 / scrollRange;

        if (percentage >= 12 && avatarShown) {
            avatarShown = false;

            avatarView.animate().scaleY(0).scaleX(0).setDuration(200).start();
        }

        if (percentage <= 12 && !avatarShown) {
            avatarShown = true;

            avatarView.animate()
                    .scaleY(1).scaleX(1)
                    .start();
        }

        // The header image shrinks one pixel for each pixel of collapse, but never below the
        // action bar height. Example: 318 px expanded with an offset of -200 gives 118, which is
        // raised to 168 for a 168 px action bar.
        int dpScroll = 50;
        int scrollHeight = actionBarHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpScroll, getResources().getDisplayMetrics());
        int imageHeight = scrollHeight + offset;
        if (imageHeight < actionBarHeight) {
            imageHeight = actionBarHeight;
        }

        // A layout is requested only when the height actually changes, since this runs on every
        // offset event.
        if (backgroundView.getLayoutParams().height != imageHeight) {
            backgroundView.getLayoutParams().height = imageHeight;
            backgroundView.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * PermissionHelper interprets the storage result using the shared rationale flag, with the
     * photo dialog passed as the action to run. The superclass is still called afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onStoragePermissionResult(requestCode, grantResults, this, rationaleShown, new Runnable() {
            @Override
            public void run() {

                showPhotoDialog();
            }
        });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On every resume, refreshes the activity's action bar and calls setSlidingEnabled2(true). It
     * then shows a white menu icon when the activity is at its root level and a white back icon
     * otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.updateActionBar();
        activity.setSlidingEnabled2(true);

        int color = Color.parseColor("#FFFFFF");
        Drawable icon = activity.createActionBarIcon(activity.isAtRootLevel() ?
                AppConfig.ActionBarColors.menu()
                : AppConfig.ActionBarColors.back());

        DrawableTinter.tint(icon, color);
        backButton.setImageDrawable(icon);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * The keys match onCreate: the user is stored as a Serializable and the item image as a
     * Parcelable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", user);
        outState.putParcelable("itemBeingEdited", itemImage);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", rationaleShown.get());
    }


    /**
     * Replays subscription snapshots recorded on the activity onto the cached user, matching by
     * id, so a profile restored without a reload reflects follow changes made elsewhere. It needs
     * a non-null user; onActivityCreated only calls it in that case.
     */
    private void applyUserSections() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        for (UserProfile.UserProfileSnapshot snapshot : activity.getSubscriptionChanges()) {
            if (snapshot.getId() == user.getId()) {
                user.applySnapshot(snapshot);
            }
        }
    }

    /**
     * Asks PermissionHelper for storage permission, sharing the rationale flag, with the photo
     * dialog passed as the action to run.
     */
    private void checkAvatarPermission() {
        PermissionHelper.requestStoragePermission(this, rationaleShown, new Runnable() {
            @Override
            public void run() {
                showPhotoDialog();
            }
        });
    }

    /**
     * Maps adapter taps to navigation. The section handlers also return when no user is cached,
     * because each destination fragment is created from that user.
     */
    private ProfileAdapter.ProfileActionListener createAdapterListener() {
        return new ProfileAdapter.ProfileActionListener() {
            @Override
            public void onProfileSelected(ContentField action) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(action);
                }
            }

            @Override
            public void onBoardsSectionClick(String userId) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || user == null) return;

                activity.showFragment(BoardsFragment.newInstance(user, userId), false);
            }

            @Override
            public void onEventsSectionClick(String userId) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || user == null) return;

                activity.showFragment(EventsFragment.newInstance(user, userId), false);
            }

            @Override
            public void onFollowedSectionClick(String userId) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || user == null) return;

                activity.showFragment(PlacesFragment.newInstance(user, userId), false);
            }

            @Override
            public void onBoardShareClick(Board board, View origin) {
                ShareHelper.shareContent(EntityTypes.EntityType.BOARD, board, getActivity(), origin);
            }

            @Override
            public void onBoardsEmptyClick() {
                // Opens the board creator. Once a board is created the profile is reset, so the
                // boards section is fetched again. The selection listener needs no handling here.
                AddToBoardController f = new AddToBoardController();
                f.setCreatedListener(new AddToBoardController.CreatedListener() {
                    @Override
                    public void onCreated() {
                        final Activity activity = getActivity();
                        if (activity == null) return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetProfile();
                            }
                        });
                    }
                });
                f.show(getView(), new AddToBoardController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        // Hands out the activity only while it is attached and not finishing, and
                        // returns null otherwise.
                        Activity a = ProfileFragment.this.getActivity();
                        return a == null || a.isFinishing() ? null : a;
                    }
                }, null, new AddToBoardController.SelectionListener() {
                    @Override
                    public void onTargetSelected(Object o) {
                        // nothing to do here
                    }
                });
            }

            @Override
            public void onSavedEventsSeeAll() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.getNavigator().openCityMap();
            }

            @Override
            public void onSavedPlacesSeeAll() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.getNavigator().openParkingMap();
            }

            @Override
            public void onPlacesSectionClick(String userId) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing() || user == null) return;

                activity.showFragment(MyProfilesFragment.newInstance(user, userId), false);
            }

            @Override
            public void onEventClick(Event event) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.getNavigator().openEventGroup(event);
            }

            @Override
            public void onPlaceClick(Place2 place) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.getNavigator().openPlaceMap(place);
            }
        };
    }

    private UserProfile resolveUser() {
        return user == null ? userFromArguments() : user;
    }

    /**
     * Drives the follow button. Logged-out users get the login popup, and a subscribed user gets
     * the unfollow sheet. Otherwise the follow is sent, applied locally with push and email on,
     * the follower count is incremented, the header rebound, and a snapshot recorded for
     * applyUserSections.
     */
    private EVFollowWithNotificationsButton.Listener createFollowListener() {
        return new EVFollowWithNotificationsButton.Listener() {
            @Override
            public void onFollow() {
                if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    EVMainActivity activity = (EVMainActivity) getActivity();

                    if (getView() != null && activity != null) {
                        activity.showLoginPopup(getView());
                    }
                } else {
                    // Nothing is done without a loaded subscription, since both branches read it.
                    if (user == null || user.getSubscription() == null) {
                        return;
                    }

                    if (user.getSubscription().getIsSubscribed()) {
                        // already following: ask to unfollow
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        UnfollowSheet sheet = UnfollowSheet.newInstance(user);
                        // Setting this fragment as the target links the sheet to it, and 300 is
                        // the request code passed along. The same pairing is used for both
                        // notification sheets.
                        sheet.setTargetFragment(ProfileFragment.this, 300);
                        sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                    } else {
                        // following
                        EntityRequests.updateSubscription(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION, true, true);
                        // Local state changes without waiting for the request, so the button and
                        // follower count update straight away.
                        user.getSubscription().setIsSubscribed(true);
                        user.getSubscription().setHasEmail(true);
                        user.getSubscription().setHasPush(true);
                        user.incrementFollowers();
                        bindUser(user);
                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(user));
                        }
                    }
                }
            }

            @Override
            public void onNotificationsClick() {

                // The email flag alone picks the sheet: with email on, the remove sheet opens,
                // otherwise the add sheet.
                if (user == null || user.getSubscription() == null) return;

                if (user.getSubscription().getHasEmail()) {
                    // remove
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    RemoveNotificationsSheet sheet = RemoveNotificationsSheet.newInstance(user);
                    sheet.setTargetFragment(ProfileFragment.this, 300);
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                } else {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    AddNotificationsSheet sheet = AddNotificationsSheet.newInstance(user);
                    sheet.setTargetFragment(ProfileFragment.this, 300);
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                }
            }
        };
    }

    /**
     * Reads the "user" Serializable argument, or returns null when the fragment has no arguments.
     */
    private UserProfile userFromArguments() {
        if (getArguments() != null) {
            return (UserProfile) getArguments().getSerializable("user");
        } else {
            return null;
        }
    }

    /**
     * Prefers the cached or argument user, joining first and last name with one space; otherwise
     * returns the plain "user_name" argument.
     */
    private String getUserName() {
        if (resolveUser() != null) {
            return String.valueOf(resolveUser().getFirstName() + " " + resolveUser().getLastName());
        } else {
            return getArguments().getString("user_name");
        }
    }

    private String getAvatarUrl() {
        if (resolveUser() != null) {
            return resolveUser().getAvatarUrl();
        } else {
            return getArguments().getString("user_avatar");
        }
    }

    /**
     * Gives the id as a string, from the resolved user or else from the "user_id" argument. Both
     * the load path and the own-profile check depend on it.
     */
    private String getUserId() {
        if (resolveUser() != null) {
            return String.valueOf(resolveUser().getId());
        } else {
            return getArguments().getString("user_id");
        }
    }


    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * All three retry buttons show the loading view and call loadUser again.
     */
    private void setupErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadUser();
            }
        });

        View retryButton = errorNoInternetView.findViewById(R.id.button_retry_single);
        // On the offline view, the single retry button is hidden and the wrapper holding the retry
        // and offline buttons is shown instead.
        retryButton.setVisibility(View.GONE);
        errorNoInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadUser();
            }
        });

        errorNoInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadUser();
            }
        });
        // Offline mode starts EVOfflineActivity on a cleared task with a fade transition, then
        // finishes the current activity.
        errorNoInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    activity.finish();
                }
            }
        });
    }

    /**
     * Sheet callback that sends a subscription update with both flags true. On the main thread it
     * then turns push and email on locally and rebinds. The subscribed flag and follower count
     * stay as they are.
     */
    @Override
    public void onFollowConfirmed() {
        EntityRequests.updateSubscription(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION, true, true);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    user.getSubscription().setHasPush(true);
                    user.getSubscription().setHasEmail(true);
                    bindUser(user);
                }
            }
        });
    }

    /**
     * Used when loadUser or the avatar upload reports onError.
     */
    protected void showError() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        errorNoInternetView.setVisibility(View.GONE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * Used when loadUser or the avatar upload reports onFailure.
     */
    protected void showOffline() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        errorNoInternetView.setVisibility(View.VISIBLE);
        errorNoItemView.setVisibility(View.GONE);
    }

    /**
     * Opens the large avatar as a one-image gallery titled with the user's name, starting at
     * position 0. It returns without navigating when no user is resolved or the large avatar URL
     * is null or empty.
     */
    public void openAvatarFullscreen() {
        UserProfile user = resolveUser();
        if (user == null) {
            return;
        }

        String avatarBigUrl = user.getAvatarBigUrl();
        if (avatarBigUrl == null || avatarBigUrl.isEmpty()) return;

        ArrayList<String> urls = new ArrayList<>();
        urls.add(avatarBigUrl);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("gallery_array", urls);
        bundle.putString("title", getUserName());
        bundle.putInt("scroll_to_position", 0);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null) {
            activity.showFragment(fragment, false);
        }
    }
    /**
     * Fills the header from the given profile and may run many times: after each load, on restore
     * and after every follow change. Each call replaces the followers and following click
     * listeners, which open lists for this exact profile object.
     */
    private void bindUser(final UserProfile user) {
        toolbarTitle.setText(user.getFirstName() + " " + user.getLastName());
        avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        avatarEditIcon.setVisibility(isOwnProfile() ? View.VISIBLE : View.GONE);
        followersCount.setText(String.valueOf(user.getFollowersCount()));
        followersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) return;

                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.showFragment(SubscribersFragment.newInstance(user), false);
            }
        });
        followingCount.setText(String.valueOf(user.getFollowingsCount()));
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) return;

                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.showFragment(FollowingFragment.newInstance(user), false);
            }
        });
        followingFollowersWrapper.setVisibility(View.VISIBLE);

        // follow controls are only set up for other users' profiles
        if (!isOwnProfile()) {
            if (user.getSubscription() != null) {
                // A fresh follow listener is attached on every bind, together with the current
                // subscribed and email flags.
                notificationsButton.setState(createFollowListener(), user.getSubscription().getIsSubscribed(), user.getSubscription().getHasEmail());
            }
        }
    }

    /**
     * Sends deleteEntity for this user as a USER_SECTION. Then, on the main thread, it marks the
     * given profile unsubscribed, decrements its followers, rebinds and records a snapshot.
     */
    @Override
    public void onUnfollowConfirmed(final UserProfile user) {
        EntityRequests.deleteEntity(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    user.getSubscription().setIsSubscribed(false);
                    user.decrementFollowers();
                    bindUser(user);
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(user));
                    }
                }
            }
        });
    }

    /**
     * Turns both notification flags off on the server and locally while keeping the follow itself.
     * A snapshot is recorded so applyUserSections sees the change on restore.
     */
    @Override
    public void onRemoveConfirmed() {
        EntityRequests.updateSubscription(String.valueOf(user.getId()), EntityTypes.EntityType.USER_SECTION, false, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    user.getSubscription().setHasPush(false);
                    user.getSubscription().setHasEmail(false);
                    bindUser(user);
                }
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.addSubscriptionChange(new UserProfile.UserProfileSnapshot(user));
                }
            }
        });
    }

    /**
     * Copies the picked image into itemImage. It is decoded by decodeSampledBitmap with 1280 and
     * 720 and saved as JPEG at quality 70 under the item id; saveAvatarThumbnail then queues the
     * upload. Camera captures pass true so the original file is removed. An IOException hides
     * loading and shows an error toast, with no upload.
     */
    private void processAvatarImage(Uri imageUri, boolean shouldDeleteOriginalImage) {
        try {

            // Removes the files from any earlier attempt, so only the latest avatar is kept.
            itemImage.deleteFiles(getContext());

            Bitmap imageBitmap = ImageUtils.decodeSampledBitmap(getContext(), imageUri, 1280, 720);
            Uri newUri = ImageUtils.saveBitmap(getContext(), imageBitmap, "avatar_image", "" + itemImage.getId(),
                    Bitmap.CompressFormat.JPEG, 70);
            saveAvatarThumbnail(itemImage, newUri);
            if (shouldDeleteOriginalImage) {
                try {
                    // A URISyntaxException or a non-file URI is only logged, and the upload still goes ahead.
                    URI uri = new URI(imageUri.toString());
                    File file = new File(uri);
                    file.delete();
                } catch (URISyntaxException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            EVAppController.getInstance().hideLoading();
        } catch (IOException e) {
            e.printStackTrace();
            EVAppController.getInstance().hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Thumbnail edge is a third of the screen width, so a 1080 px screen gives 360; it is saved as
     * PNG at quality 100 under the item id plus "thumb". The upload is posted to the main looper
     * instead of being called directly, so it runs after processAvatarImage has hidden loading. An
     * IOException here is logged and shown as a toast, with no upload.
     */
    private void saveAvatarThumbnail(final EVCreateItemImage event, Uri imageUri) {
        int size = DeviceInfo.getInstance().getScreenWidth() / 3;
        try {
            Bitmap imageBitmap = ImageUtils.decodeSampledBitmap(getContext(), imageUri, size, size);
            event.setThumbnailUri(ImageUtils.saveBitmap(getContext(), imageBitmap,
                    "avatar_image", event.getId() + "thumb", Bitmap.CompressFormat.PNG, 100));
            // The saved JPEG's file URI is what uploadAvatar reads back to build the user[avatar]
            // part.
            event.setFileUri(FileUtils.resolveFileUri(getContext(), imageUri));

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadAvatar();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message),
                    Toast.LENGTH_LONG).show();
        }
    }
}
