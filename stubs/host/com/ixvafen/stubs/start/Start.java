/*
 * The host's start (a stand-in for Android's launcher and activity manager), written for this project.
 * This main class starts the stand-in backend (its 1-Tap catalogue holding the sites the app ships with),
 * points the passwordbox.server setting at it and runs the app under Robolectric: StartSession, run
 * through JUnit on the test class path, where Robolectric finds its configuration. The start script at
 * the project's root builds that class path and runs this.
 */
package com.ixvafen.stubs.start;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.stubs.server.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start();
        // The 1-Tap catalogue that the update fetches holds at first the sites the app ships with.
        try (Reader sites = new FileReader("src/main/assets/onboard.urls.db.json", StandardCharsets.UTF_8)) {
            for (JsonElement site : new JsonParser().parse(sites).getAsJsonArray()) {
                server.publishAssetMobileUrl(site.getAsJsonObject());
            }
        }
        System.setProperty(ServerSetting.PROPERTY, server.url());
        // What the build's surefire configuration gives the tests; Robolectric takes android-all from
        // the local repository the class path comes from (junit/junit/<version>/junit-<version>.jar in it).
        defaultProperty("robolectric.usePreinstrumentedJars", "false");
        File junitJar = new File(JUnitCore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        defaultProperty("maven.repo.local", junitJar.getParentFile().getParentFile().getParentFile().getParent());
        System.out.println("stand-in backend at " + server.url() + "; starting the app under Robolectric...");

        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.flush();
        // The app's own threads (executors, timers) must not keep the process alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void defaultProperty(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }
}
