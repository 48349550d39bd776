/*
 * Minimal pager adapter base. Subclasses must supply isViewFromObject and getCount, and must
 * override instantiateItem and destroyItem, which otherwise throw UnsupportedOperationException.
 * setPrimaryItem and finishUpdate do nothing by default. The public DataSetObservable holds
 * observers for data-change notifications.
 */
package com.ixvafen.passwordbox.ui;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(Object object) {
    }

    public void finishUpdate() {
    }
}
