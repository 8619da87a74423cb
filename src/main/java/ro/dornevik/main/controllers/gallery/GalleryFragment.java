/*
 * Hosts a swipeable picture gallery: a ViewPager whose TitledPagerAdapter gets image URLs and
 * captions from the fragment arguments. newInstance builds a one-picture gallery with a title and
 * start position 0, and onResume puts that title into the main activity's bar. Arguments are read
 * once in onCreate, before onCreateView builds the pager from them.
 */
package ro.dornevik.main.controllers.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.pager.TitledPagerAdapter;

public class GalleryFragment extends Fragment {

    private ArrayList<String> galleryUrls;
    private ArrayList<String> captions;
    private String title;

    public static GalleryFragment newInstance(String title, String itemUrl) {
        Bundle bundle = new Bundle();
        // Wraps the single URL in a one-element list under "gallery_array"; no "captions_array" is
        // stored, so captions stays null for a fragment built this way.
        bundle.putStringArrayList("gallery_array", new ArrayList<String>(){{add(itemUrl);}});
        bundle.putString("title", title);
        bundle.putInt("scroll_to_position", 0);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, yet onCreateView still reads
        // "scroll_to_position" from getArguments.
        if (getArguments() != null) {
            galleryUrls = getArguments().getStringArrayList("gallery_array");
            captions = getArguments().getStringArrayList("captions_array");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery_viewpager, container, false);
        TitledPagerAdapter adapter = new TitledPagerAdapter(getChildFragmentManager(), galleryUrls, captions);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Starts on the page stored under "scroll_to_position", which newInstance sets to 0, the
        // first picture.
        pager.setCurrentItem(getArguments().getInt("scroll_to_position"));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null) {
            // Runs on every resume, so the title and the display and sliding flags come back after
            // returning from another screen.
            activity.setTitle2(title, true);
            activity.setDisplayFlag(true);
            activity.setSlidingEnabled2(true);
        }
    }
}
