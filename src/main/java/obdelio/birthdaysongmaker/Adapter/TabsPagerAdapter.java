/*
 * Supplies two QuotesListFragment pages for a tabbed pager, each given its page position, and
 * titles them from the given array, which needs at least two entries. instantiateItem records the
 * tag of each fragment the base class creates or restores. getFragment can then find the live
 * fragment for a position through the FragmentManager.
 */
package obdelio.birthdaysongmaker.Adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import obdelio.birthdaysongmaker.Fragment.QuotesListFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public FragmentManager mFragmentManager;
    public Map<Integer, String> mFragmentTags;
    public CharSequence[] titles;

    public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles) {
        super(fm);
        mFragmentManager = fm;
        mFragmentTags = new HashMap<>();
        this.titles = titles;
    }

    /**
     * Returns null for a position the pager has not yet instantiated.
     */
    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag != null) {
            return mFragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made only when the base class has no fragment for this position. Its
        // category is the position plus one, through setIndex.
        QuotesListFragment quoteFragment=new QuotesListFragment();
        quoteFragment.setIndex(position);
        return quoteFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager re-instantiate every page on each
        // notifyDataSetChanged instead of keeping it.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            String tag = ((Fragment) obj).getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
