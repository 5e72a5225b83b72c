/*
 * A horizontally scrolling container holds one LinearLayout of tabs that setViewPager builds from
 * the adapter's titles. A listener registered on the pager writes the current position and scroll
 * fraction into mSelectedPosition and mSelectionOffset. onDraw reads only those two fields to
 * place the bar. setViewPager reads getAdapter() at once, so the pager must already have its
 * adapter, and each call appends more tabs and registers the listener again.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one equal-width text tab per page title, with a coloured bar under
 * the selected tab that follows the pager while it scrolls. Tapping a tab selects its page.
 */
public class CooSlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_HEIGHT_DP = 48;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;
    private int mTabHeight;

    private int mSelectedPosition = 0;
    private float mSelectionOffset = 0;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the viewport and positionOffset runs from 0
            // toward 1 on the way to the next page, so together they fix where the bar sits.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is still moving, onPageScrolled keeps the bar in step; only a jump
            // without scrolling needs the bar placed here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSelectedPosition = position;
                mSelectionOffset = 0;
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell whether the pager is moving or still idle.
            mScrollState = state;
        }
    };

    public CooSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Converted from dp once; at density 2.0 the tabs are 96 px tall and the bar is 6 px. The
        // int cast truncates any fraction.
        mTabHeight = (int) (TAB_HEIGHT_DP * density);
        mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * density);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(Color.WHITE);

        // Stretches the strip to the full width when the tabs do not overflow, so the weighted
        // tabs share the whole view.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; clearing this flag is what lets the bar be painted.
        setWillNotDraw(false);

        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes a single child, so every tab goes into this strip.
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            // Copied into a final local so each click listener captures its own page index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the strip equally; four tabs in a 1080 px strip get
            // 270 px each.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, mTabHeight, 1f));
        }
        // Places the bar under the current page with no offset, before any scroll event arrives.
        mSelectedPosition = viewPager.getCurrentItem();
        mSelectionOffset = 0;
        invalidate();
    }

    public void setRectBottomColor(int color) {
        // Recolours only the bar; the tab text stays white.
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the time before setViewPager, when there are no tabs, and any pager position with
        // no matching tab.
        if (mSelectedPosition < 0 || mSelectedPosition >= mTabStrip.getChildCount()) {
            return;
        }
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Part way to the next page, the bar slides between the two tabs.
        if (mSelectionOffset > 0 && mSelectedPosition + 1 < mTabStrip.getChildCount()) {
            View next = mTabStrip.getChildAt(mSelectedPosition + 1);
            // Linear interpolation between neighbours: with tab 1 at 270–540, tab 2 at 540–810 and
            // offset 0.25, left becomes 270 + 0.25 × 270 = 337.5 and right becomes 540 + 0.25 ×
            // 270 = 607.5.
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        // Tab bounds are relative to the strip, so the strip's own top and left are added to put
        // the bar on the tab's bottom edge in this view's coordinates.
        float bottom = mTabStrip.getTop() + tab.getBottom();
        canvas.drawRect(mTabStrip.getLeft() + left, bottom - mIndicatorHeight,
                mTabStrip.getLeft() + right, bottom, mIndicatorPaint);
    }
}
