/*
 * Builds one tab per page of a ViewPager inside a horizontal scroll row and keeps the tabs, the
 * scroll position and an indicator line in step with the pager. setViewPager clears the strip,
 * adds an InternalViewPagerListener to the pager and calls populateTabStrip. populateTabStrip
 * inflates the custom tab layout, or creates a plain TextView, for each page. While the pager
 * scrolls, the listener passes position and offset to the TabStrip, which redraws the indicator,
 * and scrolls the row after the tab. The tab view and distribution settings affect only tabs built
 * by a later setViewPager call.
 */
package com.cyridor.app.base.fragment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of the ViewPager given to setViewPager, with an indicator line under
 * the selected tab that follows the pager while it scrolls. A tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the indicator line under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Indicator thickness in dp, turned into pixels with the screen density in TabStrip; 3 dp at
     * density 2.0 gives 6 px.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    /**
     * Side padding of default tabs in dp; 16 dp at density 1.5 gives 24 px.
     */
    private static final int TAB_PADDING_DIPS = 16;

    /**
     * Zero means no custom layout has been set, so default TextView tabs are created.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * When true, each tab gets width 0 and weight 1, so all tabs share the row equally.
     */
    private boolean mDistributeEvenly;

    /**
     * Null until setViewPager is called; populateTabStrip and tab clicks read it.
     */
    private ViewPager mViewPager;
    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share the whole row.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        // The strip is the only child of this scroll view and holds every tab.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Each tab is inflated from layoutResId and its title goes into the TextView textViewId; must be
     * called before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, which must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;

            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // The custom layout must contain a TextView with this id; otherwise tabTitleView
                // is null and setText below throws.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }

            // Inflating into the strip with attachToRoot false still gives LinearLayout params,
            // while default TextViews have none, so they get wrap-content width and full height.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            if (mDistributeEvenly) {
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setLayoutParams(lp);

            tabTitleView.setText(adapter.getPageTitle(i));

            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            mTabStrip.addView(tabView);
            // Only the pager's current page starts out selected, so selector states mark the
            // starting tab.
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the indicator under the current page before any scroll event arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Keeps the tab under the indicator in view while the pager scrolls.
     */
    private void scrollToTab(int tabIndex, float positionOffset) {
        // Positions outside the strip, such as before tabs exist, are ignored.
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // A tab at left 200 that is 120 wide, with offset 0.5, scrolls the row to x 260.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, offset runs from 0 towards 1 as the page moves towards position + 1.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only the newly selected tab is marked selected; all the others are cleared.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // Offset 0 snaps the indicator fully under the selected tab.
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the tab views and draws the indicator line at its bottom edge, between the selected
     * tab and the next one in proportion to the scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;

        private int mSelectedPosition;
        private float mSelectionOffset;
        private TabColorizer mTabColorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips its own onDraw by default, so drawing must be turned on for the
            // indicator to appear.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void setTabColorizer(TabColorizer tabColorizer) {
            mTabColorizer = tabColorizer;
            invalidate();
        }

        /**
         * Stores the pager position and redraws; onDraw reads both values.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int childCount = getChildCount();
            // This guards against drawing before tabs exist, or for a position beyond the last
            // tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }

            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();

            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // Tabs spanning 0–100 and 100–250 with offset 0.4 give left 40 and right 160.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }

            // The line is white unless a colorizer has been set.
            mIndicatorPaint.setColor(mTabColorizer != null ? mTabColorizer.getIndicatorColor(mSelectedPosition) : Color.WHITE);
            int height = getHeight();
            // A band mIndicatorHeight pixels tall along the strip's bottom edge.
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }
    }
}
