package com.ixvafen.passwordbox.ui;

/**
 * Told by ViewPager of its scrolling and of the page it selects. Scroll states: 0 idle, 1 dragged
 * by the user, 2 settling on a page.
 */
public interface ViewPager$OnPageChangeListener {

    /**
     * position is the page at the left edge, offset the fraction [0, 1) of it scrolled out of view
     * and offsetPixels the same in pixels.
     */
    void onPageScrolled(int position, float offset, int offsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
