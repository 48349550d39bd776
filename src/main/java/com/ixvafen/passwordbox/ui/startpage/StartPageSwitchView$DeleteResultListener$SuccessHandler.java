/*
 * Runnable run after a bookmark delete succeeds. It reloads the bookmark grid from the secured
 * items service when asked to, then ends the saving progress indicator started by the view's
 * delete request.
 */
package com.ixvafen.passwordbox.ui.startpage;

import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;

class StartPageSwitchView$DeleteResultListener$SuccessHandler implements Runnable {

    final StartPageSwitchView$DeleteResultListener operationListener;

    StartPageSwitchView$DeleteResultListener$SuccessHandler(final StartPageSwitchView$DeleteResultListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public void run() {
        if (operationListener.refreshOnSuccess) {
            operationListener.switchView.setBookmarks(operationListener.switchView.securedItemsService.getBookmarkItems());
        }
        // Posted whether or not a refresh happened, so the indicator gets its FINISHED state here.
        operationListener.switchView.bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
    }
}
