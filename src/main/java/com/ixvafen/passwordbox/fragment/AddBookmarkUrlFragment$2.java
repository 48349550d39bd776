package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.SecuredItem;

/**
 * Callback for createItem. If the fragment is detached, getActivity() is null and nothing below
 * runs, including the progress FINISHED state.
 */
class AddBookmarkUrlFragment$2 implements SecuredItemsService.OnOperationListener {
    final AddBookmarkUrlFragment fragment;

    AddBookmarkUrlFragment$2(AddBookmarkUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationComplete(final SecuredItem securedItem, final boolean success) {
        if(fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new AddBookmarkUrlFragment$2$1(this, success));
    }

}
