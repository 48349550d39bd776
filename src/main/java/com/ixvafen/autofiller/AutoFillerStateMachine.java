package com.ixvafen.autofiller;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.autofiller.state.AppAutoFillerSharedState;
import com.ixvafen.autofiller.utils.AutoFillerUtils;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SettingsUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Third-party app FSM. The accessibility service feeds it the signature of every screen it sees
 * (receiveEvent); AutoFillerService feeds it what happens to the overlay (processEvent).
 * <p>
 * A screen is supported when its signature is in the simple signature catalogue: by hash,
 * developer and package, or else ("early" detection, API 18 and up) by developer, package and top
 * activity, for a catalogued screen whose fields carry view ids. A supported screen is stored in
 * the shared state, its window root handed to AutoFillerService and SCREEN_VISIBLE pushed. Leaving
 * it pushes SCREEN_NOT_VISIBLE and returns the machine to IDLE.
 */
@Singleton
public class AutoFillerStateMachine extends StateMachine<AutoFillerStateMachine.Event, AutoFillerStateMachine.State> {

    private static final String TAG = AutoFillerStateMachine.class.getSimpleName();

    public enum State {
        /** No supported screen is being handled. */
        IDLE,
        /** A supported screen was reported; the service is deciding on the overlay. */
        SCREEN_DETECTED,
        /** The overlay is open over the supported screen. */
        USER_INTERACTION,
        /** The service is filling the supported screen. */
        AUTOINJECTION
    }

    public enum EventType {
        /** A screen of a third-party app was seen; carries its signature (null when unknown). */
        SCREEN_CHANGED,
        USER_INTERACTION_STARTED,
        USER_INTERACTION_COMPLETE,
        AUTOINJECTION_STARTED
    }

    public static class Event implements com.ixvafen.autofiller.Event {
        private final EventType type;
        private final SimpleSignature simpleSignature;
        private final AccessibilityEvent accessibilityEvent;

        public Event(EventType type) {
            this(type, null, null);
        }

        Event(EventType type, SimpleSignature simpleSignature, AccessibilityEvent accessibilityEvent) {
            this.type = type;
            this.simpleSignature = simpleSignature;
            this.accessibilityEvent = accessibilityEvent;
        }

        public EventType getType() {
            return type;
        }

        /**
         * For SCREEN_CHANGED: the signature seen, or once matched, the catalogued signature
         * (with its asset name and form types).
         */
        public SimpleSignature getSimpleSignature() {
            return simpleSignature;
        }

        AccessibilityEvent getAccessibilityEvent() {
            return accessibilityEvent;
        }

        @Override
        public String toString() {
            return "Event{" + type + "}";
        }
    }

    final Context context;
    @Inject SimpleSignatureDAO simpleSignatureDAO;
    @Inject AppAutoFillerSharedState sharedState;

    /**
     * The catalogued signature of the screen last reported as supported; null once that screen is
     * left. It keeps IDLE from reporting the same screen again after the interaction completed.
     */
    private SimpleSignature currentScreen;

    @Inject
    AutoFillerStateMachine(Context context) {
        this.context = context;
        currentState = State.IDLE;
        eventHandlers.put(State.IDLE, getHandlerForIdle());
        // While a supported screen is handled, every state reacts to screens in the same way.
        EventHandler<Event> handlerForScreen = getHandlerForSupportedScreen();
        eventHandlers.put(State.SCREEN_DETECTED, handlerForScreen);
        eventHandlers.put(State.USER_INTERACTION, handlerForScreen);
        eventHandlers.put(State.AUTOINJECTION, handlerForScreen);
    }

    public synchronized State getState() {
        return currentState;
    }

    /**
     * Entry point of the accessibility service for a third-party app screen.
     *
     * @param simpleSignature signature of the screen, null when it could not be built
     * @param event           the accessibility event, used while the call lasts
     */
    public void receiveEvent(SimpleSignature simpleSignature, AccessibilityEvent event) {
        processEvent(new Event(EventType.SCREEN_CHANGED, simpleSignature, event));
    }

    public synchronized void processEvent(Event event) {
        handleEvent(event);
    }

    private EventHandler<Event> getHandlerForIdle() {
        return new EventHandler<Event>() {
            @Override
            public boolean handleEvent(Event event) {
                switch (event.getType()) {
                    case SCREEN_CHANGED:
                        // a keyboard says nothing about the screen under it
                        return !isKeyboardOverScreen(event.getAccessibilityEvent()) && detectScreen(event);
                    case USER_INTERACTION_STARTED:
                        // an overlay opened without detection, e.g. the manual copy fallback
                        currentState = State.USER_INTERACTION;
                        return true;
                    case AUTOINJECTION_STARTED:
                        currentState = State.AUTOINJECTION;
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    private EventHandler<Event> getHandlerForSupportedScreen() {
        return new EventHandler<Event>() {
            @Override
            public boolean handleEvent(Event event) {
                switch (event.getType()) {
                    case SCREEN_CHANGED:
                        if (isKeyboardOverScreen(event.getAccessibilityEvent())) {
                            // a keyboard over the form does not leave the screen
                            return true;
                        }
                        SimpleSignature matched = findSupportedSignature(event.getSimpleSignature());
                        if (matched != null && isSameScreen(currentScreen, matched)) {
                            AutoFillerService.addNodeInfo(getRoot(event.getAccessibilityEvent()));
                            return true;
                        }
                        // The screen was left: close what was shown for it, then check the new one.
                        currentScreen = null;
                        currentState = State.IDLE;
                        AutoFillerServiceHelper.pushReachedScreenUnsupported(context);
                        return detectScreen(event);
                    case USER_INTERACTION_STARTED:
                        currentState = State.USER_INTERACTION;
                        return true;
                    case USER_INTERACTION_COMPLETE:
                        currentState = State.IDLE;
                        return true;
                    case AUTOINJECTION_STARTED:
                        currentState = State.AUTOINJECTION;
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    /**
     * IDLE handling of a screen: reports it when supported and not the screen just handled.
     */
    private boolean detectScreen(Event event) {
        SimpleSignature matched = findSupportedSignature(event.getSimpleSignature());
        if (matched == null) {
            currentScreen = null;
            return false;
        }
        AutoFillerService.addNodeInfo(getRoot(event.getAccessibilityEvent()));
        if (isSameScreen(currentScreen, matched)) {
            // still on the screen whose interaction completed: nothing new to show
            return true;
        }
        PBLog.debug(TAG, "Supported screen detected: " + matched.getPackageName());
        currentScreen = matched;
        sharedState.setSimpleSignature(matched);
        currentState = State.SCREEN_DETECTED;
        AutoFillerServiceHelper.pushReachedScreenSupported(context, new Event(EventType.SCREEN_CHANGED, matched, event.getAccessibilityEvent()));
        return true;
    }

    /**
     * Looks the screen up in the catalogue. Returns the catalogued signature (newest version
     * first), marked as early detected when found by top activity; null when not supported.
     */
    SimpleSignature findSupportedSignature(SimpleSignature signature) {
        if (signature == null) {
            return null;
        }
        List<SimpleSignature> exact = simpleSignatureDAO.getSignatureByDevPackageHash(
                signature.getSignatureHash(), signature.getDeveloper(), signature.getPackageName());
        if (!exact.isEmpty()) {
            return exact.get(0);
        }
        // Fields of an early detected screen are found by view id, which needs API 18.
        if (Build.VERSION.SDK_INT >= 18 && signature.getTopActivity() != null) {
            List<SimpleSignature> byActivity = simpleSignatureDAO.getSignaturesByDevAppActivity(
                    signature.getDeveloper(), signature.getPackageName(), signature.getTopActivity());
            for (SimpleSignature candidate : byActivity) {
                if (AutoFillerUtils.fieldsContainViewId(AutoFillerUtils.parseFields(candidate))) {
                    candidate.setAsEarlyDetected();
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean isSameScreen(SimpleSignature current, SimpleSignature matched) {
        return current != null
                && equal(current.getPackageName(), matched.getPackageName())
                && equal(current.getSignatureHash(), matched.getSignatureHash())
                && equal(current.getTopActivity(), matched.getTopActivity());
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for an event of an enabled input method while another app's screen is the current one.
     */
    private boolean isKeyboardOverScreen(AccessibilityEvent event) {
        if (currentScreen == null || event == null || event.getPackageName() == null) {
            return false;
        }
        String packageName = event.getPackageName().toString();
        return !packageName.equals(currentScreen.getPackageName())
                && SettingsUtils.getEnabledInputMethodPackages(context).contains(packageName);
    }

    /**
     * The window root of the event's source, as SignatureBuilder walks up to it; null without a
     * source.
     */
    private static AccessibilityNodeInfo getRoot(AccessibilityEvent event) {
        AccessibilityNodeInfo root = event == null ? null : event.getSource();
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }
}
