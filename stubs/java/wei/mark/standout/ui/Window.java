// Stand-in for the StandOut floating-window library (wei.mark.standout), NOT the real library.
// Written for this project from what the app's overlay windows call.
package wei.mark.standout.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow.StandOutLayoutParams;

/**
 * The frame of one floating window. The app's view is attached to it in
 * {@code StandOutWindow.createAndAttachView}, and it is the view added to the WindowManager.
 */
public class Window extends FrameLayout {

    /** The window id given to show(id). */
    public final int id;

    /** The StandOut flags of this window; call StandOutWindow.focus(id) after changing them. */
    public int flags;

    private final WindowManager windowManager;
    private boolean attached;
    private boolean updating;

    public Window(Context context, int id, int flags) {
        super(context);
        this.id = id;
        this.flags = flags;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();
        return params instanceof StandOutLayoutParams ? (StandOutLayoutParams) params : null;
    }

    /**
     * Sets the layout and, once the window is on screen, relays it through the WindowManager.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The WindowManager itself calls setLayoutParams while adding or updating the view; the
        // flags keep that call from going back to the WindowManager.
        if (attached && !updating) {
            updating = true;
            try {
                windowManager.updateViewLayout(this, params);
            } finally {
                updating = false;
            }
        }
    }

    /** Whether the window is currently added to the WindowManager. */
    public boolean isOnScreen() {
        return attached;
    }

    /** Adds the window to the WindowManager with its current layout. Used by StandOutWindow. */
    public void addToScreen() {
        if (!attached) {
            updating = true;
            try {
                windowManager.addView(this, super.getLayoutParams());
            } finally {
                updating = false;
            }
            attached = true;
        }
    }

    /** Removes the window from the WindowManager. Used by StandOutWindow. */
    public void removeFromScreen() {
        if (attached) {
            attached = false;
            windowManager.removeView(this);
        }
    }
}
