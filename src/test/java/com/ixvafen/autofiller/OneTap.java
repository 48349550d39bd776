package com.ixvafen.autofiller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.jsbridge.AssetBridge;
import com.ixvafen.passwordbox.api.jsbridge.SecuredItemsBridge;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.api.onetap.OTAUpdateService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsLocalStorage;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;
import com.ixvafen.passwordbox.otto.event.OTASynCompleteEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.preference.Update1TapAppsPreference;
import com.ixvafen.stubs.start.Services;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;
import com.squareup.otto.Subscribe;

import org.java_websocket.server.WebSocketServer;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import wei.mark.standout.ui.Window;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the 1-Tap tests: a device with the app, 1-Tap turned on in the accessibility settings, the
 * catalogue the app ships with, the apps of the tests installed, and the services the app starts
 * run as Android runs them (the host's Services: each started intent delivered to its service, one
 * instance per class).
 * As a rule it also ends what a test left running that a new process would not have: the overlay
 * windows, the services, the local WebSocket server and the background page's WebViews.
 */
final class OneTap extends ExternalResource {

    static final String PASSWORD = StandInBackend.PASSWORD;

    private Services services;
    private final List<Object> events = new CopyOnWriteArrayList<>();
    PasswordBoxAccessibilityServiceImpl accessibility;

    @Override
    protected void before() throws Exception {
        // the app's hosts point at the stand-in backend before the graph builds the background page
        StandInBackend.server();
        services = new Services(app());
        ShadowAlarmManager.setAutoSchedule(true);
        bus().register(this);
    }

    @Override
    protected void after() {
        OverlayWindow.closeOverlay(app(), AutoFillerService.Target.EXTERNAL_APP);
        AutoFillerService autoFiller = services.get(AutoFillerService.class);
        if (autoFiller != null && autoFiller.webSocketServer != null) {
            try {
                autoFiller.webSocketServer.stop();
                // Java-WebSocket 1.3.0 stops without closing its listening channel and its selector
                // (the process ends there on a device); the next test's server needs the port
                for (String name : new String[]{"server", "selector"}) {
                    Field field = WebSocketServer.class.getDeclaredField(name);
                    field.setAccessible(true);
                    Closeable closeable = (Closeable) field.get(autoFiller.webSocketServer);
                    if (closeable != null) {
                        closeable.close();
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        services.destroyAll();
        ShadowWebViewStandIn.closeAll();
    }

    //region The device

    /** Turns 1-Tap on in the accessibility settings, as the user does on the device. */
    OneTap enabled() {
        ContentResolver settings = app().getContentResolver();
        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), PasswordBoxAccessibilityServiceImpl.class).flattenToString());
        return this;
    }

    /**
     * Loads the catalogue the app ships with (the onboard files), as the first update after 1-Tap
     * is turned on does; automatic updates are off, so the server's catalogue is not asked.
     */
    OneTap withShippedCatalogue() {
        new SharedPreferencesHelper(app()).setUpdate1TapSettings(Update1TapAppsPreference.AutoUpdate1TapApps.NEVER.name());
        return update();
    }

    /** Runs the full update of the catalogue the 1-Tap setup starts, until it reports its end. */
    OneTap update() {
        final int done = events(OTASynCompleteEvent.class).size();
        OTAUpdateService.startFullUpdate(app(), "https://ota-sync.example", "device-1");
        await("the catalogue update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events(OTASynCompleteEvent.class).size() > done;
            }
        });
        return this;
    }

    /** Installs an app signed with the developer certificate (hex), as the package manager lists it. */
    OneTap installed(String packageName, String label, int versionCode, String developer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{new Signature(developer)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        return this;
    }

    /** Android binds the accessibility service the user turned on: it is created, then connected. */
    OneTap accessibilityServiceStarted() {
        services.accessibilityOn();
        accessibility = services.get(PasswordBoxAccessibilityServiceImpl.class);
        return this;
    }

    /**
     * The screen of an app comes to the front: its activity tops the running tasks and the
     * accessibility service receives the window change, with the screen's root as source.
     */
    void show(Screens.Screen screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen.packageName, screen.activity);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        send(screen.event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, screen.root));
    }

    /** The accessibility service receives the event, then the work it starts runs. */
    void send(AccessibilityEvent event) {
        accessibility.onAccessibilityEvent(event);
        run();
    }

    //endregion

    //region Services and time

    /** Runs what was started until nothing is left, as Android runs the app's services. */
    void run() {
        services.run();
    }

    /** Lets the time pass on the main thread (delayed work and alarms), running what it starts. */
    void after(Duration duration) {
        run();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        run();
    }

    /** Waits for work on other threads (the background page, the network), running what it starts. */
    void await(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 60000;
        try {
            run();
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("not done within 60 s: " + what);
                }
                Thread.sleep(10);
                // the main thread's clock goes on as time passes (the app posts delayed work too)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                run();
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    <T extends Service> T service(Class<T> type) {
        return services.get(type);
    }

    //endregion

    //region The user's account

    /**
     * Signs in, through the background page, to a new account holding these logins
     * ({name, url, domain, login, password} each) and cards; returns when they are loaded.
     */
    void signedInWith(String[][] logins, CreditCardItem... cards) {
        try {
            PBManager java = StandInBackend.newAccount();
            String email = java.getDelegate().getCurrentAccountState().getMember().getEmail();
            new UserManagementOffline.OfflineLoginAsyncTask(get(UserManagementOffline.class),
                    UserManagementOffline.LoginType.LOGIN, email, PASSWORD).execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        final SessionManager session = get(SessionManager.class);
        await("the session online with its content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.sessionState == SessionState.ACTIVE
                        && session.bridgeState == JavascriptBridgeStateEvent$State.READY
                        && session.freemium.member != null
                        && loaded(DataLoadedEvent.Type.ASSET) && loaded(DataLoadedEvent.Type.SECURED_ITEM);
            }
        });
        for (String[] login : logins) {
            AssetWrapper asset = new AssetWrapper(login[0], login[1]);
            asset.asset.domain = login[2];
            asset.asset.login = login[3];
            asset.asset.password = login[4];
            get(AssetBridge.class).createAsset(asset);
        }
        for (CreditCardItem card : cards) {
            get(SecuredItemsBridge.class).createItem(card, null);
        }
        final int assets = logins.length;
        final int items = cards.length;
        await("the logins and cards stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int storedAssets = 0;
                for (AssetWrapper asset : get(PBCommunication.class).getAssets()) {
                    storedAssets += asset.getAssetId() > 0 ? 1 : 0;
                }
                int storedCards = 0;
                for (CreditCardItem card : get(SecuredItemsLocalStorage.class).getItems(CreditCardItem.class)) {
                    storedCards += card.getId() > 0 ? 1 : 0;
                }
                return storedAssets == assets && storedCards == items;
            }
        });
    }

    private boolean loaded(DataLoadedEvent.Type type) {
        for (DataLoadedEvent event : events(DataLoadedEvent.class)) {
            if (event.type == type && event.state == DataLoadedEvent.State.SUCCEEDED) {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void on(DataLoadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(OTASynCompleteEvent event) {
        events.add(event);
    }

    private <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    //endregion

    //region What is on the screen

    /** The floating window of that id (OverlayWindow.WINDOW_ID, ...) on the screen, or null. */
    static Window window(int id) {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof Window && ((Window) view).id == id && ((Window) view).isOnScreen()) {
                return (Window) view;
            }
        }
        return null;
    }

    //endregion
}
