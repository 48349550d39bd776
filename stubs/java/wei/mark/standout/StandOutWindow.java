// Stand-in for the StandOut floating-window library (wei.mark.standout), NOT the real library.
// Written for this project from what the app's overlay windows call and override. It has no
// notification, no hiding, no decorations and no resizing.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * A service that shows floating windows over other apps. Subclasses build the content of each
 * window (by id) and its layout; the static methods below send the commands to the service.
 */
public abstract class StandOutWindow extends Service {

    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_RESTORE = "RESTORE";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    public static final String ACTION_SEND_DATA = "SEND_DATA";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_DATA = "wei.mark.standout.data";
    public static final String EXTRA_FROM_CLS = "fromCls";
    public static final String EXTRA_FROM_ID = "fromId";

    /** The layout of a StandOut window: an overlay window placed from the top left corner. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int standOutFlags,
                Display display) {
            super(w, h, TYPE_APPLICATION_OVERLAY, FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            if ((standOutFlags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
                flags |= FLAG_NOT_FOCUSABLE;
            }
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }

    // ---- commands sent to the service --------------------------------------------------------

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** The intent that shows window {@code id}; callers may add extras before starting it. */
    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        // Windows are never hidden here, so there is nothing to restore: the action is always SHOW.
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId,
            int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        Intent intent = new Intent(context, toCls).setAction(ACTION_SEND_DATA)
                .putExtra(EXTRA_ID, toId)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FROM_CLS, fromCls)
                .putExtra(EXTRA_FROM_ID, fromId);
        context.startService(intent);
    }

    // ---- what subclasses provide -------------------------------------------------------------

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public Animation getShowAnimation(int id) {
        return null;
    }

    /** Kept for subclasses; this stand-in never hides a window. */
    public Animation getHideAnimation(int id) {
        return null;
    }

    public Animation getCloseAnimation(int id) {
        return null;
    }

    /** Called before window {@code id} closes; returning true keeps it open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** Called while the body of window {@code id} is dragged, after its position changed. */
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    public void onReceiveData(int id, int requestCode, Bundle data,
            Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** Called once a new window has its layout, just before it is added to the screen. */
    protected void updateWindowState(Window window) {
    }

    // ---- the service -------------------------------------------------------------------------

    private final Map<Integer, Window> windows = new LinkedHashMap<>();
    private WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra(EXTRA_ID, 0);
        switch (action) {
            case ACTION_SHOW:
            case ACTION_RESTORE:
                show(id);
                break;
            case ACTION_CLOSE:
                close(id);
                break;
            case ACTION_CLOSE_ALL:
                closeAll();
                break;
            case ACTION_SEND_DATA:
                onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0),
                        intent.getBundleExtra(EXTRA_DATA),
                        (Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLS),
                        intent.getIntExtra(EXTRA_FROM_ID, 0));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /** The default display of the WindowManager (a service has no display of its own). */
    @Override
    public Display getDisplay() {
        return windowManager().getDefaultDisplay();
    }

    /** The window shown under {@code id}, or null. */
    public Window getWindow(int id) {
        return windows.get(id);
    }

    /** Builds window {@code id} and adds it to the screen; does nothing if it is already shown. */
    public Window show(int id) {
        Window window = windows.get(id);
        if (window != null) {
            return window;
        }
        int windowFlags = getFlags(id);
        window = new Window(this, id, windowFlags);
        createAndAttachView(id, window);
        StandOutLayoutParams params = getParams(id, window);
        if (params == null) {
            params = new StandOutLayoutParams(id, StandOutLayoutParams.WRAP_CONTENT,
                    StandOutLayoutParams.WRAP_CONTENT, 0, 0, windowFlags, getDisplay());
        }
        window.setLayoutParams(params);
        updateWindowState(window);
        if ((windowFlags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
            window.setOnTouchListener(new DragListener(window));
        }
        windows.put(id, window);
        window.addToScreen();
        Animation animation = getShowAnimation(id);
        if (animation != null) {
            window.startAnimation(animation);
        }
        return window;
    }

    /** Closes window {@code id} unless onClose refuses; stops the service when none is left. */
    public void close(final int id) {
        final Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        Animation animation = getCloseAnimation(id);
        if (animation == null) {
            remove(id, window);
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                remove(id, window);
            }
        });
        window.startAnimation(animation);
    }

    /** Closes every window of this service. */
    public void closeAll() {
        for (Integer id : new ArrayList<>(windows.keySet())) {
            close(id);
        }
    }

    /**
     * Gives window {@code id} input focus if its flags allow it, else makes it not focusable.
     * Returns whether the window can now take focus.
     */
    public boolean focus(int id) {
        Window window = windows.get(id);
        StandOutLayoutParams params = window == null ? null : window.getLayoutParams();
        if (params == null) {
            return false;
        }
        boolean focusable = (window.flags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) == 0;
        if (focusable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        updateViewLayout(id, params);
        return focusable;
    }

    /** Gives window {@code id} a new layout; does nothing while no such window is registered. */
    public void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = windows.get(id);
        if (window != null && params != null) {
            window.setLayoutParams(params);
        }
    }

    private void remove(int id, Window window) {
        if (windows.get(id) == window) {
            windows.remove(id);
        }
        window.removeFromScreen();
        if (windows.isEmpty()) {
            stopSelf();
        }
    }

    private WindowManager windowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /** Moves a window with the finger that touches its body. */
    private class DragListener implements View.OnTouchListener {
        private final Window window;
        private float downX;
        private float downY;
        private int startX;
        private int startY;

        DragListener(Window window) {
            this.window = window;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            StandOutLayoutParams params = window.getLayoutParams();
            if (params == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    params.x = startX + Math.round(event.getRawX() - downX);
                    params.y = startY + Math.round(event.getRawY() - downY);
                    if ((window.flags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        params.x = clamp(params.x, metrics.widthPixels - window.getWidth());
                        params.y = clamp(params.y, metrics.heightPixels - window.getHeight());
                    }
                    updateViewLayout(window.id, params);
                    onMove(window.id, window, view, event);
                    return true;
                default:
                    return false;
            }
        }

        private int clamp(int value, int max) {
            return Math.max(0, Math.min(value, Math.max(0, max)));
        }
    }
}
