/*
 * Feeds a pager with one gallery picture fragment per title, pairing each title with the subtitle
 * at the same index.
 */
package ro.dornevik.main.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ro.dornevik.main.controllers.gallery.GalleryPictureFragment;

public class TitledPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<String> subtitles;

    public TitledPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<String> subtitles) {
        super(fm);
        this.titles = titles;
        this.subtitles = subtitles;
    }

    @Override
    public Fragment getItem(int position) {
        String title = titles.get(position);
        // Subtitles are optional: a null list, or one shorter than titles, gives a null subtitle.
        // For example, three titles and two subtitles leave page 2 without one.
        return GalleryPictureFragment.newInstance(title, subtitles != null && position < subtitles.size() ? subtitles.get(position) : null);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

}
