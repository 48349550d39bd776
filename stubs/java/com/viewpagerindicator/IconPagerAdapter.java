/*
 * Stand-in for the ViewPagerIndicator library's IconPagerAdapter, written for this project: the
 * served library is typed to support-v4's ViewPager, while the tour drives the project's own
 * com.ixvafen.passwordbox.ui.ViewPager.
 */
package com.viewpagerindicator;

/**
 * A pager adapter that gives an icon for each of its pages.
 */
public interface IconPagerAdapter {

    /**
     * The drawable shown for the page at index; a selector with a selected state marks the current
     * page.
     */
    int getIconResId(int index);

    int getCount();
}
