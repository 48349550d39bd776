/*
 * Checks how the two service proxies pick their active implementation. Each test posts
 * connectivity states and JavascriptBridgeStateEvent values on the bus, or fires the system
 * connectivity broadcast, then compares activeService with offlineService or bridgeService. A
 * Recorder taken at the start collects ServiceManager.ServiceLevelEvent, and levels() turns those
 * events into the ordered list of levels announced.
 */
package com.ixvafen.passwordbox.api.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.AppGraph.Recorder;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent;
import com.ixvafen.passwordbox.otto.event.JavascriptBridgeStateEvent$State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.AppGraph.idle;
import static com.ixvafen.passwordbox.AppGraph.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service proxies follow the level ServiceManager decides from the connectivity of the device
 * and the state of the background page: LOCAL (the offline implementations) or JS_BRIDGE.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLevelJobsTest {

    @Test
    public void proxiesSwitchBetweenLocalAndTheBridgeAsTheBridgeAndTheNetworkComeAndGo() throws Exception {
        UserManagementServiceProxy users = get(UserManagementServiceProxy.class);
        SharePasswordServiceProxy sharing = get(SharePasswordServiceProxy.class);
        Recorder recorder = record();
        // Connected, the background page not loaded yet.
        assertSame(users.offlineService, users.activeService);
        assertSame(sharing.offlineService, sharing.activeService);

        // The switch happens inside post, so the proxies are checked at once without idle().
        bus().post(new JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State.READY));
        assertSame(users.bridgeService, users.activeService);
        assertSame(sharing.bridgeService, sharing.activeService);

        // The connection drops, as the system broadcasts it.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // idle() lets the queued broadcast be handled before the asserts.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertSame(users.offlineService, users.activeService);
        assertSame(sharing.offlineService, sharing.activeService);
        // The starting LOCAL level announces nothing: there are only the two changes, to the
        // bridge on READY and back on the drop.
        assertEquals(Arrays.asList(ServiceLevel.JS_BRIDGE, ServiceLevel.LOCAL), levels(recorder));
    }

    @Test
    public void theBridgeServesOnlyWhileConnectedAndReadyAndOfflineSharingRefuses() throws Exception {
        SharePasswordServiceProxy sharing = get(SharePasswordServiceProxy.class);
        Recorder recorder = record();

        // Trace: WIFI then READY gives JS_BRIDGE; CONNECTED_OTHER keeps it; NOT_READY drops to
        // LOCAL; DISCONNECTED keeps LOCAL; READY while disconnected still leaves LOCAL. Two
        // changes give two events.
        bus().post(ConnectivityState.CONNECTED_WIFI);
        bus().post(new JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State.READY));
        bus().post(ConnectivityState.CONNECTED_OTHER);
        bus().post(new JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State.NOT_READY));
        bus().post(ConnectivityState.DISCONNECTED);
        bus().post(new JavascriptBridgeStateEvent(JavascriptBridgeStateEvent$State.READY));
        assertEquals("one event per change of level", Arrays.asList(ServiceLevel.JS_BRIDGE, ServiceLevel.LOCAL), levels(recorder));

        // Offline, sharing changes nothing and says so, on the main thread after the call.
        final List<Object> answers = new ArrayList<>();
        // With the proxy left on LOCAL by the sequence above, both calls go to the offline sharing
        // implementation.
        sharing.createShareLink(new AssetWrapper("Example", "https://example.com/"), new ArrayList<Sharee>(),
                new SharePasswordService.CreateShareLinkListener() {
                    @Override
                    public void onResult(boolean success) {
                        answers.add(success);
                    }
                });
        sharing.getSharingRequests(new SharePasswordService.GetSharingRequestListener() {
            @Override
            public void onResult(List<SharingRequest> requests) {
                answers.add(requests);
            }
        });
        // Nothing is answered during the calls themselves; the answers appear only after idle(),
        // as false and an empty list, in call order.
        assertTrue(answers.isEmpty());
        idle();
        assertEquals(Arrays.<Object>asList(false, new ArrayList<SharingRequest>()), answers);
    }

    /**
     * Keeps the recorded order, so the assertions compare the sequence of level changes and not
     * only their set.
     */
    private static List<ServiceLevel> levels(Recorder recorder) {
        List<ServiceLevel> levels = new ArrayList<>();
        for (ServiceManager.ServiceLevelEvent event : recorder.of(ServiceManager.ServiceLevelEvent.class)) {
            levels.add(event.serviceLevel);
        }
        return levels;
    }
}
