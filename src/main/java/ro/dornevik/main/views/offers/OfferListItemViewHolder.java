/*
 * Builds one offer tile for a RecyclerView and fills it for each offer. The constructor inflates
 * the layout, gives its background a border-and-shadow drawable and looks up every view once. bind
 * then sets the tile background, the optional place row, the offer type, the photo and the name,
 * and pads the tile unevenly according to which Side of the row it sits on.
 */
package ro.dornevik.main.views.offers;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.model.Offer;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICTextView;

public class OfferListItemViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout wrapper;

    private SimpleDraweeView image;
    private SimpleDraweeView locationLogo;

    private ICTextView name;
    private ICTextView locationName;
    private ICTextView type;

    private LinearLayout locationWrapper;

    /**
     * Which side of a row the tile occupies; in bind it only changes the horizontal padding.
     */
    public enum Side {RIGHT, LEFT}

    /**
     * Field initializers run right after the super call, so itemView is already set here; 5dp is
     * converted to pixels, for example 10 px at a screen density of 2.
     */
    private int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());
    private int doublePadding = 2 * padding;

    public OfferListItemViewHolder(Context context, ViewGroup itemViewParent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_offers_list_item, itemViewParent, false));

        LinearLayout itemBackground = (LinearLayout) itemView.findViewById(R.id.item_background);
        ViewUtils.setBackgroundCompat(itemBackground, DrawableFactory.getBorderAndShadowDrawable(context.getResources().getColor(R.color.ev_offers_background), context.getResources().getColor(R.color.ev_offers_border)));
        wrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);
        image = (SimpleDraweeView) itemView.findViewById(R.id.item_image);
        locationLogo = (SimpleDraweeView) itemView.findViewById(R.id.item_location_logo);
        name = (ICTextView) itemView.findViewById(R.id.item_name);
        locationName = (ICTextView) itemView.findViewById(R.id.item_location_name);
        type = (ICTextView) itemView.findViewById(R.id.item_type);
        locationWrapper = (LinearLayout) itemView.findViewById(R.id.item_location_wrapper);
    }

    /**
     * backgroundRes is a drawable resource id, applied to the inner wrapper on every bind.
     */
    public void bind(final Offer offer, Side side, int backgroundRes) {
        wrapper.setBackgroundResource(backgroundRes);

        // The place row is hidden when there is no place and made visible again otherwise, because
        // a recycled tile may still carry the previous offer's visibility.
        if (offer.getPlace() == null) {
            locationWrapper.setVisibility(View.GONE);
        } else {
            locationName.setText(offer.getPlace().getName());
            Uri uri = Uri.parse(offer.getPlace().getLogoUrl());
            ImageLoader2.load(locationLogo, uri);
            locationWrapper.setVisibility(View.VISIBLE);
        }

        // The type label is always prefixed with a hash sign and a space.
        type.setText("# " + offer.getOfferTypeLabel());
        Uri uri = Uri.parse(offer.getPhotoUrl());
        ImageLoader2.load(image, uri);
        name.setText(offer.getName());

        // Left tiles get double padding on the left and single on the right; right tiles get the
        // reverse. With 10 px padding a LEFT tile gets 20, 10, 10, 10 (left, top, right, bottom),
        // so two adjacent tiles are 20 px apart, the same as their outer edges.
        wrapper.setPadding(side == Side.LEFT ? doublePadding : padding, padding, side == Side.LEFT ? padding : doublePadding, padding);
    }
}
