package com.ixvafen.passwordbox.fragment;

import android.os.AsyncTask;
import android.os.Handler;

import com.ixvafen.passwordbox.tools.PBLog;

// Clears the browser history in the background while the progress dialog is shown
class ClearBrowserHistoryFragment$ClearHistoryTask extends AsyncTask<Void, Void, Long> {
        final ClearBrowserHistoryFragment fragment;

        ClearBrowserHistoryFragment$ClearHistoryTask(final ClearBrowserHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(final Void[] params) {
            // Returns how long the clearing took, in milliseconds.
            return clearBrowserHistory();
        }

        // Dismiss the progress dialog once the work is done
        @Override
        protected void onPostExecute(final Long result) {
            // Time still needed to reach one second on screen: work taking 300 ms gives 700 ms,
            // and work taking 1500 ms gives -500, which is clamped to 0.
            long triggerDelay = 1000 - result;
            if (triggerDelay <= 0) {
                triggerDelay = 0;
            }
            // Let the progress show for at least 1 second.
            if (triggerDelay > 0) {
                // The Handler is created in onPostExecute, which runs on the main thread, so the
                // dismiss also runs there.
                new Handler().postDelayed(new ClearBrowserHistoryFragment$ClearHistoryTask$ProgressDialogDismisser(this), triggerDelay);
            } else { // If the task took more than a second then just dismiss dialog
                fragment.progressDialog.dismiss();
            }
        }

        private Long clearBrowserHistory() {
            long startTime = System.currentTimeMillis();

            try {
                // The flag is persisted before the event is posted. If getActivity() is null on
                // the next line, the flag stays set, no event is sent, and the error is only
                // logged.
                fragment.preferences.sharedPreferences.edit()
                        .putBoolean("com.ixvafen.passwordbox.clear_browser_history", true)
                        .apply();
                fragment.getActivity().runOnUiThread(new ClearBrowserHistoryFragment$ClearHistoryTask$ClearRequestPoster(this));
            } catch (Exception e) {
                PBLog.logError();
            }
            // The elapsed time is returned even after an exception, so the dialog is still
            // dismissed.
            long resultTime = System.currentTimeMillis();
            return (resultTime - startTime);
        }
    }
