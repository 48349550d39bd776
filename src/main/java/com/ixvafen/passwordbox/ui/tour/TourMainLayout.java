/*
 * Builds the tour screen from a layout that holds a pager and an icon page indicator. The pager
 * gets a TourAdapter backed by the hosting Activity's fragment manager, and the indicator is wired
 * to the pager by setting their fields directly. Every constructor runs the same setup, so the
 * context must be an Activity and the layout must contain both views, or the casts fail.
 */
package com.ixvafen.passwordbox.ui.tour;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.ui.ViewPager;
import com.viewpagerindicator.IconPageIndicator;

public class TourMainLayout extends RelativeLayout {

    private TourViewPager viewPager;
    private IconPageIndicator indicator;
    private TourAdapter adapter;
    private int currentPage = -1;

    public TourMainLayout(Context context) {
        super(context);
        setupViews();
    }

    public TourMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public TourMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        View.inflate(getContext(), R.layout.view_tour, this);

        // lookup views
        indicator = (IconPageIndicator) findViewById(R.id.view_tour__pageIndicator);
        viewPager = (TourViewPager) findViewById(R.id.view_tour__pager);
        // Casting the context to Activity throws ClassCastException when the view is inflated with
        // a non-Activity context.
        adapter = new TourAdapter(getContext(), ((Activity) getContext()).getFragmentManager());
        viewPager.setAdapter(adapter);

        // attach the page indicator to the pager
        IconPageIndicator pageIndicator = this.indicator;
        ViewPager pager = this.viewPager;
        // Skipped when the indicator already follows this pager. Otherwise the previous pager's
        // listener is cleared first, so it stops notifying the indicator.
        if (pageIndicator.mViewPager != pager) {
            if (pageIndicator.mViewPager != null) {
                pageIndicator.mViewPager.mOnPageChangeListener = null;
            }
            // The adapter check depends on setAdapter having run above, so the order of these
            // steps matters.
            if (pager.mAdapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            pageIndicator.mViewPager = pager;
            pager.mOnPageChangeListener = pageIndicator;
            // Rebuilds the indicator's icons now that it follows a new pager.
            pageIndicator.notifyDataSetChanged();
        }
        // Runs after inflation and wiring, so an unsupported application fails with
        // PasswordLibraryException only after the views are built.
        if (!(getContext().getApplicationContext() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
    }
}
