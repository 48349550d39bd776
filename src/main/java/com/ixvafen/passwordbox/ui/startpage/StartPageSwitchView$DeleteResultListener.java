/*
 * Receives the outcome of a delete. A failure is reported at once; on success the work is handed
 * to the UI thread, where bookmarks may be reloaded. Both paths end the SAVING_AND_ENCRYPTING
 * progress indicator with FINISHED.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;

/**
 * Result callback for deleteItem. On success the refresh is posted to the UI thread. On failure it
 * shows a toast and ends the progress indicator at once.
 */
class StartPageSwitchView$DeleteResultListener implements SecuredItemsService.OnOperationListener {
    final StartPageSwitchView switchView;
    /**
     * Set by the creator; when false, a successful delete leaves the shown bookmarks as they are.
     */
    final boolean refreshOnSuccess;

    StartPageSwitchView$DeleteResultListener(StartPageSwitchView switchView, boolean refreshOnSuccess) {
        this.switchView = switchView;
        this.refreshOnSuccess = refreshOnSuccess;
    }

    @Override
    public void onOperationComplete(SecuredItem item, boolean result) {
        if (!result) {
            Toast.makeText(switchView.getContext(), R.string.toast_something_went_wrong, Toast.LENGTH_SHORT).show();
            switchView.bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
        }
        else {
            // setBookmarks changes views, so the success work is posted through the activity to
            // the UI thread.
            switchView.activity.runOnUiThread(new StartPageSwitchView$DeleteResultListener$SuccessHandler(this));
        }
    }
}
