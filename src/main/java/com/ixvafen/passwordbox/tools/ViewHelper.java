package com.ixvafen.passwordbox.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public class ViewHelper {
	private static final String TAG = ViewHelper.class.getSimpleName();

	/**
	 * Hide the keyboard from any Context. If the Context is an Activity,
	 * this method grabs the currently focused view in that Activity and calls
	 * InputMethodManager's hideSoftInputFromWindow to close the keyboard
	 * @param pContext the context whose keyboard should be hidden
	 */
	public static void hideKeyboard(Context pContext) {
		// Only an Activity exposes a focused view; other contexts do nothing.
		if (pContext instanceof Activity) {
			InputMethodManager inputMgr = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			Activity activity = (Activity) pContext;
			View view = activity.getCurrentFocus();
			if (view != null) {
				inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Enlarges the view's touchable area by 8dp per side through its parent's TouchDelegate. A
	 * parent holds one delegate, so a later call for a sibling replaces this one.
	 */
	public static void expandTouchArea(final View expandedHitResponder)
	{
		 // Post to the view's message queue so the hit rect is taken
		 // after the view has been laid out
		expandedHitResponder.post(new Runnable()
		{
			 // We'll set the hitbox to be increased by 8dp on each side
			final float topPadding = 8;
			final float bottomPadding = 8;
			final float leftPadding = 8;
			final float rightPadding = 8;

			@Override
			public void run()
			{
				// This is the current hitbox of the View we're responding
				Rect hitRect = new Rect();
				// Hit rect is in the parent's coordinates, which the parent's TouchDelegate
				// expects.
				expandedHitResponder.getHitRect(hitRect);

				// At density 2.0, 8dp is 16px, so a 48x48px view gets an 80x80px hitbox.
				hitRect.top -= dpToPx(expandedHitResponder.getContext(), topPadding);
				hitRect.bottom += dpToPx(expandedHitResponder.getContext(), bottomPadding);
				hitRect.left -= dpToPx(expandedHitResponder.getContext(), leftPadding);
				hitRect.right += dpToPx(expandedHitResponder.getContext(), rightPadding);

				/*
				 * Give the hitbox to the parent; when there's a click
				 * within the bounds of the hitbox, it will be passed to
				 * the given view.
				 */
				TouchDelegate touchDelegate = new TouchDelegate(hitRect, expandedHitResponder);
				// A root view's parent is not a View, and then no delegate is set.
				if (View.class.isInstance(expandedHitResponder.getParent()))
				{
					((View) expandedHitResponder.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	public static void styleDialog(Dialog dialog) {

		// Any failure, e.g. a dialog without a title view, is logged and the dialog stays
		// unstyled.
		try
		{
			int dividerColor = dialog.getContext().getResources().getColor(R.color.common_primary);
			// Color the dialog title and the divider view next to it
			TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
			titleView.setTextColor(dividerColor);
			// The divider is taken to be the second child of the title's parent.
			if(((ViewGroup)titleView.getParent()).getChildCount() > 1) {
				((ViewGroup)titleView.getParent()).getChildAt(1).setBackgroundColor(dividerColor);
			}
		}
		catch (Throwable throwable)
		{
			PBLog.logError();
		}
	}

	public static int dpToPx(Context ctx, float dp){
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
		// Truncates: 1dp at density 1.5 gives 1px.
		return (int)px;
	}
}
