/*
 * Loads the bundled content script off the main thread, caching it on the shared PBCommunication,
 * then posts SUCCEED or FAIL on that object's event bus depending on whether the script text is
 * non-empty. The task reads and writes communication's fields directly, and its completion clears
 * communication.asyncTask so clearContentScript no longer cancels it.
 */
package com.ixvafen.passwordbox.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvafen.passwordbox.otto.event.ContentScriptStateEvent;

class DownloadContentScriptTask extends AsyncTask<Void, Void, Boolean> {
    final PBCommunication communication;
    private Context context;

    public DownloadContentScriptTask(PBCommunication communication, Context context) {
        this.communication = communication;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A script that is already cached is reused; clearContentScript resets the field to null
        // to force a fresh read.
        if (communication.contentScriptAll == null) {
            communication.contentScriptAll = communication.loadLocalScript(context, "content-script-all.js");
        }
        // loadLocalScript returns an empty string when reading fails, so an empty result counts as
        // failure.
        return communication.contentScriptAll.length() != 0;
    }

    @Override
    protected void onPostExecute(Boolean param) {
        communication.asyncTask = null;
        if (param) {
            communication.eventBus.post(new ContentScriptStateEvent(ContentScriptStateEvent.State.SUCCEED));
        } else {
            communication.eventBus.post(new ContentScriptStateEvent(ContentScriptStateEvent.State.FAIL));
        }
    }
}
