/*
 * Shows a saved place's details through PlaceDetailsAdapter, plus back and delete actions in the
 * header. The Place2 comes from newInstance through a field and is carried across recreation by
 * onSaveInstanceState and onCreate. Contact taps open phone, web or email actions, address taps
 * open a map at the place's coordinates, and schedule taps open a popup of business hours. As in
 * the event screens, each handler checks the current activity and branches on EVOfflineActivity,
 * through handleDisconnect(), or EVMainActivity.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.AppConfig.ActionBarColors;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.offline.home.PlaceDetailsAdapter;
import ro.dornevik.main.place.adapters.ScheduleAdapter;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.BottomConfirmPopup;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class OfflinePlaceFragment extends Fragment
{
    /**
     * Must be non-null by the time onCreateView runs, since that method reads the name and hands
     * the place to the adapter.
     */
    private Place2 place;

    /**
     * Assigned in onCreateView; its adapter gets the listener built by createActionListener.
     */
    private ListView placeList;

    private void showSchedule()
    {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            // Without business hours nothing is shown, so a schedule tap then has no visible
            // effect.
            if (place != null && place.getBusinessHours() != null) {
                // Inflated with a null parent because the content goes into a popup, not into this
                // fragment's layout.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View content = inflater.inflate(R.layout.place_schedule_popup, null);
                ListView list = (ListView) content.findViewById(R.id.schedule_list);
                list.setAdapter(new ScheduleAdapter(getContext(), place.getBusinessHours()));

                String title = getResources().getString(R.string.place_popup_schedule_title);

                final BasePopup dialog = new BasePopup(content, activity);
                dialog.setLeftIcon(R.drawable.place_contact_schedule);
                dialog.setTitle(Html.fromHtml(title));
                dialog.showCloseButton();
                dialog.showContent();
                // Anchored to this fragment's root view, which exists only after onCreateView has
                // run.
                dialog.show(getView());
                dialog.showContent();
            }
        }
    }

    /**
     * Builds a new listener on each call; its methods read the place field when tapped, not when
     * the listener is built.
     */
    private PlaceDetailsAdapter.PlaceDetailsListener createActionListener()
    {
        return new PlaceDetailsAdapter.PlaceDetailsListener() {
            @Override
            public void onContactClicked(ContactDetail detail)
            {
                // Types with no case here are ignored. A phone tap acts only under EVMainActivity.
                // Under EVMainActivity, website and Facebook links both open a LinkWebFragment
                // titled with the place name.
                switch (detail.getType())
                {
                    case PHONE:
                    {
                        Activity activity = getActivity();
                        if(activity != null && !activity.isFinishing() && activity instanceof EVMainActivity)
                            ((EVMainActivity)activity).callPhone(detail.getValue());
                    }
                        break;
                    case WEBSITE_URL:
                        if (OfflinePlaceFragment.this.getActivity() instanceof EVMainActivity)
                            ((EVMainActivity) OfflinePlaceFragment.this.getActivity()).showFragment(new LinkWebFragment(place.getName(), detail.getValue()), false);
                        break;
                    case FACEBOOK_URL:
                        if (OfflinePlaceFragment.this.getActivity() instanceof EVMainActivity)
                            ((EVMainActivity) OfflinePlaceFragment.this.getActivity()).showFragment(new LinkWebFragment(place.getName(), detail.getValue()), false);
                        break;
                    case CONTACT_EMAIL:
                    {
                        // Builds an email share: the recipient is the detail value, the subject is
                        // fixed and the body is the app name, and the message/rfc822 type asks for
                        // apps that handle email.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { detail.getValue() });
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
                        // The chooser lets the user pick a mail app; when no activity can take the
                        // intent, the exception is caught and a short toast is shown instead.
                        try {
                            startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }

            @Override
            public void onAddressClicked()
            {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    // Offline hosts open a map through handleDisconnect(), while the main activity
                    // starts navigation to the same coordinates.
                    if(activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity) activity).handleDisconnect().openMap(place.getLocation().getLat(), place.getLocation().getLon());
                    }
                    else if (activity instanceof EVMainActivity) {
                        ((EVMainActivity)activity).getNavigator().openNavigation(place.getLocation().getLat(), place.getLocation().getLon());
                    }
                }
            }

            @Override
            public void onScheduleClicked() {
                // Schedule taps go to showSchedule, which applies its own activity and data
                // checks.
                showSchedule();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restored from the key onSaveInstanceState writes; on first creation the place comes
            // from newInstance instead.
            place = (Place2) savedInstanceState.getSerializable("place");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_offline_place, container, false);
        ImageView backButton = (ImageView) layout.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentActivity activity = getActivity();

                if(activity != null && !activity.isFinishing())
                {
                    // Offline hosts go back through handleDisconnect(), the main activity through
                    // its normal back handling, and any other host does nothing.
                    if(activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity)activity).handleDisconnect().goBack();
                    }
                    else if(activity instanceof EVMainActivity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        ICTextView title = (ICTextView) layout.findViewById(R.id.title_text_view);
        title.setText(place.getName());

        EVActionBarButton deleteBtn = (EVActionBarButton) layout.findViewById(R.id.delete_button);
        deleteBtn.bind(ActionBarColors.getDeleteButtonColors());
        deleteBtn.setAction(new Runnable() {
            @Override
            public void run() {

                // Looked up at tap time, so a detached or finishing activity skips the popup.
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                {
                    BottomConfirmPopup confirmPopup = new BottomConfirmPopup(activity,
                            activity.getString(R.string.ev_offline_remove_are_you_sure),
                            activity.getResources().getString(R.string.label_cancel),
                            activity.getResources().getString(R.string.label_delete),
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Checked again because the confirm answer can come after the
                                    // fragment has left its activity.
                                    FragmentActivity activity = OfflinePlaceFragment.this.getActivity();
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        // Removes the place from the saved settings before leaving
                                        // the screen, then confirms with a long toast.
                                        EVAppController.getInstance().getSettings().removeSavedPlace(place);
                                        if(activity instanceof EVOfflineActivity) {
                                            ((EVOfflineActivity) activity).handleDisconnect().goBack();
                                        }
                                        else if (activity instanceof EVMainActivity) {
                                            activity.onBackPressed();
                                        }
                                        Toast.makeText(activity, R.string.ev_offline_removed_hint, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                    );
                    // The confirm popup is anchored to the delete button.
                    confirmPopup.showAtBottom(deleteBtn);
                }
            }
        });

        placeList = (ListView) layout.findViewById(R.id.place_list_view);
        // The adapter gets the place and the listener, so its row taps call back into the methods
        // built by createActionListener.
        PlaceDetailsAdapter adapter = new PlaceDetailsAdapter(getContext(), createActionListener(), place);
        placeList.setAdapter(adapter);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final Activity activity = getActivity();
        // Only EVMainActivity hosts refresh the action bar and enable sliding on resume.
        if(activity != null && !activity.isFinishing() && activity instanceof EVMainActivity)
        {
            EVMainActivity mainActivity = (EVMainActivity) activity;
            mainActivity.updateActionBar();
            mainActivity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Because newInstance sets the place only in a field, this saved copy is what onCreate
        // restores after recreation.
        outState.putSerializable("place", place);
    }

    /**
     * Stores the place in a field rather than in arguments and logs a profile analytics event on
     * each call, with no organizer id.
     */
    public static OfflinePlaceFragment newInstance(Place2 offlinePlace)
    {
        OfflinePlaceFragment fragment = new OfflinePlaceFragment();
        fragment.place = offlinePlace;
        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, offlinePlace.getId(), null);
        return fragment;
    }
}
