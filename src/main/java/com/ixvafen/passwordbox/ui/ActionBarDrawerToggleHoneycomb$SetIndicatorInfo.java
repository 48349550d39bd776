/*
 * Works out, once per instance, how to change the action bar's up indicator. It first looks up
 * ActionBar's setHomeAsUpIndicator(Drawable) and setHomeActionContentDescription(int) by
 * reflection. If either lookup throws NoSuchMethodException, it looks instead for an ImageView
 * next to the android.R.id.home view. Fields left null tell callers that route was not found.
 */
package com.ixvafen.passwordbox.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

class ActionBarDrawerToggleHoneycomb$SetIndicatorInfo {
    public Method setHomeActionContentDescriptionMethod;
    public Method setHomeAsUpIndicatorMethod;
    public ImageView homeIcon;


    ActionBarDrawerToggleHoneycomb$SetIndicatorInfo(Activity activity) {
        try {
            this.setHomeAsUpIndicatorMethod = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator", new Class[]{Drawable.class});
            this.setHomeActionContentDescriptionMethod = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException ignored) {
            // Older platforms: look for the image view next to the home view instead
            View homeView = activity.findViewById(android.R.id.home);
            // With no home view, the constructor returns and homeIcon stays null.
            if (homeView == null) {
                return;
            }

            ViewGroup parent = (ViewGroup) homeView.getParent();
            // The fallback handles only a parent with exactly two children: it takes whichever
            // child is not the home view and keeps it only if it is an ImageView.
            if (parent.getChildCount() == 2) {
                View firstChild = parent.getChildAt(0);
                View candidate;
                if (firstChild.getId() == android.R.id.home) {
                    candidate = parent.getChildAt(1);
                } else {
                    candidate = firstChild;
                }

                if (candidate instanceof ImageView) {
                    this.homeIcon = (ImageView) candidate;
                    return;
                }
            }
        }
    }
}
