/*
 * Shows address suggestions as rows of text, each with a bottom divider that is hidden on the
 * final row. The adapter keeps its own copy of the addresses, so changes to the caller's list are
 * not shown until setAddresses copies them in again. Tapping a row's text hands the whole TextPair
 * to AddressSelectListener, although only its subtitle is displayed.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.pair.TextPair;
import ro.dornevik.main.toolbox.ICTextView;

public class AddressAutocompleteAdapter extends RecyclerView.Adapter<AddressAutocompleteAdapter.AddressViewHolder> {

    /**
     * Owned by the adapter; both the constructor and setAddresses copy elements into it rather
     * than keeping the caller's list.
     */
    private ArrayList<TextPair> addresses = new ArrayList<>();

    private Context context;
    private AddressSelectListener listener;

    public AddressAutocompleteAdapter(ArrayList<TextPair> addresses, Context context, AddressSelectListener listener) {
        this.addresses.addAll(addresses);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, final int position) {
        // isLast is true only for the final index, so with one address that single row has no
        // divider.
        holder.bind(position == getItemCount() - 1, addresses.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Clears and refills the list, then rebinds every row so that the divider moves to the new
     * last row.
     */
    public void setAddresses(ArrayList<TextPair> addresses){
        this.addresses.clear();
        this.addresses.addAll(addresses);
        notifyDataSetChanged();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(context), parent);
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder{

        private ICTextView addressText;
        private View bottomBorder;

        public AddressViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_address_autocomplete_list_item, container, false));
            addressText = itemView.findViewById(R.id.text);
            bottomBorder = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.bottom_border);
        }

        private void bind(boolean isLast, final TextPair address, final AddressSelectListener listener) {
            addressText.setText(address.getSubtitle());
            // A recycled row gets a new listener on each bind, so a tap always reports the address
            // currently shown.
            addressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddressSelected(address);
                }
            });
            // The view is set to GONE rather than INVISIBLE, so the last row also gives up the
            // divider's space.
            bottomBorder.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    public interface AddressSelectListener{
        void onAddressSelected(TextPair address);
    }
}
