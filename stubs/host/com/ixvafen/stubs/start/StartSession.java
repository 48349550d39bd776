/*
 * The host's start (a stand-in for Android's launcher and activity manager), written for this project.
 * The session Start runs inside Robolectric's sandbox: it launches the manifest's launcher activity (the
 * manifest's Application class is already made), reads commands line by line from standard input,
 * follows the activities the app starts and finishes (Activities) and prints the screen after each
 * command (Screen). Its name does not end in Test: the build's tests do not run it.
 */
package com.ixvafen.stubs.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    private static final String HELP = "commands: tap <id|text|#item> | long <id|text|#item> | swipe <id|text|#item> left|right"
            + " | type <id|hint> <text> | enter | back | key menu | menu [<title|id>|home] | accessibility on"
            + " | wait <ms> | screen | shot <file.png> | launch | help | quit"
            + " (tap and type also reach the fields and buttons of the page a shown WebView holds)";
    private static final int POLL_MILLIS = 20;
    private static final int QUIET_POLLS = 5;       // 100 ms with nothing to do is settled
    private static final int MAX_POLLS = 250;       // at most 5 s of real time

    private final PrintStream out = System.out;
    private Application app;
    private Activities activities;
    private Intent launcher;
    private Set<Thread> baseline;
    private Toast lastToast;

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            out.println("no launcher activity: the manifest declares no activity for MAIN/LAUNCHER");
            return;
        }
        baseline = new HashSet<>(threads());
        activities = new Activities(app, out);
        out.println(HELP);
        run("launch");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean typed = System.console() != null;
        while (true) {
            if (typed) {
                out.print("> ");
                out.flush();
            }
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            if (!line.isBlank()) {
                if (!typed) {
                    out.println("> " + line);
                }
                run(line.trim());
            }
        }
    }

    /** Runs a command, lets the app settle, follows its activities and prints the screen. */
    private void run(String line) {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        try {
            command(words[0], arg);
            for (int i = 0; i < 10; i++) {
                settle();
                if (!activities.follow()) {
                    break;
                }
            }
        } catch (CommandError e) {
            out.println("! " + e.getMessage());
        } catch (Throwable e) {
            out.println("! " + line + " failed:");
            e.printStackTrace(out);
        }
        printScreen();
    }

    private void command(String name, String arg) throws Exception {
        Activity top = activities.top();
        if (top == null && !name.equals("launch") && !name.equals("wait") && !name.equals("screen")) {
            throw new CommandError("the app has no activity; 'launch' starts it again");
        }
        switch (name) {
            case "launch":
                if (top == null) {
                    activities.launch(new Intent(launcher));
                }
                break;
            case "tap":
                tap(top, arg);
                break;
            case "long":
                longPress(top, arg);
                break;
            case "swipe": {
                // The finger's way: left shows what is to the right (a pager's next page).
                int way = arg.endsWith(" left") ? -1 : arg.endsWith(" right") ? 1 : 0;
                Hit hit = way == 0 ? null : find(top, arg.substring(0, arg.lastIndexOf(' ')), 3);
                if (hit == null) {
                    throw new CommandError(way == 0 ? "swipe takes <id|text|#item> left|right" : "nothing to swipe: " + arg);
                }
                View view = hit.list != null ? row(hit) : hit.view;
                if (view == null || !view.isAttachedToWindow()) {
                    throw new CommandError(arg + " is not on screen");
                }
                // From the window's root, so the views holding it (a pager, a list) take the gesture.
                finger(view, view.getRootView(), way * view.getRootView().getWidth() / 2f, 0);
                break;
            }
            case "type": {
                // The field is named by its id, or by its text or hint, which may take several words:
                // the shortest leading words that name a text field do. {server} is the stand-in backend's address.
                arg = arg.replace("{mailed}", System.getProperty("passwordbox.server.mailed", "{mailed}")); // the link the backend mailed last
                String[] words = arg.replace("{server}", System.getProperty("passwordbox.server")).split("\\s+");
                for (int i = 1; i <= words.length; i++) {
                    String key = String.join(" ", java.util.Arrays.copyOfRange(words, 0, i));
                    Hit field = find(top, key, 2); // by id, else by exact text or hint
                    TextView text = field == null ? null : textField(field.view);
                    if (text != null) {
                        text.requestFocus();
                        text.setText(String.join(" ", java.util.Arrays.copyOfRange(words, i, words.length)));
                        return;
                    }
                }
                // Else a field of the shown page, by its name or id.
                if ("true".equals(page(top, "(function (f) { if (!f) return false; f.focus(); f.value = "
                        + quoted(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length))) + "; return true; })"
                        + "(document.getElementsByName(" + quoted(words[0]) + ")[0] || document.getElementById(" + quoted(words[0]) + "))"))) {
                    return;
                }
                throw new CommandError("no text field " + words[0]);
            }
            case "enter": {
                // The Enter key, as a keyboard gives it, to the focused field of the window on top.
                View field = Screen.windows(top).get(0).findFocus();
                if (!(field instanceof TextView)) {
                    throw new CommandError("no field has the focus");
                }
                press(field, KeyEvent.KEYCODE_ENTER);
                break;
            }
            case "back": {
                List<Dialog> dialogs = Screen.dialogs(top);
                View window = Screen.windows(top).get(0);
                if (Screen.popup(window)) {
                    press(window, KeyEvent.KEYCODE_BACK);
                } else if (dialogs.isEmpty()) {
                    top.onBackPressed();
                } else {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                }
                break;
            }
            case "key": {
                // The device's menu key, down and up, to the window on top, as the device gives it.
                if (!arg.equals("menu")) {
                    throw new CommandError("key takes: menu");
                }
                press(Screen.windows(top).get(0), KeyEvent.KEYCODE_MENU);
                break;
            }
            case "accessibility":
                // The device's accessibility settings, where the user turns the app's service on.
                if (!arg.equals("on")) {
                    throw new CommandError("accessibility takes: on");
                }
                activities.services.accessibilityOn();
                break;
            case "menu":
                if (arg.isEmpty()) {
                    out.println("menu items: " + titles(Screen.menuItems(top)));
                } else if (!selectMenuItem(top, arg)) {
                    throw new CommandError("no menu item " + arg + "; items: " + titles(Screen.menuItems(top)));
                }
                break;
            case "wait":
                if (!arg.matches("\\d+")) {
                    throw new CommandError("wait takes a number of milliseconds");
                }
                waitFor(Long.parseLong(arg));
                break;
            case "shot": {
                File file = new File(arg.isEmpty() ? "screen.png" : arg).getAbsoluteFile();
                Screen.shot(top, file);
                out.println("saved " + file);
                break;
            }
            case "screen":
                break;
            default:
                out.println(HELP);
        }
    }

    private void tap(Activity top, String what) throws InterruptedException {
        Hit hit = find(top, what, 3);
        if (hit == null) {
            if (Screen.dialogs(top).isEmpty() && selectMenuItem(top, what)) {
                return;
            }
            // Else a button or link of the shown page, by its text.
            if ("true".equals(page(top, "(function (w) { var all = document.querySelectorAll('button, a, input[type=submit], input[type=button]');"
                    + " for (var i = 0; i < all.length; i++) { if ((all[i].value || all[i].textContent).trim().toLowerCase() == w) {"
                    + " all[i].click(); return true; } } return false; })(" + quoted(what.toLowerCase()) + ")"))) {
                return;
            }
            throw new CommandError("nothing to tap: " + what);
        }
        // A touch goes to the innermost clickable view; a list item takes the rest.
        for (View view = hit.view; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == hit.itemView) {
                break;
            }
            if (view.isClickable() || view.hasOnClickListeners()) {
                if (!view.isEnabled()) {
                    throw new CommandError(what + " is disabled now");
                }
                if (view.isAttachedToWindow()) {
                    finger(view, view, 0, 0); // its touch listener sees the touch, then it clicks
                } else {
                    view.performClick();
                }
                return;
            }
        }
        if (hit.list != null) {
            // The row on screen when there is one: work the app posts to a copy made apart never runs.
            View row = row(hit);
            hit.list.performItemClick(row != null ? row : hit.itemView, hit.item, hit.list.getAdapter().getItemId(hit.item));
        } else {
            hit.view.performClick();
        }
    }

    /** The key pressed and let go, as a keyboard or the device gives it, to the view. */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A finger held on the innermost long-clickable view, or on a list's row, past the long press. */
    private void longPress(Activity top, String what) {
        Hit hit = find(top, what, 3);
        if (hit == null) {
            throw new CommandError("nothing to press: " + what);
        }
        long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10;
        for (View view = hit.view; view != null && view != hit.itemView; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isLongClickable()) {
                if (view.isAttachedToWindow()) {
                    finger(view, view, 0, held);
                } else {
                    view.performLongClick();
                }
                return;
            }
        }
        View row = hit.list == null ? null : row(hit);
        if (row == null) {
            throw new CommandError(hit.list == null ? what + " takes no long press" : what + " is not on screen");
        }
        finger(row, hit.list, 0, held); // the list finds its row under the finger
    }

    /** The list's row on screen for the hit's item, the list scrolled to it first when it is off screen; null if none. */
    private static View row(Hit hit) {
        View row = hit.list.getChildAt(hit.item - hit.list.getFirstVisiblePosition());
        if (row == null && hit.list.isAttachedToWindow()) {
            hit.list.setSelection(hit.item);
            shadowOf(Looper.getMainLooper()).idle(); // lays the list out
            row = hit.list.getChildAt(hit.item - hit.list.getFirstVisiblePosition());
        }
        return row;
    }

    /**
     * A finger on the view, as its window hands the touch on to the view to (the view itself, or its window's root):
     * down at the view's middle, moved dx sideways in 10 ms steps, held ms and lifted.
     */
    private static void finger(View view, View to, float dx, long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(at);
        to.getLocationOnScreen(origin);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(to, origin, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; dx != 0 && step <= 10; step++) {
            main.idleFor(Duration.ofMillis(10));
            touch(to, origin, down, MotionEvent.ACTION_MOVE, x + dx * step / 10, y);
        }
        for (long held = 0; held < ms; held += 10) {
            main.idleFor(Duration.ofMillis(10)); // in steps: what runs then posts more
        }
        touch(to, origin, down, MotionEvent.ACTION_UP, x + dx, y);
    }

    /** A touch event at x, y on screen, given to the view to in its own coordinates. */
    private static void touch(View to, int[] origin, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.offsetLocation(-origin[0], -origin[1]);
        to.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view if it is a text view, else the one shown editable text field inside it (a form row), else null. */
    private static TextView textField(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        List<TextView> fields = new ArrayList<>();
        Screen.walk(view, (child, depth, list, item, itemView) -> {
            if (child instanceof android.widget.EditText) {
                fields.add((TextView) child);
            }
        });
        return fields.size() == 1 ? fields.get(0) : null;
    }

    /** A view found, with the list item it is in (list null if none). */
    private static final class Hit {
        View view;
        AbsListView list;
        int item;
        View itemView;
    }

    /**
     * The first view of the topmost window that matches in the first of the passes that finds one; all the
     * items of its lists are looked at, those scrolled off screen too.
     */
    private static Hit find(Activity top, String what, int passes) {
        Hit hit = new Hit();
        for (int pass = 0; pass < passes && hit.view == null; pass++) {
            final int p = pass;
            Screen.walk(Screen.windows(top).get(0), Integer.MAX_VALUE, (view, depth, list, item, itemView) -> {
                boolean itemNumber = p == 0 && view == itemView && what.equals("#" + item);
                if (hit.view == null && (itemNumber || matches(view, what, p))) {
                    hit.view = view;
                    hit.list = list;
                    hit.item = item;
                    hit.itemView = itemView;
                }
            });
        }
        return hit.view == null ? null : hit;
    }

    /** Pass 0: the id's name; 1: the text, hint or description; 2: a part of the text. */
    private static boolean matches(View view, String what, int pass) {
        if (pass == 0) {
            String id = Screen.idName(view);
            return id != null && (id.equals(what) || id.equals("android:" + what));
        }
        List<CharSequence> texts = new ArrayList<>(Arrays.asList(view.getContentDescription()));
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
            texts.add(((TextView) view).getHint());
        }
        for (CharSequence text : texts) {
            if (text != null && (pass == 1 ? text.toString().trim().equalsIgnoreCase(what)
                    : text.toString().toLowerCase().contains(what.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean selectMenuItem(Activity top, String what) {
        if (what.equals("home") || what.equals("up")) {
            top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            return true;
        }
        for (MenuItem item : Screen.menuItems(top)) {
            String id = Screen.resourceName(top.getResources(), item.getItemId());
            if (what.equalsIgnoreCase(String.valueOf(item.getTitle())) || what.equals(id)) {
                top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return true;
            }
        }
        return false;
    }

    private static String titles(List<MenuItem> items) {
        List<CharSequence> titles = new ArrayList<>();
        for (MenuItem item : items) {
            titles.add(item.getTitle());
        }
        return titles.isEmpty() ? "(none)" : titles.toString();
    }

    /** Moves the app's clock on by ms, 10 ms at a time, giving background work real time when it has some. */
    private void waitFor(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long done = 0; done < ms; done += 10) {
            main.idleFor(Duration.ofMillis(Math.min(10, ms - done)));
            if (!busyThreads().isEmpty()) {
                settle();
            }
            activities.follow();
        }
    }

    /**
     * Runs what the main looper has due until it and the app's own threads have had nothing to do
     * for a while (bounded). The clock here is the sandbox's, so real time is counted in polls.
     */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int poll = 0; poll < MAX_POLLS && quiet < QUIET_POLLS; poll++) {
            boolean work = !main.isIdle() || !busyThreads().isEmpty();
            main.idle();
            quiet = work ? 0 : quiet + 1;
            Thread.sleep(POLL_MILLIS);
        }
        if (quiet < QUIET_POLLS) {
            out.println("(still working after " + MAX_POLLS * POLL_MILLIS / 1000 + " s: " + busyThreads()
                    + "; 'wait <ms>' gives it more time)");
        }
    }

    /**
     * The threads started since the launch that run, or sleep in the app's work, other than this one
     * and those running no Java code (the graphics' RenderThread); threads waiting for work are idle.
     */
    private List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Thread thread : threads()) {
            if (thread == Thread.currentThread() || baseline.contains(thread)) {
                continue;
            }
            Thread.State state = thread.getState();
            StackTraceElement[] stack = state == Thread.State.RUNNABLE || state == Thread.State.TIMED_WAITING
                    ? thread.getStackTrace() : new StackTraceElement[0];
            boolean sleeping = stack.length > 0 && !thread.isDaemon() // daemons sleep to keep house (Keep-Alive-Timer)
                    && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep");
            if (sleeping || (state == Thread.State.RUNNABLE && stack.length > 0)) {
                busy.add(thread.getName());
            }
        }
        return busy;
    }

    private static List<Thread> threads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] all = new Thread[root.activeCount() + 16];
        return Arrays.asList(all).subList(0, root.enumerate(all, true));
    }

    /** A command that can't be done as asked: its message is all there is to say. */
    static final class CommandError extends RuntimeException {
        CommandError(String message) {
            super(message);
        }
    }

    /** The value (JSON) of the script in the page of the shown WebView of the top window, or null without one. */
    private String page(Activity top, String script) throws InterruptedException {
        List<WebView> shown = new ArrayList<>();
        Screen.walk(Screen.windows(top).get(0), (view, depth, list, item, itemView) -> {
            if (view instanceof WebView && ((WebView) view).getUrl() != null) {
                shown.add((WebView) view);
            }
        });
        if (shown.isEmpty()) {
            return null;
        }
        String[] value = new String[1];
        shown.get(0).evaluateJavascript(script, result -> value[0] = result);
        for (int poll = 0; poll < MAX_POLLS && value[0] == null; poll++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(POLL_MILLIS);
        }
        return value[0];
    }

    private static String quoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private void printScreen() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Activity top = activities.top();
        String page = null;
        try {
            // The page a shown WebView holds: its title, text, fields and buttons (read before the
            // print, whose menu may post work that must wait for the next command).
            page = top == null ? null : page(top, "(function () { var b = document.body, t = [document.title + ':'];"
                    + " b && b.querySelectorAll('h1, p, div').forEach(function (e) { t.push([].filter.call(e.childNodes, function (n) {"
                    + " return n.nodeType == 3; }).map(function (n) { return n.nodeValue; }).join('').trim()); });"
                    + " b && b.querySelectorAll('input, button, a').forEach(function (e) { t.push(e.tagName == 'INPUT' && !/submit|button/.test(e.type)"
                    + " ? '[' + (e.name || e.id) + (e.type == 'password' ? ' (password)' : ' \"' + e.value + '\"') + ']'"
                    + " : '<' + (e.value || e.textContent).trim() + '>'); }); return t.filter(String).join(' '); })()");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.print(top == null ? "(no activity: the app is closed; 'launch' starts it again)\n" : Screen.text(top));
        if (page != null && page.startsWith("\"")) {
            out.println("  page: " + new com.google.gson.JsonParser().parse(page).getAsString());
        }
        out.flush();
    }
}
