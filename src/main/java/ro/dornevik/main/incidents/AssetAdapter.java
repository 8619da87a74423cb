/*
 * Shows a message's assets as tappable thumbnails and reports each tap to IncidentDetailAdapter's
 * listener with the tapped asset. It keeps the list it is given by reference, so the list's owner
 * decides when its contents change and must notify the adapter. IncidentDetailAdapter builds one
 * of these for every message that has assets and sets it on a horizontal row.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.models.incidents.IncidentMessage;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class AssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied; the caller's list is used directly.
     */
    private ArrayList<IncidentMessage.MessageAsset> assets;

    private Context context;
    private IncidentDetailAdapter.IncidentDetailListener listener;

    public AssetAdapter(ArrayList<IncidentMessage.MessageAsset> assets, Context context, IncidentDetailAdapter.IncidentDetailListener listener) {
        this.assets = assets;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, so every holder passed to onBindViewHolder is an
        // AssetViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    /**
     * The cast cannot fail because onCreateViewHolder only ever returns AssetViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((AssetViewHolder) holder).bind(assets.get(position), listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(LayoutInflater.from(context), parent);
    }

    private static class AssetViewHolder extends RecyclerView.ViewHolder{

        private ICSimpleDraweeView thumbnail;

        public AssetViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_message_asset_thumbnail, container, false));
            thumbnail = itemView.findViewById(R.id.image);
        }

        private void bind(final IncidentMessage.MessageAsset messageAsset, final IncidentDetailAdapter.IncidentDetailListener listener) {
            thumbnail.setImageURI(messageAsset.getUri());
            // The whole thumbnail row is clickable, not only the image view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAssetClick(messageAsset);
                }
            });
        }
    }
}
