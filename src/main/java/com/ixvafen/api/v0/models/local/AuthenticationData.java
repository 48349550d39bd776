/*
 * Holds one login's credentials: a fixed email address, an authentication token, and session and
 * CSRF tokens that are replaced over time. Each of the last two keeps the time it was last set,
 * and setting either token stamps that time with the current clock.
 */
package com.ixvafen.api.v0.models.local;

import java.util.Date;

public class AuthenticationData
{
    /**
     * Every field is transient, so Java serialization and Gson's defaults skip them and none of
     * these credentials is written out.
     */
    private final transient String emailAddress;
    private          transient String authenticationToken;
    private          transient String sessionToken;
    private          transient Date   sessionTokenLastUpdate;
    private          transient String csrfToken;
    private          transient Date   csrfTokenLastUpdate;
    public AuthenticationData(String emailAddress, String authenticationToken)
    {
        this.emailAddress = emailAddress;
        this.authenticationToken = authenticationToken;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public String getSessionTokenAsCookie()
    {
        // String concatenation writes "null" after the equals sign when no session token has been
        // set yet, so the result is never null.
        return "_pwdbox_session=" + sessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
        this.sessionTokenLastUpdate = new Date();
    }

    public Date getSessionTokenLastUpdate()
    {
        return sessionTokenLastUpdate;
    }

    public void setSessionTokenLastUpdate(Date sessionTokenLastUpdate)
    {
        this.sessionTokenLastUpdate = sessionTokenLastUpdate;
    }

    public String getCsrfToken()
    {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken)
    {
        this.csrfToken = csrfToken;
        this.csrfTokenLastUpdate = new Date();
    }

    public Date getCsrfTokenLastUpdate()
    {
        return csrfTokenLastUpdate;
    }
}
