/*
 * Feeds a RecyclerView with one row per city in the app settings. Each row shows the city's cover
 * image and a check mark if it is the currently selected city. Where the city has a realm, tapping
 * the row reports the city to an OnCityClickListener. The city array is read once in the
 * constructor, but the selected city is looked up again on every bind, so only the check mark
 * follows later changes to the settings. Each row's wrapper is shrunk to half its laid-out height
 * on the holder's first draw.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.data.City;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Snapshot taken at construction; rows index straight into this array, so getItemCount and
     * onBindViewHolder agree as long as it is not replaced.
     */
    private City[] cities;
    private OnCityClickListener listener;

    public CitiesAdapter(Context context, OnCityClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.cities = EVAppController.getInstance().getAppSettings().getCities();
    }

    @Override
    public int getItemCount() {
        return cities.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        City city = cities[position];

        ((CityViewHolder) holder).bind(city, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(context, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder type, which lets onBindViewHolder cast without checking.
        return 0;
    }


    private static class CityViewHolder extends RecyclerView.ViewHolder {
        private ICSimpleDraweeView image;
        private ViewGroup wrapper;
        private ImageView checkbox;

        private CityViewHolder(Context ctx, ViewGroup parent) {
            super(LayoutInflater.from(ctx).inflate(R.layout.popup_cities_list_item, parent, false));

            wrapper = (ViewGroup) itemView.findViewById(R.id.item_wrapper);

            // Halve the wrapper's height once, before its first draw
            wrapper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = wrapper.getLayoutParams();
                    // Integer division rounds down, so a wrapper laid out at 301 px becomes 150
                    // px.
                    params.height = wrapper.getHeight() / 2;
                    wrapper.setLayoutParams(params);

                    wrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels the pending draw, so the row is not drawn at full
                    // height first; removing the listener just above keeps later frames from
                    // halving it again.
                    return false;
                }
            });

            image = (ICSimpleDraweeView) itemView.findViewById(com.facebook.R.id.image);
            checkbox = (ImageView) itemView.findViewById(com.facebook.R.id.checkbox);

            checkbox.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.cities_popup_checkbox, itemView.getResources().getColor(R.color.ev_cities_popup_title_checkbox)));
        }

        private void bind(final City city, final OnCityClickListener listener) {
            // The click listener is cleared rather than left alone because holders are reused;
            // otherwise a city without a realm could keep the click of the city last bound here.
            if (city.getRealm() == null) {
                wrapper.setOnClickListener(null);
            } else {
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onCityClick(city);
                    }
                });
            }
            int imageRes = city.getCoverImage();
            // The cover is a drawable resource id, turned into a res: URI whose path is the id in
            // decimal so the drawee view loads it like any other image URI.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(imageRes))
                    .build();
            image.setImageURI(uri);

            City checkedCity = EVAppController.getInstance().getAppSettings().getCurrentCity();

            // Both branches set visibility, since a recycled row may still show the mark it had
            // for another city.
            if (checkedCity != null && checkedCity.equals(city)) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }
    }

    public interface OnCityClickListener {
        void onCityClick(City city);
    }
}
