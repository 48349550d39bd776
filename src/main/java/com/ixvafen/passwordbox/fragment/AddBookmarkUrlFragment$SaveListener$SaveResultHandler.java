/*
 * Runs on the UI thread after the save of an edited bookmark finishes. It shows a short failure
 * toast only when the save failed, then in both cases ends the saving/encrypting progress
 * indicator and posts an UPDATED bookmark event on the fragment's bus. Because UPDATED is posted
 * even on failure, the fragment's subscriber still navigates back if it is visible.
 */
package com.ixvafen.passwordbox.fragment;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;

class AddBookmarkUrlFragment$SaveListener$SaveResultHandler implements Runnable {
    final AddBookmarkUrlFragment$SaveListener outer;
    final boolean succeeded;

    AddBookmarkUrlFragment$SaveListener$SaveResultHandler(AddBookmarkUrlFragment$SaveListener outer, boolean succeeded) {
        this.outer = outer;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        if(!succeeded) {
            Toast.makeText(outer.fragment.getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT).show();
        }
        outer.fragment.bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
        outer.fragment.bus.post(new BookmarkUpdateEvent(BookmarkUpdateEvent$State.UPDATED));
    }
}
