/*
 * Backs each pager page with a framework Fragment and batches adds, attaches and detaches into one
 * FragmentTransaction, which finishUpdate commits. instantiateItem reuses a fragment found by a
 * tag built from the container id and position; otherwise it asks getItem for a new one.
 * destroyItem only detaches, so the fragment stays in the manager and is found again by its tag.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily by whichever of instantiateItem or destroyItem runs
        // first, and shared until finishUpdate clears it.
        if(this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        // Position doubles as the item id, so a page's tag depends only on its position; container
        // id 7 and position 2 give android:switcher:7:2.
        long itemId = (long)position;
        String tag = makeTag(container.getId(), itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if(fragment != null) {
            this.currentTransaction.attach(fragment);
        } else {
            fragment = this.getItem(position);
            this.currentTransaction.add(container.getId(), fragment, makeTag(container.getId(), itemId));
        }

        // Pages other than the primary one start with menu and visibility hint off, so only
        // setPrimaryItem turns them on.
        if(fragment != this.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            setFragmentVisible(fragment, false);
        }

        return fragment;
    }

    private static void setFragmentVisible(Fragment fragment, boolean visible) {
        // setUserVisibleHint is called only from API 15 upward; below that, only menu visibility
        // changes.
        if (Build.VERSION.SDK_INT >= 15) {
            fragment.setUserVisibleHint(visible);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        this.currentTransaction.detach((Fragment)object);
    }

    @Override
    public final void setPrimaryItem(Object object) {
        Fragment fragment = (Fragment)object;
        if(fragment != this.currentPrimaryItem) {
            if(this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                setFragmentVisible(this.currentPrimaryItem, false);
            }

            if(fragment != null) {
                fragment.setMenuVisibility(true);
                setFragmentVisible(fragment, true);
            }

            this.currentPrimaryItem = fragment;
        }

    }

    @Override
    public final void finishUpdate() {
        if(this.currentTransaction != null) {
            // commitAllowingStateLoss lets the commit proceed even after state has been saved.
            // executePendingTransactions then applies it immediately rather than leaving it
            // queued.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    private static String makeTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
