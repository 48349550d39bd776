package com.ixvafen.passwordbox.otto.event;

/**
 * Result of sending the user's feedback.
 */
public class FeedbackSentEvent {
    public final boolean success;

    public FeedbackSentEvent(boolean success) {
        this.success = success;
    }
}
