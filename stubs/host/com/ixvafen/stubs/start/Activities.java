/*
 * The host's start (a stand-in for Android's launcher and activity manager), written for this project.
 * Under Robolectric, startActivity only records the intent; this class starts the activities the app
 * asks for, pauses and stops the one below, and when one finishes delivers its result to the activity
 * that started it for a result and resumes that one; the services the app starts run (Services). The
 * device it stands for has an id (Settings.Secure.ANDROID_ID), as every device has. Tests of the app's
 * jobs follow its activities with it too.
 */
package com.ixvafen.stubs.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Activities {

    /** One activity of the back stack. */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        int requestCode;
        Entry caller;
        String requester;       // in the caller: a fragment's "who", or null for the activity itself
        boolean paused;
        boolean stopped;
        final List<Runnable> results = new ArrayList<>();
    }

    private final Application app;
    private final PrintStream out;
    private final List<Entry> stack = new ArrayList<>();
    public final Services services;

    public Activities(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
        this.services = new Services(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
    }

    /** The activity on top, or null when the app has none. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The top activity built again from its saved state, as Android does when the screen turns. */
    public Activity turn() {
        Entry top = stack.get(stack.size() - 1);
        top.controller.recreate();
        top.activity = top.controller.get();
        follow();
        return top.activity;
    }

    /** Starts what the launcher would start: the intent is handled like one the app sent. */
    public void launch(Intent intent) {
        start(intent, -1, null);
        follow();
    }

    /**
     * Handles what the app asked for until nothing more is asked: started activities, finished ones,
     * services; true if an activity was started, finished or resumed.
     */
    public boolean follow() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = false;
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult next; (next = shadowApp.getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            shadowApp.clearNextStartedActivities();
            Collections.reverse(started); // "next" is the most recent
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            for (IntentForResult s : started) {
                start(s.intent, s.requestCode, caller);
            }
            services.run();
            boolean finished = removeFinished();
            if (started.isEmpty() && !finished && resumeTop()) {
                publishTask();
                return changed;
            }
            changed = true;
        }
        out.println("(the app keeps starting and finishing activities; stopped following)");
        return true;
    }

    /**
     * The tasks as ActivityManager.getRunningTasks reports them, the latest first: the app's (its bottom and
     * top activities), then the launcher's, which a device of the manifest's target SDK keeps (this start
     * stands in for the launcher).
     */
    private void publishTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).activity.getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.baseActivity = new ComponentName(Start.class.getPackage().getName(), Start.class.getName());
        launcher.topActivity = launcher.baseActivity;
        launcher.numActivities = 1;
        tasks.add(launcher);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void start(Intent intent, int requestCode, Entry caller) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            out.println("-> not followed, for another app: " + describe(intent));
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                end(stack.size() - 1, "cleared");
            }
        }
        int at = indexOf(info.name);
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = singleTask || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (at >= 0 && (clearTop || (singleTop && at == stack.size() - 1))) {
            while (stack.size() > at + 1) {
                end(stack.size() - 1, "cleared");
            }
            Entry existing = stack.get(at);
            if (singleTop) {
                out.println("-> new intent for " + name(existing.activity));
                pause(existing);
                existing.controller.newIntent(intent);
                return; // resumeTop resumes it
            }
            end(at, "cleared");
        }

        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            pause(below);
        }
        Entry entry = new Entry();
        entry.requestCode = requestCode;
        entry.caller = caller;
        entry.requester = requestCode >= 0 && caller != null ? requester(intent) : null;
        try {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            entry.controller = Robolectric.buildActivity(type,
                    new Intent(intent).setComponent(new ComponentName(info.packageName, info.name)));
        } catch (ClassNotFoundException e) {
            throw new StartSession.CommandError("the manifest's activity " + info.name + " is not in the build");
        }
        entry.activity = entry.controller.get();
        out.println("-> started " + info.name.substring(info.name.lastIndexOf('.') + 1)
                + (requestCode >= 0 ? " for a result (" + requestCode + ")" : ""));
        stack.add(entry);
        try {
            entry.controller.setup();
        } catch (RuntimeException | Error e) {
            stack.remove(entry);
            throw e;
        }
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Removes the finished activities, top first. */
    private boolean removeFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.isFinishing()) {
                end(i, "finished");
                any = true;
            }
        }
        return any;
    }

    /** Destroys an activity; its result goes to the activity that started it for one. */
    private void end(int index, String how) {
        Entry entry = stack.remove(index);
        int code = shadowOf(entry.activity).getResultCode();
        Intent data = shadowOf(entry.activity).getResultIntent();
        entry.controller.close();
        out.println("<- " + how + " " + name(entry.activity) + (entry.requestCode >= 0
                ? ", result " + resultName(code) + (data != null ? " " + describe(data) : "") : ""));
        Entry caller = entry.caller;
        if (entry.requestCode >= 0 && caller != null && stack.contains(caller)) {
            caller.results.add(() -> shadowOf(caller.activity)
                    .internalCallDispatchActivityResult(entry.requester, entry.requestCode, code, data));
        }
    }

    /** Brings the top activity to resumed, its results delivered first; true if it already was. */
    private boolean resumeTop() {
        if (stack.isEmpty()) {
            return true;
        }
        Entry top = stack.get(stack.size() - 1);
        if (!top.paused) {
            return true;
        }
        if (top.stopped) {
            top.controller.restart();
            top.stopped = false;
        }
        for (Runnable result : top.results) {
            result.run();
        }
        top.results.clear();
        top.controller.resume();
        top.paused = false;
        return false;
    }

    private static void pause(Entry entry) {
        if (!entry.paused) {
            entry.controller.pause();
            entry.paused = true;
        }
    }

    /**
     * Who asked for the result, as Robolectric recorded it when the intent was started (a framework
     * fragment starts activities for its own results). Read now: ShadowActivity.receiveResult looks it
     * up later by the intent's filter, which a later start of an equal intent replaces.
     */
    private static String requester(Intent intent) {
        try {
            Method recorded = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            recorded.setAccessible(true);
            Object targetAndCode = recorded.invoke(shadowOf(InstrumentationRegistry.getInstrumentation()), intent);
            Field target = targetAndCode.getClass().getDeclaredField("target");
            target.setAccessible(true);
            return (String) target.get(targetAndCode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric records started intents differently now", e);
        }
    }

    private int indexOf(String className) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).activity.getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static String resultName(int code) {
        return code == Activity.RESULT_OK ? "OK" : code == Activity.RESULT_CANCELED ? "CANCELED" : String.valueOf(code);
    }

    static String describe(Intent intent) {
        StringBuilder b = new StringBuilder();
        if (intent.getComponent() != null) {
            b.append(intent.getComponent().getClassName());
        }
        if (intent.getAction() != null) {
            b.append(b.length() > 0 ? " " : "").append(intent.getAction());
        }
        if (intent.getData() != null) {
            b.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            b.append(b.length() > 0 ? " " : "").append("extras ").append(String.join(", ", intent.getExtras().keySet()));
        }
        return b.toString();
    }
}
