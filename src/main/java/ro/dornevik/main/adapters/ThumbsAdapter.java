/*
 * Shows image thumbnails in a RecyclerView, each loaded from a URL string into an
 * ICSimpleDraweeView. The layout's root is the drawee view itself, so the holder keeps it directly
 * and binding only sets the URI.
 */
package ro.dornevik.main.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ThumbViewHolder> {

    private ArrayList<String> urls;

    public ThumbsAdapter(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        // Each bind replaces the URI, so a recycled thumb shows the image for its new position.
        Uri uri = Uri.parse(urls.get(position));
        holder.thumb.setImageURI(uri);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public ThumbsAdapter.ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The cast needs the layout's root element to be an ICSimpleDraweeView; inflating without
        // attaching leaves adding the view to the RecyclerView.
        ICSimpleDraweeView itemView = (ICSimpleDraweeView) layoutInflater.inflate(R.layout.image_gallery_thumbs_list_item, parent, false);

        return new ThumbViewHolder(itemView);
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ICSimpleDraweeView thumb;

        public ThumbViewHolder(ICSimpleDraweeView itemView) {
            super(itemView);

            this.thumb = itemView;
        }
    }
}
