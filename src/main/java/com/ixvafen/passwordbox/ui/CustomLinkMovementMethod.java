/*
 * Intercepts taps on the in-app profile link and opens a plan-specific fragment instead of
 * following the link. forPlan stores the plan type on one shared static instance and returns it,
 * so the type used at touch time is the one from the latest forPlan call, for every text view
 * using this method. Other links, and events other than a release, fall through to
 * LinkMovementMethod.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.model.Plan;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment;
import com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment;
import com.ixvafen.passwordbox.ui.freemium.PremiumUnlimitedFragment;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod instance = new CustomLinkMovementMethod();
    private Plan.Type planType;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Converts the touch point to layout coordinates by subtracting the total padding and
            // adding the scroll offset. For example, a tap at x=50 with 10 left padding and 5
            // horizontal scroll maps to x=45.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-length range at the tapped offset returns the URL spans covering that
            // character; only the first one is examined.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                // The context must also be MainActivity; otherwise even the profile link gets the
                // default link handling.
                if ("passwordbox://profile".equals(link[0].getURL())
                        && widget.getContext() instanceof MainActivity) {
                    final Context context = widget.getContext();
                    // FREE_TRIAL_25 opens the account profile with false, FREE_UNLIMITED opens the
                    // unlimited premium screen, and MONTH_2 and YEAR_12 share the limited premium
                    // screen. A type not listed adds nothing, yet true is still returned, so the
                    // link is consumed.
                    switch (planType) {
                        case FREE_TRIAL_25:
                            FragmentUtils.addFragment(context, AccountProfileFragment.newInstance(context, false));
                            break;
                        case FREE_UNLIMITED:
                            FragmentUtils.addFragment(context, PremiumUnlimitedFragment.newInstance(context));
                            break;
                        case MONTH_2:
                        case YEAR_12:
                            FragmentUtils.addFragment(context, PremiumLimitedFragment.newInstance(context));
                            break;
                    }
                    return true;
                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static MovementMethod forPlan(Plan.Type type) {
        instance.planType = type;
        return instance;
    }
}
