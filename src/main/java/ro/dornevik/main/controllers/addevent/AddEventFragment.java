/*
 * Runs a one-screen wizard that collects a new event and posts it to the server as a multipart
 * form. One EVCreateItemEvent draft, kept across recreation through the saved-instance bundle,
 * gathers input from the text watchers, the date pickers, the type dialog, the organiser and host
 * search, the address autocomplete and the cover-image picker. One view tree is switched by
 * visibility between a loading screen, the form, a place-search panel and a thank-you page.
 * Network callbacks and image work hand their results to the main thread before touching views.
 * Submission retries automatically a few times before it falls back to a retry dialog.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.EventTypesAdapter;
import ro.dornevik.main.calendar.LocationPickAdapter;
import ro.dornevik.main.binding.AddEventChooseHostBinding;
import ro.dornevik.main.binding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.data.EventType;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.FileUtils;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.FileRequestBody;
import ro.dornevik.main.helpers.network.MultipartRequest;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.models.create_items.EVCreateItemEvent;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

/**
 * Also serves as the activity's back-press interceptor, so every back press while this fragment is
 * shown goes through handleBack instead of the default navigation.
 */
public class AddEventFragment extends Fragment implements EVMainActivity.BackPressInterceptor {
    /**
     * Content type for the cover-image part of the upload, which matches the JPEG that
     * processPickedImage writes.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private FrameLayout loadingScreen;
    private LinearLayout contentWrapper;
    private LinearLayout thankYouPageWrapper;

    private ICTextView titleText;

    private RelativeLayout addEventWrapper;
    private ICTextView createButton;

    private LinearLayout pickLocationWrapper;
    private ICEditText pickLocationEditText;
    private RecyclerView pickCityRecycler;
    /**
     * Rebuilt on every call to showUserSearch and fed by searchPlaces, so it always belongs to the
     * search panel that is currently open.
     */
    private LocationPickAdapter cityAdapter;

    /**
     * Package-private so that OrganiserSelectListener can refresh the location line after an
     * organiser is picked.
     */
    ICEditText locationEditText;
    private ICEditText dateTimeStartEdit;
    private ICEditText dateTimeEndEdit;

    private ICTextView progressBarText;

    private ICTextView thankYouButton;
    /**
     * The vertical padding, 8dp converted to pixels in onCreateView, that enableButton and
     * disableButton both apply so the button keeps its height when its style changes.
     */
    private int paddingPx;

    /**
     * Counts submit attempts in one run: the create button resets it to 0 and each submitEvent
     * call adds 1. The value survives recreation through the bundle.
     */
    private int retryCount;

    /**
     * The draft event that every input writes into and that submitEvent reads. It is
     * package-private because OrganiserSelectListener sets the organiser on it directly.
     */
    EVCreateItemEvent createItemEvent;

    private ICSimpleDraweeView coverPicture;
    private ICTextView coverHint;
    /**
     * Taken from the draft once in onCreate. processPickedImage deletes its old files and fills it
     * with the new image and thumbnail.
     */
    private EVCreateItemImage coverImage;

    /**
     * File URI of the photo the camera is asked to write. It is used when the camera result
     * carries no data URI, and it is the path deleted after processing.
     */
    private Uri pendingImageUri;
    /**
     * Handed to PermissionHelper on every storage-permission request and result, and saved in the
     * bundle so its value survives recreation between the request and the answer.
     */
    private AtomicBoolean shouldShowPermissionRationale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start gets a new draft and zeroed state. A recreated fragment reads back the
        // three keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            createItemEvent = new EVCreateItemEvent();
            retryCount = 0;
            shouldShowPermissionRationale = new AtomicBoolean(false);
        } else {
            createItemEvent = savedInstanceState.getParcelable("createItemEvent");
            retryCount = savedInstanceState.getInt("numberOfRetries");
            shouldShowPermissionRationale = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        }

        // Guards against a bundle that lacks the draft, so later code can assume createItemEvent
        // is never null.
        if (createItemEvent == null) {
            createItemEvent = new EVCreateItemEvent();
        }

        coverImage = createItemEvent.getCoverImage();
    }

    /**
     * Filled by loadEventTypes and kept on the fragment instance, so a view that is built again
     * reuses the loaded list instead of fetching it again.
     */
    private ArrayList<EventType> eventTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_event, container, false);

        // applyDimension multiplies by the screen density; at density 2.0 the 8dp becomes 16 px.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        loadingScreen = (FrameLayout) root.findViewById(R.id.loading_screen);
        contentWrapper = (LinearLayout) root.findViewById(R.id.content_wrapper);
        thankYouPageWrapper = (LinearLayout) root.findViewById(R.id.thank_you_page_wrapper);

        titleText = (ICTextView) root.findViewById(com.facebook.R.id.title);

        thankYouButton = (ICTextView) root.findViewById(R.id.thank_you_page_button);
        // The thank-you button is always active, unlike the create button, whose state follows
        // isFormValid.
        enableButton(thankYouButton);
        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWizard();
            }
        });

        ICTextView textView = (ICTextView) root.findViewById(R.id.thank_you_page_text);
        textView.setText(R.string.add_content_thank_you_hint_secondary_event);

        addEventWrapper = (RelativeLayout) root.findViewById(R.id.add_event_wrapper);
        createButton = (ICTextView) root.findViewById(R.id.add_event_create_button);
        // Sets the create button's initial state from the draft, which may already be filled after
        // a restore.
        updateSubmitButton();

        pickLocationWrapper = (LinearLayout) root.findViewById(R.id.pick_location_wrapper);
        pickLocationEditText = (ICEditText) root.findViewById(R.id.pick_location_edit_text);
        pickCityRecycler = (RecyclerView) root.findViewById(R.id.pick_city_recycler);

        dateTimeStartEdit = (ICEditText) root.findViewById(R.id.date_time_start);
        dateTimeEndEdit = (ICEditText) root.findViewById(R.id.date_time_end);

        // Fills both date fields from the draft so that restored dates show up at once.
        updateDateTimeTexts();

        dateTimeStartEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    // Picking a date stores it on the draft and refreshes both the text and the
                    // submit state. Cancelling leaves the earlier value in place.
                    SlideDateTimeListener dateTimeDialogFragment = new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            createItemEvent.setStartDate(date);
                            updateDateTimeTexts();
                            updateSubmitButton();
                        }

                        @Override
                        public void onDateTimeCancel() {

                        }
                    };

                    SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
                            .setListener(dateTimeDialogFragment)
                            .a(new Date());

                    SlideDateTimePicker dateTimeFragment = builder.build();
                    dateTimeFragment.show();
                }
            }
        });

        dateTimeEndEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    SlideDateTimeListener dateTimeDialogFragment = new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            // Same flow as the start field, but it writes the end date. Nothing
                            // here compares the end date with the start date.
                            createItemEvent.setEndDate(date);
                            updateDateTimeTexts();
                            updateSubmitButton();
                        }

                        @Override
                        public void onDateTimeCancel() {

                        }
                    };

                    SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
                            .setListener(dateTimeDialogFragment)
                            .a(new Date());

                    SlideDateTimePicker dateTimeFragment = builder.build();
                    dateTimeFragment.show();
                }
            }
        });

        ICEditText descriptionEdit = (ICEditText) root.findViewById(R.id.add_event_description);
        // Old watchers are removed before one is added, so a rebuilt view does not stack several
        // listeners on the same field.
        descriptionEdit.clearTextWatchers();
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The description is optional, so it is only stored and the submit state is not
                // rechecked.
                createItemEvent.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ICEditText nameEdit = (ICEditText) root.findViewById(R.id.add_event_name);
        nameEdit.clearTextWatchers();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is required by isFormValid, so each keystroke re-evaluates the create
                // button; clearing the name disables it again.
                createItemEvent.setName(s.toString());
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        coverPicture = (ICSimpleDraweeView) root.findViewById(R.id.add_event_cover_picture);

        LinearLayout pictureWrapper = (LinearLayout) root.findViewById(R.id.add_event_picture_wrapper);
        pictureWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1) {
                onAddCoverClicked();
            }
        });

        coverHint = (ICTextView) root.findViewById(R.id.add_event_cover_hint);

        // Shows the stored thumbnail with the 'change' hint when a complete cover is restored, and
        // otherwise the empty picture with the 'add' hint. generateThumbnail repeats this same
        // check after a new image is processed.
        if (createItemEvent.getCoverImage().isComplete()) {
            coverHint.setText(R.string.ev_add_event_cover_title_change);
            coverPicture.setImageURI(createItemEvent.getCoverImage().getThumbnailUri());
        } else {
            coverHint.setText(R.string.ev_add_event_cover_title);
            coverPicture.setImageURI((Uri) null);
        }

        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.loading_screen_progress_bar);
        // Tints the indeterminate spinner drawable white through SRC_ATOP.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        progressBarText = (ICTextView) root.findViewById(R.id.progress_bar_progress);

        ICTextView cancelButton = (ICTextView) root.findViewById(com.facebook.R.id.cancel_button);
        cancelButton.setText(getString(R.string.label_cancel).toUpperCase(Locale.ROOT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        final ICEditText organiserEdit = (ICEditText) root.findViewById(R.id.add_event_organiser);
        final RelativeLayout locationWrapper = (RelativeLayout) root.findViewById(R.id.add_event_location_wrapper);

        // The location row stays hidden until an organiser exists, because getLocationText and the
        // host_id fallback in submitEvent rely on the organiser.
        organiserEdit.setText(createItemEvent.getOrganiser() != null ? createItemEvent.getOrganiser().getName() : null);
        locationWrapper.setVisibility(createItemEvent.getOrganiser() == null ? View.GONE : View.VISIBLE);
        // OrganiserClickListener opens the search panel; its callback sets the organiser and
        // updates this edit field and locationWrapper.
        organiserEdit.setOnClickListener(new OrganiserClickListener(this, organiserEdit, locationWrapper));

        locationEditText = (ICEditText) root.findViewById(R.id.add_event_location);
        locationEditText.setText(getLocationText());

        locationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPicker();
            }
        });

        locationEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPicker();
            }
        });

        final ICTextView pickTypeView = (ICTextView) root.findViewById(R.id.pick_type);
        // Shows a restored type; otherwise the view keeps its layout default until a type is
        // picked.
        if (createItemEvent.getType() != null) {
            pickTypeView.setText(createItemEvent.getType().getName());
        }
        pickTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fragment_add_event_type_dialog);

                    ListView listView = (ListView) dialog.findViewById(R.id.list_view);
                    // Choosing an entry stores the type, shows its name and closes the dialog, and
                    // closing the dialog then triggers the submit-state check.
                    listView.setAdapter(new EventTypesAdapter(eventTypes, activity, new EventTypesAdapter.OnEventTypeClickListener() {
                        @Override
                        public void onEventTypeClick(EventType eventType) {
                            createItemEvent.setType(eventType);
                            pickTypeView.setText(eventType.getName());
                            dialog.dismiss();
                        }
                    }));

                    // Runs on every dismissal, including a cancel with no selection. The check is
                    // posted so that it runs in a later main-thread turn, after the dismissal has
                    // finished.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSubmitButton();
                                }
                            });
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });

        // The first view shows the spinner without a percentage while the types load. A later view
        // with the list already present goes straight to the form.
        if (eventTypes.isEmpty()) {
            showLoading(-1);
            loadEventTypes();
        } else {
            showForm();
        }

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper receives the shared rationale flag and the action to run, which here
        // opens the image-source dialog.
        PermissionHelper.onStoragePermissionResult(requestCode, grantResults, this, shouldShowPermissionRationale, new Runnable() {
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
        if (activity != null && !activity.isFinishing()) {
            activity.updateActionBar();
            activity.setSlidingEnabled2(false);
        }
    }

    @Override
    public boolean isBackHandled() {
        // Returns true in every case, so the activity never applies its own back handling while
        // this fragment is active.
        handleBack();

        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The three request codes are the ones passed to startActivityForResult in
        // showLocationPicker, openGallery and openCamera; any other code goes to the superclass.
        switch (requestCode) {
            case 12045:
                final Activity activity = getActivity();
                if (activity==null||activity.isFinishing()) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    // Only ADDRESS and LAT_LNG were requested, so these are the fields read from
                    // the returned place.
                    final Place place = Autocomplete.getPlaceFromIntent(intent);

                    // Storing an address makes getLocationText show it and makes submitEvent send
                    // location fields instead of host_id, unless a host is also set, which still
                    // wins in the displayed text.
                    createItemEvent.setAddressLocation(place.getAddress().toString(), place.getLatLng());
                    locationEditText.setText(getLocationText());
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    // An autocomplete error shows its status message or a generic error. A plain
                    // cancel matches neither branch and changes nothing.
                    Status status = Autocomplete.getStatusFromIntent(intent);
                    String message = status.getStatusMessage();
                    KeyboardUtils.showToast(activity, message != null ? message : getString(R.string.general_error));
                }
                break;
            // Gallery result. The loading overlay was shown by openGallery, so a cancel must hide
            // it here.
            case 101:
                if (resultCode == Activity.RESULT_OK) {

                    if (intent != null) {
                        final Uri uri = intent.getData();

                        EVAppController.getInstance().showLoading(getActivity());

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                processPickedImage(uri, false);
                            }
                        };

                        // Decoding, rotating and saving the image are done off the main thread.
                        // processPickedImage hides the overlay when it finishes or fails.
                        new Thread(runnable).start();
                    }
                } else {
                    EVAppController.getInstance().hideLoading();
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoading(getActivity());

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Camera apps may return the picture only in the EXTRA_OUTPUT file, so
                            // a null intent or data falls back to pendingImageUri. Passing true
                            // deletes that source file after it is copied.
                            Uri uri = null;

                            if (intent != null) {
                                uri = intent.getData();
                            }

                            if (uri == null) {
                                uri = pendingImageUri;
                            }

                            if (uri != null) {
                                processPickedImage(uri, true);
                            }
                        }
                    };

                    new Thread(runnable).start();
                } else {
                    EVAppController.getInstance().hideLoading();
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must stay the same as the ones read in onCreate.
        bundle.putParcelable("createItemEvent", createItemEvent);
        bundle.putInt("numberOfRetries", retryCount);
        bundle.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", this.shouldShowPermissionRationale.get());
    }

    private void onAddCoverClicked() {
        // The storage permission is needed before choosing an image source; the dialog opens
        // either at once or after the permission result arrives in onRequestPermissionsResult.
        PermissionHelper.requestStoragePermission(this, this.shouldShowPermissionRationale, new Runnable() {
            @Override
            public void run() {
                showImageSourceDialog();
            }
        });
    }

    private void onCancel() {
        final Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            // Asks for confirmation before the draft is dropped. OK leaves the wizard and the
            // negative button only closes the dialog.
            EVDialogWithTextView contentView = new EVDialogWithTextView(getContext());
            contentView.setText(getResources().getString(R.string.ev_add_event_cancel_hint));
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(contentView)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishWizard();
                        }
                    })
                    .setNegativeButton(TextHelper.normalize(getResources().getString(R.string.label_cancel)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            dialog.show();
        }
    }

    private void finishWizard() {
        EVMainActivity activity = (EVMainActivity) getActivity();

        if (activity != null && !activity.isFinishing()) {
            // Leaving goes through the activity's own back handling rather than popping this
            // fragment directly.
            activity.handleBack(Boolean.valueOf(false));
        }
    }

    private void loadEventTypes() {
        // Fetches the list of event types with authentication. Each failure offers a dialog whose
        // dismissal calls this method again, so the loading screen stays up until a load succeeds.
        RequestBuilder builder = RequestBuilder.get(ApiUrls.getInstance().buildUrl("/event_types.json"));
        builder.requireAuth();
        builder.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean empty) {
                // Appends the parsed types to the list. The form is then shown on the UI thread,
                // and only while the activity is alive.
                eventTypes.addAll(EventType.parseEventTypes(response));

                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showForm();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                showNotFoundDialog(new Runnable() {
                    @Override
                    public void run() {
                        loadEventTypes();
                    }
                });
            }

            @Override
            public void onFailure() {
                showNoInternetDialog(new Runnable() {
                    @Override
                    public void run() {
                        loadEventTypes();
                    }
                });
            }
        });

        builder.build().submit();
    }

    final String getLocationText() {
        // Order of precedence: a picked host, then a non-empty address, then a phrase saying the
        // host is the organiser, and null when none applies. For example, with an organiser and an
        // address but no host, the address is shown.
        if (createItemEvent.getHost() != null) {
            return getString(R.string.ev_add_event_prefix_selected_host) + createItemEvent.getHost().getName();
        }

        if (createItemEvent.getAddress() != null && !createItemEvent.getAddress().isEmpty()) {
            return getString(R.string.ev_add_event_prefix_selected_host) + createItemEvent.getAddress();
        }

        if (createItemEvent.getOrganiser() != null) {
            return getString(R.string.ev_add_event_prefix_selected_host) + getString(R.string.ev_add_event_hint_selected_host_same_as_organiser);
        }

        return null;
    }

    private void handleBack() {
        // Back does nothing while loading, so an upload in progress cannot be left this way.
        if (loadingScreen.getVisibility() == View.VISIBLE) {
            return;
        }

        // On the thank-you page the event is already created, so back leaves without asking.
        if (thankYouPageWrapper.getVisibility() == View.VISIBLE) {
            finishWizard();

            return;
        }

        onCancel();
    }

    private boolean isFormValid() {
        // Required fields are a non-empty name, an organiser, both dates and a type. The location,
        // description and cover are optional.
        boolean ok = (createItemEvent.getName() != null && !createItemEvent.getName().isEmpty());
        ok &= (createItemEvent.getOrganiser() != null);
        ok &= (createItemEvent.getStartDate() != null);
        ok &= (createItemEvent.getEndDate() != null);
        ok &= (createItemEvent.getType() != null);
        return ok;
    }

    private void showLocationPicker() {
        // Offers three choices: organiser as host, a profile chosen by search, or an address from
        // Places autocomplete. Each button closes this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AddEventChooseHostBinding binding = AddEventChooseHostBinding.inflate(LayoutInflater.from(getContext()));
        builder.setView(binding.getRoot());

        final AlertDialog dialog = builder.create();

        binding.organiserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the host and the address makes getLocationText fall back to the
                // organiser phrase and makes submitEvent send the organiser's id as host_id.
                createItemEvent.setHost((Place2) null);
                createItemEvent.setAddressLocation(null, null);
                locationEditText.setText(getLocationText());

                dialog.dismiss();
            }
        });

        binding.pickProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the content area to the search panel. The callback must call showForm
                // to return to the form, because showUserSearch hides it.
                showUserSearch(R.string.ev_add_event_select_host_title, new HostCallback() {
                    @Override
                    public void onSelected(Place2 place) {
                        createItemEvent.setHost(place);
                        locationEditText.setText(getLocationText());
                        showForm();
                    }
                });

                dialog.dismiss();
            }
        });

        binding.pickAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    // The field list limits what the autocomplete returns to the two values that
                    // onActivityResult reads.
                    List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                            .setTypeFilter(TypeFilter.ADDRESS)
                            .build(activity);

                    startActivityForResult(intent, 12045);
                }


                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showImageSourceDialog() {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final ReportChooseSourceDialogBinding binding = ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));
            builder.setView(binding.getRoot());

            final AlertDialog dialog = builder.create();

            // Both choices start the picker before dismissing. The result arrives in
            // onActivityResult under the matching request code.
            binding.localButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery();
                    dialog.dismiss();
                }
            });

            binding.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called after every change to a required field. The listener is attached only while the form
     * is valid and removed otherwise, so a disabled button ignores taps.
     */
    final void updateSubmitButton() {
        if (isFormValid()) {
            enableButton(createButton);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual tap starts a new run of automatic retries from zero.
                    retryCount = 0;
                    submitEvent();
                }
            });
        } else {
            disableButton(createButton);
            createButton.setOnClickListener(null);
        }
    }

    private void updateDateTimeTexts() {
        String start = null;
        if (createItemEvent.getStartDate() == null) {
            dateTimeStartEdit.setText(null);
        } else {
            // Produces '<Today>' or '<Weekday> <day> <Month>', then a linking word and the time of
            // day, placed into a separate format string for start and end. The end block below
            // repeats the same steps for the end date.
            DateHelper dateHelper = new DateHelper(createItemEvent.getStartDate());

            start = "";
            if (dateHelper.isToday()) {
                start += KeyboardUtils.capitalize(getString(R.string.today));
            } else {
                start += KeyboardUtils.capitalize(dateHelper.getShortWeekdayName()) + " " + dateHelper.getDayWithoutZero() + " " + TextHelper.normalize(dateHelper.getShortMonthName());
            }

            start += getString(R.string.ev_add_event_date_time_popup_link_word);
            start += dateHelper.getTimeOfDay();

            dateTimeStartEdit.setText(String.format(getString(R.string.ev_add_event_date_time_popup_format_start), start));
        }

        // A cleared date empties its field instead of leaving stale text.
        if (createItemEvent.getEndDate() == null) {
            dateTimeEndEdit.setText(null);
        } else {
            DateHelper dateHelper = new DateHelper(createItemEvent.getEndDate());

            String end = "";
            if (dateHelper.isToday()) {
                end += KeyboardUtils.capitalize(getString(R.string.today));
            } else {
                end += KeyboardUtils.capitalize(dateHelper.getShortWeekdayName()) + " " + dateHelper.getDayWithoutZero() + " " + TextHelper.normalize(dateHelper.getShortMonthName());
            }

            end += getString(R.string.ev_add_event_date_time_popup_link_word);
            end += dateHelper.getTimeOfDay();

            dateTimeEndEdit.setText(String.format(getString(R.string.ev_add_event_date_time_popup_format_end), end));
        }
    }

    private void openGallery() {
        EVAppController.getInstance().showLoading(getActivity());

        // The loading overlay is shown before the picker opens. onActivityResult hides it on
        // cancel, or processPickedImage hides it after processing.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    private void submitEvent() {
        // Incremented on every attempt, automatic or manual, which makes retryCount the number of
        // attempts in the current run.
        retryCount += 1;

        final Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            // Keeps the screen awake during the upload. The flag is cleared on a response, on
            // final error and on failure, but not between automatic retries.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            showLoading(-1);

            MultipartRequest.UploadProgressListener listener = new MultipartRequest.UploadProgressListener() {
                @Override
                public void onProgress(long uploaded, final int total) {
                    // Progress reports are posted to the main looper before showLoading changes
                    // views. The reported int is shown with a percent sign.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(total);
                        }
                    });
                }
            };

            MultipartRequest request = new MultipartRequest(listener);
            request.setType(MultipartRequest.TYPE_FORM_DATA);
            // The getters used here rely on the required fields that isFormValid checked before
            // the button was enabled.
            request.addField("event_types", createItemEvent.getType().getKey());
            request.addField("event[name]", createItemEvent.getName());

            DateHelper startDateHelper = new DateHelper(createItemEvent.getStartDate());
            request.addField("event_dates[start_at]", startDateHelper.getIsoDateTime());

            DateHelper endDateHelper = new DateHelper(createItemEvent.getEndDate());
            request.addField("event_dates[end_at]", endDateHelper.getIsoDateTime());

            request.addField("event_organizer_id", createItemEvent.getOrganiser().getId());

            // The address is sent only when both the text and the coordinates exist. Otherwise the
            // location is sent as host_id, taken from the picked host or, if none, from the
            // organiser.
            if (createItemEvent.getAddress() != null && createItemEvent.getAddressLatLng() != null) {
                request.addField("location[address]", createItemEvent.getAddress());
                request.addField("location[lat]", String.valueOf(createItemEvent.getAddressLatLng().latitude));
                request.addField("location[long]", String.valueOf(createItemEvent.getAddressLatLng().longitude));
            } else {
                Place2 host = createItemEvent.getHost();
                if (host == null) host = createItemEvent.getOrganiser();
                request.addField("host_id", host.getId());
            }

            // Empty descriptions are left out instead of being sent as blank.
            if (createItemEvent.getDescription() != null && !createItemEvent.getDescription().isEmpty()) {
                request.addField("event[description]", createItemEvent.getDescription());
            }

            // The cover is attached only when complete. The cached file URI is resolved to a
            // filesystem path and streamed as a JPEG part under the file's own name.
            if (createItemEvent.getCoverImage().isComplete()) {
                File file = new File(FileUtils.getPath(getContext(), createItemEvent.getCoverImage().getFileUri()));
                FileRequestBody fileRequestBody = new FileRequestBody(MEDIA_TYPE_JPEG, file);
                request.addFile("event[avatar]", file.getName(), fileRequestBody);
            }

            RequestBody payload = request.build();
            RequestBuilder builder = RequestBuilder.post(ApiUrls.getInstance().buildUrl("/events.json"), payload);
            builder.requireAuth();
            builder.setListener(new ResponseListener() {
                @Override
                public void onResponse(final JSONObject object, boolean empty) {
                    final Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // A response without an id counts as rejected: the server's
                                // message, or a generic error, is shown as a toast and the form
                                // returns for editing.
                                String id = object.optString("id", null);

                                if (id == null) {
                                    KeyboardUtils.showToast(activity, object.optString("message", getString(R.string.general_error)));
                                    showForm();
                                } else {
                                    showThankYou();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(String message) {
                    final Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Automatic retries happen 1000 ms apart while retryCount is below
                                // 3. Example: a tap sets it to 0, the attempts make it 1, 2 and 3,
                                // and the third error opens the dialog. A retry from that dialog
                                // makes it 4, so one more error opens the dialog again with no
                                // automatic retry.
                                if (retryCount < 3) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitEvent();
                                        }
                                    }, 1000);
                                } else {
                                    // The form returns behind the dialog, and dismissing the
                                    // dialog starts another attempt.
                                    showForm();
                                    showNotFoundDialog(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitEvent();
                                        }
                                    });

                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    final Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A connection failure does not retry automatically; it shows the
                                // form and a no-internet dialog whose dismissal calls submitEvent
                                // again.
                                showForm();

                                showNoInternetDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitEvent();
                                    }
                                });

                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                }
            });

            builder.build().submit();
        }
    }

    private void generateThumbnail(EVCreateItemImage evImage, Uri uri) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();

        // The thumbnail's bounds are a third of the screen width in both directions; a 1080 px
        // wide screen gives 360 by 360.
        int thumbnailCellWidthAndHeight = deviceInfo.getScreenWidth() / 3;

        try {
            Bitmap thumbnail = ImageUtils.decodeSampledBitmap(getContext(), uri, thumbnailCellWidthAndHeight, thumbnailCellWidthAndHeight);

            // Saved as lossless PNG in the same folder as the full image, under the image id with
            // 'thumb' appended, so each cover has one thumbnail name.
            Uri thumbnailUri = ImageUtils.saveBitmap(getContext(), thumbnail, "add_event_items", evImage.getId() + "thumb", Bitmap.CompressFormat.PNG, 100);

            evImage.setThumbnailUri(thumbnailUri);
            // The upload reads this cached copy in submitEvent, not the saved file it was made
            // from.
            evImage.setFileUri(FileUtils.copyToCache(getContext(), uri));

            // Called on a worker thread, so the cover views are updated through the main looper
            // using the same complete/incomplete check as onCreateView.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (createItemEvent.getCoverImage().isComplete()) {
                        coverHint.setText(R.string.ev_add_event_cover_title_change);
                        coverPicture.setImageURI(createItemEvent.getCoverImage().getThumbnailUri());
                    } else {
                        coverHint.setText(R.string.ev_add_event_cover_title);
                        coverPicture.setImageURI((Uri) null);
                    }
                }
            });
        } catch (IOException e) {
            // A failed thumbnail leaves the image incomplete and shows an error toast on the main
            // thread.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void disableButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_disabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_disabled));
        // Resets the padding, because setBackgroundResource can replace it with the drawable's own
        // padding.
        button.setPadding(0, paddingPx, 0, paddingPx);
    }

    private void enableButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_enabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_enabled));
        button.setPadding(0, paddingPx, 0, paddingPx);
    }

    /**
     * Posts to the main looper so that network callbacks on any thread can call it. The retry
     * action is posted from the dismiss listener, so it runs however the dialog closes, not only
     * from the button.
     */
    private void showNotFoundDialog(final Runnable retryAction) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView contentView = new EVDialogWithTextView(getContext());
                    contentView.setText(getResources().getString(R.string.error_hint_404));
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(contentView)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The retry is skipped when the activity is finishing, and it goes
                            // through the content view's queue after the dismissal completes.
                            if (retryAction != null && !activity.isFinishing()) {
                                activity.getContentView().post(retryAction);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Works the same way as showNotFoundDialog, with the no-internet message; loadEventTypes and
     * submitEvent pass their own call as the retry.
     */
    private void showNoInternetDialog(final Runnable retryAction) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView contentView = new EVDialogWithTextView(getContext());
                    contentView.setText(getResources().getString(R.string.error_hint_no_internet));
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(contentView)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (retryAction != null && !activity.isFinishing()) {
                                activity.getContentView().post(retryAction);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void showLoading(int progress) {
        loadingScreen.setVisibility(View.VISIBLE);
        contentWrapper.setVisibility(View.GONE);
        thankYouPageWrapper.setVisibility(View.GONE);

        // Any negative value, as with the -1 used by callers, hides the percentage text and leaves
        // only the spinner.
        if (progress < 0) {
            progressBarText.setVisibility(View.GONE);
        } else {
            progressBarText.setVisibility(View.VISIBLE);
            progressBarText.setText(progress + "%");
        }
    }

    /**
     * Also the exit from the search panel: it restores the form title and hides
     * pickLocationWrapper, which showUserSearch made visible.
     */
    final void showForm() {
        titleText.setText(R.string.ev_add_event_title);
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouPageWrapper.setVisibility(View.GONE);
        addEventWrapper.setVisibility(View.VISIBLE);
        pickLocationWrapper.setVisibility(View.GONE);
    }

    /**
     * Only the top-level wrappers change; the thank-you button calls finishWizard.
     */
    private void showThankYou() {
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.GONE);
        thankYouPageWrapper.setVisibility(View.VISIBLE);
    }

    private void openCamera() {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            EVAppController.getInstance().showLoading(activity);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named after the current time in milliseconds, so successive photos get
            // different names in the external storage root.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            // The file URI is kept for the fallback in onActivityResult and for the deletion in
            // processPickedImage, which builds a java.net.URI from it.
            pendingImageUri = Uri.fromFile(file);
            // The camera receives a FileProvider content URI under the authority
            // '<package>.provider', with read permission granted, rather than the raw file URI.
            Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Shared by host and organiser selection. Picking a result only calls the callback, which is
     * responsible for calling showForm to leave the panel.
     */
    void showUserSearch(int titleResId, final HostCallback callback) {
        titleText.setText(titleResId);
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouPageWrapper.setVisibility(View.GONE);
        addEventWrapper.setVisibility(View.GONE);
        pickLocationWrapper.setVisibility(View.VISIBLE);

        // Each opening starts with an empty query and a new, empty adapter, so results from an
        // earlier search are not shown.
        pickLocationEditText.setText(null);
        pickCityRecycler.setAdapter(null);
        cityAdapter = new LocationPickAdapter(new ArrayList<Place2>(), getContext(), new LocationPickAdapter.LocationSelectListener() {
            @Override
            public void onLocationSelected(Place2 place) {
                callback.onSelected(place);
            }
        });

        pickCityRecycler.setAdapter(cityAdapter);
        pickCityRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Replaces any watcher from an earlier opening, so each keystroke starts one search and
        // not one per time the panel was opened.
        pickLocationEditText.clearTextWatchers();
        pickLocationEditText.addTextChangedListener(new TextWatcher() {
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
        // Focus comes first so that the soft keyboard opens on the query field.
        pickLocationEditText.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) pickLocationEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(pickLocationEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void searchPlaces(String query) {
        // An empty query clears the list without a request, for instance after the user deletes
        // the last character.
        if (query == null || query.isEmpty()) {
            cityAdapter.setLocations(new ArrayList<Place2>());
            return;
        }

        // The query is percent-encoded before it goes into the URL, so spaces and '&' in it cannot
        // break the parameter.
        String path = "/searches.json?types=places&q=" + Uri.encode(query);

        RequestBuilder requestBuilder = RequestBuilder.get(ApiUrls.getInstance().buildUrl(path));
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean empty) {
                // An empty response clears the list, but only while the view still exists.
                if (empty) {
                    final Activity activity = getActivity();
                    if (getView() != null && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cityAdapter.setLocations(new ArrayList<Place2>());
                            }
                        });
                    }
                } else {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (object == null || object.length() == 0) {
                                    cityAdapter.setLocations(new ArrayList<Place2>());
                                } else {
                                    PlaceListParser places = new PlaceListParser(object);
                                    ArrayList<Object> items = places.getItems();
                                    ArrayList<Place2> filteredPlaces = new ArrayList<>();

                                    // The parsed list can hold items of other types; only Place2
                                    // entries reach the adapter.
                                    for (Object item : items) {
                                        if (item instanceof Place2) {
                                            filteredPlaces.add((Place2) item);
                                        }
                                    }

                                    cityAdapter.setLocations(filteredPlaces);
                                }
                            }
                        });
                    }
                }
            }

            // Errors and failures are ignored here, so the list keeps whatever results it last
            // showed.
            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure() {

            }
        });

        requestBuilder.build().submit();
    }

    private void processPickedImage(Uri uri, boolean deleteSourceFile) {
        try {
            // Runs on the worker thread started in onActivityResult and returns early if the
            // activity has gone, leaving the overlay untouched.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Removes the files of any previous cover before they are overwritten under the same
            // id.
            coverImage.deleteFiles(activity);

            // Decodes at a reduced sample size for the 1280 by 720 bounds, which keeps large
            // camera photos within memory.
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(activity, uri, 1280, 720);

            // Decoding drops EXIF orientation, so the pixels are rotated to match it. Other
            // orientation values, including mirrored ones, leave the bitmap unchanged.
            int orientation = ViewUtils.readExif(activity, uri).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = ImageUtils.rotateBitmap(bitmap, 90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = ImageUtils.rotateBitmap(bitmap, 180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = ImageUtils.rotateBitmap(bitmap, 270f);
                    break;
            }

            // Re-encoded as JPEG at quality 70 under the cover's id, which matches the JPEG media
            // type used for the upload.
            Uri newUri = ImageUtils.saveBitmap(activity, bitmap, "add_event_items", "" + coverImage.getId(), Bitmap.CompressFormat.JPEG, 70);

            generateThumbnail(coverImage, newUri);

            // Only the camera path deletes its source. File(URI) needs an absolute file URI, so
            // any other form throws IllegalArgumentException, which is caught and logged.
            if (deleteSourceFile) {
                try {
                    URI sourceUri = new URI(uri.toString());
                    (new File(sourceUri)).delete();
                } catch (URISyntaxException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // The overlay is hidden on success and on IOException, and the error path also posts a
            // toast to the main thread.
            EVAppController.getInstance().hideLoading();
        } catch (IOException e) {
            e.printStackTrace();
            EVAppController.getInstance().hideLoading();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Package-private so that OrganiserSelectListener can implement it alongside the anonymous
     * host callback in showLocationPicker.
     */
    interface HostCallback {
        void onSelected(Place2 place);
    }
}
