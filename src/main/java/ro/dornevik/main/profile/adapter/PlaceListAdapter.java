/*
 * Lists a caller-owned list of places in a RecyclerView. A loading row is added at the end while
 * the shared loading flag is set, and a single not-found row appears when the list is null or
 * empty. getItemCount and getItemViewType encode the same layout, and onCreateViewHolder builds a
 * holder for each type code. onBindViewHolder binds place rows with the shared selection flag and
 * listener callbacks, and binds the not-found row with the profile.
 */
package ro.dornevik.main.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileNotFoundPlacesView;
import ro.dornevik.main.views.profile.EVProfilePlaceListItemView;

/**
 * Adapter for a list of places; a loading row is appended while more are loading.
 */
public class PlaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Given only to the not-found row when it is bound.
     */
    private UserProfile profile;
    /**
     * Shared with the caller and read at each count, so toggling it needs a notify call before the
     * loading row appears or disappears.
     */
    private AtomicBoolean loadingFlag;
    private AtomicBoolean selectionFlag;
    private PlaceActionListener listener;
    /**
     * Stored by reference, not copied.
     */
    private ArrayList<Place2> places;

    public PlaceListAdapter(Context context, UserProfile profile, ArrayList<Place2> places, AtomicBoolean selectionFlag, AtomicBoolean loadingFlag, PlaceActionListener listener){
        this.context = context;
        this.profile = profile;
        this.places = places;
        this.selectionFlag = selectionFlag;
        this.loadingFlag = loadingFlag;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(places != null && !places.isEmpty()) {
            // Example: 2 places with loading set give 3 rows; position 2 is the loading row.
            return places.size() + (loadingFlag.get() ? 1 : 0);
        } else {
            // Null and empty lists both produce one not-found row, and the loading flag is not
            // consulted.
            return 1; // show one entry for "empty list".
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(places != null && !places.isEmpty()) {
            // Positions past the last place belong to the loading row.
            if(position >= places.size()){
                return 2; // LOADING VIEW
            } else {
                return 0; // PLACE ITEM VIEW
            }
        } else {
            return 1; // NOT FOUND PLACE VIEW
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof EVProfilePlaceListItemView.PlaceItemViewHolder){
            // Place holders are created only for type 0, so the position is below places.size().
            final Place2 p = places.get(position);
            ((EVProfilePlaceListItemView.PlaceItemViewHolder) holder).getItemView().bind(new EVProfilePlaceListItemView.PlaceItemListener() {
                @Override
                public void onRemoveClick() {
                    listener.onPlaceClick(p);
                }

                @Override
                public void onItemClick() {
                    listener.onPlaceSaveToggle(p);
                }
            }, p, selectionFlag);
        }else if(holder instanceof EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder){
            ((EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder) holder).getItemView().bind(profile);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0){
            return new EVProfilePlaceListItemView.PlaceItemViewHolder(context);
        }else if(viewType == 1){
            return new EVProfileNotFoundPlacesView.NotFoundPlacesViewHolder(context);
        }else {
            // Type 2 and any unmatched code get a loading row, which onBindViewHolder leaves
            // unbound.
            return new EVLoadingListItem.ViewHolder(context);
        }
    }

    public interface PlaceActionListener {
        void onPlaceClick(Place2 place);

        void onPlaceSaveToggle(Place2 place);
    }
}
