/*
 * Supplies the intro carousel's pages: one IntroCarouselItemFragment per IntroItem, each given the
 * shared IntroStyle. getIconResId returns 0 and getPageTitle returns an empty title for every
 * page, so the pager indicator has no icon or label to show.
 */
package ro.dornevik.main.adapters;

import androidx.fragment.app.Fragment;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import ro.dornevik.main.controllers.intro.IntroCarouselItemFragment;
import ro.dornevik.main.intro.IntroItem;
import ro.dornevik.main.intro.IntroStyle;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements IconPagerAdapter {
    private ArrayList<IntroItem> tabs;
    private IntroStyle callbacks;

    public TabsPagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<IntroItem> tabs, IntroStyle callbacks) {
        super(fm);
        this.tabs = tabs;
        this.callbacks = callbacks;
    }

    @Override
    public Fragment getItem(int position) {
        IntroItem introItem = tabs.get(position);
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
        // position yet.
        return IntroCarouselItemFragment.newInstance(introItem, callbacks);
    }


    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getIconResId(int i) {
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
