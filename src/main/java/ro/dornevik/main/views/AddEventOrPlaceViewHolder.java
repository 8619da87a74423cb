/*
 * Builds a RecyclerView row that shows a tinted add icon next to a label supplied by the caller,
 * and forwards taps on its button area to the listener the caller passes in. Everything is wired
 * once in the constructor. The holder keeps no references to its views, so the label and listener
 * cannot be changed after creation.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class AddEventOrPlaceViewHolder extends RecyclerView.ViewHolder {

    public AddEventOrPlaceViewHolder(Context context, ViewGroup parent, String label, View.OnClickListener buttonClickListener) {
        // Inflating with attachToRoot false gives the row the parent's layout params but leaves
        // attaching it to the RecyclerView.
        super(LayoutInflater.from(context).inflate(R.layout.ev_add_event_or_place, parent, false));

        ((RelativeLayout)itemView.findViewById(R.id.button_wrapper)).setOnClickListener(buttonClickListener);

        // Make sure to use app theme color
        ImageView imageView = (ImageView) itemView.findViewById(com.facebook.R.id.image);
        Drawable icon = DrawableTinter.getTintedDrawable(R.drawable.add_event_place_icon, itemView.getResources().getColor(R.color.primary_color));
        imageView.setImageDrawable(icon);

        ICTextView textView = (ICTextView) itemView.findViewById(com.facebook.R.id.text);
        textView.setText(label);
    }
}
