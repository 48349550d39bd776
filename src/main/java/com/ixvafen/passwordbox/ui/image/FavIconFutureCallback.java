/*
 * Runs after a favicon load finishes and swaps in the no-favicon placeholder when nothing useful
 * arrived. That happens in three cases: the view has no drawable, the drawable's bitmap list is
 * null, or the first bitmap's hash matches one fixed value. The bitmaps are read by reflection
 * from a private field of the loaded drawable, so this depends on the drawable class keeping a
 * field with that exact name.
 */
package com.ixvafen.passwordbox.ui.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.BitmapHelper;
import com.ixvafen.passwordbox.tools.PBLog;

import java.lang.reflect.Field;

public class FavIconFutureCallback implements FutureCallback<ImageView> {
    private static final String logTag = FavIconFutureCallback.class.getSimpleName();

    @Override
    public void onCompleted(Exception e, ImageView imageView) {
        // The exception argument is not checked; the outcome is judged only from what the view now
        // shows.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                imageView.setImageResource(R.drawable.placeholder_no_favicon);
                return;
            }
            try {
                // Ion keeps the loaded bitmaps in a private "info" field of its drawable
                final Field infoField = drawable.getClass().getDeclaredField("info");
                if (infoField != null) {
                    // The field is private, so access has to be forced before reading it; without
                    // this, get throws IllegalAccessException, which is logged.
                    infoField.setAccessible(true);
                    BitmapInfo bitmapInfo = (BitmapInfo) infoField.get(drawable);
                    if (bitmapInfo != null) {
                        if (bitmapInfo.bitmaps != null && bitmapInfo.bitmaps.length > 0) {

                            String hashCode =
                                    BitmapHelper.getBitmapHash(bitmapInfo.bitmaps[0]);


                            // A first bitmap with exactly this hash is treated as no favicon and
                            // replaced by the placeholder; any other hash keeps the loaded icon.
                            if (hashCode.equals("320194228352717872211401096382403289706")) {
                                // no favicon
                                imageView.setImageResource(R.drawable.placeholder_no_favicon);
                            }
                        } else {
                            // An empty but non-null array leaves the view as it is; only a null
                            // array gets the placeholder.
                            if (bitmapInfo.bitmaps == null) {
                                imageView.setImageResource(R.drawable.placeholder_no_favicon);
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e1) {
                PBLog.error();
            } catch (IllegalAccessException e1) {
                PBLog.error();
            }
        }
    }
}
