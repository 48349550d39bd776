/*
 * Runnable that posts a ClearBrowserHistoryRequestEvent on the owning fragment's bus; the history
 * task passes it to runOnUiThread so the post happens on the UI thread.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.otto.event.ClearBrowserHistoryRequestEvent;

class ClearBrowserHistoryFragment$ClearHistoryTask$ClearRequestPoster implements Runnable
{

    public void run()
    {
        task.fragment.bus.post(new ClearBrowserHistoryRequestEvent());
    }

    final ClearBrowserHistoryFragment$ClearHistoryTask task;

    ClearBrowserHistoryFragment$ClearHistoryTask$ClearRequestPoster(ClearBrowserHistoryFragment$ClearHistoryTask clearHistoryTask)
    {
        task = clearHistoryTask;
    }
}
