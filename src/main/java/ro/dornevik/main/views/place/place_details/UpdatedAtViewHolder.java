/*
 * Builds a row showing the localized "updated at" hint followed by a date that bindUpdatedAt
 * assembles from the parts of a DateHelper.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class UpdatedAtViewHolder extends RecyclerView.ViewHolder {
    private ICTextView text;

    public UpdatedAtViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_updated_at, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(context));
        text = (ICTextView) itemView.findViewById(com.facebook.R.id.text);
    }

    public void bindUpdatedAt(DateHelper updatedAEventDateHelper) {
        // The text has the form: hint, weekday, comma, short month name, day, comma, year. No
        // space is added between the hint and the weekday, so any separator must come from the
        // string resource itself.
        text.setText(itemView.getResources().getString(R.string.place_updated_at_hint)
            + updatedAEventDateHelper.getWeekdayName()
            + ", "
            + updatedAEventDateHelper.getShortMonthName()
            + " "
            + updatedAEventDateHelper.getDayWithoutZero()
            + ", "
            + updatedAEventDateHelper.getYear());
    }
}
