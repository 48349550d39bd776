/*
 * Android variant that saves and restores a single app-private file, named by the storage prefix
 * and opened through the Context, by reusing the parent's stream-based overloads.
 */
package com.ixvafen.api.v0.modules;

import android.content.Context;

import com.ixvafen.api.v0.exceptions.MasterPasswordRequiredException;

import java.io.IOException;

import org.spongycastle.crypto.InvalidCipherTextException;

/**
 * <p>Android specific handling of the serializing and deserializing of an {@link com.ixvafen.api.v0.models.local.AccountState},
 * using the application's private file storage.</p>
 */
public class AndroidAccountStateStorageDelegate extends AccountStateStorageDelegate {
    private final Context context;

    public AndroidAccountStateStorageDelegate(final ManagerDelegate managerDelegate, final Context context) {
        super(managerDelegate);
        this.context = context;
    }

    /**
     * Saves with 0 hours and no pincode, so no wrapped CEK is stored and restoring such a file
     * requires the master password.
     */
    public void saveCurrentAccountState(final boolean saveCEK) throws IOException {
        saveAccountState(0, (String)null,
            context.openFileOutput(ACCOUNT_LOCAL_STORAGE_FILENAME_PREFIX, Context.MODE_PRIVATE));
    }

    public void restoreAccountState(final Context context, String masterPassword, String pincode) throws MasterPasswordRequiredException, IOException, InvalidCipherTextException {
        // The account id is null because the one private file is not chosen by email.
        restoreAccountState(context.openFileInput(ACCOUNT_LOCAL_STORAGE_FILENAME_PREFIX), (String)null, masterPassword, pincode);
    }
}
