/*
 * Drives a five-step wizard for reporting an incident: pick a subcategory, attach optional photos,
 * place the map pin and confirm its address, write a summary, then review and upload. Every choice
 * accumulates in one report item that the adapters read and that the package's geocode helper
 * classes write the resolved address into. Nothing is shown until the map is ready and both the
 * category list and a first address exist; then the views are wired and the saved step opens.
 * Network replies and background image work post their results back to the main thread before
 * touching views.
 */
package ro.dornevik.main.controllers.incidents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.AddressAutocompleteAdapter;
import ro.dornevik.main.incidents.CategoryExpandableAdapter;
import ro.dornevik.main.incidents.IncidentConfirmAdapter;
import ro.dornevik.main.incidents.NewImagesAdapter;
import ro.dornevik.main.binding.IncidentNewBinding;
import ro.dornevik.main.binding.IncidentNewDeleteImageBinding;
import ro.dornevik.main.binding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.controllers.ParentMapFragment;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.pair.TextPair;
import ro.dornevik.main.helpers.EVToolbar;
import ro.dornevik.main.helpers.FileUtils;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.FileRequestBody;
import ro.dornevik.main.helpers.network.MultipartRequest;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentCategoryItem;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.models.incidents.EVIncidentSubcategoryItem;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarTitleView;
import ro.dornevik.main.views.EVDialogWithTextView;

/**
 * Doubles as the map-ready callback that starts data loading and as the back-press interceptor, so
 * the back key walks the wizard backwards before the activity leaves this screen.
 */
public class IncidentReportFragment extends Fragment implements OnMapReadyCallback, EVMainActivity.BackPressInterceptor {
    private static final String TAG = IncidentReportFragment.class.getSimpleName();
    /**
     * Photos are saved as JPEG in processPickedImage before they reach the upload, so this type
     * matches every file sent under assets[].
     */
    private static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/jpeg");

    // Alert dialogs
    private AlertDialog dialog;

    // The different wizard steps
    private enum ReportStep {
        /**
         * The flow does not follow declaration order: listeners move CATEGORIES to IMAGES, then
         * ADDRESS, MESSAGE and CONFIRM. The current value is saved so a recreated fragment reopens
         * the same step.
         */
        CATEGORIES,
        MESSAGE,
        ADDRESS,
        IMAGES,
        CONFIRM
    }

    // The report being created
    EVIncidentNewItem reportItem;
    // The current step
    private ReportStep currentStep;
    // Categories
    private ArrayList<EVIncidentCategoryItem> categories;
    // The map
    private ParentMapFragment mapFragment;
    /**
     * Null until onMapReady. The address confirm button and moveCameraToReport read it, and those
     * run only after views are wired from onDataLoaded, which is reached only through onMapReady.
     */
    private GoogleMap googleMap;
    // The list of adapters
    private AddressAutocompleteAdapter placesAdapter;  // Adapter for Places API
    /**
     * Created lazily by updateImageList when the first image appears, and stays null while the
     * report has no images.
     */
    private NewImagesAdapter imagesAdapter;
    /**
     * Feeds the confirm-step grid from the report item; created on the first visit to CONFIRM and
     * only refreshed on later visits.
     */
    private IncidentConfirmAdapter categoriesAdapter;
    // The binding
    IncidentNewBinding binding;
    // The item being edited
    private EVCreateItemImage itemBeingEdited;
    // The progress dialog
    private androidx.appcompat.app.AlertDialog progressDialog;
    // The rationale for the permissions
    private AtomicBoolean permissionRationaleShown;
    // Session token for the Places autocomplete requests
    private AutocompleteSessionToken sessionToken;
    // The camera image URI
    private Uri cameraImageUri;
    // The active request
    private ApiRequest activeRequest;
    // The toolbar title view
    private EVActionBarTitleView titleView;
    // The progress bar of the upload
    private ProgressBar progressBar;

    /**
     * Builds the confirm grid once, then on later visits only refreshes it so edits made in
     * earlier steps show up. Returns without effect while the fragment has no context.
     */
    private void setupCategoryGrid() {
        if (categoriesAdapter == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            categoriesAdapter = new IncidentConfirmAdapter(reportItem, context);

            // Three columns where positions 0 and 1 span the whole row and every later item takes
            // one column; six items give two full-width rows, then items 2 to 5 as a row of three
            // and a row of one.
            final GridLayoutManager manager = new GridLayoutManager(context, 3);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (i < 2) {
                        return 3;
                    }
                    return 1;
                }
            });
            binding.confirmList.setAdapter(categoriesAdapter);
            binding.confirmList.setLayoutManager(manager);
        } else {
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    private void resetStepViews() {
        // Leaves only the loading view visible; showStep hides it again and shows the toolbar plus
        // the one active step.
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.toolbar.setVisibility(View.GONE);
        binding.categoriesList.setVisibility(View.GONE);
        binding.messageLayout.setVisibility(View.GONE);
        binding.addressLayout.setVisibility(View.GONE);
        binding.imagesStepLayout.setVisibility(View.GONE);
        binding.confirmLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the upload dialog once and reuses it; each show resets the bar to 0 in determinate
     * mode so a retried upload starts from empty.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            View progressView = LayoutInflater.from(
                    getContext()).inflate(
                    R.layout.fragment_incident_new_send_dialog,
                    null
            );
            progressBar = progressView.findViewById(R.id.progress_bar);
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            dialogBuilder.setView(progressView);
            progressDialog = dialogBuilder.create();
            // Neither outside taps nor back close it, so only the cancel button or the end of the
            // request dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            ICTextView cancelButton = progressView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the request that submitReport stored in activeRequest, then closes
                    // the dialog.
                    activeRequest.cancel();
                    progressDialog.dismiss();
                }
            });
        }
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressDialog.show();
    }

    /**
     * Zoom 17 centres tightly on the report location. Requires googleMap, so it is only called
     * from onMapReady and from place selection after setup.
     */
    private void moveCameraToReport() {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                reportItem.getLocation(),
                17.0f));
    }

    /**
     * Starts the camera with request code 102, which onActivityResult routes to the camera branch.
     * The capture file sits in external storage and is named after the current time in
     * milliseconds plus .jpg.
     */
    private void launchCamera() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Show the loading dialog and take a photo using the Intent
        EVAppController.getInstance().showLoading(activity);
        // The loading indicator shown just above stays up until onActivityResult hides it on
        // cancel or the image processing finishes.
        Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timestamp = System.currentTimeMillis() + ".jpg";

        File imageFile = new File(Environment.getExternalStorageDirectory(), timestamp);

        // Kept as a file URI so onActivityResult can fall back to it when the camera returns no
        // data, and so processPickedImage can delete the capture file afterwards.
        this.cameraImageUri = Uri.fromFile(imageFile);
        this.cameraImageUri = Uri.fromFile(imageFile);

        // The camera app gets a content URI from this app's FileProvider authority, package name
        // plus .provider, rather than the raw file path, and the read grant flag lets it use that
        // URI.
        Uri photoURI = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                imageFile);

        takePic.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePic.putExtra("return-data", true);
        startActivityForResult(takePic, 102);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placed here because the host activity now exists; ensureMapFragment returns early
        // without one.
        ensureMapFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only codes 101 from pickImageFromGallery and 102 from launchCamera are handled here;
        // every other code goes to the superclass.
        if ((requestCode == 101 || requestCode == 102)) {
            // A cancelled or failed pick closes the loading indicator that was shown before the
            // intent launched.
            if (resultCode != Activity.RESULT_OK) {
                EVAppController.getInstance().hideLoading();
            }
            if (requestCode == 101) {
                // A gallery result needs intent data for the picked URI; without it nothing is
                // processed and the loading indicator stays as it was.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    final Uri uri = intent.getData();
                    EVAppController.getInstance().showLoading(getActivity());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            processPickedImage(uri, false);
                        }
                    };
                    // Decoding and file writes run on a plain background thread;
                    // processPickedImage and createThumbnail post their view updates back to the
                    // main looper.
                    Thread t = new Thread(r);
                    t.start();
                }
            } else {
                // Result from Camera
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoading(getActivity());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = null;
                            // With EXTRA_OUTPUT set, the camera may return null data, so the URI
                            // saved in launchCamera is used instead; if both are missing nothing
                            // is processed.
                            if (intent != null) {
                                uri = intent.getData();
                            }
                            if (uri == null) {
                                uri = cameraImageUri;
                            }
                            if (uri != null) {
                                processPickedImage(uri, true);
                            }
                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start creates an empty report at the categories step with the rationale flag
        // cleared.
        if (savedInstanceState == null) {
            reportItem = new EVIncidentNewItem();
            currentStep = ReportStep.CATEGORIES;
            permissionRationaleShown = new AtomicBoolean(false);
        } else {
            // Restores report, categories, step, pending image and rationale flag under the same
            // keys onSaveInstanceState writes; categories may be null if they had not loaded yet.
            reportItem = savedInstanceState.getParcelable("mReportItem");
            categories = savedInstanceState.getParcelableArrayList("mCategories");
            currentStep = (ReportStep) savedInstanceState.getSerializable("mCurrentStep");
            itemBeingEdited = savedInstanceState.getParcelable("itemBeingEdited");
            permissionRationaleShown = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only builds the toolbar here; all step content stays hidden behind the loading view
        // until onDataLoaded runs.
        binding = IncidentNewBinding.inflate(layoutInflater, viewGroup, false);

        // The empty listener makes the overlay swallow taps, so views under the search results do
        // not react while the address field is being edited.
        binding.searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume clicks
            }
        });
        binding.toolbar.setBackButtonColor(getResources().getColor(R.color.nav_bar_items_color));
        binding.toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
        binding.toolbar.hideToolbarContent();
        titleView = new EVActionBarTitleView(getContext());
        titleView.getTitle().setText(R.string.incidents_title_categories);
        titleView.setRightSidePadding(true);
        binding.toolbar.setCustomView(titleView);
        resetStepViews();
        return binding.getRoot();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Set the bounds
        LatLngBounds bounds = EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLngBounds();
        // Keeps the camera target inside the current city when bounds are known, and minimum zoom
        // 11 stops zooming out past city scale.
        if (bounds != null) {
            this.googleMap.setLatLngBoundsForCameraTarget(bounds);
        }
        this.googleMap.setMinZoomPreference(11.0f);
        // The my-location layer and its button are enabled only when location permission is
        // already granted; nothing is requested here.
        int locationPermission = PermissionHelper.checkLocationPermission();
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // Data is loaded unless both the categories and an address survived recreation. In that
        // case onDataLoaded is posted, so it runs after this method has finished installing the
        // camera listeners below.
        if (categories == null || reportItem.getAddress().isEmpty()) {
            loadReportData();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onDataLoaded();
                }
            });
        }

        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

            }
        });
        // Moves to the report's stored location before the reverse-geocoding idle listener is
        // installed.
        moveCameraToReport();
        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });
        // Whenever the camera settles, the map centre is reverse-geocoded, and AddressUpdater
        // later writes the result into the report and the address text.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng latLng = IncidentReportFragment.this.googleMap.getCameraPosition().target;
                reverseGeocode(latLng);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper evaluates the storage permission result with the shared rationale flag
        // and is given the callback that opens the image source dialog.
        PermissionHelper.onStoragePermissionResult(
                requestCode,
                grantResults,
                this,
                permissionRationaleShown,
                new Runnable() {
                    @Override
                    public void run() {
                        showImageSourceDialog();
                    }
                });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.updateActionBar();

        if (binding.toolbar != null) {
            // Paired with onStop, which detaches the same toolbar from the activity.
            binding.toolbar.attachToActivity(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match the ones onCreate reads when restoring.
        outState.putParcelable("mReportItem", reportItem);
        outState.putParcelableArrayList("mCategories", categories);
        outState.putSerializable("mCurrentStep", currentStep);
        outState.putParcelable("itemBeingEdited", itemBeingEdited);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", permissionRationaleShown.get());
    }

    @Override
    public void onStop() {
        super.onStop();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (binding.toolbar != null) {
            binding.toolbar.detachFromActivity(activity);
        }
    }

    private void askLocationPermission() {
        // Requests storage permission through PermissionHelper and opens the image source dialog
        // through the callback; both add-image buttons call it.
        PermissionHelper.requestStoragePermission(this, permissionRationaleShown, new Runnable() {
            @Override
            public void run() {
                showImageSourceDialog();
            }
        });
    }

    /**
     * Starts the category and address requests independently and skips any part already present,
     * so a retry after an error only refetches what is missing. Each success handler calls
     * onDataLoaded only when both pieces are in place, so whichever reply arrives second triggers
     * it, through a main-looper post.
     */
    private void loadReportData() {
        // Fetch categories
        if (categories == null) {
            ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(
                    ApiUrls.getInstance().buildUrl("incident_categories.json")
            );
            // Category list comes from the app's own backend and needs an authenticated request.
            requestBuilder.requireAuth();
            requestBuilder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean b) {
                    categories = EVIncidentCategoryItem.parseCategories(jsonObject);
                    // If parsing returns null, this handler never reaches onDataLoaded and the
                    // loading view stays up.
                    if (categories != null && !reportItem.getAddress().isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onDataLoaded();
                            }
                        });
                    }
                }

                @Override
                public void onError(String s) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing the error dialog reruns loadReportData, which repeats
                            // only the request still missing.
                            show404Dialog(new Runnable() {
                                @Override
                                public void run() {
                                    loadReportData();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog(new Runnable() {
                                @Override
                                public void run() {
                                    loadReportData();
                                }
                            });
                        }
                    });
                }
            });
            requestBuilder.build().submit();
        }
        // Fetch address
        if (reportItem.getAddress().isEmpty()) {
            // Geocodes the report's current location, limited to street addresses. The system
            // property ro.dornevik.maps.url, when set, points the call at another maps host.
            String url = System.getProperty("ro.dornevik.maps.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + reportItem.getLocation().latitude + "," + reportItem.getLocation().longitude + "&result_type=street_address&key=YOUR_GOOGLE_MAPS_API_KEY";
            // Sent without requireAuth, unlike the backend calls in this class.
            ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(url);
            requestBuilder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean b) {
                    // Only the first result is used. optString gives an empty string when
                    // formatted_address is absent, so the city-name fallback covers no results and
                    // a missing field alike.
                    JSONArray results = jsonObject.optJSONArray("results");
                    String address = null;
                    if (results != null && results.length() > 0) {
                        JSONObject first = results.optJSONObject(0);
                        address = first.optString("formatted_address");
                    }
                    if (address == null || address.isEmpty()) {
                        address = EVAppController.getInstance().getAppSettings().getCurrentCity().getName();
                    }
                    // Storing the address first lets the check below see it; an empty city name
                    // would leave the address empty and block onDataLoaded.
                    reportItem.setAddress(address);
                    if (categories != null && !reportItem.getAddress().isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onDataLoaded();
                            }
                        });
                    }
                }

                @Override
                public void onError(String s) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            show404Dialog(new Runnable() {
                                @Override
                                public void run() {
                                    loadReportData();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog(new Runnable() {
                                @Override
                                public void run() {
                                    loadReportData();
                                }
                            });
                        }
                    });
                }
            });
            requestBuilder.build().submit();
        }
    }

    private void showKeyboardForSearch() {
        // Focus is requested before the activity check, so the field is focused even when the
        // keyboard cannot be shown.
        binding.addressEditText.requestFocus();

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.addressEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Lazily creates the Places session token; synchronized so concurrent callers get the same
     * token. Every autocomplete query reuses it until an address is picked, when
     * createSessionToken replaces it.
     */
    private synchronized AutocompleteSessionToken getSessionToken() {
        if (sessionToken == null) {
            createSessionToken();
        }
        return sessionToken;
    }

    /**
     * Uploads the report as multipart form data while the progress dialog tracks the bytes sent.
     * Each outcome closes the dialog and clears the keep-screen-on flag on the main thread; errors
     * and failures show a retry dialog whose dismissal calls submitReport again, rebuilding the
     * whole request from the current report.
     */
    private void submitReport() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Shows before any request exists, so a cancel tap here relies on activeRequest from a
        // previous submission.
        showProgressDialog();
        MultipartRequest.UploadProgressListener progressListener = new MultipartRequest.UploadProgressListener() {
            @Override
            public void onProgress(long transferred, int progress) {
                setUploadProgress(progress);
            }
        };
        MultipartRequest builder = new MultipartRequest(progressListener);
        builder.setType(MultipartRequest.TYPE_FORM_DATA);
        // Field names use the server's nested form keys; the subcategory key must be set, since
        // reaching the confirm step goes through a subcategory click.
        builder.addField("incident[summary]", reportItem.getSummary());
        builder.addField("incident[category_key]", reportItem.getSubcategory().getKey());
        // Sent as the literal strings true or false, driven by the notify checkbox toggle.
        builder.addField("incident[notify_repoter]", reportItem.isCheckStatus() ? "true" : "false");
        builder.addField("incident[location_attributes][lat]", String.valueOf(reportItem.getLocation().latitude));
        builder.addField("incident[location_attributes][long]", String.valueOf(reportItem.getLocation().longitude));
        builder.addField("incident[location_attributes][address]", reportItem.getAddress());
        // The reporter's own last known position is added only when the tracker has one, with the
        // literal address no-address.
        Location reporterLocation = EVAppController.getInstance().getLocationTracker().getLastLocation();
        if (reporterLocation != null) {
            builder.addField("incident[reporter_location_attributes][lat]", String.valueOf(reporterLocation.getLatitude()));
            builder.addField("incident[reporter_location_attributes][long]", String.valueOf(reporterLocation.getLongitude()));
            builder.addField("incident[reporter_location_attributes][address]", "no-address");
        }
        // Each image URI is resolved to a filesystem path and sent under assets[] with its file
        // name, streamed by FileRequestBody.
        for (EVCreateItemImage image : reportItem.getImages()) {
            File file = new File(FileUtils.getFilePath(getContext(), image.getFileUri()));
            builder.addFile("assets[]", file.getName(), new FileRequestBody(IMAGE_MEDIA_TYPE, file));
        }
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.post(ApiUrls.getInstance().buildUrl("incidents.json"), builder.build());
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject jsonObject, boolean b) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message field fills the success dialog, whose dismissal
                        // leaves this screen.
                        showSuccessDialog(jsonObject.optString("message"));
                        if (!activity.isFinishing()) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show404Dialog(new Runnable() {
                            @Override
                            public void run() {
                                submitReport();
                            }
                        });
                        if (!activity.isFinishing()) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                submitReport();
                            }
                        });
                        if (!activity.isFinishing()) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        });
        ApiRequest request = requestBuilder.build();
        request.submit();
        // Stored after submit so the progress dialog's cancel button can reach this request.
        activeRequest = request;
    }

    private void showImageSourceDialog() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Creates the image entry before the user picks a source; processPickedImage later fills
        // this entry, and createThumbnail adds it to the report.
        itemBeingEdited = reportItem.createImage();

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        ReportChooseSourceDialogBinding dialogBinding = ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));
        // Each call builds a new dialog; each button starts its intent and then dismisses it.
        dialogBuilder.setView(dialogBinding.getRoot());

        final androidx.appcompat.app.AlertDialog sourceDialog = dialogBuilder.create();

        dialogBinding.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick image
                pickImageFromGallery();
                sourceDialog.dismiss();
            }
        });

        dialogBinding.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start camera
                launchCamera();
                sourceDialog.dismiss();
            }
        });
        sourceDialog.show();
    }

    /**
     * Wires every step's listeners and adapters; relies on the categories, the address and the map
     * being ready, which the route through onDataLoaded provides.
     */
    private void setupViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        View map = mapFragment.getView();
        if (map != null) {
            // Set up my location button
            View mapMyLocation = map.findViewWithTag("GoogleMapMyLocationButton");
            // -2 is WRAP_CONTENT for both sides; the map's my-location button is pinned to the
            // bottom-right corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);

            // 10dp converted to pixels, e.g. 30 px at a display density of 3.0, used as the margin
            // on all four sides.
            int pixelsTen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(pixelsTen, pixelsTen, pixelsTen, pixelsTen);
            if (mapMyLocation != null) {
                mapMyLocation.setLayoutParams(params);
            }
        }

        // Categories and subcategories
        CategoryExpandableAdapter adapter = new CategoryExpandableAdapter(
                categories,
                context,
                new CategoryExpandableAdapter.SubcategoryClickListener() {
                    // Choosing a subcategory stores it and goes straight to the images step.
                    @Override
                    public void onSubcategoryClick(EVIncidentSubcategoryItem subcategory) {
                        reportItem.setSubcategory(subcategory);
                        showStep(ReportStep.IMAGES);
                    }
                });
        binding.categoriesList.setAdapter(adapter);

        // Message for the incident
        binding.messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action advances only when the trimmed message is non-empty;
                // returning false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!binding.messageInput.getText().toString().trim().isEmpty()) {
                        binding.messageNextButton.performClick();
                    }
                }
                return false;
            }
        });
        // Sets the initial state for text already present, e.g. after recreation; afterwards the
        // watcher enables the button for any non-empty text.
        binding.messageNextButton.setEnabled(binding.messageInput.getText().length() > 0);
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.messageNextButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.messageNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the text untrimmed, then moves to the confirm step.
                reportItem.setSummary(binding.messageInput.getText().toString());
                showStep(ReportStep.CONFIRM);
            }
        });

        // Address
        // The address text view
        binding.addressText.setText(reportItem.getAddress());
        // Every edit sends a Places autocomplete query with the full current text, including the
        // empty string set when search mode opens.
        binding.addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPlaces(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setupSearchClear();
        // Confirming takes the displayed address text and the current map centre, not the location
        // stored earlier, then moves to the message step.
        binding.addressConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the location for the report item
                reportItem.setAddress(binding.addressText.getText().toString());
                reportItem.setLocation(googleMap.getCameraPosition().target);
                showStep(ReportStep.MESSAGE);
            }
        });
        // Starts with an empty list; searchPlaces replaces its contents with each set of
        // predictions.
        placesAdapter = new AddressAutocompleteAdapter(
                new ArrayList<TextPair>(),
                context,
                new AddressAutocompleteAdapter.AddressSelectListener() {
                    @Override
                    public void onAddressSelected(TextPair item) {
                        // Renewing the token before selection means the next search starts a new
                        // autocomplete session.
                        createSessionToken();
                        selectPlace(item);
                    }
                });
        binding.addressResultsList.setAdapter(placesAdapter);
        binding.addressResultsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Next and skip both lead to the address step, so photos are optional.
        binding.imagesNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(ReportStep.ADDRESS);
            }
        });

        // Images
        binding.imagesSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(ReportStep.ADDRESS);
            }
        });
        // Goes through the storage permission flow before the image source dialog.
        binding.addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLocationPermission();
            }
        });
        // The icon mirrors the report's check status; each tap on the row flips it and redraws.
        updateCheckbox();
        binding.notifyCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem.setCheckStatus(!reportItem.isCheckStatus());
                updateCheckbox();
            }
        });
        // Shows either the empty placeholder or the grid for images already in a restored report.
        updateImageList();
        // Submit
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    /**
     * Only reached once categories and an address exist; opens currentStep, which may come from
     * saved state.
     */
    private void onDataLoaded() {
        setupViews();
        showStep(currentStep);
    }

    private void updateCheckbox() {
        binding.notifyCheckbox.setImageResource(reportItem.isCheckStatus() ? R.drawable.incident_checkbox_selected : R.drawable.incident_checkbox);
    }

    private void updateImageList() {
        // With no images, the placeholder is shown and the grid hidden, and the adapter is left
        // untouched.
        if (reportItem.getImages().isEmpty()) {
            binding.noImagesLayout.setVisibility(View.VISIBLE);
            binding.imagesLayout.setVisibility(View.GONE);
        } else {
            // The adapter is created on the first image and refreshed on later changes; its grid
            // gives every item one of three columns.
            if (imagesAdapter == null) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                imagesAdapter = new NewImagesAdapter(reportItem, context, new NewImagesAdapter.NewImagesListener() {
                    @Override
                    public void onAddImage() {
                        askLocationPermission();
                    }

                    @Override
                    public void onImageClick(EVCreateItemImage image) {
                        showImageOptions(image);
                    }
                });
                binding.imagesList.setAdapter(imagesAdapter);
                final GridLayoutManager manager = new GridLayoutManager(context, 3);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        return 1;
                    }
                });
                binding.imagesList.setLayoutManager(manager);
            } else {
                imagesAdapter.notifyDataSetChanged();
            }
            binding.noImagesLayout.setVisibility(View.GONE);
            binding.imagesLayout.setVisibility(View.VISIBLE);
        }
    }

    private void createSessionToken() {
        sessionToken = AutocompleteSessionToken.newInstance();
    }

    private void pickImageFromGallery() {
        // Show the loading dialog and pick an image using the Intent
        EVAppController.getInstance().showLoading(getActivity());

        // Request code 101 sends the result to the gallery branch of onActivityResult, which
        // closes the loading indicator shown above.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 101);
    }

    private void showLocationView() {
        setupSearchClear();
        // Leaves search mode: hides results, field and overlay and shows the address text and
        // actions again; calling setupSearchClear first restores the search button's first-click
        // behaviour.
        binding.addressResultsLayout.setVisibility(View.GONE);
        binding.addressEditText.setVisibility(View.GONE);
        binding.addressText.setVisibility(View.VISIBLE);
        binding.searchOverlay.setVisibility(View.GONE);
        binding.addressActionsLayout.setVisibility(View.VISIBLE);

        binding.addressResultsLayout.setVisibility(View.GONE);
    }

    private void ensureMapFragment() {
        if (mapFragment == null) {
            // Reuses a map fragment already in the container, e.g. one the child fragment manager
            // restored after recreation, so a second map is not added on top.
            mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapFragment == null) {
            if (getActivity() == null) {
                return;
            }
            // Show / create the map fragment
            mapFragment = ParentMapFragment.newInstance();
            // Added only when none exists; without an activity nothing is created.
            FragmentTransaction mapTransaction = getChildFragmentManager().beginTransaction();
            mapTransaction.add(R.id.map_placeholder, mapFragment);
            mapTransaction.commit();
        }
    }

    private void setupSearchClear() {
        // The first tap enters search mode with an empty field and opens the keyboard, then swaps
        // this listener for one that only reopens the keyboard.
        binding.addressSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.addressText.setVisibility(View.GONE);
                binding.addressEditText.setVisibility(View.VISIBLE);
                binding.addressEditText.setText("");
                binding.searchOverlay.setVisibility(View.VISIBLE);
                binding.addressActionsLayout.setVisibility(View.GONE);

                showKeyboardForSearch();

                binding.addressSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showKeyboardForSearch();
                    }
                });
            }
        });
    }

    @Override
    public boolean isBackHandled() {
        // Back walks the wizard in reverse order of the forward flow. On the categories step, or
        // while the loading view still hides every step, it returns false so the activity handles
        // back.
        if (binding.imagesStepLayout.getVisibility() == View.VISIBLE) {
            // Images
            showStep(ReportStep.CATEGORIES);
            return true;
        } else if (binding.addressLayout.getVisibility() == View.VISIBLE) {
            // Location
            if (binding.addressText.getVisibility() == View.VISIBLE) {
                // While the address field is in search mode, back leaves search mode instead of
                // the step.
                showStep(ReportStep.IMAGES);
            } else {
                showLocationView();
            }
            return true;
        } else if (binding.messageLayout.getVisibility() == View.VISIBLE) {
            // Message
            showStep(ReportStep.ADDRESS);
            return true;
        } else if (binding.confirmLayout.getVisibility() == View.VISIBLE) {
            // Confirm
            showStep(ReportStep.MESSAGE);
            return true;
        }
        return false;
    }

    void showNoInternetDialog(final Runnable retry) {
        // Only one retry dialog exists at a time: while one shows, this call and its retry are
        // dropped.
        if (dialog != null && dialog.isShowing()) {
            // Dialog already showing.
            return;
        }
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EVDialogWithTextView view = new EVDialogWithTextView(getContext());
        view.setText(getResources().getString(R.string.error_hint_no_internet));
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // The retry runs on any dismissal, from the button or from a back-press cancel, since the
        // dialog keeps the default cancelable setting.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                retry.run();
            }
        });
        dialog.show();
    }

    private void showStep(ReportStep step) {
        // Records the step so it survives recreation, then shows exactly one step layout and the
        // matching toolbar title.
        currentStep = step;
        binding.loadingView.setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.VISIBLE);
        binding.categoriesList.setVisibility(step == ReportStep.CATEGORIES ? View.VISIBLE : View.GONE);
        binding.messageLayout.setVisibility(step == ReportStep.MESSAGE ? View.VISIBLE : View.GONE);
        binding.addressLayout.setVisibility(step == ReportStep.ADDRESS ? View.VISIBLE : View.GONE);
        binding.imagesStepLayout.setVisibility(step == ReportStep.IMAGES ? View.VISIBLE : View.GONE);
        binding.confirmLayout.setVisibility(step == ReportStep.CONFIRM ? View.VISIBLE : View.GONE);
        if (step == ReportStep.CATEGORIES) {
            this.titleView.getTitle().setText(R.string.incidents_title_categories);
        } else if (step == ReportStep.IMAGES) {
            this.titleView.getTitle().setText(R.string.incidents_title_images);
        } else if (step == ReportStep.ADDRESS) {
            this.titleView.getTitle().setText(R.string.incidents_title_address);
        } else if (step == ReportStep.MESSAGE) {
            this.titleView.getTitle().setText(R.string.incidents_title_message);
        } else if (step == ReportStep.CONFIRM) {
            this.titleView.getTitle().setText(R.string.incidents_title_confirm);
        }
        // The message step focuses the input and opens the keyboard; without an activity only the
        // focus is set.
        if (step == ReportStep.MESSAGE) {
            binding.messageInput.requestFocus();
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.messageInput, InputMethodManager.SHOW_IMPLICIT);
        }
        // Confirm refreshes the summary grid from the report and closes any open keyboard.
        if (step == ReportStep.CONFIRM) {
            setupCategoryGrid();
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    private void showSuccessDialog(String message) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_incident_new_successful_dialog, null);
        ICTextView messageTextView = view.findViewById(R.id.message);
        messageTextView.setText(message);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog successDialog = builder.create();
        EVBlackLoadingButton dismissButton = view.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
            }
        });
        // Any dismissal asks the activity to go back, leaving the report screen after a successful
        // upload.
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.handleBack(false);
            }
        });
        successDialog.show();
    }

    private void showImageOptions(final EVCreateItemImage image) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        IncidentNewDeleteImageBinding binding = IncidentNewDeleteImageBinding.inflate(LayoutInflater.from(getContext()));
        builder.setView(binding.getRoot());
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through the report item, which also receives a context; the refresh
                // brings back the empty placeholder after the last image.
                reportItem.removeImage(image, getContext());
                updateImageList();
                alertDialog.dismiss();
            }
        });
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    void reverseGeocode(LatLng location) {
        // Limited to street-address results; the coordinates are concatenated straight into the
        // query string.
        String url = System.getProperty("ro.dornevik.maps.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + location.latitude + "," + location.longitude + "&result_type=street_address&key=YOUR_GOOGLE_MAPS_API_KEY";
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(url);
        // The callback keeps this fragment and the location so retry runnables can repeat the same
        // lookup after an error dialog.
        ReverseGeocodeCallback callback = new ReverseGeocodeCallback(this, location);
        requestBuilder.setListener(callback);
        requestBuilder.build().submit();
    }

    void show404Dialog(final Runnable retry) {
        // Same single-dialog rule as showNoInternetDialog: the first retry callback wins while the
        // dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            // Dialog already showing.
            return;
        }
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EVDialogWithTextView view = new EVDialogWithTextView(getContext());
        view.setText(getResources().getString(R.string.error_hint_404));
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                retry.run();
            }
        });
        dialog.show();
    }

    private void searchPlaces(String query) {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Predictions are restricted to the current city's rectangle and to address-type results,
        // and share the session token.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest
                .builder()
                .setLocationRestriction(EVAppController.getInstance().getAppSettings().getCurrentCity().getRectangularBounds())
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(getSessionToken())
                .setQuery(query)
                .build();
        // On success the suggestions replace the adapter contents and the results panel opens; on
        // failure the previous suggestions remain.
        activity.getPlacesClient().findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            ArrayList<TextPair> addresses = new ArrayList<>();
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                // The title holds the place ID and the subtitle the full prediction text;
                // selectPlace depends on that order.
                addresses.add(new TextPair(prediction.getPlaceId(), prediction.getFullText(null)));
            }
            placesAdapter.setAddresses(addresses);
            binding.addressResultsLayout.setVisibility(View.VISIBLE);
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                String message = "Place not found: " + apiException.getStatusCode();
            }
        });
    }

    /**
     * Without a live activity it only returns to the location view. Otherwise it fetches the place
     * by ID to get its coordinates.
     */
    private void selectPlace(TextPair addressPair) {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            showLocationView();
            return;
        }
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.LAT_LNG);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(addressPair.getTitle(), placeFields)
                .build();

        // Add a listener to handle the response.
        activity.getPlacesClient().fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            String message = "Place found: " + place.getName();
            // The address shown is the prediction text, not the fetched place name; the location
            // comes from the place's coordinates and the camera then moves there.
            reportItem.setAddress(addressPair.getSubtitle().toString());
            binding.addressText.setText(reportItem.getAddress());
            reportItem.setLocation(place.getLatLng());
            moveCameraToReport();
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                final ApiException apiException = (ApiException) exception;
                apiException.getStatusCode();
                String message = "Place not found: " + exception.getMessage();
            }
        });
    }

    private void processPickedImage(Uri uri, boolean isCamera) {
        try {
            // Delete the old image
            itemBeingEdited.deleteFiles(getContext());

            // Runs on a background thread. Any earlier files of the pending image are deleted
            // first, then the picked image is decoded downsampled toward 1280 by 720 and saved as
            // JPEG quality 70, named after the image ID.
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(getContext(), uri, 1280, 720);
            Uri fileUri = ImageUtils.saveBitmap(getContext(), bitmap, "incident_report_items",
                    "" + itemBeingEdited.getId(), Bitmap.CompressFormat.JPEG, 70);

            createThumbnail(itemBeingEdited, fileUri);
            if (isCamera) {
                try {
                    // java.io.File accepts only file URIs; a content URI makes the constructor
                    // throw IllegalArgumentException, which is caught and the file stays.
                    URI androidURI = new URI(uri.toString());
                    File imageFile = new File(androidURI);
                    imageFile.delete();
                }
                catch (URISyntaxException ex) {
                    ex.printStackTrace();
                }
                catch(IllegalArgumentException ex){
                    ex.printStackTrace();
                }
            }

            // Stop the loading
            EVAppController.getInstance().hideLoading();
        } catch (IOException e) {
            e.printStackTrace();
            // Decode or save failures close the loading indicator and show a toast on the main
            // thread; the image is not added.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Stop the loading
                    EVAppController.getInstance().hideLoading();
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void createThumbnail(final EVCreateItemImage image, Uri fileUri) {
        // Create a thumbnail for the image
        int sizeDP = DeviceInfo.getInstance().getScreenWidth() / 3;
        // The thumbnail side is a third of the screen width to fit the three-column grid, e.g.
        // 1080 gives 360, saved as lossless PNG under the image ID plus thumb.
        try {
            Bitmap thumbnail = ImageUtils.decodeSampledBitmap(getContext(), fileUri, sizeDP, sizeDP);
            Uri thumbnailUri = ImageUtils.saveBitmap(getContext(), thumbnail, "incident_report_items",
                    image.getId() + "thumb", Bitmap.CompressFormat.PNG, 100);
            image.setThumbnailUri(thumbnailUri);

            fileUri = FileUtils.copyToStorage(getContext(), fileUri);
            image.setFileUri(fileUri);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Add the item to the report
                    reportItem.addImage(image);
                    // The report gains the image only on the main thread, after the thumbnail and
                    // the stored copy exist, and the grid refreshes right away.
                    updateImageList();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void setUploadProgress(final int progress) {
        if (progressDialog == null || progressBar == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Called from the upload listener, so updates hop onto the UI thread. Values
                    // of 100 or more are ignored, leaving the bar at its last lower value until
                    // the dialog closes.
                    if (progress < 100) {
                        progressBar.setProgress(progress);
                    }
                }
            });
        }
    }
}
