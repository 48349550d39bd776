/*
 * Hosts the sign-up flow as a stack of fragments: onResume seeds the first form when the back
 * stack is empty, and the two @Subscribe handlers push follow-up screens on top of it. A
 * RegisterUserEvent whose result is EMAIL_EXISTS or INVALID_EMAIL adds the incorrect-email
 * fragment, and a ConfirmPasswordEvent adds the confirmation fragment with its email, password and
 * hint. Back on the first form leaves for the tour instead of popping. The two launch methods
 * start the screen with clear-top and clear-task flags, one of them carrying an email.
 */
package com.ixvafen.passwordbox;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvafen.passwordbox.fragment.SignUpConfirmationFragment;
import com.ixvafen.passwordbox.fragment.SignUpFragment;
import com.ixvafen.passwordbox.fragment.SignUpIncorrectEmailFragment;
import com.ixvafen.passwordbox.otto.event.ConfirmPasswordEvent;
import com.ixvafen.passwordbox.otto.event.RegisterUserEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.squareup.otto.Subscribe;

public class SignUpActivity extends PasswordBoxActivity
{


    public static void launch( Context c ) {
        Intent i = new Intent( c, SignUpActivity.class );
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        c.startActivity( i );
    }


    public static void launch( Context c, String email ) {
        Intent i = new Intent( c, SignUpActivity.class );
        // onResume reads the email back under this same key, so the two strings must stay in step.
        i.putExtra( "EXTRA_EMAIL", email );
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        c.startActivity( i );
    }


    //
    // Event
    //
    @SuppressWarnings( "unused" )
    @Subscribe
    public void handleRegisterUserEvent( RegisterUserEvent registerUserEvent ) {
        // Any other result falls to default and is ignored, so the current fragment stays shown.
        switch( registerUserEvent.result )
        {
            case EMAIL_EXISTS:
            case INVALID_EMAIL:
                FragmentUtils.addFragment( this, SignUpIncorrectEmailFragment.newInstance( this, registerUserEvent ) );
                break;
            default:
                break;
        }
    }

    //
    // Event
    //
    @SuppressWarnings( "unused" )
    @Subscribe
    public void handleConfirmPasswordEvent( ConfirmPasswordEvent event ) {
        FragmentUtils.addFragment( this, SignUpConfirmationFragment.newInstance( this, event.email, event.password, event.hint ) );
    }

    //
    // UI infra
    //
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_signup );
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The form is added only while the back stack is empty, so resuming after fragments are
        // stacked does not seed a second form.
        if( getFragmentManager().getBackStackEntryCount() == 0 )
        {
            if( getIntent() != null )
            {
                // getStringExtra gives null when the one-argument launch was used, so the form
                // then gets an empty first detail and a null email.
                String email = getIntent().getStringExtra( "EXTRA_EMAIL" );
                FragmentUtils.addFragment( this, SignUpFragment.newInstanceWithDetails( this, "", email ) );
            }
            else
            {
                FragmentUtils.addFragment( this, SignUpFragment.newInstance( this ) );
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        ActionBar actionBar = getActionBar();
        actionBar.setLogo( R.drawable.signup_logo );
        actionBar.setDisplayShowTitleEnabled( true );
        // Home-as-up makes the logo deliver android.R.id.home, which onOptionsItemSelected turns
        // into a back press.
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setTitle( R.string.signup_activity_title );
        actionBar.show();
        return super.onCreateOptionsMenu( menu );
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() )
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_sign_in:
                SignInActivity.launch( this );
                break;
        }
        // Both handled items still fall through to the superclass, and its return value is passed
        // back unchanged.
        return super.onOptionsItemSelected( item );
    }


    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
    }


    @Override
    public void onBackPressed() {
        Fragment f = FragmentUtils.getVisibleFragment( this );
        // On the first form, back opens the tour and finishes this activity instead of popping the
        // last fragment.
        if( f instanceof SignUpFragment )
        {
            TourActivity.launch( this );
            finish();
        }
        else
        {
            // Deeper screens, such as confirmation or incorrect email, use the default back
            // handling.
            super.onBackPressed();
        }
    }

}
