/*
 * Shows the images picked for a new incident, followed by an "add" tile that is left out once six
 * or more images are present. The image list is read from the incident on every call, so counts
 * follow the incident's current list, but the owner must notify the adapter after changing it. A
 * tap on an image reports that image, and a tap on the add tile asks the listener to add one,
 * through NewImagesListener.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class NewImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EVIncidentNewItem incident;

    private Context context;

    private NewImagesListener listener;

    public NewImagesAdapter(EVIncidentNewItem incident, Context context, NewImagesListener listener) {
        this.incident = incident;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the image count are images (type 0); the single extra position after
        // them is the add tile (type 1).
        if (position < incident.getImages().size()){
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add tile only while fewer than 6 images exist. For example, 3
        // images give 4 items with the tile last, and 6 images give 6 items with no tile.
        return incident.getImages().size() < 6 ? incident.getImages().size() + 1 : incident.getImages().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder type was chosen by position in getItemViewType, so an image holder is only
        // bound at an index inside the image list. Elements are cast to EVCreateItemImage.
        if(holder instanceof ImageItemViewHolder) {
            ((ImageItemViewHolder) holder).bind((EVCreateItemImage) incident.getImages().get(position), listener);
        }else if(holder instanceof AddImageViewHolder) {
            ((AddImageViewHolder) holder).bindAddButton(listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gives an image tile; every other type gives the add tile.
        if (viewType == 0) {
            return new ImageItemViewHolder(LayoutInflater.from(context), parent);
        }
        return new AddImageViewHolder(LayoutInflater.from(context), parent);
    }

    private static class ImageItemViewHolder extends RecyclerView.ViewHolder{

        private ICSimpleDraweeView image;

        public ImageItemViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.fragment_incident_new_images_image, container, false));
            image = itemView.findViewById(com.facebook.R.id.image);
        }

        private void bind(final EVCreateItemImage image, final NewImagesListener listener) {
            this.image.setImageURI(image.getThumbnailUri());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onImageClick(image);
                }
            });
        }
    }

    private static class AddImageViewHolder extends RecyclerView.ViewHolder{

        public AddImageViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.fragment_incident_new_images_add, container, false));
        }

        /**
         * The add tile carries no data, so binding only sets its click listener.
         */
        private void bindAddButton(final NewImagesListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddImage();
                }
            });
        }
    }

    /**
     * onAddImage fires from the add tile, and onImageClick passes the tapped image's own object
     * rather than its position.
     */
    public interface NewImagesListener{
        public void onAddImage();
        public void onImageClick(EVCreateItemImage image);
    }
}
