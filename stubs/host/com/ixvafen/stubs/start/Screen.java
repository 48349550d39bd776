/*
 * The host's start (a stand-in for Android's launcher and activity manager), written for this project.
 * What a person would see on the device: as text (the visible views of the top activity and of its
 * dialogs and popups, the options menu), walked to find views for the typed commands, and as a PNG.
 */
package com.ixvafen.stubs.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

final class Screen {

    /** List and grid items printed through their adapters, at most this many (all are found). */
    private static final int MAX_ITEMS = 40;

    /** Gets each visible view worth showing; in a list item made by list's adapter, item is its position. */
    interface Visitor {
        void visit(View view, int depth, AbsListView list, int item, View itemView);
    }

    private Screen() {
    }

    /** The activity's dialogs showing now, the latest last. */
    static List<Dialog> dialogs(Activity activity) {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity && !showing.contains(dialog)) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The windows a person sees, the topmost first: the popups (a spinner's list...), the dialogs, then the activity. */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : dialogs(activity)) {
            windows.add(0, dialog.getWindow().getDecorView());
        }
        windows.add(activity.getWindow().getDecorView());
        List<IBinder> tokens = new ArrayList<>();
        for (View window : windows) {
            tokens.add(window.getWindowToken());
        }
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(manager)).getViews()) {
            if (popup(window) && tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                windows.add(0, window);
            }
        }
        return windows;
    }

    /** A window shown over one of the activity's windows, whose token it names (a popup, an options panel). */
    static boolean popup(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    static void walk(View window, Visitor visitor) {
        walk(window, MAX_ITEMS, visitor);
    }

    /** Walks the window with at most items items of each list. */
    static void walk(View window, int items, Visitor visitor) {
        walk(window, 1, null, -1, null, items, visitor);
    }

    private static void walk(View view, int depth, AbsListView list, int item, View itemView, int items, Visitor visitor) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shown = view == itemView || worthShowing(view);
        if (shown) {
            visitor.visit(view, depth, list, item, itemView);
        }
        int inner = shown ? depth + 1 : depth;
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView itemsOf = (AbsListView) view;
            ListAdapter adapter = itemsOf.getAdapter();
            for (int i = 0; i < Math.min(adapter.getCount(), items); i++) {
                View made = adapter.getView(i, null, itemsOf);
                walk(made, inner, itemsOf, i, made, items, visitor);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort(Comparator.comparingInt(View::getTop)); // as read: the action bar above the content
            for (View child : children) {
                walk(child, inner, list, item, itemView, items, visitor);
            }
        }
    }

    /** Layouts without an id of the app, text or click are left out; their children are shown. */
    private static boolean worthShowing(View view) {
        if (view.isClickable() || view instanceof AbsListView || view instanceof WebView
                || view instanceof Checkable || view instanceof ProgressBar || view.getContentDescription() != null) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.length() > 0 || text.getHint() != null || text.isTextSelectable() || text.onCheckIsTextEditor();
        }
        String id = idName(view);
        return id != null && !id.startsWith("android:");
    }

    /** The id's resource entry name, "android:" before the platform's; null for none. */
    static String idName(View view) {
        return resourceName(view.getResources(), view.getId());
    }

    static String resourceName(Resources res, int id) {
        if (id == View.NO_ID || (id >>> 24) == 0) { // no package byte: an id set in code
            return null;
        }
        try {
            String name = res.getResourceEntryName(id);
            return "android".equals(res.getResourcePackageName(id)) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    static String describe(View view) {
        StringBuilder b = new StringBuilder();
        String id = idName(view);
        if (id != null) {
            b.append(id).append(' ');
        }
        String type = view.getClass().getSimpleName();
        b.append(type.isEmpty() ? view.getClass().getSuperclass().getSimpleName() : type);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                boolean password = text.getTransformationMethod() instanceof PasswordTransformationMethod;
                b.append(" \"").append(password ? "*".repeat(text.length()) : oneLine(text.getText())).append('"');
            } else if (text.getHint() != null) {
                b.append(" hint \"").append(oneLine(text.getHint())).append('"');
            }
            if (text.getError() != null) {
                b.append(" error \"").append(oneLine(text.getError())).append('"');
            }
        } else if (view.getContentDescription() != null) {
            b.append(" (").append(oneLine(view.getContentDescription())).append(')');
        }
        if (view instanceof Checkable) {
            b.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        if (!view.isEnabled()) {
            b.append(" disabled");
        }
        if (view.isFocused() && view.onCheckIsTextEditor()) {
            b.append(" (focused)");
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            b.append(' ').append(((WebView) view).getUrl());
        }
        return b.toString();
    }

    private static String oneLine(CharSequence text) {
        return text.toString().replace("\n", "\\n");
    }

    static String text(Activity activity) {
        StringBuilder b = new StringBuilder();
        b.append("== ").append(Activities.name(activity));
        if (activity.getTitle() != null && activity.getTitle().length() > 0) {
            b.append(" \"").append(oneLine(activity.getTitle())).append('"');
        }
        b.append(" ==\n");
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            if (w < windows.size() - 1) {
                b.append(popup(windows.get(w)) ? "-- popup --\n" : "-- dialog --\n");
            }
            walk(windows.get(w), (view, depth, list, item, itemView) -> {
                b.append("  ".repeat(depth));
                if (view == itemView) {
                    b.append('#').append(item).append(' ');
                }
                b.append(describe(view)).append('\n');
            });
        }
        StringBuilder items = new StringBuilder();
        for (MenuItem menuItem : menuItems(activity)) {
            items.append(items.length() > 0 ? " | " : "").append(menuItem.getTitle());
        }
        if (items.length() > 0) {
            b.append("menu: ").append(items).append('\n');
        }
        return b.toString();
    }

    /**
     * The visible items of the activity's options menu: the one its window made (the action bar's), else
     * one made as the action bar makes it (making it again would make the action bar's views anew).
     */
    static List<MenuItem> menuItems(Activity activity) {
        List<MenuItem> items = new ArrayList<>();
        try {
            Menu made = windowMenu(activity.getWindow());
            Menu menu = made != null ? made : new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            if (made != null || activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                    && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        items.add(menu.getItem(i));
                    }
                }
            }
        } catch (RuntimeException e) {
            // an activity whose menu can't be made here shows none
        }
        return items;
    }

    /** The options menu the window has made (kept while the activity is stopped), or null. */
    private static Menu windowMenu(Window window) {
        try {
            Method panel = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
            panel.setAccessible(true);
            Object state = panel.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
            if (state == null) {
                return null;
            }
            Field menu = state.getClass().getDeclaredField("menu");
            menu.setAccessible(true);
            return (Menu) menu.get(state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the window keeps its menu differently now", e);
        }
    }

    /** Draws the activity's window, and its dialogs over it dimmed, into a PNG. */
    static void shot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        layOut(decor, width, height, View.MeasureSpec.EXACTLY);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs(activity)) {
            View window = dialog.getWindow().getDecorView();
            layOut(window, width, height, View.MeasureSpec.AT_MOST);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layOut(View view, int width, int height, int mode) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}
