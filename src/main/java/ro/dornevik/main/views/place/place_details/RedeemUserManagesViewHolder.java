/*
 * Builds a row for a place shown with the user's own picture and the place's name. Only the hint
 * text is clickable, through the listener given to bindUserManages.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class RedeemUserManagesViewHolder extends RecyclerView.ViewHolder {
    private ICSimpleDraweeView logo;
    private ICTextView placeName;
    private ICTextView hint;

    public RedeemUserManagesViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_user_manages, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));

        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // This is a 2 dp border in pixels, matching the other place rows.
        int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        DrawableFactory.setCircleShadow(logo, borderSize, itemView.getResources().getColor(R.color.ev_place_section_background));
        placeName = (ICTextView) itemView.findViewById(R.id.place_name);
        hint = (ICTextView) itemView.findViewById(R.id.hint);
    }

    public void bindUserManages(Place2 place, final View.OnClickListener listener) {
        // Only the hint view receives the listener; taps elsewhere on the row are not handled
        // here.
        hint.setOnClickListener(listener);
        // The image comes from the session manager's user picture and not from the place, so it is
        // the same for whichever place is bound.
        logo.setImageURI(Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture()));
        placeName.setText(place.getName());
    }
}
