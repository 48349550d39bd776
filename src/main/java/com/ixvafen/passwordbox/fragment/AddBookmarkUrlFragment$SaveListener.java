/*
 * Bridges the service's save callback for an edited bookmark to the UI thread. When the fragment
 * still has an activity, a SaveResultHandler carrying the success flag is queued with
 * runOnUiThread; otherwise the callback does nothing.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.SecuredItem;

class AddBookmarkUrlFragment$SaveListener implements SecuredItemsService.OnOperationListener {
    final AddBookmarkUrlFragment fragment;

    AddBookmarkUrlFragment$SaveListener(AddBookmarkUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationComplete(final SecuredItem securedItem, final boolean success) {
        if(fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new AddBookmarkUrlFragment$SaveListener$SaveResultHandler(this, success));
    }
}
