/*
 * Hosts the intro carousel: a ViewPager of pages built from an IntroConfig, with a dot indicator,
 * a skip icon and a get-started button, all coloured from the config's style. onCreateView chooses
 * which items to show from the type of the hosting activity, wires the pager, and tracks the
 * selected page in currentPage. That page and the config both survive recreation through the saved
 * state. On the last page the skip icon and dots give way to the get-started button, and both
 * controls end the intro through onSkipClicked.
 */
package ro.dornevik.main.controllers.intro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dornevik.android.tablesoccer.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.adapters.TabsPagerAdapter;
import ro.dornevik.main.controllers.ICCustomVelocityScrollViewPager;
import ro.dornevik.main.controllers.SplashFragment;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.intro.IntroConfig;
import ro.dornevik.main.intro.IntroItem;
import ro.dornevik.main.helpers.DrawableFactory.BackgroundBuilder;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Hosting fragment for the intro pages
 */
public class IntroFragment extends Fragment
{

    /**
     * Inside the main activity the intro is simply backed out of. From the splash screen it stores
     * the current app version code as the last version whose intro was shown, then swaps in the
     * splash fragment. A null or finishing activity, or any other activity type, makes this a
     * no-op.
     */
    private void onSkipClicked()
    {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof EVMainActivity) {
                activity.onBackPressed();
            } else if (activity instanceof EVSplashscreenActivity) {
                EVAppController.getInstance().getSettings().setLastVersionWithShownIntro(
                        DeviceInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext()));
                ((EVSplashscreenActivity)activity).showFragment(new SplashFragment());
            }
        }
    }

    /**
     * Set by newInstance and restored in onCreate. onCreateView reads its style right away, so it
     * has to be present before the view is created.
     */
    private IntroConfig intro;
    private ImageView skipView;
    private ICTextView getStartedView;
    private CirclePageIndicator indicator;

    private TabsPagerAdapter adapter;
    private ICCustomVelocityScrollViewPager pager;

    /**
     * Index of the page on screen, updated by the page listener and saved under current_page so a
     * recreated fragment reopens on the same page.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            currentPage = savedInstanceState.getInt("current_page", 0);
            intro = (IntroConfig)savedInstanceState.getSerializable("intro");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.fragment_intro, null);
        result.setBackgroundColor(intro.getStyle().getBackgroundColor());

        skipView = (ImageView)result.findViewById(R.id.skip);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onSkipClicked();
            }
        });

        // The close icon is tinted with the style's skip colour so it matches the configured
        // palette.
        Drawable skipIcon = DrawableTinter.tint(R.drawable.close_intro, intro.getStyle().getSkipColor());
        skipView.setImageDrawable(skipIcon);

        getStartedView = (ICTextView)result.findViewById(R.id.get_started);
        getStartedView.setTextColor(intro.getStyle().getStartColor());

        // The button background uses the page background colour, is filled with the start colour,
        // and has every corner and side option enabled on the builder.
        BackgroundBuilder backgroundBuilder = new BackgroundBuilder(intro.getStyle().getBackgroundColor());
        backgroundBuilder.setFillColor(intro.getStyle().getStartColor());
        backgroundBuilder.setCorner(BackgroundBuilder.Corner.TOP_LEFT);
        backgroundBuilder.setCorner(BackgroundBuilder.Corner.TOP_RIGHT);
        backgroundBuilder.setCorner(BackgroundBuilder.Corner.BOTTOM_RIGHT);
        backgroundBuilder.setCorner(BackgroundBuilder.Corner.BOTTOM_LEFT);
        backgroundBuilder.setSide(BackgroundBuilder.Side.TOP);
        backgroundBuilder.setSide(BackgroundBuilder.Side.BOTTOM);
        backgroundBuilder.setSide(BackgroundBuilder.Side.LEFT);
        backgroundBuilder.setSide(BackgroundBuilder.Side.RIGHT);
        Drawable buttonDrawable = backgroundBuilder.build();
        ViewUtils.setBackgroundCompat(getStartedView, buttonDrawable);

        // Converts 7 dp and 10 dp to pixels for the screen density. For example, at density 2.0
        // they become 14 and 20 px, used as vertical and horizontal padding.
        int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        int px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        getStartedView.setPadding(px10, px5, px10, px5);

        getStartedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onSkipClicked();
            }
        });



        pager = (ICCustomVelocityScrollViewPager)result.findViewById(R.id.pager);



        indicator = (CirclePageIndicator)result.findViewById(R.id.indicator);
        indicator.setFillColor(intro.getStyle().getDotSelectedColor());
        // A stroke width of zero draws the dots without an outline, so only the selected and page
        // colours show.
        indicator.setStrokeWidth(0);
        indicator.setPageColor(intro.getStyle().getDotColor());




        ArrayList<IntroItem> items;

        FragmentActivity activity = getActivity();
        // The main activity shows every intro item, while any other host shows only the visible
        // subset.
        if(activity != null && activity instanceof EVMainActivity)
            items = intro.getItems();
        else
            items = intro.getVisibleItems();
        // An adapter kept from an earlier view of this same instance is reused rather than
        // rebuilt, so its items stay the ones chosen the first time.
        if(adapter == null)
            adapter = new TabsPagerAdapter(getChildFragmentManager(), items, intro.getStyle());

        pager.setAdapter(adapter);



        indicator.setViewPager(pager);


        // The listener is added after this call, so the restored page is never reported through
        // onPageSelected. The explicit showLastPage call below sets that initial state instead.
        pager.setCurrentItem(currentPage);
        // A final copy so the anonymous listener can capture the list.
        final ArrayList<IntroItem> finalItems = items;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int arg0)
            {
                currentPage = arg0;

                // Example: with 4 items, selecting index 3 shows the get-started button. With an
                // empty list, size()-1 is -1, so no page counts as last.
                showLastPage(currentPage == finalItems.size()-1);
            }
        });

        // initial last page state
        showLastPage(currentPage == items.size()-1);

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();



            FragmentActivity activity = getActivity();
            // Only the main activity gets its action bar refreshed and setSlidingEnabled2(true)
            // applied; any other host is left untouched.
            if(activity != null && activity instanceof EVMainActivity)
            {
                ((EVMainActivity)activity).updateActionBar();

                ((EVMainActivity)activity).setSlidingEnabled2(true);
            }


    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", currentPage);
        outState.putSerializable("intro", intro);
    }
    /**
     * The config is assigned straight to the field rather than through arguments, so
     * onSaveInstanceState is what carries it across recreation.
     */
    public static IntroFragment newInstance(IntroConfig intro)
    {
        IntroFragment result = new IntroFragment();
        result.intro  = intro;
        return result;
    }

    /**
     * Switches between the in-progress controls (skip icon and dots) and the final get-started
     * button. GONE also removes the hidden views from layout.
     */
    private void showLastPage(boolean last)
    {
        skipView.setVisibility(last ? View.GONE : View.VISIBLE);
        indicator.setVisibility(last ? View.GONE : View.VISIBLE);
        getStartedView.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
