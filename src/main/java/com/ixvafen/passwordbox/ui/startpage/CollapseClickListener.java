/*
 * Collapses the empty-state bookmark panel when its action button is clicked. It animates the
 * panel's layout height from its current value to zero over 400 ms with accelerating easing.
 * CollapseUpdateListener applies each step, and CollapseAnimatorListener hides the views and
 * restores savedHeight at the end.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

class CollapseClickListener implements View.OnClickListener {
	final StartPageViewLayout owner;
	public int savedHeight;
	private ValueAnimator runningAnimation;

	CollapseClickListener(StartPageViewLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
			// Animate collapse
			if (runningAnimation != null && runningAnimation.isRunning()) {
				// Clicks during a running collapse are ignored, so savedHeight is never
				// overwritten with a mid-animation height.
				return;
			}
			savedHeight = owner.bookmarkPanel.getLayoutParams().height;
			ValueAnimator animation = ObjectAnimator.ofInt(savedHeight, 0);

			int duration = 400;
			animation.setRepeatCount(0);
			animation.setInterpolator(new AccelerateInterpolator(1.5f));
			animation.setDuration(duration);
			animation.addUpdateListener(new CollapseUpdateListener(this));
			CollapseAnimatorListener listener = new CollapseAnimatorListener(this);
			animation.addListener(listener);
			runningAnimation = animation;
			animation.start();
	}
}
