/*
 * Keeps the on-device 1-Tap signature table and URL-to-asset table in step with a REST server,
 * handling one queued intent at a time on the IntentService worker thread. The static start
 * methods pack the server URL, distinct id, update type and the reset and force flags into an
 * intent. onHandleIntent reads them and works out from connectivity and the user setting whether
 * server calls are allowed. It can wipe and reload the tables from bundled asset files, then calls
 * the server unless the last successful run is too recent. A successful run stores its time in the
 * pref_ota_last_update_time preference, which gates later runs, and each completed general run
 * posts an OTASynCompleteEvent on the main thread. The injected fields must be filled in onCreate
 * before any intent is handled.
 */
package com.ixvafen.passwordbox.api.onetap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.bugsense.trace.BugSenseHandler;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.autofiller.SignatureBuilder;
import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.rest.AssetMobileUrlDTO;
import com.ixvafen.autofiller.rest.AssetMobileUrlREST;
import com.ixvafen.autofiller.rest.SignatureDTO;
import com.ixvafen.autofiller.rest.SignatureREST;
import com.ixvafen.autofiller.rest.SignatureSearchDTO;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.proxy.ConnectivityState;
import com.ixvafen.passwordbox.otto.event.OTASynCompleteEvent;
import com.ixvafen.passwordbox.tools.LocalSignatureUpdater;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SettingsUtils;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.preference.Update1TapAppsPreference;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class OTAUpdateService extends IntentService {

    static final String TAG = OTAUpdateService.class.getSimpleName();

    @Inject SharedPreferencesHelper preferencesHelper;
    @Inject AssetMobileUrlDAO assetMobileUrlDAO;
    @Inject SimpleSignatureDAO signatureDAO;
    @Inject SessionManager sessionManager;
    @Inject Bus bus;
    /**
     * Recomputed at the top of every handled intent, so a value from an earlier intent never
     * carries over; the initial true is overwritten before it is read.
     */
    private boolean autoUpdateAllowed = true;

    public OTAUpdateService() {
        super(OTAUpdateService.class.getSimpleName());
    }

    /**
     * Selects which table a run touches; BOTH runs the signature step and then the URL step.
     */
    public enum Type {
        APP_SIGNATURES, URL_ASSET_MAPPING, BOTH
    }

    /**
     * Sets reset and force_update to false, so existing tables are kept and the server call is
     * skipped when the last success is within four days.
     */
    public static void startFullUpdate(Context context, String serverURLForRest, String serverDistinctId) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("distinct_id", serverDistinctId);
        intent.putExtra("type", Type.BOTH.name());
        intent.putExtra("debugMode", false);
        intent.putExtra("reset", false);
        intent.putExtra("force_update", false);
        context.startService(intent);
    }

    /**
     * Differs from startFullUpdate only by force_update true, which lets the run go ahead once
     * fifteen minutes have passed since the last success.
     */
    public static void forceFullUpdate(Context context, String serverURLForRest, String serverDistinctId) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("distinct_id", serverDistinctId);
        intent.putExtra("type", Type.BOTH.name());
        intent.putExtra("debugMode", false);
        intent.putExtra("reset", false);
        intent.putExtra("force_update", true);
        context.startService(intent);
    }

    /**
     * With reset true, the signature table is wiped and reloaded from bundled assets before the
     * normal update check. force_update is left unset, so the four-day gate still applies to the
     * server call.
     */
    public static void startSignatureReset(Context context, String serverURLForRest, String serverDistinctId) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("distinct_id", serverDistinctId);
        intent.putExtra("type", Type.APP_SIGNATURES.name());
        intent.putExtra("debugMode", false);
        intent.putExtra("reset", true);
        context.startService(intent);
    }

    /**
     * No distinct_id is put, so it is read back as null; only the signature path sends that id.
     */
    public static void startUrlMappingReset(Context context, String serverURLForRest) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("type", Type.URL_ASSET_MAPPING.name());
        intent.putExtra("debugMode", false);
        intent.putExtra("reset", true);
        context.startService(intent);
    }

    /**
     * Without reset or force_update extras, both are read as false.
     */
    public static void startSignatureUpdate(Context context, String serverURLForRest, String serverDistinctId) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("distinct_id", serverDistinctId);
        intent.putExtra("type", Type.APP_SIGNATURES.name());
        intent.putExtra("debugMode", false);
        context.startService(intent);
    }

    /**
     * Plain URL mapping update: no reset, no force, subject to the four-day gate.
     */
    public static void startUrlMappingUpdate(Context context, String serverURLForRest) {
        Intent intent = new Intent(context, OTAUpdateService.class);
        intent.putExtra("ota_server", serverURLForRest);
        intent.putExtra("type", Type.URL_ASSET_MAPPING.name());
        intent.putExtra("debugMode", false);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        // The super call comes first, then field injection, before the worker thread handles any
        // intent. onHandleIntent reads preferencesHelper and sessionManager on its first lines.
        super.onCreate();
        ((PasswordBoxApplicationSupport) getApplicationContext()).getObjectGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Zero means no successful server update has been stored yet, which later forces a
            // reset and bypasses the time gate.
            final long lastUpdateTime = preferencesHelper.preferences.getLong("pref_ota_last_update_time", 0L);
            Update1TapAppsPreference.AutoUpdate1TapApps autoUpdate1TapApps = preferencesHelper.getAutoUpdate1TapApps();
            // Read once per intent, so a connection change during the run does not affect the
            // decision made below.
            ConnectivityState connectionState = sessionManager.connectivityState;
            // autoUpdateAllowed logic
            if (!connectionState.connected || autoUpdate1TapApps == Update1TapAppsPreference.AutoUpdate1TapApps.NEVER) {
                // Being offline or having the NEVER setting disables server calls outright.
                autoUpdateAllowed = false;
            } else if (autoUpdate1TapApps == Update1TapAppsPreference.AutoUpdate1TapApps.WIFI_ONLY && connectionState == ConnectivityState.CONNECTED_WIFI) {
                autoUpdateAllowed = true;
            } else if (autoUpdate1TapApps == Update1TapAppsPreference.AutoUpdate1TapApps.AT_ANY_TIME) {
                autoUpdateAllowed = true;
            } else {
                // Reached by WIFI_ONLY on a connection other than the Wi-Fi state, or by any
                // setting not matched above.
                autoUpdateAllowed = false;
            }
            String distinctId = intent.getStringExtra("distinct_id");
            String serverURLForRest = intent.getStringExtra("ota_server");
            // A missing type extra makes valueOf throw; the outer catch reports it and nothing
            // else runs.
            Type type = Type.valueOf(intent.getStringExtra("type"));
            // Both flags default to false when the extra is absent.
            boolean force = intent.getBooleanExtra("force_update", false);
            boolean reset = intent.getBooleanExtra("reset", false);
            // With no stored update time, the run always rebuilds the tables from assets first,
            // whatever the caller's reset flag says.
            if (lastUpdateTime == 0) reset = true;
            {
                // When a package name is given, only that installed package is looked up and sent.
                // This path skips the 1-Tap setting, autoUpdateAllowed, the time gate and the
                // completion event, and never stores an update time.
                String packageName = intent.getStringExtra("package_name");
                if (packageName != null) {
                    // UPDATE PACKAGE SPECIFIC
                    PBLog.verbose();
                    try {
                        final PackageManager pm = getBaseContext().getPackageManager();
                        List<SignatureSearchDTO> signatureRequests = new ArrayList<SignatureSearchDTO>();
                        // A package that is not installed throws NameNotFoundException, caught
                        // below, so nothing is sent.
                        final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        signatureRequests.add(new SignatureSearchDTO(packageInfo.packageName, packageInfo.versionCode, distinctId));
                        // Uses a custom connection client to set connect and read timeouts of
                        // 60000 ms, that is 60 seconds.
                        SignatureREST signatureREST = new RestAdapter.Builder()
                            .setClient(new UrlConnectionClient() {
                                @Override
                                protected HttpURLConnection openConnection(Request request) throws IOException {
                                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                                    connection.setConnectTimeout(60000);
                                    connection.setReadTimeout(60000);
                                    PBLog.info();
                                    return connection;
                                }
                            })
                            .setEndpoint(ServerSetting.url(serverURLForRest))
                            .build()
                            .create(SignatureREST.class);
                        try {
                            new StringBuilder("updateSpecificAppSignature - updated package ").append(currentDateString());
                            PBLog.debug();
                            List<SignatureDTO> result = signatureREST.searchSimpleSignatures(signatureRequests);
                            String.format("%d signatures found for %d packages ", result.size(), signatureRequests.size());
                            PBLog.verbose();
                            // Passes both the request list and the server's answer to the DAO in
                            // one transaction call.
                            signatureDAO.updateSignatureDBTransaction(signatureRequests, result);
                        } catch (RetrofitError e) {
                            new StringBuilder("REST Call error with http error code ").append(e.getResponse() != null ? e.getResponse().getStatus() : "");
                            PBLog.warning();
                        }
                    } catch (Exception e) {
                        // Any other failure, including the package lookup failure above, is only
                        // logged.
                        PBLog.warning();
                    }
                } else {
                    // UPDATE GENERAL
                    if (!SettingsUtils.isOneTapEnabled(this)) {
                        // With 1-Tap disabled, the run returns before any reset, server call or
                        // event.
                        PBLog.verbose();
                        return;
                    }
                    // The reset runs before the time gate, so it happens even when the server call
                    // is later skipped. Each prePopulate call only loads into an empty table,
                    // which the preceding deleteAll guarantees.
                    if (reset) {
                        switch (type) {
                            case APP_SIGNATURES:
                                // clear existing signature database
                                signatureDAO.deleteAll();
                                // write signatures from file to database
                                prePopulateSignatures();
                                break;
                            case URL_ASSET_MAPPING:
                                // clear existing url asset database
                                assetMobileUrlDAO.deleteAll();
                                // write urls from file to database
                                prePopulateUrlAssetMap();
                                break;
                            case BOTH:
                                // clear existing signature database
                                signatureDAO.deleteAll();
                                // write signatures from file to database
                                prePopulateSignatures();
                                // clear existing url asset database
                                assetMobileUrlDAO.deleteAll();
                                // write urls from file to database
                                prePopulateUrlAssetMap();
                                break;
                        }

                    }
                    // Assigned on every branch below so the event always carries a result.
                    OTASynCompleteEvent.Result result;
                    boolean updateResult;
                    // updates run every 4 days, forced ones at most every 15 minutes
                    if (!autoUpdateAllowed || (lastUpdateTime != 0 && (System.currentTimeMillis() - lastUpdateTime) <= 345600000L) && !(force && ((System.currentTimeMillis() - lastUpdateTime > 900000L)))) {
                        if (!autoUpdateAllowed) {
                            // Don't attempt to update
                            PBLog.info();
                            result = OTASynCompleteEvent.Result.NO_ATTEMPT;
                        } else if (force && autoUpdateAllowed) {
                            // Tried to force check too soon
                            PBLog.info();
                            // Here autoUpdateAllowed is already true, so only a forced call within
                            // four days but not yet fifteen minutes after the last success lands
                            // on TOO_SOON.
                            result = OTASynCompleteEvent.Result.TOO_SOON;
                        } else {
                            PBLog.info();
                            // An unforced call within four days is reported as NO_ATTEMPT, the
                            // same result as a disallowed one.
                            result = OTASynCompleteEvent.Result.NO_ATTEMPT;
                        }
                    } else {
                        // do update
                        switch (type) {
                            case APP_SIGNATURES:
                                PBLog.info();
                                updateResult = updateAppSignatures(serverURLForRest, distinctId);
                                PBLog.info();
                                break;
                            case URL_ASSET_MAPPING:

                                PBLog.info();
                                updateResult = updateUrlAssetMap(serverURLForRest);
                                PBLog.info();

                                break;
                            case BOTH:
                                PBLog.info();
                                // Both steps run before their results are combined, so a failed
                                // signature step does not stop the URL step.
                                boolean updateAppSignaturesResult = updateAppSignatures(serverURLForRest, distinctId);
                                boolean updateUrlAssetMapResult = updateUrlAssetMap(serverURLForRest);
                                new StringBuilder("Update result: urlUpdated=").append(updateUrlAssetMapResult).append(", signatureUpdated=").append(updateAppSignaturesResult);
                                PBLog.info();

                                // Success requires both steps; one failure marks the whole run
                                // FAIL and leaves the stored time unchanged.
                                updateResult = updateUrlAssetMapResult && updateAppSignaturesResult;

                                break;
                            default:
                                // Not reached for the three enum values, but it keeps updateResult
                                // definitely assigned.
                                updateResult = false;
                        }
                        if (updateResult) {
                            // update preference with new time
                            result = OTASynCompleteEvent.Result.SUCCEED;

                            new StringBuilder("Last updated time set to ").append(new Date(System.currentTimeMillis()));
                            PBLog.debug();
                            // Only a successful run moves the stored time, so failed and skipped
                            // runs leave the gate where it was and the next call may retry.
                            SharedPreferences.Editor editor = preferencesHelper.preferences.edit();
                            editor.putLong("pref_ota_last_update_time", System.currentTimeMillis());
                            // A failed commit throws into the outer catch, so no completion event
                            // is posted for this run.
                            if (!editor.commit()) {
                                throw new OTAUpdateServiceException("Failed to commit PREF_OTA_LAST_UPDATE_TIME, this is a *critical issue* that can result in major spamming of the OTA server.");
                            }
                        } else {
                            result = OTASynCompleteEvent.Result.FAIL;
                        }
                    }
                    final OTASynCompleteEvent.Result finalResult = result;
                    // Posted through a main-looper Handler so bus subscribers receive the event on
                    // the main thread rather than on this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(new OTASynCompleteEvent(finalResult));
                        }
                    });
                }

            }


        } catch (Exception e) {
            // Every exception from the handler ends here: it is logged and sent to BugSense with
            // the intent's description, and the intent is not retried.
            String message = String.format("Unable to handle intent: %s", intent);
            PBLog.critical();
            BugSenseHandler.sendExceptionMessage("1-Tap OTA exception", message, e);
        }
    }

    private void prePopulateUrlAssetMap() {
        // Opens the DAO only if it is not already open.
        if (!assetMobileUrlDAO.isOpened()) {
            assetMobileUrlDAO.open();
        }
        // Loads only into an empty table, so calling this on populated data does nothing.
        if (assetMobileUrlDAO.findUrlCount() <= 0) {
            String fileContent = GeneralContextTools.readAssetFile(getApplicationContext(), "onboard.urls.db.json");
            if ( fileContent != null ) {
                // Gson parses the whole asset as a JSON array of AssetMobileUrlDTO, and the list
                // is written in one DAO transaction call.
                List<AssetMobileUrlDTO> registeredUrls = new Gson().fromJson(fileContent, new TypeToken<List<AssetMobileUrlDTO>>() {}.getType());
                assetMobileUrlDAO.updateUrlDBTransaction(registeredUrls);
            }
            else {
                // A missing or unreadable asset leaves the table empty; the problem is reported
                // instead of thrown.
                String message = "prePopulateURLAssetMap() failed";
                PBLog.error();
                BugSenseHandler.sendExceptionMessage("1-Tap OTA exception", message, new OTAUpdateServiceException( "Could not read file content to initialize on-board URL DB"));
            }
        }
    }

    private boolean updateUrlAssetMap(final String serverURLForRest) {
        boolean updateResult;
        // Unlike the signature calls, this adapter keeps the default Retrofit client and its
        // timeouts.
        AssetMobileUrlREST urlRest = new RestAdapter.Builder()
            .setEndpoint(ServerSetting.url(serverURLForRest))
            .build()
            .create(AssetMobileUrlREST.class);
        // Stays null when the call fails with a RetrofitError; other exceptions propagate to
        // onHandleIntent.
        List<AssetMobileUrlDTO> result = null;
        try {
            new StringBuilder("updateURLAssetMap ").append(currentDateString());
            PBLog.debug();
            // fetch all updated url => asset name mapping
            result = urlRest.searchAssetMobileUrl(0L);
        } catch (RetrofitError e) {
            new StringBuilder("REST Call error on updateURLAssetMap() with http error code ").append(e.getResponse() != null ? e.getResponse().getStatus() : "");
            PBLog.warning();
        }

        // A null or empty answer counts as failure and leaves the stored mappings untouched.
        if (result != null && result.size() > 0) {
            // update db
            assetMobileUrlDAO.updateUrlDBTransaction(result);
            updateResult = true;
        } else {
            updateResult = false;
        }
        return updateResult;
    }

    private void prePopulateSignatures() {
        if (!signatureDAO.isOpened()) {
            signatureDAO.open();
        }
        // Loads only when the table is empty. The whole load runs in one DAO transaction, which
        // closeTransaction ends with the loaded flag.
        if (signatureDAO.findSignatureCount() <= 0) {
            signatureDAO.openTransaction();
            boolean loaded = false;
            try {
                LocalSignatureUpdater updater;
                InputStream inputStream;
                AssetManager assetManager = getApplicationContext().getAssets();
                // Lists the asset root; every file whose name starts with onboard.signatures.db.
                // is read, in the order the list is returned.
                String[] files = assetManager.list("");
                updater = new LocalSignatureUpdater();
                for (String file : files) {
                    if (file.startsWith("onboard.signatures.db.")) {
                        PBLog.debug();
                        inputStream = assetManager.open(file);
                        try {
                        if (inputStream != null) {
                            PBLog.debug();
                            // One updater is reused across files, with a new parser for each file;
                            // the finally block closes that parser and stream before the next
                            // file.
                            updater.parser = updater.jsonFactory.createJsonParser(inputStream);
                            // Each file must hold a top-level JSON array of signature objects.
                            updater.checkNextToken(updater.parser, JsonToken.START_ARRAY);
                            while (updater.parser != null && updater.parser.getCurrentToken() != JsonToken.END_ARRAY) {
                                JsonParser parser = updater.parser;
                                SignatureDTO dto = new SignatureDTO();
                                // each known field adds its own bit
                                int fieldsFound = 0;
                                while (parser.nextToken() != JsonToken.END_OBJECT) {
                                    String fieldName = parser.getCurrentName();
                                    if ("versionCode".equals(fieldName)) {
                                        dto.setVersionCode(parser.nextIntValue(0));
                                        fieldsFound++;
                                    } else if ("packageName".equals(fieldName)) {
                                        dto.setPackageName(parser.nextTextValue());
                                        fieldsFound += 2;
                                    } else if ("assetName".equals(fieldName)) {
                                        dto.setAssetName(parser.nextTextValue());
                                        fieldsFound += 4;
                                    } else if ("developer".equals(fieldName)) {
                                        dto.setDeveloper(parser.nextTextValue());
                                        fieldsFound += 8;
                                    } else if ("signatureHash".equals(fieldName)) {
                                        dto.setSignatureHash(parser.nextTextValue());
                                        fieldsFound += 16;
                                    } else if ("lengthSignature".equals(fieldName)) {
                                        dto.setLengthSignature(parser.nextIntValue(0));
                                        fieldsFound += 32;
                                    } else if ("reducedContent".equals(fieldName)) {
                                        dto.setReducedContent(parser.nextTextValue());
                                        fieldsFound += 64;
                                    } else if ("formTypes".equals(fieldName)) {
                                        dto.setFormTypes(parser.nextTextValue());
                                        fieldsFound += 128;
                                    } else if ("className".equals(fieldName)) {
                                        dto.setClassName(parser.nextTextValue());
                                    }
                                }
                                // accept all fields, or all but formTypes
                                if (fieldsFound != 255 && fieldsFound != 127) {
                                    dto = null;
                                } else {
                                    if (fieldsFound == 127) {
                                        // Objects without formTypes default to the ASSET form
                                        // type.
                                        dto.setFormTypes(FormalFormType.ASSET.name());
                                    }
                                    // className is optional and is stored as an empty string when
                                    // absent.
                                    if (dto.getClassName() == null) {
                                        dto.setClassName("");
                                    }
                                }
                                // Moves past the finished object to either the next object's start
                                // or the array's end, which ends the outer loop.
                                updater.checkNextToken(updater.parser, JsonToken.START_OBJECT, JsonToken.END_ARRAY);
                                // Called for every object, including one set to null above.
                                signatureDAO.updateSignature(dto);
                            }
                        }
                        } finally {
                            if (updater.parser != null) {
                                updater.parser.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }
                // Reached only if every matching file was read without an IOException; otherwise
                // loaded stays false when the transaction is closed.
                loaded = true;
            } catch (IOException e) {
                BugSenseHandler.sendExceptionMessage("1-Tap OTA exception", "Problem while trying to load initial set of signatures", e);
                PBLog.exception();
            } finally {
                signatureDAO.closeTransaction(loaded);
            }
        }
    }

    private boolean updateAppSignatures(final String serverURLForRest, final String serverDistinctId) {
        final PackageManager pm = getBaseContext().getPackageManager();
        // Every installed application is checked, and only packages accepted by
        // SignatureBuilder.isValidPackage are sent, each with its version code and the distinct
        // id.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        List<SignatureSearchDTO> signatureRequests = new ArrayList<SignatureSearchDTO>();
        for (ApplicationInfo applicationInfo : packages) {
            if (SignatureBuilder.isValidPackage(this, applicationInfo.packageName)) {
                try {
                    final PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
                    signatureRequests.add(new SignatureSearchDTO(packageInfo.packageName, packageInfo.versionCode, serverDistinctId));
                } catch (PackageManager.NameNotFoundException e) {
                    String.format("Could not find package %s", applicationInfo.packageName);
                    PBLog.warning();
                }
            }
            else
            {
                new StringBuilder("Package invalid: ").append(applicationInfo.packageName);
                PBLog.verbose();
            }
        }
        boolean updateResult;
        SignatureREST signatureREST = new RestAdapter.Builder()
            .setClient(new UrlConnectionClient() {
                @Override
                protected HttpURLConnection openConnection(Request request) throws IOException {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    PBLog.info();
                    return connection;
                }
            })
            .setEndpoint(ServerSetting.url(serverURLForRest))
            .build()
            .create(SignatureREST.class);
        try {
            new StringBuilder("updateAppSignatures ").append(currentDateString());
            PBLog.debug();
            // All requests go out in one call, even when the list is empty.
            List<SignatureDTO> result = signatureREST.searchSimpleSignatures(signatureRequests);
            String.format("%d signatures found for %d packages ", result.size(), signatureRequests.size());
            PBLog.verbose();
            signatureDAO.updateSignatureDBTransaction(signatureRequests, result);
            // Success means only that the call returned. An empty answer still counts, unlike in
            // updateUrlAssetMap, and still moves the stored time.
            updateResult = true;
        } catch (RetrofitError e) {
            new StringBuilder("REST Call error with http error code ").append(e.getResponse() != null ? e.getResponse().getStatus() : "");
            updateResult = false;
            PBLog.warning();
        }
        return updateResult;
    }

    /**
     * Formats the current date as year-month-day in UTC, using a new formatter on each call.
     */
    private static String currentDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }

}
