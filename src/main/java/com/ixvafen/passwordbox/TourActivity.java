/*
 * Entry screen that lets the user register or sign in, or continue with a name returned by
 * UsernameHelper.a when there is one. With several names, the select button opens a list to pick
 * one. The mobile login link runs SignModeSelector, which asks the session manager in the
 * background whether that email is already used and then opens sign-in or sign-up with the email
 * passed along. The register, sign-in and mobile login routes finish the tour; the superclass
 * supplies bus registration and injection.
 */
package com.ixvafen.passwordbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.tools.UsernameHelper;
import com.ixvafen.passwordbox.ui.AlertMessage;

import java.util.List;

import javax.inject.Inject;

public class TourActivity extends SimplePasswordBoxActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
   private static final String TAG3 = TourActivity.class.getSimpleName();
   /**
    * Names from UsernameHelper.a; selectedAccount starts at the first one, is shown on the select
    * button and is what SignModeSelector checks.
    */
   private List<String> accounts;
   private int accountCount = 0;
   private String selectedAccount;
   private Button selectButton;

   @Inject SessionManager sessionManager;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // super.onCreate performs injection, so sessionManager is set before SignModeSelector can
      // use it.
      super.onCreate(savedInstanceState);

      accounts = UsernameHelper.a(this);
      accountCount = accounts.size();
      // The layout depends on whether any names came back, and the select button and mobile login
      // link are looked up only under the accounts layout.
      if (accounts.isEmpty()) {
         setContentView(R.layout.activity_tour);
      }
      else {
         selectedAccount = accounts.get(0);
         setContentView(R.layout.activity_tour_accounts);
      }
      if (accountCount > 0)
      {
         selectButton = (Button) findViewById(R.id.tour_button_select);
         selectButton.setText(selectedAccount);
         // With one name there is nothing to pick, so the button only displays it: it is not
         // clickable and has no background.
         if (accountCount == 1) {
            selectButton.setClickable(false);
            selectButton.setBackgroundDrawable(null);
         }
         else {
            selectButton.setClickable(true);
            selectButton.setOnClickListener(this);
         }

         TextView enterPassword = (TextView) findViewById(R.id.tour_mobile_login);
         enterPassword.setOnClickListener(this);
      }

      View register = findViewById(R.id.tour_button_register);
      register.setOnClickListener(this);

      View login = findViewById(R.id.tour_button_login);
      login.setOnClickListener(this);

   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.tour_button_select:
            if (accountCount > 1) {
               // This activity is passed as the list's item listener, so a pick lands in
               // onItemClick.
               AlertMessage.showListMessage(this, getString(R.string.tour_choose_account), accounts, this);
            }

            break;
         case R.id.tour_mobile_login:
            // Checks whatever name the select button currently shows.
            new TourActivity.SignModeSelector(this, selectedAccount).execute();
            break;
         case R.id.tour_button_register:
            SignUpActivity.launch(this);
            finish();
            break;
         case R.id.tour_button_login:
            SignInActivity.launch(this);
            finish();
            break;
      }
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
   // The position is checked against the list size before indexing; example: with three names,
   // tapping position 2 selects the third and relabels the button.
   if ((accountCount > 1) && (position < accounts.size())) {
      selectedAccount = accounts.get(position);
      selectButton.setText(selectedAccount);
      }
   }

   static public void launch(Context c) {
      Intent i = new Intent(c, TourActivity.class);
      i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
      c.startActivity(i);
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      super.onActivityResult( requestCode, resultCode, data );
      // Only result code 13 reacts: it opens sign-up without finishing the tour.
      if( resultCode == 13 ) {
         SignUpActivity.launch(this);
        }

    }


    /**
     * Raw AsyncTask whose Boolean result travels as Object and is cast back in onPostExecute;
     * being an inner class, it uses the enclosing activity's sessionManager, getString and finish.
     */
    private class SignModeSelector extends AsyncTask {

        private Context context;
        private String email;
        private ProgressDialog progressDialog;

        public SignModeSelector(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.tour_checking_email));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Only ALREADY_USED counts as used; any other status leads to sign-up.
            return sessionManager.checkEmailStatus(email) == UserManagementService.EmailStatus.ALREADY_USED;
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean emailAlreadyUsed = (Boolean) o;
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen was recreated meanwhile and its window is gone
            }
            super.onPostExecute(emailAlreadyUsed);
            // A null result counts as unused and also leads to sign-up.
            if( emailAlreadyUsed != null && emailAlreadyUsed ) {
                SignInActivity.launch( context, email );
            }
            else {
                SignUpActivity.launch( context, email );
            }
            // Finishes the enclosing TourActivity once the next screen has been launched.
            finish();
        }

    }
}
