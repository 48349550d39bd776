/*
 * Runnable that the create listener queues on the UI thread with the operation's success flag. It
 * reaches the fragment through that listener to get the activity for an optional toast and the bus
 * for the two events it posts.
 */
package com.ixvafen.passwordbox.fragment;

import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent;
import com.ixvafen.passwordbox.otto.event.BookmarkUpdateEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;

/**
 * Runs on the UI thread after a new bookmark is created.
 */
class AddBookmarkUrlFragment$CreateListener$CreateResultHandler implements Runnable {
    /**
     * Kept so run can reach the fragment, whose activity and bus it uses.
     */
    final AddBookmarkUrlFragment$CreateListener outer;
    final boolean succeeded;

    AddBookmarkUrlFragment$CreateListener$CreateResultHandler(AddBookmarkUrlFragment$CreateListener outer, boolean succeeded) {
        this.outer = outer;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        // A failure only shows a toast. FINISHED and CREATED are sent whatever the outcome.
        if(!succeeded) {
            // The fragment's current activity is the toast context; the listener queues this
            // runnable only when that activity was non-null.
            Toast.makeText(outer.fragment.getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT).show();
        }
        // Posted before the CREATED event, so subscribers on this bus see progress end first.
        outer.fragment.bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.FINISHED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));
        outer.fragment.bus.post(new BookmarkUpdateEvent(BookmarkUpdateEvent$State.CREATED));
    }
}
