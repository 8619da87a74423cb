package ro.dornevik.main.views.profile;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Grid cell for one profile: its cover with the name. It sets no click listener, so taps reach the
 * list's item click.
 */
public class ProfileItemView extends RecyclerView.ViewHolder {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public ProfileItemView(Context context, ViewGroup parent) {
        // The parent is passed only so the XML layout params apply; the list attaches the row.
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_linked_profiles_list_item, parent, false));

        name = (ICTextView) itemView.findViewById(R.id.name);
        image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
    }

    /**
     * The cover URL must be non-null, since Uri.parse throws on a null string.
     */
    public void bind(Place2 place) {
        name.setText(place.getName());
        ImageLoader2.loadImage(image, Uri.parse(place.getCoverUrl()));
    }
}
