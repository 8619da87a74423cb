/*
 * Builds the row shown for a place without a manager: the place logo, a subtitle that names the
 * place and a white arrow. The whole row is clickable through the listener passed to
 * bindNoManager.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class RedeemNoManagerViewHolder extends RecyclerView.ViewHolder {
    private ICSimpleDraweeView logo;
    private ICTextView subtitle;
    private ImageView arrow;

    public RedeemNoManagerViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_no_manager, parent, false));

        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // This is the same 2 dp border used by the other place rows, converted to pixels for the
        // current density.
        int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        DrawableFactory.setCircleShadow(logo, borderSize, itemView.getResources().getColor(R.color.ev_place_section_background));

        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        // The arrow does not depend on the bound place, so it is tinted once at construction and
        // not on every bind.
        arrow.setImageDrawable(DrawableTinter.tint(R.drawable.redeem_account_arrow_right, Color.parseColor("#FFFFFF")));

        subtitle = (ICTextView) itemView.findViewById(R.id.subtitle);
    }

    public void bindNoManager(Place2 place, final View.OnClickListener listener) {
        logo.setImageURI(Uri.parse(place.getLogoUrl()));
        // The place name is inserted into the localized resource string through String.format.
        subtitle.setText(String.format(itemView.getContext().getString(R.string.place_redeem_no_manager_subtitle), place.getName()));
        // The listener is set on the whole row and replaces any listener from an earlier bind.
        itemView.setOnClickListener(listener);
    }
}
