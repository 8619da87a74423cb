/*
 * Shows a full-window, focusable city picker that fetches the city list for the device's last
 * known location, then lets the user filter it by typing and pick one. The constructor builds the
 * bound layout, sets up the list with an empty adapter that shares the selectedLocations list, and
 * starts the request. The response fills cities and selectedLocations, and setupSearch then
 * rebuilds the adapter and reveals the page. Picking a city different from the stored one saves it
 * and runs device registration, whose success may send the main activity home. Network errors open
 * a dialog whose dismissal repeats the failed step.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.CitySelectorAdapter;
import ro.dornevik.main.binding.PopupLocationTagsBinding;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment2;
import ro.dornevik.main.location.CountryItem;
import ro.dornevik.main.location.LocatableItem;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.toolbox.DeviceRegistrar;
import ro.dornevik.main.views.EVDialogWithTextView;

public class CityPopup extends PopupWindow {

    /**
     * Set by createView, which the constructor calls before any other use; ClearFocusTask reads it
     * through DismissHandler, which is why it is not private.
     */
    PopupLocationTagsBinding binding;

    private Context appContext;
    private CitySelectorAdapter adapter;
    /**
     * Filled only by a successful location response; until then it stays null and setupSearch is
     * not run.
     */
    private ArrayList<CountryItem> cities;
    /**
     * The same list instance is handed to the adapter at construction and on every update, and
     * loadCities appends to it the entries found under current_locations.
     */
    private ArrayList<CountryItem> selectedLocations = new ArrayList<>();
    /**
     * When true, the hint is hidden and a successful registration does not navigate the main
     * activity home.
     */
    private boolean showAsStart;
    private Activity activity;

    public CityPopup(Activity activity, boolean showAsStart, final Runnable postHideJob) {
        // No content view yet; full width and height, and the last argument makes the window
        // focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.showAsStart = showAsStart;
        // Must run first: it assigns binding, which the following lines use.
        setContentView(createView(activity));


        // The title differs depending on whether a location tag is already stored.
        binding.titleText.setText(EVAppController.getInstance().getAppSettings().getSelectedLocationTag() == null ? R.string.ev_city_selector_title : R.string.ev_city_selector_title_change);

        final SmoothScrollLinearLayoutManager layoutLinearLayoutManager = new SmoothScrollLinearLayoutManager(appContext, SmoothScrollLinearLayoutManager.VERTICAL, false);
        binding.recycler.setLayoutManager(layoutLinearLayoutManager);
        // Starts empty with an empty query; the real data arrives in setupSearch.
        adapter = new CitySelectorAdapter(createSelectListener(), new ArrayList<CountryItem>(), selectedLocations, "");
        binding.recycler.setAdapter(adapter);

        // Every dismissal, whether by selection or by the close listener, goes through
        // DismissHandler, which clears focus and then runs postHideJob.
        setOnDismissListener(new DismissHandler(this, activity, postHideJob));
        initPopup();
    }

    /**
     * Requests the locations for the last known position, with authentication. On success the
     * cities are parsed, each entry of current_locations is appended to selectedLocations, and
     * setupSearch is posted to the main thread because it touches views. An error reply or a
     * failed connection shows the matching dialog, and closing that dialog calls loadCities again,
     * so the user can retry as often as needed.
     */
    private void loadCities() {
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(ApiQuery.forLocation(EVAppController.getInstance().getLocationTracker().getLastLocation()).getUrl());
        requestBuilder.setListener(
            new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean error) {
                    if (!error) {
                        cities = CountryItem.parseCountries(response);
                        if (response.has("current_locations")) {
                            JSONArray locations = response.optJSONArray("current_locations");
                            for (int i = 0; i < locations.length(); i++) {
                                CountryItem country = new CountryItem(locations.optJSONObject(i));
                                selectedLocations.add(country);
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setupSearch();
                            }
                        });

                    }
                }

                @Override
                public void onError(String error) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            show404Dialog(new Runnable() {
                                @Override
                                public void run() {
                                    loadCities();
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
                                    loadCities();
                                }
                            });
                        }
                    });
                }
            }
        );

        requestBuilder.requireAuth();
        requestBuilder.build().submit();
    }

    /**
     * Focuses the search field first, since the soft keyboard is requested for that view;
     * SHOW_IMPLICIT marks the request as not one the user asked for explicitly.
     */
    private void showKeyboard() {
        binding.searchEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a fresh listener on each call; setupSearch passes one to every adapter update. A pick
     * turns the loading state on at once through executePendingBindings. It stores the item and
     * starts registration only when the item's id differs from the stored tag id, and in every
     * case it hides the keyboard and closes the popup. Example: stored id 5, picked id 5 means no
     * save and no registration; the popup just closes.
     */
    private CitySelectorAdapter.CitySelectionListener createSelectListener() {
        return new CitySelectorAdapter.CitySelectionListener() {
            @Override
            public void onCitySelected(LocatableItem cityItem) {
                binding.setLoading(true);
                binding.executePendingBindings();
                if (EVAppController.getInstance().getAppSettings().getSelectedLocationTagId() != cityItem.getId()) {
                    EVAppController.getInstance().getAppSettings().setSelectedLocationTag(cityItem);
                    // The registration callbacks use the activity rather than this popup's views,
                    // so they can still act after the dismiss below.
                    retryLoad();
                }

                hideKeyboard();
                dismiss();
            }
        };
    }

    /**
     * Makes the window focusable, so the search field can take input, and outside-touchable, then
     * starts the first load.
     */
    private void initPopup() {
        this.setFocusable(true);
        setOutsideTouchable(true);
        loadCities();
    }

    /**
     * Runs on the main thread after a successful load. Earlier watchers are cleared before one is
     * added, the adapter is filled with the full list under an empty query, and the page is
     * revealed with the keyboard up and the loading state off.
     */
    private void setupSearch() {
        binding.searchEditText.clearTextWatchers();
        binding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.update(createSelectListener(), cities, selectedLocations, s.toString());
                binding.clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list and hides
                // this button.
                binding.searchEditText.setText("");
            }
        });
        adapter.update(createSelectListener(), cities, selectedLocations, "");
        binding.selectPageWrapper.setVisibility(View.VISIBLE);
        showKeyboard();
        binding.setLoading(false);
        binding.executePendingBindings();
    }

    /**
     * Registers the device again after a new city is saved. An error or a missing connection shows
     * the matching dialog, and closing it retries registration. On success, and only when this
     * popup is not the start screen and the activity is a live EVMainActivity, the app goes to the
     * home screen, and the left menu refreshes if it is a LeftMenuFragment2.
     */
    private void retryLoad() {
        DeviceRegistrar deviceRegistrar = new DeviceRegistrar(new DeviceRegistrar.RegistrationListener() {
            @Override
            public void onError(String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show404Dialog(new Runnable() {
                            @Override
                            public void run() {
                                retryLoad();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!showAsStart && activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                            ((EVMainActivity) activity).navigateTo(EntityTypes.EntityType.HOME, null, null, null, null, true);
                            Fragment menu = ((EVMainActivity) activity).getMenuFragment();
                            if (menu instanceof LeftMenuFragment2) {
                                ((LeftMenuFragment2) menu).refreshAdapter();
                            }
                        }
                    }
                });
            }

            @Override
            public void onNoConnection() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                retryLoad();
                            }
                        });
                    }
                });
            }
        });
        deviceRegistrar.register();
    }

    /**
     * Does nothing once the activity is finishing; both helpers are called with the activity, one
     * of them also with the search field.
     */
    private void hideKeyboard() {
        if (activity != null && !activity.isFinishing()) {
            KeyboardUtils.hideSoftInput(activity, binding.searchEditText);
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    /**
     * Inflates the binding and stores it in the field. Loading stays on until setupSearch turns it
     * off, the hint is hidden for start use, and the shared click listener hides the keyboard and
     * closes the popup. executePendingBindings applies these values before the view is returned.
     */
    private View createView(Context context) {
        binding = PopupLocationTagsBinding.inflate(LayoutInflater.from(context));

        binding.setLoading(true);
        binding.setHideHint(showAsStart);
        binding.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismiss();
            }
        });
        binding.executePendingBindings();
        binding.searchEditText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        return binding.getRoot();
    }

    /**
     * The retry button only closes the dialog; postDismiss runs from the dismiss listener, so it
     * runs however the dialog is closed, and it is posted rather than run inline. If the activity
     * is finishing, nothing is shown and postDismiss never runs, which ends the retry loop.
     */
    private void showNoInternetDialog(Runnable postDismiss) {
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView noInternetPopupContent = new EVDialogWithTextView(activity);
            noInternetPopupContent.setText(activity.getResources().getString(R.string.error_hint_no_internet));

            final AlertDialog noInternetPopup = new AlertDialog.Builder(activity)
                    .setView(noInternetPopupContent)
                    .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            noInternetPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (postDismiss != null) {
                        new Handler(Looper.getMainLooper()).post(postDismiss);
                    }
                }
            });
            noInternetPopup.show();
        }
    }
    /**
     * Follows the same flow as showNoInternetDialog, using the server-error text.
     */
    private void show404Dialog(Runnable postDismiss) {
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView errorPopupContent = new EVDialogWithTextView(activity);
            errorPopupContent.setText(activity.getResources().getString(R.string.error_hint_404));

            final AlertDialog errorPopup = new AlertDialog.Builder(activity)
                    .setView(errorPopupContent)
                    .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            errorPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (postDismiss != null) {
                        new Handler(Looper.getMainLooper()).post(postDismiss);
                    }
                }
            });
            errorPopup.show();
        }
    }


    /**
     * Anchors to the activity's decor view at the bottom with zero offsets; with the full-size
     * layout, the window covers the screen. Nothing is shown once the activity is finishing.
     */
    public void showAsPopup() {
        if (activity != null && !activity.isFinishing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
