/*
 * Applies each animated integer to the bookmark panel's layout height and requests a layout, since
 * editing LayoutParams in place does not re-measure the view by itself.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.nineoldandroids.animation.ValueAnimator;

class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final CollapseClickListener parent;

	CollapseUpdateListener(CollapseClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		Integer value = (Integer)valueAnimator.getAnimatedValue();
		parent.owner.bookmarkPanel.getLayoutParams().height = value.intValue();
		parent.owner.bookmarkPanel.requestLayout();
	}
}
