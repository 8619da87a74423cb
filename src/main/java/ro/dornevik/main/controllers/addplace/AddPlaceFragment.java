/*
 * Runs a four-step wizard that builds a new place draft and posts it as a multipart form. The
 * draft holds a profile type, a name and address, a logo, up to six gallery photos, contact fields
 * and a manage flag. The show* methods swap which wrappers are visible and record currentStep, and
 * handleBack walks the steps backwards. Photos go through a permission check, a source dialog and
 * an activity result, then a worker thread rescales, rotates and saves them into the slot held by
 * currentImage. The draft, step, retry count, rationale flag, camera URI and active slot survive
 * recreation through the saved-state bundle.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.GroupedListAdapter;
import ro.dornevik.main.binding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.profiles.ProfileCategory;
import ro.dornevik.main.profiles.ProfileType;
import ro.dornevik.main.helpers.FileUtils;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.FileRequestBody;
import ro.dornevik.main.helpers.network.MultipartRequest;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.create_items.EVCreateItemPlace;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The host activity sends its back key here through isBackHandled, which always reports it as
 * consumed and routes it to the wizard's own back logic.
 */
public class AddPlaceFragment extends Fragment implements EVMainActivity.BackPressInterceptor {

    /**
     * Sent with every uploaded logo and gallery file. Each upload is a copy of the JPEG written by
     * processPickedImage; the PNG thumbnails are only shown on screen and never sent.
     */
    private static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");

    /**
     * Filled by loadProfileTypes and shown in the type dialog. It is not part of the saved state,
     * so a new fragment instance starts with it empty, and onCreateView then fetches it again.
     */
    private ArrayList<ProfileCategory> profileTypes = new ArrayList<>();
    private FrameLayout loadingScreen;
    private LinearLayout contentWrapper;
    private LinearLayout thankYouWrapper;
    private ICTextView thankYouButton;
    private ICTextView titleText;
    private ICTextView currentStepHint;
    private RelativeLayout step1Wrapper;
    private RelativeLayout step2Wrapper;
    private RelativeLayout step3Wrapper;
    private RelativeLayout step4Wrapper;
    private ICTextView step1Button;
    private ICTextView step2Button;
    private ICTextView step3Button;
    private ICTextView step4Button;
    private ICTextView progressText;
    /**
     * Eight density-independent pixels converted to pixels in onCreateView. For example, on a
     * screen with density 2.0 it is 16 px. It is applied as top and bottom padding by enableButton
     * and disableButton.
     */
    private int buttonPadding;
    private ImageView backButton;
    /**
     * The one draft that every step reads and writes. It is saved as a parcel and is never null
     * once onCreate has run.
     */
    private EVCreateItemPlace placeItem;
    private ICTextView addressText;
    /**
     * Holds 1 to 4. onCreateView shows step 1 for any other value, and handleBack treats anything
     * outside 2 to 4 as a request to cancel.
     */
    private int currentStep;
    /**
     * File URI of the photo the camera is asked to write. It is kept in the saved state because
     * this instance can be recreated while the camera activity is open, and the result handler for
     * request 102 falls back to it.
     */
    private Uri photoUri;
    private ICSimpleDraweeView photoView1;
    private ICSimpleDraweeView photoView2;
    private ICSimpleDraweeView photoView3;
    private ICSimpleDraweeView photoView4;
    private ICSimpleDraweeView photoView5;
    private ICSimpleDraweeView photoView6;
    private ImageView deletePhoto1Button;
    private ImageView deletePhoto2Button;
    private ImageView deletePhoto3Button;
    private ImageView deletePhoto4Button;
    private ImageView deletePhoto5Button;
    private ImageView deletePhoto6Button;
    private LinearLayout photosTopRow;
    private LinearLayout photosBottomRow;
    /**
     * The draft image (the logo or one gallery entry) that the next picked or captured photo will
     * fill. It must be set before ensureStoragePermission is called, because processPickedImage
     * and createThumbnail write into whatever it points to when the result arrives.
     */
    private EVCreateItemImage currentImage;
    private ICSimpleDraweeView profilePictureView;
    /**
     * Counts submitPlace calls since the submit button last reset it. The error handler retries by
     * itself only while this is below 3.
     */
    private int retryCount;
    private ICTextView profilePictureHint;
    /**
     * Shared with PermissionHelper across the request and its result, and saved in the bundle so
     * the value outlives recreation.
     */
    private AtomicBoolean rationaleShown;

    /**
     * Asks the user to confirm before leaving. OK dismisses the dialog and exits through
     * exitToMain, and the negative button only closes the dialog. The draft is left untouched
     * either way. Nothing is shown when there is no activity or it is finishing.
     */
    private void onCancel() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
            dialogView.setText(getResources().getString(R.string.ev_add_place_cancel_hint));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setPositiveButton(getResources().getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    exitToMain();
                                }
                            })
                    .setNegativeButton(TextHelper.normalize(getResources().getString(R.string.label_cancel)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches a request code passed to startActivityForResult in this class: 12045
        // for address autocomplete, 101 for the gallery pick and 102 for the camera.
        switch (requestCode) {
            case 12045: {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Results other than OK and RESULT_ERROR, such as the user backing out of the
                // overlay, leave the current address unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    // The address text and coordinates are stored together. updateStep2Button runs
                    // again because isPlaceComplete needs both of them as well as a name.
                    placeItem.setAddressLocation(place.getAddress().toString(), place.getLatLng());
                    addressText.setText(placeItem.getAddress());
                    updateStep2Button();
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    String message = status.getStatusMessage();
                    // Falls back to the generic error text when the status carries no message.
                    KeyboardUtils.showToast(activity, message != null ? message : getString(R.string.general_error));
                }
                break;
            }
            case 101: {
                // pickFromGallery has already shown the loading overlay, so the cancel branch
                // below has to hide it. On success the overlay stays up until processPickedImage
                // ends.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri uri = data.getData();

                    EVAppController.getInstance().showLoading(getActivity());

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The value false keeps the user's gallery file. Only the camera path
                            // asks for the source to be deleted.
                            processPickedImage(uri, false);
                        }
                    };
                    // Decoding, rotating and writing files happen on a plain thread, off the main
                    // thread. processPickedImage checks the activity again when the thread starts.
                    new Thread(runnable).start();
                } else {
                    EVAppController.getInstance().hideLoading();
                }
                break;
            }
            case 102: {
                // On success the photo is processed with deletion of the source enabled. The
                // captured file is only a temporary for this flow, and a copy is kept in the
                // draft.
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoading(getActivity());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Uri uriFromIntent = null;
                            if (data != null) {
                                uriFromIntent = data.getData();
                            }

                            // In some situations the URI for the photo is provided in the intent object.
                            if (uriFromIntent != null) {
                                processPickedImage(uriFromIntent, true);
                            } else if (photoUri != null) {
                                // In some situations the URI for the photo is provided in the photoUri variable.
                                processPickedImage(photoUri, true);
                            }
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    EVAppController.getInstance().hideLoading();
                }
                break;
            }
            default:
                // Request codes this fragment does not own go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A saved state restores the draft, step, retry count, rationale flag, photo URI and the
     * image slot being filled under the same keys
     * onSaveInstanceState writes. A missing parcel still yields an empty draft, so placeItem is
     * never null afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start begins at step 1 with an empty draft, no retries and the rationale flag
        // cleared.
        if (savedInstanceState == null) {
            placeItem = new EVCreateItemPlace();
            currentStep = 1;
            retryCount = 0;
            rationaleShown = new AtomicBoolean(false);
        } else {
            placeItem = savedInstanceState.getParcelable("createItemPlace");
            currentStep = savedInstanceState.getInt("currentStep");
            retryCount = savedInstanceState.getInt("numberOfRetries");
            // The restored boolean is wrapped in a new AtomicBoolean so PermissionHelper can keep
            // updating it through the same reference.
            rationaleShown = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        if (placeItem == null) {
            placeItem = new EVCreateItemPlace();
        }

        if (savedInstanceState != null) {
            // The slot is stored as an index and not as an object, so currentImage points into the
            // restored draft rather than at a separate copy. The mapping mirrors
            // getCurrentImageSlot: -1 is the logo and 0 to 5 are gallery positions. The default of
            // -2, or any other negative value, leaves currentImage null.
            int slot = savedInstanceState.getInt("currentImageSlot", -2);
            if (slot == -1) {
                currentImage = placeItem.getLogoImage();
            } else if (slot >= 0) {
                currentImage = placeItem.getGalleryImage(slot);
            }
        }
    }

    /**
     * Looks up every view, attaches every listener and fills the fields from placeItem, so a
     * recreated view shows the same draft. It ends by showing either the loading screen, while
     * profile types are still missing, or the remembered step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_place, container, false);

        buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        loadingScreen = (FrameLayout) rootView.findViewById(R.id.loading_screen);
        contentWrapper = (LinearLayout) rootView.findViewById(R.id.content_wrapper);
        thankYouWrapper = (LinearLayout) rootView.findViewById(R.id.thank_you_page_wrapper);
        titleText = (ICTextView) rootView.findViewById(com.facebook.R.id.title);
        currentStepHint = (ICTextView) rootView.findViewById(R.id.current_step_hint);
        thankYouButton = (ICTextView) rootView.findViewById(R.id.thank_you_page_button);
        enableButton(thankYouButton);
        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
            }
        });

        ICTextView thankYouText = (ICTextView) rootView.findViewById(R.id.thank_you_page_text);
        thankYouText.setText(R.string.add_content_thank_you_hint_secondary_place);

        step1Wrapper = (RelativeLayout) rootView.findViewById(R.id.step_1_wrapper);
        step2Wrapper = (RelativeLayout) rootView.findViewById(R.id.step_2_wrapper);
        step3Wrapper = (RelativeLayout) rootView.findViewById(R.id.step_3_wrapper);
        step4Wrapper = (RelativeLayout) rootView.findViewById(R.id.step_4_wrapper);

        step1Button = (ICTextView) rootView.findViewById(R.id.step_1_button);
        step1Button.setText(R.string.ev_add_place_button_next_step);
        // The step 1 and step 2 buttons get their click handlers only through their update
        // methods, which attach or remove the handler to match the draft.
        updateStep1Button();

        step2Button = (ICTextView) rootView.findViewById(R.id.step_2_button);
        step2Button.setText(R.string.ev_add_place_button_next_step);
        updateStep2Button();

        step3Button = (ICTextView) rootView.findViewById(R.id.step_3_button);
        // The step 3 button is always enabled because photos are optional. updateStep3Button only
        // chooses between the next and skip labels.
        updateStep3Button();
        enableButton(step3Button);
        step3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStep4();
            }
        });

        step4Button = (ICTextView) rootView.findViewById(R.id.step_4_button);
        step4Button.setText(R.string.ev_add_place_button_submit);
        enableButton(step4Button);
        step4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the counter so each tap gets the full set of automatic attempts.
                // submitPlace increments first, so the attempts are numbered 1, 2 and 3.
                retryCount = 0;
                submitPlace();
            }
        });

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        progressText = (ICTextView) rootView.findViewById(R.id.progress_bar_progress);

        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        ICTextView cancelButton = (ICTextView) rootView.findViewById(com.facebook.R.id.cancel_button);
        // Upper-casing with Locale.ROOT keeps the label free of locale-specific case rules, such
        // as the Turkish dotted and dotless i.
        cancelButton.setText(getString(R.string.label_cancel).toUpperCase(Locale.ROOT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        final ICTextView profileTypeButton = (ICTextView) rootView.findViewById(R.id.pick_type);
        profileTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fragment_add_place_profile_type_dialog);

                    StickyListHeadersListView listView = ((StickyListHeadersListView) dialog.findViewById(R.id.list_view));
                    // Choosing an entry stores the type in the draft, copies its name onto the
                    // button and closes the dialog.
                    GroupedListAdapter adapter = new GroupedListAdapter(profileTypes, activity, new GroupedListAdapter.ItemClickListener() {
                        @Override
                        public void onItemSelected(ProfileType type) {
                            placeItem.setProfileType(type);
                            profileTypeButton.setText(type.getName());
                            dialog.dismiss();
                        }
                    });
                    listView.setAdapter(adapter);

                    // The dismiss listener runs for both a choice and a cancel, so the step 1
                    // button always matches the draft afterwards. Posting to the main looper
                    // defers the update until the dismiss handling has finished.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    updateStep1Button();
                                }
                            });
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });
        // Restores the chosen type's label after recreation. Without this the button would keep
        // its layout text while the draft already holds a type.
        if (placeItem.getProfileType() != null) {
            profileTypeButton.setText(placeItem.getProfileType().getName());
        }

        profilePictureView = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_profile_picture);
        LinearLayout profilePictureWrapper = (LinearLayout) rootView.findViewById(R.id.step_3_profile_picture_wrapper);
        profilePictureWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo slot becomes the target before the permission check, because the image
                // pipeline fills whatever currentImage refers to when the result comes back.
                currentImage = placeItem.getLogoImage();
                ensureStoragePermission();
            }
        });
        profilePictureHint = (ICTextView) rootView.findViewById(R.id.step_3_profile_picture_hint);
        // A complete logo shows its thumbnail and the change hint. Otherwise the preview is
        // cleared and the add hint is shown.
        if (placeItem.getLogoImage().isComplete()) {
            profilePictureHint.setText(R.string.ev_add_event_cover_title_change);
            profilePictureView.setImageURI(placeItem.getLogoImage().getThumbnailUri());
        } else {
            profilePictureHint.setText(R.string.ev_add_event_cover_title);
            profilePictureView.setImageURI((Uri) null);
        }

        photosTopRow = (LinearLayout) rootView.findViewById(R.id.step_3_photos_top_row_wrapper);
        photosBottomRow = (LinearLayout) rootView.findViewById(R.id.step_3_photos_bottom_row_wrapper);

        photoView1 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_1);
        deletePhoto1Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_1_delete);
        deletePhoto1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete button removes a fixed position, 0 to 5, and not a particular
                // picture. The positions match the order from the last sortGalleryImages call in
                // refreshPhotoViews, so the views are redrawn straight away to keep buttons and
                // pictures lined up.
                placeItem.deleteGalleryImage(getContext(), 0);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        photoView2 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_2);
        deletePhoto2Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_2_delete);
        deletePhoto2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeItem.deleteGalleryImage(getContext(), 1);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        photoView3 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_3);
        deletePhoto3Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_3_delete);
        deletePhoto3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeItem.deleteGalleryImage(getContext(), 2);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        photoView4 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_4);
        deletePhoto4Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_4_delete);
        deletePhoto4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeItem.deleteGalleryImage(getContext(), 3);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        photoView5 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_5);
        deletePhoto5Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_5_delete);
        deletePhoto5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeItem.deleteGalleryImage(getContext(), 4);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        photoView6 = (ICSimpleDraweeView) rootView.findViewById(R.id.step_3_photos_picture_6);
        deletePhoto6Button = (ImageView) rootView.findViewById(R.id.step_3_photos_picture_6_delete);
        deletePhoto6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeItem.deleteGalleryImage(getContext(), 5);
                refreshPhotoViews();
                updateStep3Button();
            }
        });

        LinearLayout photosAddWrapper = (LinearLayout) rootView.findViewById(R.id.step_3_profile_add_photos_wrapper);
        photosAddWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result means all six gallery positions are taken. In that case the
                // maximum-count dialog appears and no picker is started.
                EVCreateItemImage firstAvailableCreateItemImage = placeItem.getFirstEmptyGalleryImage();
                if (firstAvailableCreateItemImage == null) {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
                        dialogView.setText(getResources().getString(R.string.ev_add_place_step_3_add_photos_maximum_number));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setView(dialogView)
                                .setPositiveButton(getResources().getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    currentImage = firstAvailableCreateItemImage;
                    ensureStoragePermission();
                }
            }
        });

        addressText = (ICTextView) rootView.findViewById(R.id.step_2_location_address);
        addressText.setText(placeItem.getAddress());
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity hostActivity = getActivity();
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }

                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete
                        .IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                        .setTypeFilter(TypeFilter.ADDRESS)
                        .build(hostActivity);
                // The result is handled in the 12045 case of onActivityResult.
                startActivityForResult(intent, 12045);
            }
        });

        ICEditText editText = (ICEditText) rootView.findViewById(R.id.step_2_name);
        // The saved value is written before any watcher is attached, so filling the field does not
        // call back into the draft. clearTextWatchers then removes any earlier watcher before the
        // new one is added.
        if (placeItem.getName() != null && !placeItem.getName().isEmpty()) {
            editText.setText(placeItem.getName());
        }
        editText.clearTextWatchers();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit updates the draft and rechecks the step 2 button. Clearing the name
                // disables it again.
                placeItem.setName(s.toString());
                updateStep2Button();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText editText1 = (ICEditText) rootView.findViewById(R.id.step_4_phone);
        if (placeItem.getPhone() != null && !placeItem.getPhone().isEmpty()) {
            editText1.setText(placeItem.getPhone());
        }
        editText1.clearTextWatchers();
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Phone, email, website, social link and description are optional. Their watchers
                // only copy text into the draft and do not change any button.
                placeItem.setPhone(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText editText2 = (ICEditText) rootView.findViewById(R.id.step_4_email);
        if (placeItem.getEmail() != null && !placeItem.getEmail().isEmpty()) {
            editText2.setText(placeItem.getEmail());
        }
        editText2.clearTextWatchers();
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placeItem.setEmail(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText editText3 = (ICEditText) rootView.findViewById(R.id.step_4_website);
        if (placeItem.getWebsite() != null && !placeItem.getWebsite().isEmpty()) {
            editText3.setText(placeItem.getWebsite());
        }
        editText3.clearTextWatchers();
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placeItem.setWebsite(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText editText4 = (ICEditText) rootView.findViewById(R.id.step_4_facebook);
        if (placeItem.getFacebook() != null && !placeItem.getFacebook().isEmpty()) {
            editText4.setText(placeItem.getFacebook());
        }
        editText4.clearTextWatchers();
        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placeItem.setFacebook(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText editText5 = (ICEditText) rootView.findViewById(R.id.step_4_description);
        if (placeItem.getDescription() != null && !placeItem.getDescription().isEmpty()) {
            editText5.setText(placeItem.getDescription());
        }
        editText5.clearTextWatchers();
        editText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placeItem.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final ImageView checkBoxView = (ImageView) rootView.findViewById(R.id.step_4_check_box);
        checkBoxView.setImageResource(placeItem.isWantToManage() ? R.drawable.checkbox_white_checked : R.drawable.checkbox_white_unchecked);
        LinearLayout checkBoxWrapper = (LinearLayout) rootView.findViewById(R.id.step_4_check_box_wrapper);
        checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is redrawn from the draft after the toggle, so the checkbox always
                // shows the stored value and never its own state.
                placeItem.toggleWantToManage();
                checkBoxView.setImageResource(placeItem.isWantToManage() ? R.drawable.checkbox_white_checked : R.drawable.checkbox_white_unchecked);
            }
        });

        // Draws any gallery photos restored with the draft before a step becomes visible.
        refreshPhotoViews();

        // An empty list shows the indeterminate loading screen and fetches the types. On success
        // loadProfileTypes always opens step 1, whatever currentStep held.
        if (profileTypes.isEmpty()) {
            showProgress(-1);
            loadProfileTypes();
        } else {
            switch (currentStep) {
                case 1:
                    showStep1();
                    break;
                case 2:
                    showStep2();
                    break;
                case 3:
                    showStep3();
                    break;
                case 4:
                    showStep4();
                    break;
                default:
                    showStep1();
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // PermissionHelper gets the shared rationale flag and the runnable that opens the photo
        // source dialog.
        PermissionHelper.onStoragePermissionResult(requestCode, grantResults, this, rationaleShown, new Runnable() {
            @Override
            public void run() {
                showPhotoSourceDialog();
            }
        });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be EVMainActivity; any other host would throw a
        // ClassCastException here. Sliding is turned off while the wizard is showing.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.updateActionBar();
            activity.setSlidingEnabled2(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or a restored instance would fall back
        // to empty defaults.
        outState.putParcelable("createItemPlace", placeItem);
        outState.putInt("currentStep", currentStep);
        outState.putInt("numberOfRetries", retryCount);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", rationaleShown.get());
        outState.putParcelable("photoUri", photoUri);
        outState.putInt("currentImageSlot", getCurrentImageSlot());
    }

    /**
     * Turns currentImage into a storable number: -2 for none or no match, -1 for the logo, and 0
     * to 5 for a gallery position, compared with equals. For example, if currentImage equals the
     * third gallery image, it returns 2.
     */
    private int getCurrentImageSlot() {
        if (currentImage == null) {
            return -2;
        }
        if (currentImage.equals(placeItem.getLogoImage())) {
            return -1;
        }
        for (int i = 0; i < 6; i++) {
            if (currentImage.equals(placeItem.getGalleryImage(i))) {
                return i;
            }
        }
        return -2;
    }

    private void ensureStoragePermission() {
        PermissionHelper.requestStoragePermission(this, rationaleShown, new Runnable() {
            @Override
            public void run() {
                showPhotoSourceDialog();
            }
        });
    }

    private void exitToMain() {
        // Goes back through the activity's own back handling with false as its argument. Nothing
        // is shown if the activity is gone or finishing.
        EVMainActivity activity = ((EVMainActivity) getActivity());
        if (activity != null && !activity.isFinishing()) {
            activity.handleBack(Boolean.valueOf(false));
        }
    }

    /**
     * Fetches the profile types with an authenticated GET and appends the parsed categories. The
     * UI change is posted with runOnUiThread. An error or failure shows a dialog, and dismissing
     * that dialog calls this method again, with the loading screen still up.
     */
    private void loadProfileTypes() {
        RequestBuilder requestBuilder = RequestBuilder.get(ApiUrls.getInstance().buildUrl("/profile_types.json"));
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject json, boolean fromCache) {
                profileTypes.addAll(ProfileCategory.parseCategories(json));
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showStep1();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                show404Dialog(new Runnable() {
                    @Override
                    public void run() {
                        loadProfileTypes();
                    }
                });
            }

            @Override
            public void onFailure() {
                showNoInternetDialog(new Runnable() {
                    @Override
                    public void run() {
                        loadProfileTypes();
                    }
                });
            }
        });
        requestBuilder.build().execute();
    }

    /**
     * Back is ignored while the loading screen is visible, during the type fetch or an upload.
     * From the thank-you page it exits. Steps 2 to 4 go back one step, and step 1 asks to confirm
     * the cancel.
     */
    private void handleBack() {
        if (loadingScreen.getVisibility() != View.VISIBLE) {
            if (thankYouWrapper.getVisibility() == View.VISIBLE) {
                exitToMain();
            } else {
                switch (currentStep) {
                    case 2: {
                        showStep1();
                        break;
                    }
                    case 3: {
                        showStep2();
                        break;
                    }
                    case 4: {
                        showStep3();
                        break;
                    }
                    default: {
                        onCancel();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Name, address text and coordinates are all required here. For example, a typed name with no
     * chosen address is false, because the coordinates are only set by the autocomplete result.
     */
    private boolean isPlaceComplete() {
        return placeItem.getName() != null && !placeItem.getName().isEmpty() &&
                placeItem.getAddress() != null && placeItem.getAddressLatLng() != null && !placeItem.getAddress().isEmpty();
    }

    /**
     * Shows the gallery or camera choice. Each button starts its intent and then closes the
     * dialog. Nothing is shown when the activity is gone or finishing.
     */
    private void showPhotoSourceDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ReportChooseSourceDialogBinding dialogBinding =
                ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));
        builder.setView(dialogBinding.getRoot());
        final AlertDialog dialog = builder.create();
        dialogBinding.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
                dialog.dismiss();
            }
        });
        dialogBinding.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both rows are hidden first and the gallery is sorted. Each complete image then shows its
     * view and delete button. The top row appears if any image is complete, and the bottom row
     * only when a complete image sits at index 3 or higher. For example, complete images at 0 to 3
     * show both rows, with one picture in the bottom row.
     */
    private void refreshPhotoViews() {
        photosTopRow.setVisibility(View.GONE);
        photosBottomRow.setVisibility(View.GONE);
        placeItem.sortGalleryImages();
        for (int i = 0; i < 6; i++) {
            EVCreateItemImage createItemImage = placeItem.getGalleryImage(i);
            ICSimpleDraweeView photoView;
            ImageView deleteButton;
            switch (i) {
                case 0: {
                    photoView = photoView1;
                    deleteButton = deletePhoto1Button;
                    break;
                }
                case 1: {
                    photoView = photoView2;
                    deleteButton = deletePhoto2Button;
                    break;
                }
                case 2: {
                    photoView = photoView3;
                    deleteButton = deletePhoto3Button;
                    break;
                }
                case 3: {
                    photoView = photoView4;
                    deleteButton = deletePhoto4Button;
                    break;
                }
                case 4: {
                    photoView = photoView5;
                    deleteButton = deletePhoto5Button;
                    break;
                }
                // Index 5, the last value of the loop, takes the sixth view and button.
                default: {
                    photoView = photoView6;
                    deleteButton = deletePhoto6Button;
                    break;
                }
            }
            if (createItemImage != null && createItemImage.isComplete()) {
                photosTopRow.setVisibility(View.VISIBLE);
                if (i >= 3) {
                    photosBottomRow.setVisibility(View.VISIBLE);
                }
                photoView.setImageURI(createItemImage.getThumbnailUri());
                photoView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label becomes next when the draft holds any image and skip when it holds none. The
     * button stays enabled either way.
     */
    private void updateStep3Button() {
        if (placeItem.hasAnyImage()) {
            step3Button.setText(R.string.ev_add_place_button_next_step);
        } else {
            step3Button.setText(R.string.ev_add_place_button_skip_step);
        }
    }

    /**
     * The loading overlay is shown before the picker opens. onActivityResult hides it on cancel,
     * and processPickedImage hides it when it is done.
     */
    private void pickFromGallery() {
        EVAppController.getInstance().showLoading(getActivity());
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * Increments the attempt counter before anything else, so a return caused by a missing
     * activity still counts as an attempt. It keeps the screen on, shows the loading screen,
     * builds the form from the draft and posts it.
     */
    private void submitPlace() {
        retryCount++;
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showProgress(-1);

        // Progress updates go through the main looper because showProgress changes views. The
        // first update replaces the indeterminate state with a percentage.
        MultipartRequest.UploadProgressListener uploadProgressListener = new MultipartRequest.UploadProgressListener() {
            @Override
            public void onProgress(long current, final int percent) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(percent);
                    }
                });
            }
        };

        MultipartRequest multipartRequest = new MultipartRequest(uploadProgressListener);
        multipartRequest.setType(MultipartRequest.TYPE_FORM_DATA);
        // The profile type and coordinates are read without null checks. The step 1 and step 2
        // buttons only open the later steps once the type is chosen and isPlaceComplete holds.
        multipartRequest.addField("profile_types", placeItem.getProfileType().getKey());
        multipartRequest.addField("profile[name]", placeItem.getName());
        multipartRequest.addField("location[address]", placeItem.getAddress());
        multipartRequest.addField("location[lat]", String.valueOf(placeItem.getAddressLatLng().latitude));
        multipartRequest.addField("location[long]", String.valueOf(placeItem.getAddressLatLng().longitude));
        // The manage choice is sent as the literal string true or false.
        multipartRequest.addField("manage_profile", placeItem.isWantToManage() ? "true" : "false");
        // Each optional field is added only when it holds text, so an empty field is left out of
        // the form rather than sent blank.
        if (placeItem.getPhone() != null && !placeItem.getPhone().isEmpty()) {
            multipartRequest.addField("profile[phone]", placeItem.getPhone());
        }
        if (placeItem.getWebsite() != null && !placeItem.getWebsite().isEmpty()) {
            multipartRequest.addField("profile[website_url]", placeItem.getWebsite());
        }
        if (placeItem.getFacebook() != null && !placeItem.getFacebook().isEmpty()) {
            multipartRequest.addField("profile[facebook_url]", placeItem.getFacebook());
        }
        if (placeItem.getEmail() != null && !placeItem.getEmail().isEmpty()) {
            multipartRequest.addField("profile[contact_email]", placeItem.getEmail());
        }
        if (placeItem.getDescription() != null && !placeItem.getDescription().isEmpty()) {
            multipartRequest.addField("profile[description]", placeItem.getDescription());
        }

        // Only a complete logo is attached. Its file comes from the fileUri that createThumbnail
        // set.
        if (placeItem.getLogoImage().isComplete()) {
            File imageFile = new File(FileUtils.getFilePath(getContext(), placeItem.getLogoImage().getFileUri()));
            multipartRequest.addFile("profile[logo]", imageFile.getName(), new FileRequestBody(JPEG_MEDIA_TYPE, imageFile));
        }
        // All gallery files share the array field name, in slot order, and incomplete slots are
        // skipped.
        for (int i = 0; i < 6; i++) {
            EVCreateItemImage createItemImage = placeItem.getGalleryImage(i);
            if (createItemImage != null && createItemImage.isComplete()) {
                File imageFile = new File(FileUtils.getFilePath(getContext(), createItemImage.getFileUri()));
                multipartRequest.addFile("photo_gallery[]", imageFile.getName(), new FileRequestBody(JPEG_MEDIA_TYPE, imageFile));
            }
        }

        RequestBody payload = multipartRequest.build();

        RequestBuilder requestBuilder = RequestBuilder.post(ApiUrls.getInstance().buildUrl("/places.json"), payload);
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ResponseListener() {
            @Override
            public void onResponse(final JSONObject json, boolean fromCache) {
                final Activity hostActivity = getActivity();
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // The reply counts as a success only if it has an id. Otherwise the
                            // server's message, or the generic error, is shown and step 4 reopens
                            // so the user can edit and submit again.
                            if (json.optString("id", null) == null) {
                                KeyboardUtils.showMessage(hostActivity, json.optString("message", getString(R.string.general_error)));
                                showStep4();
                            } else {
                                showThankYou();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                final Activity hostActivity = getActivity();
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Automatic retries run one second apart and keep the loading screen
                            // up. For example, a tap makes attempt 1; errors lead to attempts 2
                            // and 3; a third error fails the check because 3 < 3 is false, so the
                            // dialog appears. A retry from the dialog is attempt 4, and its error
                            // goes straight back to the dialog.
                            if (retryCount < 3) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitPlace();
                                    }
                                }, 1000l);
                            } else {
                                showStep4();
                                show404Dialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitPlace();
                                    }
                                });
                                hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                final Activity hostActivity = getActivity();
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A transport failure is not retried automatically. Step 4 returns,
                            // and the dialog's dismissal submits again without resetting the
                            // counter.
                            showStep4();
                            showNoInternetDialog(new Runnable() {
                                @Override
                                public void run() {
                                    submitPlace();
                                }
                            });
                            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            }
        });

        requestBuilder.build().execute();
    }

    private void showStep1() {
        titleText.setText(R.string.ev_add_place_step_1_title);
        // The hint is formatted with the current step and the total of four. The same pattern
        // repeats in each show method.
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 1, 4));
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);
        step1Wrapper.setVisibility(View.VISIBLE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.GONE);
        // Step 1 hides the back arrow. Steps 2 to 4 show it.
        backButton.setVisibility(View.GONE);
        currentStep = 1;
    }

    private void showStep2() {
        titleText.setText(R.string.ev_add_place_step_2_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 2, 4));
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);
        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.VISIBLE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        currentStep = 2;
    }

    private void showStep3() {
        titleText.setText(R.string.ev_add_place_step_3_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 3, 4));
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);
        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.VISIBLE);
        step4Wrapper.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        currentStep = 3;
    }

    private void showStep4() {
        titleText.setText(R.string.ev_add_place_step_4_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 4, 4));
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);
        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        currentStep = 4;
    }

    /**
     * currentStep is left unchanged here. handleBack checks the thank-you wrapper before it looks
     * at the step.
     */
    private void showThankYou() {
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The capture file is named with the current time in milliseconds and placed in the root of
     * external storage. The camera gets a FileProvider content URI because file URIs cannot be
     * handed to other apps on recent Android. photoUri keeps the plain file form, which
     * processPickedImage can turn back into a File in order to delete it.
     */
    private void takePhoto() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVAppController.getInstance().showLoading(activity);

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            String fileName = System.currentTimeMillis() + ".jpg";

            File photo = new File(Environment.getExternalStorageDirectory(), fileName);
            photoUri = Uri.fromFile(photo);
            photoUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider", photo));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("return-data", true);
            // The result is handled in the 102 case of onActivityResult.
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Without a chosen type the handler is removed, so the disabled-looking button also ignores
     * taps.
     */
    private void updateStep1Button() {
        boolean isProfileSet = placeItem.getProfileType() != null;

        if (isProfileSet) {
            enableButton(step1Button);
            step1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep2();
                }
            });
        } else {
            disableButton(step1Button);
            step1Button.setOnClickListener(null);
        }
    }

    /**
     * Follows the same pattern as step 1, but the check is isPlaceComplete, and a tap opens step
     * 3.
     */
    private void updateStep2Button() {
        if (isPlaceComplete()) {
            enableButton(step2Button);
            step2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep3();
                }
            });
        } else {
            disableButton(step2Button);
            step2Button.setOnClickListener(null);
        }
    }

    /**
     * Always reports the back press as handled, even when handleBack did nothing because the
     * loading screen was visible.
     */
    @Override
    public boolean isBackHandled() {
        handleBack();
        return true;
    }

    /**
     * Setting a background can replace a view's padding with the drawable's own, so the padding is
     * applied again afterwards. disableButton does the same.
     */
    private void enableButton(ICTextView buttonView) {
        buttonView.setBackgroundResource(R.drawable.ev_add_event_place_button_enabled_bg);
        buttonView.setTextColor(getResources().getColor(R.color.ev_add_place_button_enabled));
        buttonView.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    /**
     * Runs on the worker thread started from onActivityResult. It first deletes the target slot's
     * old files, so a replaced image leaves nothing behind. It then decodes the picked image,
     * applies its EXIF rotation, saves it as a JPEG at quality 70 named after the slot's id,
     * builds the thumbnail, and deletes the source when asked to. An IOException hides the overlay
     * and shows a toast through the main looper.
     */
    private void processPickedImage(Uri pickedUri, boolean shouldDeleteTheOriginal) {
        try {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            currentImage.deleteFiles(activity);

            Bitmap tempBitmap = ImageUtils.decodeSampledBitmap(activity, pickedUri, 1280, 720);

            // EXIF orientation values: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270 degrees
            int orientation = ViewUtils.readExif(activity, pickedUri).getAttributeInt("Orientation", 0);

            // Any other orientation, including the default 0 returned when the tag is missing,
            // leaves the bitmap as decoded.
            switch (orientation) {
                case 6:
                    tempBitmap = ImageUtils.rotateBitmap(tempBitmap, 90f);
                    break;
                case 3:
                    tempBitmap = ImageUtils.rotateBitmap(tempBitmap, 180f);
                    break;
                case 8:
                    tempBitmap = ImageUtils.rotateBitmap(tempBitmap, 270f);
                    break;
            }

            // Naming the file after the slot's id gives each slot its own file in the
            // add_place_items folder.
            Uri imageUri = ImageUtils.saveBitmap(activity, tempBitmap, "add_place_items",
                    String.valueOf(currentImage.getId()), Bitmap.CompressFormat.JPEG, 70);

            createThumbnail(currentImage, imageUri);

            if (shouldDeleteTheOriginal) {
                // Delete the original image itself here
                try {
                    // A file URI from photoUri converts to a File here. A content URI from the
                    // intent makes the File constructor throw IllegalArgumentException, which is
                    // caught, and that source is then left in place.
                    URI fileUriAsUri = new URI(pickedUri.toString());
                    File fileToDelete = new File(fileUriAsUri);
                    fileToDelete.delete();
                } catch (URISyntaxException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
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
     * The dialog is built on the main looper. The retry button only dismisses it; the action runs
     * from the dismiss listener and is posted to the content view. Any dismissal, including the
     * back key on this cancelable dialog, therefore runs the action.
     */
    private void showNoInternetDialog(final Runnable action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
                    dialogView.setText(getResources().getString(R.string.error_hint_no_internet));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setView(dialogView)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (action != null && !activity.isFinishing()) {
                                activity.getContentView().post(action);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * The thumbnail side is a third of the screen width; for example, 1080 px gives 360. It is
     * saved as a PNG named with the id plus thumb. The full image is copied with copyToFiles, and
     * that copy becomes the fileUri that submitPlace uploads. The UI refresh checks currentImage
     * rather than the image parameter to decide between the logo preview and the gallery rows.
     */
    private void createThumbnail(final EVCreateItemImage image, Uri imageUri) {
        int size = DeviceInfo.getInstance().getScreenWidth() / 3;

        try {
            Bitmap thumbnailBitmap = ImageUtils.decodeSampledBitmap(getContext(), imageUri, size, size);
            Uri thumbnailUri = ImageUtils.saveBitmap(getContext(), thumbnailBitmap, "add_place_items",
                    image.getId() + "thumb", Bitmap.CompressFormat.PNG, 100);
            image.setThumbnailUri(thumbnailUri);
            Uri fileUri = FileUtils.copyToFiles(getContext(), imageUri);
            image.setFileUri(fileUri);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currentImage.equals(placeItem.getLogoImage())) {
                        if (placeItem.getLogoImage().isComplete()) {
                            profilePictureHint.setText(R.string.ev_add_event_cover_title_change);
                            profilePictureView.setImageURI(placeItem.getLogoImage().getThumbnailUri());
                        } else {
                            profilePictureHint.setText(R.string.ev_add_event_cover_title);
                            profilePictureView.setImageURI((Uri) null);
                        }
                    } else {
                        refreshPhotoViews();
                    }
                    // The step 3 label is rechecked after both branches, because the first added
                    // image changes it from skip to next.
                    updateStep3Button();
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

    private void disableButton(ICTextView buttonView) {
        buttonView.setBackgroundResource(R.drawable.ev_add_event_place_button_disabled_bg);
        buttonView.setTextColor(getResources().getColor(R.color.ev_add_place_button_disabled));
        buttonView.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    /**
     * A negative value, as passed by onCreateView and submitPlace, hides the percentage and leaves
     * only the spinner. For example, 42 shows the text 42%. The content and thank-you wrappers are
     * hidden either way.
     */
    private void showProgress(int progress) {
        loadingScreen.setVisibility(View.VISIBLE);
        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.GONE);

        if (progress < 0) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progress + "%");
        }
    }

    /**
     * Behaves like showNoInternetDialog but with the 404 text. It is used for onError in both
     * requests, and its dismissal likewise runs the retry action.
     */
    private void show404Dialog(final Runnable action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
                    dialogView.setText(getResources().getString(R.string.error_hint_404));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setView(dialogView)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (action != null && !activity.isFinishing()) {
                                activity.getContentView().post(action);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
}
