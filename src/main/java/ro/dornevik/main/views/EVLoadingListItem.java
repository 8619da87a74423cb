/*
 * A list footer row that inflates a progress layout into itself and tints its spinner with the
 * app's primary color. The nested ViewHolder builds its own item, so an adapter can create it from
 * a Context alone.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

public class EVLoadingListItem extends RelativeLayout {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(Context context) {
            super(new EVLoadingListItem(context));
        }
    }

    public EVLoadingListItem(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.loading_list_item, this);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_screen_progress_bar);
        // SRC_ATOP keeps the spinner drawable's shape and alpha while replacing its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
    }
}
