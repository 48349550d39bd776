/*
 * Runnable that dismisses the fragment's progress dialog; the history task posts it through a
 * Handler delay so the dialog stays visible for at least one second.
 */
package com.ixvafen.passwordbox.fragment;

class ClearBrowserHistoryFragment$ClearHistoryTask$ProgressDialogDismisser implements Runnable
{

    public void run()
    {
        task.fragment.progressDialog.dismiss();
    }

    final ClearBrowserHistoryFragment$ClearHistoryTask task;

    ClearBrowserHistoryFragment$ClearHistoryTask$ProgressDialogDismisser(ClearBrowserHistoryFragment$ClearHistoryTask clearHistoryTask)
    {
        task = clearHistoryTask;
    }
}
