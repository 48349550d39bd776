/*
 * Base activity that takes its Bus and SharedPreferencesHelper from the application's object graph
 * in onCreate. It is registered on the bus only between onResume and onPause. On each resume it
 * also consumes a one-shot redirect flag by clearing it and posting a session LogoutEvent.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.ObjectGraph;

import javax.inject.Inject;

/**
 * Simple Activity supporting the Otto event bus
 */
public class SimplePasswordBoxActivity extends Activity {
   private static final String TAG = PasswordBoxActivity.class.getSimpleName();
   @Inject Bus bus;
   @Inject SharedPreferencesHelper prefsHelper;
   private ObjectGraph objectGraph;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The cast requires the application to implement PasswordBoxApplicationSupport; any other
      // application class throws ClassCastException here.
      objectGraph = ((PasswordBoxApplicationSupport) getApplication()).getObjectGraph();
      objectGraph.inject(this);
   }


   @Override
   protected void onResume() {
      super.onResume();
      bus.register(this);

      if (prefsHelper.isRedirectToSignInOnResume()) {
         // The flag is cleared before the post, so a later resume does not post a second logout
         // for the same request.
         prefsHelper.clearRedirectToSignInOnResume();
         bus.post(new LogoutEvent(LogoutEvent.Source.SESSION));
      }
   }


   @Override
   protected void onPause() {
      super.onPause();

      try {
         // Otto throws IllegalArgumentException when asked to unregister an object that is not
         // registered; catching it keeps onPause from failing.
         bus.unregister(this);
      }
      catch (IllegalArgumentException ignore) {
         // not registered on the bus
         String tag = TAG;
      }
   }


   @Override
   protected void onStart() {
      super.onStart();

   }


   @Override
   protected void onStop() {
      super.onStop();

   }


   @Override
   public void startActivity(Intent intent) {
      super.startActivity(intent);

   }
}
