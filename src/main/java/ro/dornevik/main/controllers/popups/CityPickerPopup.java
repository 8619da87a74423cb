/*
 * Shows a full-screen list of cities styled with the nav bar colors and reports a pick through
 * CitySelectListener. Tapping a city calls the listener only when it differs from the saved
 * current city, then closes the popup either way. When no current city is saved, the close button
 * is hidden and inert, leaving the list as the visible way out.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.adapters.CitiesAdapter;
import ro.dornevik.main.data.City;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class CityPickerPopup extends PopupWindow {
    private Context context;
    private CitySelectListener listener;

    /**
     * Receives only a city that differs from the saved one, or any city when none is saved.
     */
    public interface CitySelectListener {
        public void onCitySelected(City city);
    }

    public CityPickerPopup(Context context, OnDismissListener onDismissListener, CitySelectListener listener) {
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.listener = listener;

        // Content is built before the dismiss listener is attached.
        setupCitiesView();
        setOnDismissListener(onDismissListener);
    }

    private void setupCitiesView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_cities, null);

        int navBarBackgroundColor = context.getResources().getColor(R.color.nav_bar_bg_color);
        int navBarTextColor = context.getResources().getColor(R.color.nav_bar_items_color);
        ICTextView title = (ICTextView) contentView.findViewById(R.id.cities_title);
        title.setTextColor(navBarTextColor);
        RelativeLayout titleBar = (RelativeLayout) contentView.findViewById(R.id.cities_title_bar);
        titleBar.setBackgroundColor(navBarBackgroundColor);
        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.close_button);

        // Read once while building, so the close button doesn't change if a city gets saved while
        // the popup is open.
        boolean cityIsSet = EVAppController.getInstance().getAppSettings().getCurrentCity() != null;
        // INVISIBLE keeps the button's space in the title bar while hiding it.
        closeBtn.setVisibility(cityIsSet ? View.VISIBLE : View.INVISIBLE);
        closeBtn.setOnClickListener(cityIsSet ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        } : null);
        closeBtn.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.close_modal, navBarTextColor));

        RecyclerView citiesRecycler = (RecyclerView) contentView.findViewById(R.id.cities_recycler);
        CitiesAdapter adapter = new CitiesAdapter(context, new CitiesAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(City selectedCity) {
                City savedCity = EVAppController.getInstance().getAppSettings().getCurrentCity();

                // City.equals decides sameness; picking the saved city again just closes the popup
                // without calling the listener.
                if (savedCity == null || !savedCity.equals(selectedCity)) {
                    if (listener != null) {
                        listener.onCitySelected(selectedCity);
                    }
                }

                // Runs for every tap, whether or not the listener was called.
                dismiss();
            }
        });
        citiesRecycler.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        citiesRecycler.setLayoutManager(llm);

        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(contentView);
    }

    public void showAtBottom(View parentView) {
        super.showAtLocation(parentView, 80, 0, 0);
    }
}
