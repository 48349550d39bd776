package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.passwordbox.api.FeedbackService;
import com.ixvafen.passwordbox.api.jsbridge.FeedbackBridge;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * FeedbackService of the app: feedback is sent through the bridge (there is no offline
 * implementation).
 */
@Singleton
public class FeedbackServiceProxy implements FeedbackService {

    final FeedbackBridge feedbackService;

    @Inject
    public FeedbackServiceProxy(FeedbackBridge feedbackService) {
        this.feedbackService = feedbackService;
    }

    @Override
    public void sendFeedBack(String type, String message) {
        feedbackService.sendFeedBack(type, message);
    }
}
