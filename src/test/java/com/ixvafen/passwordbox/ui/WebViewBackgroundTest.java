/*
 * Checks that a WebViewBackground built over a JavascriptBridgeImpl loads a page and reports the
 * load on the main thread. It also checks that a message sent from native code is answered by page
 * JavaScript calling the named interface's fromFg, with the answer reaching the callback on
 * another thread. waitFor bridges the two threads: it keeps running the main looper's queued work
 * while polling for the lists the callbacks fill.
 */
package com.ixvafen.passwordbox.ui;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.api.jsbridge.SimpleAbstractCallback;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The background WebView as JavascriptBridgeImpl drives it, on the HtmlUnit WebView stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBackgroundTest {

    @Rule
    public final TestRule closeWebViews = ShadowWebViewStandIn.closeAfterEachTest();

    @Test
    public void pageLoadsAndItsJavaScriptAnswersTheBridgeOffTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ThreadEnforcer.ANY lets Otto accept posts from any thread; the answer checked below
        // arrives off the main thread.
        JavascriptBridgeImpl bridge = new JavascriptBridgeImpl(app, new Bus(ThreadEnforcer.ANY));
        WebViewBackground background = new WebViewBackground(app, bridge);
        // Copy-on-write lists because the web view callbacks may add from a thread other than the
        // one the test reads on.
        final List<String> finished = new CopyOnWriteArrayList<>();
        final List<Thread> finishedOn = new CopyOnWriteArrayList<>();
        background.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                finishedOn.add(Thread.currentThread());
                finished.add(url);
            }
        });
        background.loadUrl("file:///android_asset/background.html");
        // The load is asynchronous, and onPageFinished is posted to the main looper, so waitFor
        // must idle that looper for the list to fill.
        waitFor(() -> !finished.isEmpty());
        assertEquals("file:///android_asset/background.html", finished.get(0));
        assertSame(Looper.getMainLooper().getThread(), finishedOn.get(0));

        final List<String> answers = new CopyOnWriteArrayList<>();
        final List<Thread> answeredOn = new CopyOnWriteArrayList<>();
        SimpleAbstractCallback callback = new SimpleAbstractCallback("WebViewBackgroundTest", "onEcho") {
            @Override
            public void executeCallback(String data) {
                answeredOn.add(Thread.currentThread());
                answers.add(data);
            }
        };
        // The reply below passes callback.getSignature() as the uuid of fromFg, which is how the
        // page's answer is routed back to this callback.
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("echo", new JSONObject()), JavascriptBridgeImpl.buildSender(), callback);
        // the page answers a message the way background.html does: PasswordBoxBridge.fromFg(uuid, data)
        background.loadUrl("javascript:" + WebViewBackground.JAVASCRIPT_INTERFACE_NAME + ".fromFg('"
                + callback.getSignature() + "', JSON.stringify([{status: 0}]))");
        waitFor(() -> !answers.isEmpty());
        assertEquals("[{\"status\":0}]", answers.get(0));
        // The answer runs on the thread of the JavaScript interface call, not the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), answeredOn.get(0));
    }

    /**
     * Polls every 10 ms for up to 30 000 ms of wall-clock time. Each round first runs the main
     * looper's pending tasks, so work posted from other threads can land, then checks the
     * condition. A condition that turns true on the third round returns after about 20 ms of
     * sleeping; one that never does fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
