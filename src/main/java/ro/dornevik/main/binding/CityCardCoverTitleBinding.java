/*
 * Base binding for the city cover card: it exposes the cover and title image views and holds the
 * PageCard that a concrete subclass renders through setCityCover. Callers get an instance through
 * inflate, which inflates fragment_city_card_cover_title and returns the binding tied to it.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public abstract class CityCardCoverTitleBinding extends ViewDataBinding {
    public final ICSimpleDraweeView coverImage;
    public final ICSimpleDraweeView titleImage;
    protected PageCard cityCover;

    protected CityCardCoverTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ICSimpleDraweeView coverImage
        , ICSimpleDraweeView titleImage
        , CardView mainWrapper
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.titleImage = titleImage;
    }

    public abstract void setCityCover(PageCard CityCover);

    /**
     * Uses the library's default binding component, then hands off to the four-argument overload,
     * which does the inflation.
     */
    public static CityCardCoverTitleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CityCardCoverTitleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates the layout into root, attaching it only when attachToRoot is
        // true, and returns the binding created for it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_city_card_cover_title, root, attachToRoot, component);
    }
}
