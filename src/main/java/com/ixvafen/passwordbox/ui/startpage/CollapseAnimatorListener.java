package com.ixvafen.passwordbox.ui.startpage;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Finishes the collapse by hiding the panel, divider and shadow together.
 */
class CollapseAnimatorListener implements Animator.AnimatorListener {

	final CollapseClickListener parent;

	CollapseAnimatorListener(CollapseClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationStart(Animator animator) {
		// Nothing
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Hide the view
		parent.owner.bookmarkPanel.setVisibility(View.GONE);
		parent.owner.divider.setVisibility(View.GONE);
		parent.owner.shadowView.setVisibility(View.GONE);

		// Restore layout so values are the same when it shows up again
		parent.owner.bookmarkPanel.getLayoutParams().height = parent.savedHeight;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		// Nothing
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
		// Nothing
	}
}
