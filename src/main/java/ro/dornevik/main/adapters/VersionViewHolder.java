/*
 * Footer row of the side menu that shows the app name and, on a second line, "v" followed by the
 * app's version name. The text is set once when the holder is created and is never bound again.
 */
package ro.dornevik.main.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.toolbox.ICTextView;

class VersionViewHolder extends RecyclerView.ViewHolder {

    private ICTextView text;

    VersionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.menu_left_v2_item_version, parent, false));

        text = itemView.findViewById(R.id.text);
        text.setText(itemView.getResources().getString(com.dornevik.android.tablesoccer.R.string.app_name) + "\nv" + DeviceInfo
            .getAppVersionName(itemView.getContext()));
    }
}
