/*
 * Supplies five pages to a pager: position 0 is the video page, and positions 1 to 4 each inflate
 * one fixed layout through TourFragment. Every page gets the same indicator drawable, so an icon
 * page indicator draws one identical dot per page.
 */
package com.ixvafen.passwordbox.ui.tour;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.ui.FragmentPagerAdapter;
import com.viewpagerindicator.IconPagerAdapter;

public class TourAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private Context context;

    public TourAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        // Positions 1 to 3 each pick their own layout. Any other position falls through to the
        // fourth layout, including 4 and any out-of-range value such as 7.
        switch (position) {
            case 0:
                fragment = TourVideoFragment.newVideoInstance();
                break;
            case 1:
                fragment = TourFragment.newInstance(R.layout.fragment_tour__1);
                break;
            case 2:
                fragment = TourFragment.newInstance(R.layout.fragment_tour__2);
                break;
            case 3:
                fragment = TourFragment.newInstance(R.layout.fragment_tour__3);
                break;
            default:
                fragment = TourFragment.newInstance(R.layout.fragment_tour__4);
                break;
        }
        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The cast only checks that the object is a Fragment, and the same object is returned
        // unchanged.
        return (Fragment) super.instantiateItem(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final int getCount() {
        // Must agree with getItem: positions 0 to 4 give five distinct pages, and a larger count
        // would repeat the fourth layout.
        return 5;
    }

    @Override
    public int getIconResId(int index) {
        // The same dot for every page; the page indicator selects the current one.
        return R.drawable.tour_page_indicator;
    }
}
