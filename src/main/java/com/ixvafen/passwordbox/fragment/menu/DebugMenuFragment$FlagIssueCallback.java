/*
 * Receives the asynchronous result of the debug menu's flag-issue request and only logs it: a
 * debug line on success and a failure line on error.
 */
package com.ixvafen.passwordbox.fragment.menu;

import com.ixvafen.passwordbox.tools.PBLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class DebugMenuFragment$FlagIssueCallback implements Callback {
  final DebugMenuFragment fragment;

  DebugMenuFragment$FlagIssueCallback(DebugMenuFragment debugMenuFragment) {
    fragment = debugMenuFragment;
  }

  public void success(Object json, Response response) {
    PBLog.logDebug();
  }

  public void failure(RetrofitError retrofitError) {
    PBLog.logFailure();
    Throwable thr = retrofitError.getCause();
  }
}
