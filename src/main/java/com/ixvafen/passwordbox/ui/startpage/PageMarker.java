/*
 * Draws a page indicator as a colored bar that slides over a track. Construction inflates the two
 * child views and applies colors and heights from XML attributes. setPages then sizes the bar to
 * one page's share of the marker's width and offsets it by the current page. With one page or
 * fewer the marker hides itself.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvafen.passwordbox.R;

public class PageMarker extends RelativeLayout {

	/**
	 * The moving bar; its width and left margin show which page is current.
	 */
	View indicator;

	/**
	 * Width in pixels of one page's slice of the track, recomputed on every multi-page setPages
	 * call.
	 */
	int pageWidth;
	int currentPage;
	int pageCount;

	public PageMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public PageMarker(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	private void applyAttributes(final AttributeSet attrs, final int defStyle) {
		// Inflates the marker layout as children of this view, which must happen before the child
		// lookups below.
		inflate(getContext(), R.layout.pagemarker, this);
		setClickable(false);

		View indicatorBackground = findViewById(R.id.pagemarker_bg_indicator);
		indicator = findViewById(R.id.pagemarker_indicator);

		// Without XML attributes, the children keep the colors and heights from their layout and
		// only the page state below is reset.
		if (attrs != null && indicator != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageMarker, defStyle, 0);
			int indicatorColor = a.getColor(1, getResources().getColor(android.R.color.darker_gray));
			indicatorBackground.setBackgroundColor(indicatorColor);

			indicatorColor = a.getColor(0, getResources().getColor(android.R.color.holo_green_light));
			indicator.setBackgroundColor(indicatorColor);

			int indicatorBgHeight = a.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.page_marker_track_height));
			int indicatorHeight = a.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.page_marker_indicator_height));

			// Only the height is overridden, so the width and rules from the inflated layout are
			// kept when params already exist.
			RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
			if (indicatorLayoutParams == null) {
				indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			indicatorLayoutParams.height = indicatorHeight;
			indicator.setLayoutParams(indicatorLayoutParams);

			RelativeLayout.LayoutParams bgIndicatorLayoutParams = (RelativeLayout.LayoutParams) indicatorBackground.getLayoutParams();
			if (bgIndicatorLayoutParams == null) {
				bgIndicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			bgIndicatorLayoutParams.height = indicatorBgHeight;
			indicatorBackground.setLayoutParams(bgIndicatorLayoutParams);
			a.recycle();
		}

		currentPage = 0;
		pageCount = 1;
	}

	public boolean setPages(final int pageCount, int newPageNumber) {
		boolean pageNumberChanged = true;
		this.pageCount = pageCount;
		// A single page needs no marker, so the marker is hidden and currentPage is left as it
		// was.
		if (pageCount <= 1) {
			pageNumberChanged = false;
			setVisibility(GONE);
		}
		else {
			// A page number that is too high or negative falls back to page zero and makes the
			// call return false.
			if (newPageNumber >= this.pageCount) {
				pageNumberChanged = false;
				newPageNumber = 0;
			}
			if (newPageNumber < 0) {
				pageNumberChanged = false;
				newPageNumber = 0;
			}
			currentPage = newPageNumber;
			// Sizing uses the marker's layout-param width, so that must be a fixed pixel size; for
			// example 300 pixels, 3 pages and page 2 give pageWidth 100 and a left margin of 200.
			setVisibility(VISIBLE);
			// set indicator width
			pageWidth = getLayoutParams().width / pageCount;
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
			layoutParams.width = pageWidth;
			layoutParams.setMargins(pageWidth * currentPage, 0, 0, 0);
			indicator.setLayoutParams(layoutParams);
			indicator.invalidate();
		}

		return pageNumberChanged;
	}
}
