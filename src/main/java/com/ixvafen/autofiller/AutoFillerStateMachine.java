package com.ixvafen.autofiller;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.autofiller.state.AppAutoFillerSharedState;
import com.ixvafen.autofiller.utils.AutoFillerUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Third-party app FSM. The accessibility service hands it the signature of every screen it sees
 * (receiveEvent); AutoFillerService tells it what happens to the overlay (processEvent).
 * <p>
 * A screen is supported when its signature is in the simple signature catalogue: by hash,
 * developer and package, or else ("early" detection, API 18 and up) by developer, package and top
 * activity, for a catalogued screen whose fields carry view ids. A supported screen is stored in
 * the shared state, its window root handed to AutoFillerService and SCREEN_VISIBLE pushed. Leaving
 * it pushes SCREEN_NOT_VISIBLE and returns the machine to IDLE.
 */
@Singleton
public class AutoFillerStateMachine extends StateMachine<AutoFillerStateMachine.Event, AutoFillerStateMachine.State> {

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
        USER_INTERACTION_COMPLETE,
        USER_INTERACTION_STARTED,
        AUTOINJECTION_STARTED
    }

    public static class Event implements com.ixvafen.autofiller.Event {
        private final EventType type;
        private final SimpleSignature simpleSignature;

        public Event(EventType type) {
            this.type = type;
            this.simpleSignature = null;
        }

        /** A supported screen, reported with its catalogued signature (asset name, form types). */
        Event(SimpleSignature simpleSignature) {
            this.type = null;
            this.simpleSignature = simpleSignature;
        }

        public SimpleSignature getSimpleSignature() {
            return simpleSignature;
        }
    }

    final Context context;
    @Inject SimpleSignatureDAO simpleSignatureDAO;
    @Inject AppAutoFillerSharedState sharedState;

    @Inject
    AutoFillerStateMachine(Context context) {
        this.context = context;
        currentState = State.IDLE;
        // The overlay events move the machine the same way whatever its state.
        EventHandler<Event> handler = new EventHandler<Event>() {
            @Override
            public boolean handleEvent(Event event) {
                switch (event.type) {
                    case USER_INTERACTION_STARTED:
                        currentState = State.USER_INTERACTION;
                        return true;
                    case AUTOINJECTION_STARTED:
                        currentState = State.AUTOINJECTION;
                        return true;
                    case USER_INTERACTION_COMPLETE:
                        currentState = State.IDLE;
                        return true;
                    default:
                        return false;
                }
            }
        };
        for (State state : State.values()) {
            eventHandlers.put(state, handler);
        }
    }

    public synchronized State getState() {
        return currentState;
    }

    public synchronized void processEvent(Event event) {
        handleEvent(event);
    }

    /**
     * Entry point of the accessibility service for a third-party app screen.
     *
     * @param simpleSignature signature of the screen, null when it could not be built
     * @param event           the accessibility event, whose source gives the window root
     */
    public synchronized void receiveEvent(SimpleSignature simpleSignature, AccessibilityEvent event) {
        SimpleSignature matched = findSupportedSignature(simpleSignature);
        if (currentState != State.IDLE) {
            SimpleSignature current = sharedState.getSimpleSignature();
            if (matched != null && current != null && matched.getPackageName().equals(current.getPackageName())
                    && matched.getSignatureHash().equals(current.getSignatureHash())) {
                // still on the supported screen: keep its latest nodes for the injection
                AutoFillerService.addNodeInfo(getRoot(event));
                return;
            }
            // The screen was left: close what was shown for it, then check the new one.
            currentState = State.IDLE;
            AutoFillerServiceHelper.pushReachedScreenUnsupported(context);
        }
        if (matched != null) {
            AutoFillerService.addNodeInfo(getRoot(event));
            sharedState.setSimpleSignature(matched);
            currentState = State.SCREEN_DETECTED;
            AutoFillerServiceHelper.pushReachedScreenSupported(context, new Event(matched));
        }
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
