/*
 * Drawer listener that keeps the action bar home indicator in step with a DrawerLayout. A Delegate
 * from an Activity that implements DelegateProvider supplies the theme up indicator; otherwise a
 * static IMPL chosen by API level does. Indicator and description changes go through IMPL only
 * when there is no delegate, and indicatorInfo carries IMPL's state between those calls. The
 * constructor wraps the drawer icon in a SlideDrawable, which syncState and the slide, open and
 * close callbacks move between 0 and 1.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import com.ixvafen.passwordbox.R;

public class ActionBarDrawerToggle implements DrawerLayout$DrawerListener {
    private static ActionBarDrawerToggle$ActionBarDrawerToggleImpl IMPL;

    static {
        // API 11 and up get the reflection-backed implementation; older versions get the no-op
        // one.
        if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new ActionBarDrawerToggle$ActionBarDrawerToggleImplHC((byte) 0);
        } else {
            IMPL = new ActionBarDrawerToggle$ActionBarDrawerToggleImplBase((byte) 0);
        }
    }

    public final Activity activity;
    private final ActionBarDrawerToggle$Delegate delegate;
    public final int closeDescriptionRes;
    public final DrawerLayout drawerLayout;
    private Object indicatorInfo;
    public boolean indicatorEnabled = true;
    public final int openDescriptionRes;
    public final int homeIndicatorRes;
    public Drawable themeUpIndicator;
    public Drawable homeIndicator;
    public ActionBarDrawerToggle$SlideDrawable slider;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.delegate = activity instanceof ActionBarDrawerToggle$DelegateProvider ? ((ActionBarDrawerToggle$DelegateProvider) activity).getDrawerToggleDelegate() : null;
        this.drawerLayout = drawerLayout;
        this.homeIndicatorRes = R.drawable.ic_drawer;
        // Both description resources are fixed at 0, so the open and closed states pass the same
        // value.
        this.closeDescriptionRes = 0;
        this.openDescriptionRes = 0;
        this.themeUpIndicator = this.getThemeUpIndicator();
        this.homeIndicator = activity.getResources().getDrawable(R.drawable.ic_drawer);
        this.slider = new ActionBarDrawerToggle$SlideDrawable(this, this.homeIndicator, (byte) 0);
        ActionBarDrawerToggle$SlideDrawable slider = this.slider;
        // An offsetRatio of one third means a fully open drawer shifts the icon by a third of its
        // width.
        float f = 0.33333334F;
        slider.offsetRatio = f;
        slider.invalidateSelf();
    }

    public final void syncState() {
        // Snaps the glyph to 1 or 0 from the drawer's current state, then installs the slider as
        // the up indicator with the matching description.
        if (this.drawerLayout.isDrawerOpen()) {
            this.slider.setPosition(1.0F);
        } else {
            this.slider.setPosition(0.0F);
        }

        if (this.indicatorEnabled) {
            this.setActionBarUpIndicator(this.slider, this.drawerLayout.isDrawerOpen() ? this.openDescriptionRes : this.closeDescriptionRes);
        }

    }

    @Override
    public final void onDrawerSlide(float slideOffset) {
        float glyphOffset = this.slider.offset;
        // In each half of the slide, the glyph moves only one way. Above 0.5 it can only rise,
        // toward (slideOffset−0.5)×2; at 0.5 or below it can only fall, toward slideOffset×2.
        // Example: from 0, a slideOffset of 0.75 gives max(0, 0.5) = 0.5, and a later 0.4 gives
        // min(0.5, 0.8) = 0.5.
        if (slideOffset > 0.5F) {
            glyphOffset = Math.max(glyphOffset, Math.max(0.0F, slideOffset - 0.5F) * 2.0F);
        } else {
            glyphOffset = Math.min(glyphOffset, slideOffset * 2.0F);
        }

        this.slider.setPosition(glyphOffset);
    }

    @Override
    public final void onDrawerOpened() {
        this.slider.setPosition(1.0F);
        if (this.indicatorEnabled) {
            this.setActionBarDescription(this.openDescriptionRes);
        }

    }

    @Override
    public final void onDrawerClosed() {
        this.slider.setPosition(0.0F);
        if (this.indicatorEnabled) {
            this.setActionBarDescription(this.closeDescriptionRes);
        }

    }

    public final Drawable getThemeUpIndicator() {
        return this.delegate != null ? this.delegate.getThemeUpIndicator() : IMPL.getThemeUpIndicator(this.activity);
    }

    public final void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        if (this.delegate != null) {
            ActionBarDrawerToggle$Delegate d = this.delegate;
        } else {
            this.indicatorInfo = IMPL.setActionBarUpIndicator(this.indicatorInfo, this.activity, upDrawable, contentDescRes);
        }

    }

    private void setActionBarDescription(int contentDescRes) {
        if (this.delegate != null) {
            ActionBarDrawerToggle$Delegate d = this.delegate;
        } else {
            this.indicatorInfo = IMPL.setActionBarDescription(this.indicatorInfo, this.activity, contentDescRes);
        }

    }
}
