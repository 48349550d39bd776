package com.ixvafen.passwordbox.fragment;

class ClearBrowserHistoryFragment$ClearHistoryTask$2 implements Runnable
{

    /**
     * Runs on the Handler after the remaining minimum display time has passed.
     */
    public void run()
    {
        task.fragment.progressDialog.dismiss();
    }

    final ClearBrowserHistoryFragment$ClearHistoryTask task;

    ClearBrowserHistoryFragment$ClearHistoryTask$2(ClearBrowserHistoryFragment$ClearHistoryTask clearHistoryTask)
    {
        task = clearHistoryTask;
    }
}
