/*
 * Handles a tap on the wizard's retry view. The view hides itself, the fragment's progress view
 * appears, and a forced full sync update starts, keyed by the analytics distinct id of the view's
 * context. The fragment's OTASynCompleteEvent handler later hides the progress view.
 */
package com.ixvafen.passwordbox.fragment;

import android.view.View;

import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.onetap.OTAUpdateService;

class AutoFillerWizardFragment$RetryClickListener implements View.OnClickListener {
    final AutoFillerWizardFragment fragment;

    AutoFillerWizardFragment$RetryClickListener(AutoFillerWizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        fragment.progressView.setVisibility(View.VISIBLE);
        String distinctId = AnalyticsToolbox.getDistinctId(v.getContext());
        OTAUpdateService.forceFullUpdate(v.getContext(), "https://ota-sync.example", distinctId);
    }
}
