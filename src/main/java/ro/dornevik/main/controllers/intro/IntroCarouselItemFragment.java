/*
 * Shows one intro page whose background, image, title and subtitle come from an IntroItem,
 * coloured by an IntroStyle. Both objects arrive through newInstance and are saved as Serializable
 * bundle entries. onCreate reads them back before onCreateView uses them, so they survive
 * recreation.
 */
package ro.dornevik.main.controllers.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.intro.IntroItem;
import ro.dornevik.main.intro.IntroStyle;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Single page of the intro carousel
 */
public final class IntroCarouselItemFragment extends Fragment
{
    /**
     * Set by newInstance. After the system recreates the fragment through the empty constructor,
     * this is filled only from the saved state in onCreate.
     */
    private IntroItem item;
    private IntroStyle style;
    /**
     * Use {@link #newInstance} instead.
     */
    public IntroCarouselItemFragment()
    {
    }

    /**
     * Creates new fragment
     */
    public static IntroCarouselItemFragment newInstance(IntroItem i, IntroStyle s)
    {
        final IntroCarouselItemFragment f = new IntroCarouselItemFragment();
        f.item = i;
        f.style = s;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh instance, so the fields set by newInstance are kept.
        // Otherwise the values stored under the same keys in onSaveInstanceState replace them.
        if(savedInstanceState != null)
        {
            this.item = (IntroItem)savedInstanceState.getSerializable("intro_item");
            this.style = (IntroStyle)savedInstanceState.getSerializable("intro_style");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // false leaves attaching the view to the container to the fragment manager.
        View result = inflater.inflate(R.layout.fragment_intro_carousel_item, container, false);

        result.setBackgroundColor(style.getBackgroundColor());


        ImageView imageView = (ImageView) result.findViewById(R.id.image);
        imageView.setImageDrawable(item.getImage(getContext()));

        ICTextView titleView = (ICTextView)result.findViewById(R.id.title);
        titleView.setTextColor(style.getTitleColor());
        titleView.setText(item.getTitle(getContext()));

        ICTextView subtitleView = (ICTextView) result.findViewById(R.id.subtitle);
        subtitleView.setTextColor(style.getTextColor());
        subtitleView.setText(item.getSubtitle(getContext()));

        return result;
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putSerializable("intro_item", item);
        outState.putSerializable("intro_style", style);
    }
}
