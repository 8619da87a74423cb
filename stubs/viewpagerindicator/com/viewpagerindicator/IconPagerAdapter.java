// Stands in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator); the library is
// only served as an apklib built on the old support library.
package com.viewpagerindicator;

/** A pager adapter that gives an icon for each page. */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
