/*
 * Shows one tab per ViewPager page inside a horizontal scroller and keeps a coloured bar under the
 * page being shown. setViewPager builds the tabs from the adapter's titles and adds a page
 * listener; its scroll and select callbacks write selectedPosition and selectionOffset into the
 * TabStrip, and TabStrip.dispatchDraw reads them to place the bar. setCustomTabView and
 * setDistributeEvenly take effect only if called before setViewPager, since the layout and widths
 * are read only while tabs are built. With no colorizer set, no bar is drawn.
 */
package obdelio.birthdaysongmaker.TabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, one per page title, with a coloured bar under the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Picks the bar colour for a tab position; it is asked on every draw of the strip.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * True gives each tab an equal share of the width; false lets each tab take its content width.
     */
    public boolean mDistributeEvenly;
    public int mTabViewLayoutId;
    public int mTabViewTextViewId;
    public ViewPager mViewPager;
    public TabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroller's width, so evenly shared tabs fill the
        // row.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.colorizer = tabColorizer;
        // Redraw so the new colour shows without waiting for a page change.
        mTabStrip.invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed so a later call rebuilds the row from the new pager.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left during a drag and positionOffset its fraction
                // toward the next page, so the bar slides between two tabs.
                mTabStrip.selectedPosition = position;
                mTabStrip.selectionOffset = positionOffset;
                mTabStrip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    mTabStrip.getChildAt(i).setSelected(i == position);
                }
                mTabStrip.selectedPosition = position;
                mTabStrip.selectionOffset = 0f;
                mTabStrip.invalidate();
                // Scrolls so the selected tab's left edge lines up with the scroller's left edge,
                // keeping it in view.
                smoothScrollTo(mTabStrip.getChildAt(position).getLeft(), 0);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have its adapter; the loop reads its count and page titles.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses the layout from setCustomTabView; inflating without attaching lets the params
            // below apply.
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = tabView.findViewById(mTabViewTextViewId);
            // If the text id isn't found but the tab's root is itself a TextView, that view holds
            // the title; otherwise the tab shows no text.
            if (title == null && tabView instanceof TextView) {
                title = (TextView) tabView;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            // Final copy of i for the click listener, so each tab opens its own page.
            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the row equally: three tabs on a 900-pixel strip get
            // 300 pixels each.
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tabView, lp);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Places the bar under the current page before any scroll event arrives.
        mTabStrip.selectedPosition = viewPager.getCurrentItem();
    }

    public static class TabStrip extends LinearLayout {
        public TabColorizer colorizer;
        public int selectedPosition;
        /**
         * Runs from 0 to 1: how far the bar has moved from selectedPosition toward the next tab.
         */
        public float selectionOffset;
        public Paint paint = new Paint();
        public int thickness;

        public TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // A 3 dp bar converted to pixels; at density 2.0 it is 6 pixels high.
            thickness = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children draw first so the bar lies on top of the tabs.
            super.dispatchDraw(canvas);
            // No bar without tabs or a colorizer, or when the position points past the last tab,
            // as after a rebuild with fewer pages.
            if (getChildCount() == 0 || colorizer == null || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Moves both edges toward the next tab: left 0 and right 100, with the next tab at 100
            // to 250 and offset 0.5, gives 50 to 175.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour follows selectedPosition alone and is not blended during a slide.
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // The bar fills the bottom thickness pixels of the strip.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
