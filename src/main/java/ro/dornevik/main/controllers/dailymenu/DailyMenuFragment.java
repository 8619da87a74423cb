/*
 * Shows one daily menu: its title, price, sections, note, the place serving it and that place's
 * ratings. onActivityCreated fetches the menu unless it was restored from saved state, and
 * onContentReady fills the DailyMenuItemHolder from it. The order button, shown only for places
 * with deliveries, opens a dialog offering the place's first phone number and first contact email.
 * The review, reply and comment actions end in onLoaderFinished, which clears menu, fetches it
 * again and rebinds only the ratings block, so the rest of the page keeps what it already showed.
 */
package ro.dornevik.main.controllers.dailymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.BasicContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.EventDetails;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.RatingDialogs;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.daily_menu.DailyMenuItemHolder;
import ro.dornevik.main.views.rating.EVRatingsView;
import ro.dornevik.main.views.rating.RatingItemHolder;

public class DailyMenuFragment extends BasicContentFragment {
    /**
     * Holder for the inflated views, built from contentView in onActivityCreated. Every view
     * access here goes through it.
     */
    private DailyMenuItemHolder view;
    /**
     * Null until the fetch answers or saved state restores it. It is null again while
     * onLoaderFinished reloads.
     */
    private EventDetails menu = null;


    /**
     * Despite its name, this binds the ratings of the menu's place with a listener for each rating
     * action. When there is no place or no ratings, the ratings view is emptied instead. It is
     * called from onContentReady and again after each reload.
     */
    private void setupRetryButtons() {

        if (menu.getPlace() != null && menu.getPlace().getRatings() != null) {
            view.getRatingsView().bindRatings(menu.getPlace().getRatings(), RatingItemHolder.ReviewSourceType.PLACE, new EVRatingsView.RatingsActionListener() {
                @Override
                public void onArrowClick() {
                    EVMainActivity host = (EVMainActivity) getActivity();
                    // menu is null while onLoaderFinished is reloading, so a tap in that window
                    // does nothing.
                    if (host == null || host.isFinishing() || menu == null) {
                        return;
                    }

                    host.showFragment(new RatingsFragment(menu.getPlace(), DailyMenuFragment.this), false);
                }

                @Override
                public void onLeaveReviewClick() {
                    RatingDialogs.loadRatingAndShow(menu, DailyMenuFragment.this, getActivity(), new RatingDialogs.RatingCallback() {
                        @Override
                        public void onSubmitStarted() {
                            // The loading state shown here is left by the reload that
                            // onSubmitFinished starts through onLoaderFinished.
                            showLoading();
                        }

                        @Override
                        public void onSubmitFinished() {
                            onLoaderFinished();
                        }
                    });
                }

                @Override
                public void onReplyClick( final Review review) {
                    EVMainActivity host = (EVMainActivity) getActivity();
                    if (host == null || host.isFinishing()) {
                        return;
                    }
                    // Whatever runRatingDeletion does, its completion Runnable reloads the menu so
                    // the ratings block is rebound.
                    RatingDialogs.runRatingDeletion(host, review, itemId, new Runnable() {
                        @Override
                        public void run() {
                            onLoaderFinished();
                        }
                    });
                }

                @Override
                public void onUserClick( UserProfile user) {
                    // The profile screen receives the user under the "user" key as a Serializable.
                    Bundle data = new Bundle();
                    data.putSerializable("user", user);
                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(data);

                    EVMainActivity host = (EVMainActivity) getActivity();
                    if (host == null || host.isFinishing()) {
                        return;
                    }
                    host.showFragment(fragment, false);
                }

                @Override
                public void onCommentClick( final Review review) {
                    // Like onReplyClick, a successful run ends in a reload of the menu through
                    // onLoaderFinished.
                    RatingDialogs.confirmDeleteRating(getContext(), review, itemId, new Runnable() {
                        @Override
                        public void run() {
                            onLoaderFinished();
                        }
                    });
                }
            });
        } else {
            // Clears any previously bound ratings, for example after a reload that returned no
            // place.
            view.getRatingsView().removeAllViews();
        }
    }

    /**
     * Despite its name, this builds and shows the order dialog. The phone and email rows are wired
     * after the dialog is shown, and each row is made visible only if the place has that kind of
     * contact.
     */
    private void startLoaders() {
        LayoutInflater inflater = getActivity().getLayoutInflater();


        View layout = inflater.inflate(R.layout.fragment_daily_menu_order_popup, null);

        final TextView orderByPhone = (ICTextView) layout.findViewById(R.id.order_phone);
        final TextView orderByEmail = (ICTextView) layout.findViewById(R.id.order_email);
        String emailStr = null, phoneStr = null;

        // No work is needed on cancel, because the AlertDialog closes itself when the negative
        // button is pressed.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(layout)
                .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), cancelListener)
                .setTitle(getResources().getString(R.string.daily_menu_order_title));

        final AlertDialog dialog = builder.create();
        dialog.show();
        // menu and its place must be non-null here. The order button that calls this is made
        // visible only when the menu has a place with deliveries.
        final Place2 place = menu.getPlace();

        // Only the first PHONE and the first CONTACT_EMAIL entries are kept. For example, with two
        // phone details, the second is skipped because phoneStr is no longer null.
        for (ContactDetail contactDetail : place.getContactDetails()) {
            if (contactDetail.getType() == ContactDetail.ContactType.PHONE && phoneStr == null) {
                phoneStr = contactDetail.getValue();
            } else if (contactDetail.getType() == ContactDetail.ContactType.CONTACT_EMAIL && emailStr == null) {
                emailStr = contactDetail.getValue();
            }
        }

        if (emailStr != null) {
            orderByEmail.setVisibility(View.VISIBLE);
            // The effectively final copy lets the anonymous listener capture the value.
            final String finalEmailStr = emailStr;
            orderByEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ziua;
                    String emailBody;
                    // Today's date in day-month-year form, written into the prefilled order text.
                    ziua = (new SimpleDateFormat("dd-MM-yyyy")).format(new Date());

                    // A prefilled order message with blank lines for the customer to fill in. It
                    // names the menu, the date and the place.
                    emailBody = "Buna ziua, " +
                            "\n\n\n As dori sa comand _________ portii de " + menu.getName() +
                            ", de azi " + ziua + " de la Restaurantul Dvs., " + place.getName() +
                            ". Datele mele de contact: \n" +
                            " Nume:___________ \n" +
                            " Adresa:__________ \n" +
                            " Telefon:___________ \n" +
                            "\n\n" +
                            " Va multumesc. ";

                    Intent emailSendIntent = new Intent(Intent.ACTION_SEND);
                    // This MIME type limits the chooser to mail-capable apps.
                    emailSendIntent.setType("message/rfc822");
                    emailSendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            finalEmailStr
                    });
                    emailSendIntent.putExtra(Intent.EXTRA_SUBJECT, "Order: " + menu.getName());
                    emailSendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    try {
                        // Without a mail app the chooser cannot start, so the exception is turned
                        // into a short toast instead of a crash.
                        startActivity(Intent.createChooser(emailSendIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes whether or not a mail app was opened.
                    dialog.dismiss();
                }
            });
        }


        if (phoneStr != null) {
            orderByPhone.setVisibility(View.VISIBLE);
            final String finalPhoneStr = phoneStr;
            orderByPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    // The call goes through the host activity only when it is a live
                    // EVMainActivity, and the dialog is dismissed either way.
                    if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                        ((EVMainActivity) activity).callPhone(finalPhoneStr);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onContentReady() {
        // menu stays null when the fetch failed or the reply held no daily menu.
        if (menu == null) {
            showNoItem();
            return;
        }

        // Without a place, the place link row is hidden. The place name, logo and order button are
        // skipped below.
        if (menu.getPlace() == null) {
            view.getPlaceLinkBackground().setVisibility(View.GONE);

        }

        if (this.menu.getName() != null) {
            view.getTitle().setText(this.menu.getName());
        }

        if (this.menu.getCurrency() != null) {
            SpannableString spanString = new SpannableString(this.menu.getFormattedPrice() + " " + this.menu.getCurrency());
            // Only the price digits are doubled in size, and the currency keeps normal size. For
            // example, for "25.00 EUR", characters 0 to 5 ("25.00") are enlarged.
            spanString.setSpan(new RelativeSizeSpan(2f), 0, this.menu.getFormattedPrice().length(), 0); // set size
            view.getPrice().setText(spanString);
        }

        String[][] sections = this.menu.getSections();
        // Each section row gives its first two entries to addDetails, in order, so rows appear in
        // array order.
        for (int i = 0; i < sections.length; i++) {
            view.addDetails(sections[i][0], sections[i][1], getContext());
        }

        if (menu.getPlace() != null) {
            view.getPlaceName().setText(menu.getPlace().getName());
            view.getPlaceType().setText(menu.getPlace().getCategoryLabels());
            Uri logoUrl = Uri.parse(menu.getPlace().getLogoUrl());
            view.getPlaceLogo().setImageURI(logoUrl);
        }

        // Ratings are bound here at first display, and rebound alone by onLoaderFinished after
        // each rating change.
        setupRetryButtons();

        view.getPlaceLinkBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity host = (EVMainActivity) getActivity();
                // menu can be null during a reload started by onLoaderFinished, and then the tap
                // is ignored.
                if (host == null || host.isFinishing() || menu == null) {
                    return;
                }
                host.openAction(menu.getPlace().getAction());
            }
        });
        if (menu.getPlace() != null && menu.getPlace().getHasDeliveries()) {
            view.getOrderButton().setVisibility(View.VISIBLE);
            view.getOrderButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoaders();
                }
            });
        }

        // The note is added only for a non-empty description.
        if (this.menu.getDescription() != null && (!this.menu.getDescription().isEmpty())) {
            view.addNote(this.menu.getDescription(), getContext());
        }

        showContent();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // The holder must exist before onContentReady runs, because every binding there goes
        // through it.
        view = new DailyMenuItemHolder(contentView, getActivity());
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // A menu restored in onCreate skips the network request entirely.
        if (menu == null) {
            ApiRequest.RequestBuilder rb = ApiRequest.RequestBuilder.get(
                    new ApiQuery(contentType, itemFilter, itemId).getUrl()
            );
            rb.requireAuth();
            rb.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean isCached) {
                    showContent();
                    // A reply without "daily_menu" still builds an EventDetails from the null
                    // object that optJSONObject returns.
                    menu = new EventDetails(response.optJSONObject("daily_menu"));
                }

                @Override
                public void onError(String code) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });
            ApiRequest task = rb.build();
            clearPendingLoaders();
            addLoader(task);
        } else {
            clearPendingLoaders();
        }

        // The holder, background and loader are set up before the base class call.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            menu = (EventDetails) savedInstanceState.getSerializable("daily_menu_item");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is written when menu is null, and onCreate then restores null from the missing
        // key.
        if (menu != null) {
            savedInstanceState.putSerializable("daily_menu_item", menu);
        }
    }

    /**
     * Reloads the menu after a rating change. It clears menu first so that click handlers which
     * check for null ignore taps until the new copy arrives.
     */
    @Override
    public void onLoaderFinished() {
        menu = null;

        ApiRequest.RequestBuilder rb = ApiRequest.RequestBuilder.get(
                new ApiQuery(contentType, itemFilter, itemId).getUrl()
        );
        rb.requireAuth();
        rb.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isCached) {
                // The new menu replaces the old one, but on the UI thread only the ratings block
                // is rebound. The title, price and sections keep what they showed before.
                menu = new EventDetails(response.optJSONObject("daily_menu"));
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupRetryButtons();
                        }
                    });
                }
            }

            @Override
            public void onError(String code) {
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });
        ApiRequest task = rb.build();
        task.submit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_daily_menu;
    }
}
