/*
 * Receives the service's completion callback for a bookmark creation. If the fragment still has an
 * activity, it forwards the success flag to a Runnable run on the UI thread, and the returned item
 * is not used.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.SecuredItem;

class AddBookmarkUrlFragment$CreateListener implements SecuredItemsService.OnOperationListener {
    final AddBookmarkUrlFragment fragment;

    AddBookmarkUrlFragment$CreateListener(AddBookmarkUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationComplete(final SecuredItem securedItem, final boolean success) {
        // A null activity means the fragment has been detached, so the result is dropped instead
        // of being dispatched.
        if(fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new AddBookmarkUrlFragment$CreateListener$CreateResultHandler(this, success));
    }

}
