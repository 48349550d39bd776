/*
 * Runs one full 1-Tap catalogue update against the backend server and checks what lands in the
 * local signature and login-URL tables. The test publishes signatures and a site on the server,
 * marks the accessibility service enabled, installs one package and registers itself on the bus.
 * It then starts OTAUpdateService by hand and waits for the OTASynCompleteEvent that on() collects
 * into done before reading the DAOs.
 */
package com.ixvafen.passwordbox.api.onetap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.ixvafen.autofiller.PasswordBoxAccessibilityServiceImpl;
import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.model.AssetMobileUrl;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.passwordbox.AppDriver;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.otto.event.OTASynCompleteEvent;
import com.ixvafen.stubs.server.BackendServer;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.await;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1-Tap catalogue update (OTAUpdateService): on its first run it loads the catalogue the app
 * ships with, then fetches from the catalogue server the signatures of the installed apps and the
 * login pages of sites, and stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class OTAUpdateJobsTest {

    /**
     * Written by on() when the bus delivers the event and polled by await, possibly from different
     * threads, which a copy-on-write list tolerates without locking.
     */
    private final List<OTASynCompleteEvent> done = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(OTASynCompleteEvent event) {
        done.add(event);
    }

    @Test
    public void theUpdateStoresTheNewSignaturesAndSitesOfTheServer() throws Exception {
        BackendServer server = StandInBackend.server();
        // Two versions of one package plus a package never installed; since only version 3 of
        // notes is installed below, exactly one notes row with versionCode 3 is expected.
        server.publishSignature(signature("org.example.notes", 3));
        server.publishSignature(signature("org.example.notes", 2));
        server.publishSignature(signature("org.example.other", 1));
        AppDriver.publishSite("bank.example");
        oneTapTurnedOn();
        installed("org.example.notes", 3);
        bus().register(this);

        // startFullUpdate only queues a service intent that Robolectric does not run, so the
        // intent is taken back and the service is created and given onStartCommand with flags 0
        // and start id 1.
        OTAUpdateService.startFullUpdate(app(), "https://ota-sync.example", "device-1");
        Intent intent = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(OTAUpdateService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // The update finishes asynchronously; waiting on done keeps the tables from being read
        // before anything is stored.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });

        assertEquals(OTASynCompleteEvent.Result.SUCCEED, done.get(0).result);
        // A new DAO has to be opened before querying, and it reads the database the service wrote.
        SimpleSignatureDAO signatures = new SimpleSignatureDAO(app());
        signatures.open();
        List<SimpleSignature> notes = signatures.findAllSimpleSignatures("org.example.notes");
        assertEquals("the installed version's signature", 1, notes.size());
        assertEquals(3, notes.get(0).getVersionCode().intValue());
        assertEquals("notes.example", notes.get(0).getAssetName());
        assertTrue("the shipped catalogue is there too", signatures.isPackageIncluded("org.example.mailbox"));
        AssetMobileUrlDAO urls = new AssetMobileUrlDAO(app());
        urls.open();
        List<AssetMobileUrl> bank = urls.findLoginAssetMobileWithHostName("bank.example");
        assertNotNull(bank);
        assertEquals("https://bank.example/login", bank.get(0).getUrl());
        assertNull("the server's list replaces the shipped one", urls.findLoginAssetMobileWithHostName("webmail.example"));
    }

    /**
     * Server signature JSON; developer is the same string given to the Signature in installed(),
     * and signatureHash varies with the version code, so version 3 gives -12343.
     */
    private static JsonObject signature(String packageName, int versionCode) {
        JsonObject signature = new JsonObject();
        signature.addProperty("packageName", packageName);
        signature.addProperty("versionCode", versionCode);
        signature.addProperty("className", packageName + ".LoginActivity");
        signature.addProperty("developer", "c3d4e5f607182930");
        signature.addProperty("signatureHash", "-1234" + versionCode);
        signature.addProperty("lengthSignature", 300);
        signature.addProperty("reducedContent", "[]");
        signature.addProperty("formTypes", "[\"ASSET\"]");
        signature.addProperty("assetName", "notes.example");
        return signature;
    }

    /** The user turns 1-Tap on in the accessibility settings. */
    private static void oneTapTurnedOn() {
        // Both settings are set: the global accessibility switch, and the enabled-services list
        // holding this app's service component in its flattened form.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), PasswordBoxAccessibilityServiceImpl.class).flattenToString());
    }

    private static void installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Built from the same string as the developer field of signature().
        info.signatures = new Signature[]{new Signature("c3d4e5f607182930")};
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
