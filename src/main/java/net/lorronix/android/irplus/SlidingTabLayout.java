/*
 * Builds its tabs once per setViewPager call, copying the adapter's page count and titles into
 * TextViews inside a horizontal strip. A page-change listener keeps the highlight and the scroll
 * position in step with the pager, and tab clicks move the pager, so the two are linked both ways.
 * Later changes to the adapter show only after setViewPager is called again.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.theme.BaseTheme;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * Scrollable row of tabs for the pages of a {@link ViewPager}. Its only child is the tab strip,
 * holding one TextView per page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    /**
     * Read only while the tabs are built, so it takes effect only if set before setViewPager.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * A single listener instance, so it can be removed from the previous pager and is never
     * registered twice.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets evenly distributed tabs stretch over the whole width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param distributeEvenly
     *            true to give every tab an equal share of the width
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Replaces the tabs with one per page of the pager and follows its page changes.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching first stops an old pager from moving the highlight of the new tabs.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        viewPager = pager;
        // Passing null leaves the strip empty and attached to no pager.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        int textColor = AppThemeHolder.getInstance().getTheme().textColor;
        int padH = ViewUtils.dpToPx(16);
        int padV = ViewUtils.dpToPx(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab.
            ViewUtils.setTextWithIcon(getContext(), title == null ? "" : title.toString(), tab);
            tab.setTextColor(textColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padH, padV, padH, padV);
            // Copied into a final local so that each click listener keeps its own page index.
            final int index = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            // Even distribution uses width 0 with weight 1, so three tabs each get a third of the
            // strip; otherwise each tab is as wide as its text.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // Highlights the current page at once, because no page-change event fires for it.
        highlightTab(pager.getCurrentItem());
    }

    /**
     * Shows the first page whose title equals the given one. An unknown title changes nothing.
     */
    public void selectTab(String title) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence pageTitle = adapter.getPageTitle(i);
            // With two devices of the same name, only the first of their pages can be selected
            // this way.
            if (pageTitle != null && pageTitle.toString().equals(title)) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    private void highlightTab(int position) {
        BaseTheme theme = AppThemeHolder.getInstance().getTheme();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundColor(i == position ? theme.selectedColor : Color.TRANSPARENT);
        }
        // getChildAt returns null for a position without a tab, and the scroll is then skipped.
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Posted so the tab has its position after layout; centres it where possible.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
    }
}
