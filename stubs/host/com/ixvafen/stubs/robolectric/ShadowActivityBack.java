/*
 * A Robolectric shadow written for this project, for the host only: Robolectric's ShadowActivity ends
 * onBackPressed by marking the activity finished, past the activity's own finish(). On Android back ends in
 * finishAfterTransition(), which calls finish(), so an activity that sets its result there (the browser's
 * tab switcher) hands it back. This one calls the activity's finish() as Android does.
 */
package com.ixvafen.stubs.robolectric;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowActivityBack extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finish();
    }
}
