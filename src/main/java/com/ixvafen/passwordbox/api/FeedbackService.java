package com.ixvafen.passwordbox.api;

/**
 * Sends the user's feedback to the backend.
 */
public interface FeedbackService {

    void sendFeedBack(String type, String message);
}
