/*
 * Stand-in for the ViewPagerIndicator library's IconPageIndicator, written for this project: the
 * served library is typed to support-v4's ViewPager, while the tour drives the project's own
 * com.ixvafen.passwordbox.ui.ViewPager and sets mViewPager and the pager's listener itself.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.ui.ViewPager;
import com.ixvafen.passwordbox.ui.ViewPager$OnPageChangeListener;

/**
 * A row of icons, one per page of the pager's adapter (an IconPagerAdapter); the icon of the
 * current page is in the selected state. The pager must have this indicator as its page change
 * listener.
 */
public class IconPageIndicator extends LinearLayout implements ViewPager$OnPageChangeListener {

    public ViewPager mViewPager;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the icons from the pager's adapter and selects the pager's current page.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        IconPagerAdapter iconAdapter = (IconPagerAdapter) mViewPager.mAdapter;
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(iconAdapter.getIconResId(i));
            view.setPadding(padding, padding, padding, padding);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCurrentItem(mViewPager.currentItem);
        requestLayout();
    }

    private void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
