package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of SlidingPaneLayout children: margins, plus whether the child is the one that
 * slides (set while measuring).
 */
public class SlidingPaneLayout$LayoutParams extends ViewGroup.MarginLayoutParams {
    /** True for the child that does not fit beside the others and slides over them. */
    boolean slideable;

    public SlidingPaneLayout$LayoutParams(int width, int height) {
        super(width, height);
    }

    public SlidingPaneLayout$LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public SlidingPaneLayout$LayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public SlidingPaneLayout$LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
