package com.ixvafen.passwordbox.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixvafen.passwordbox.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the email addresses of the accounts on the device, as candidate usernames.
 */
public final class UsernameHelper {

    private UsernameHelper() {
    }

    /**
     * The distinct account names of the device that are email addresses, in the order the
     * account manager lists them; empty when there are none or they can't be read.
     */
    public static List<String> a(Context context) {
        List<String> emails = new ArrayList<String>();
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccounts();
        } catch (SecurityException e) {
            PBLog.logException(e);
            return emails;
        }
        for (Account account : accounts) {
            if (account.name != null && Constants.EMAIL_PATTERN.matcher(account.name).matches() && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }
}
