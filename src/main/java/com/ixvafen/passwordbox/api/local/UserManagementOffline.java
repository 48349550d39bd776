/*
 * Offline side of the user management service: it checks whether a user has stored offline data
 * and signs the user in from that data. OfflineLoginAsyncTask reads the saved login or auto-login
 * content through localStorageManager, updates the member and session kek, parses assets and
 * secured items through the JavaScript bridge, and sets the tutorial state from the asset count.
 * The outcome is reported by posting a LoginResultEvent on the Otto bus from onPostExecute; on
 * failure the user's stored data is deleted first. getMember, changeMasterPassword and
 * registerAutoLogin do nothing here.
 */
package com.ixvafen.passwordbox.api.local;

import android.content.Context;
import android.os.AsyncTask;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.JsonArray;
import com.mixpanel.android.util.Base64Coder;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.passwordbox.api.SessionPreferencesManager;
import com.ixvafen.passwordbox.api.UserManagementService;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.proxy.Unavailable;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.model.Member;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.InvalidCipherTextException;

/**
 * Offline proxy for UserManagementService
 */
@Singleton
public class UserManagementOffline implements UserManagementService {
    /**
     * Filled by the injection adapter after construction, so they are null inside the constructor
     * and usable only once injection has run.
     */
    @Inject Context context;
    @Inject Bus bus;
    @Inject FreemiumService freemiumService;
    @Inject SharedPreferencesHelper sharedPreferencesHelper;
    @Inject public SessionPreferencesManager sessionPreferencesManager;
    @Deprecated @Inject JavascriptBridgeImpl javascriptBridge;
    @Deprecated @Inject SecuredItemsLocalStorage securedItemsLocalStorage;
    @Inject LocalStorageManager localStorageManager;

    public final String className = getClass().getSimpleName();

    /**
     * Selects which stored record the login task reads and whether the password is echoed back in
     * result events.
     */
    public static enum LoginType {
        LOGIN, AUTOLOGIN
    };

    @Inject
    public UserManagementOffline() {
    }

    /**
     * Always returns null here; callers must handle a missing member.
     */
    @Override
    public Member getMember() {
        return null;
    }

    @Override
    @Unavailable
    public void changeMasterPassword(String currentPassword, String newPassword, String newPasswordConfirmation) {

    }

    @Override
    @Unavailable
    public void registerAutoLogin(long timeout) {
    }

    /**
     * Runs one offline login; the UserManagementOffline passed in must already be injected, since
     * loginOffline reads several of its fields.
     */
    public static class OfflineLoginAsyncTask extends AsyncTask<Object, Integer, Void> {
        final UserManagementOffline offline;
        /**
         * Written in the background by loginOffline and run by onPostExecute on the main thread,
         * so the result event is posted from the main thread.
         */
        Runnable onComplete;
        final LoginType loginType;
        final String username;
        final String password;
        
        public OfflineLoginAsyncTask(UserManagementOffline offline, LoginType loginType, String username, String password) {
            this.offline = offline;
            this.loginType = loginType;
            this.username = username;
            this.password = password;
        }
        
        @Override
        protected Void doInBackground(Object... params) {
            return loginOffline();
        }

        @Override
        protected void onPostExecute(Void result) {
            if(onComplete != null) {
                onComplete.run();
            }
        }

        /**
         * Every path ends with onComplete set, so each run posts exactly one result event. Steps
         * finished before a throw, such as the member update or kek assignment, stay in place.
         */
        private Void loginOffline() {
            try {
                String content;
                // Anything other than LOGIN reads the auto-login record; a null loginType throws
                // NullPointerException here, which the general handler turns into a -1 failure.
                switch(loginType) {
                    case LOGIN:
                        content = offline.localStorageManager.readLoginData(username, password);
                        break;
                    case AUTOLOGIN:
                    default:
                        content = offline.localStorageManager.readAutoLoginData(username, password);
                        break;
                }
                // The content must be a JSON object with string fields member, kek and collection;
                // a missing key or malformed text raises JSONException and the -2 failure.
                JSONObject json = new JSONObject(content);
                String jsonMember = json.getString("member");
                offline.freemiumService.updateMemberFromJson(jsonMember);
                String kek = json.getString("kek");
                offline.sessionPreferencesManager.kek = kek;
                String collection = json.getString("collection");

                // Parse assets
                int nbAssets = offline.javascriptBridge.parseAssetsFromLocalStorage(collection, offline.freemiumService.member.getId());
                // For example, 0 assets sets state 0; 1 asset sets 2 unless the state is already
                // 3, in which case the last branch sets 3 again; 2 or more sets 3; a negative
                // count changes nothing.
                if (nbAssets == 0) {
                    offline.sharedPreferencesHelper.setTutorialState(0);
                } else if (nbAssets == 1 && offline.sharedPreferencesHelper.getTutorialState() != 3) {
                    offline.sharedPreferencesHelper.setTutorialState(2);
                }  else if (nbAssets > 0) {
                    offline.sharedPreferencesHelper.setTutorialState(3);
                }

                // Parse items
                String decryptedKek = SimpleCryptoUtils.decryptData(offline.freemiumService.member.getK_kek(), kek);
                // Uses the kek decrypted through SimpleCryptoUtils from the member's K_kek and the
                // stored kek, which needs the member set by updateMemberFromJson above.
                JsonArray items = offline.javascriptBridge.parseDocumentsFromLocalStorage(collection, decryptedKek);
                offline.securedItemsLocalStorage.loadFromJson(items);
                // Set only after every step above completed; auto-login success carries a null
                // password.
                onComplete = new Runnable() {
                    @Override
                    public void run() {
                        switch(loginType) {
                            case LOGIN:
                                offline.bus.post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, username, password));
                                break;
                            case AUTOLOGIN:
                                offline.bus.post(LoginResultEvent.success(LoginResultEvent.Source.USER_OFFLINE, username, null));
                                break;
                        }
                    }
                };
            } catch (JSONException e) {
                // Malformed or incomplete content: stored data is deleted and code -2 is reported,
                // with the password included only for LOGIN.
                PBLog.logFailure();
                offline.localStorageManager.deleteUserData(username);
                onComplete = new Runnable() {
                    @Override
                    public void run() {
                        offline.bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_OFFLINE, -2, username, loginType==LoginType.LOGIN?password:null));
                    }
                };
            } catch (InvalidCipherTextException | IOException e) {
                // Read and cipher errors share code -1 with the general handler below.
                PBLog.logFailure();
                offline.localStorageManager.deleteUserData(username);
                onComplete = new Runnable() {
                    @Override
                    public void run() {
                        offline.bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_OFFLINE, -1, username, loginType==LoginType.LOGIN?password:null));
                    }
                };
            } catch (Exception e) {
                // Catches everything else, including runtime errors from the bridge or storage,
                // and reports -1.
                PBLog.logFailure();
                offline.localStorageManager.deleteUserData(username);
                onComplete = new Runnable() {
                    @Override
                    public void run() {
                        offline.bus.post(LoginResultEvent.failure(LoginResultEvent.Source.USER_OFFLINE, -1, username, loginType==LoginType.LOGIN?password:null));
                    }
                };
            }
            return null;
        }
    }

    /**
     * Removes the legacy data file of the user and checks whether the current data file exists.
     */
    public final boolean hasOfflineData(String username) {
        // The legacy file is deleted on every call, so it is gone after the first check. Only the
        // file named from Base64Coder.encodeString(username) counts as offline data. If close() throws, the
        // flag is already true, so the method still returns true.
        boolean hasOffLineData = false;
        try {
            // For username bob the legacy name is data_bob; the return value of deleteFile is
            // ignored, so an absent legacy file is not an error.
            localStorageManager.context.deleteFile("data_" + username);
            FileInputStream fis = context.openFileInput("data_" + Base64Coder.encodeString(username));
            hasOffLineData = true;
            fis.close();
        } catch (FileNotFoundException e) {
            hasOffLineData = false;
        } catch (IOException e) {
            // Other I/O errors are sent to BugSense and logged, and the flag keeps the value it
            // had when the error was thrown.
            BugSenseHandler.sendException(e);
            PBLog.logException();
        }
        return hasOffLineData;
    }
}
