/*
 * Shows a two-page pager with sliding tabs titled from the English and Hindi string resources,
 * plus a banner ad and a back button. onCreate builds TabsPagerAdapter with those titles, sets it
 * on the ViewPager, styles the tab strip with the custom_tab layout and the selTab indicator
 * color, then binds the strip to the pager. When a page is selected, the listener fetches that
 * page's fragment from the adapter and calls its onResume directly.
 */
package obdelio.birthdaysongmaker.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import obdelio.birthdaysongmaker.Adapter.TabsPagerAdapter;
import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.TabLayout.SlidingTabLayout;

public class QuotesListActivity extends AppCompatActivity
{
    public SlidingTabLayout tabLayout;
    public RelativeLayout backLayout;
    /**
     * The adapter belongs to this activity and ends with it.
     */
    public TabsPagerAdapter mAdapter;
    /**
     * Fragment of the most recently selected page, or null before any selection or when the
     * adapter returns none.
     */
    public Fragment currentFragment;
    public ViewPager viewPager;
    public AdView adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quotes_list_view);
        adView = findViewById(R.id.adView);

        // As in the player screen, the banner is hidden when loading fails and shown once an ad
        // loads.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                adView.setVisibility(View.VISIBLE);
            }
        });
        findViews();

        // The tabs share the strip's width equally.
        tabLayout.setDistributeEvenly(true);
        CharSequence[] mTitles = {getResources().getString(R.string.English), getResources().getString(R.string.Hindi)};
        // Creating The ViewPagerAdapter and Passing Fragment Manager and Titles for the Tabs.
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), mTitles);
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return ContextCompat.getColor(getApplicationContext(), R.color.selTab);
            }
        });
        // Setting the ViewPager For the SlidingTabsLayout
        tabLayout.setCustomTabView(R.layout.custom_tab, 1);
        viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Binding the strip comes last, after the colorizer, the custom tab view and the pager's
        // adapter are all set.
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public void onPageScrollStateChanged(int arg0)
            {
            }

            // Selecting the second tab calls onResume on the fragment the adapter returns for
            // position 1, in addition to its normal lifecycle calls.
            public void onPageSelected(int position)
            {
                currentFragment = mAdapter.getFragment(position);
                if (currentFragment != null)
                {
                    currentFragment.onResume();
                }
            }
        });
        // Back only finishes the activity; there is nothing else to release here.
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView; onCreate calls it before configuring tabLayout or viewPager.
     */
    public void findViews()
    {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);
        backLayout = findViewById(R.id.back);
    }
}
