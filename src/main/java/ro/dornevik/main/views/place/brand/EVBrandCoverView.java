/*
 * Inflates the brand cover layout into this view and keeps its two image views, cover and logo,
 * for calling code to reach through the getters.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class EVBrandCoverView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICSimpleDraweeView logo;

    public EVBrandCoverView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_cover_view,this);
        // The two-argument inflate with this as the root attaches the layout's children to this
        // view, which is why these findViewById calls can find them; they must run after
        // inflation.
        this.cover = (ICSimpleDraweeView) this.findViewById(R.id.cover);
        this.logo = (ICSimpleDraweeView) this.findViewById(R.id.logo);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public ICSimpleDraweeView getLogo() {
        return logo;
    }
}
