/*
 * Stand-in written for this project, not a library: Robolectric's WebView runs no script, so this shadow of
 * android.webkit.WebView runs pages and javascript: URLs in HtmlUnit 4.21.0 (a JS engine with a DOM and
 * XMLHttpRequest). It is registered for every Robolectric run in src/test/resources/robolectric.properties.
 *
 * - file:///android_asset/x is served from the app's assets (context.getAssets().open("x")): the page, its
 *   scripts and its XHRs; http(s) goes through HttpURLConnection with the cookies of android.webkit.CookieManager.
 *   A file page of a WebView with setAllowUniversalAccessFromFileURLs(true) is not held to CORS (as on Android):
 *   its preflights are answered here and its answers let through (HtmlUnit sends Origin "file://", Android "null").
 * - addJavascriptInterface objects become JS objects on the window of every page loaded afterwards; their
 *   @JavascriptInterface methods are called on the JS thread (not the main thread, as on Android), with
 *   Android's argument conversion (String, numbers, boolean) and String/number/boolean results.
 * - Loads and javascript: URLs run on one executor per WebView; timers and async XHR callbacks on HtmlUnit's
 *   event loop thread; one lock per WebView keeps one script running at a time. WebViewClient
 *   (onPageStarted, onPageFinished, onReceivedError, shouldOverrideUrlLoading for navigations the page starts)
 *   and WebChromeClient.onProgressChanged(100) are called on the main looper.
 * - Robolectric does not reset a shadow registered in robolectric.properties: tests close the WebViews with
 *   the rule closeAfterEachTest(); a WebView left over from an earlier test calls nothing back any more, closes
 *   itself on its next script, and is closed when the next test makes a WebView.
 */
package com.ixvafen.stubs.webview;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.htmlunit.BrowserVersion;
import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.ScriptException;
import org.htmlunit.TopLevelWindow;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.ContextFactory;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.NativeJSON;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.ScriptRuntime;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.SerializableCallable;
import org.htmlunit.corejs.javascript.TopLevel;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.UrlUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@Implements(WebView.class)
public class ShadowWebViewStandIn extends ShadowWebView {
    private static final String TAG = "WebViewStandIn";
    private static final String ASSETS = "/android_asset/";
    private static final Set<ShadowWebViewStandIn> LIVE = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> CONTENT_TYPES = Map.of("html", "text/html", "htm", "text/html",
            "js", "text/javascript", "css", "text/css", "json", "application/json", "png", "image/png", "svg", "image/svg+xml");

    @RealObject private WebView view;
    private final Map<String, Object> interfaces = new ConcurrentHashMap<>();
    private ExecutorService executor;
    private Handler main;
    private Application app;
    private volatile Client client;
    private volatile boolean closed;
    private volatile String url;

    /** Closes every WebView stand-in of this sandbox (its executor and its HtmlUnit client). */
    public static void closeAll() {
        for (ShadowWebViewStandIn webView : LIVE) {
            webView.close();
        }
    }

    /** A JUnit rule that closes the WebView stand-ins after each test: {@code @Rule public TestRule r = ...}. */
    public static TestRule closeAfterEachTest() {
        return new ExternalResource() {
            @Override
            protected void after() {
                closeAll();
            }
        };
    }

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url == null || url.isEmpty()) {
            return; // as on Android, an empty URL loads nothing
        }
        if (url.startsWith("javascript:")) {
            // Chrome decodes a javascript: URL like any URL before it runs it (apps escape '%' for that)
            String script = percentDecode(url.substring("javascript:".length()));
            submit(() -> page().executeJavaScript(script));
            return;
        }
        super.loadUrl(url, headers);
        pushEntryToHistory(url);
        open(url, headers);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        submit(() -> {
            HtmlPage page = page();
            Object result = page.executeJavaScript(script).getJavaScriptResult();
            String json = client.engine.getContextFactory().call(cx -> {
                Object value = NativeJSON.stringify(cx, page.getEnclosingWindow().getScriptableObject(), result, null, null);
                return value instanceof CharSequence ? value.toString() : "null";
            });
            if (callback != null) {
                onMain(() -> callback.onReceiveValue(json));
            }
        });
    }

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected String getUrl() {
        return url;
    }

    @Implementation
    protected String getTitle() {
        Client c = client;
        WebWindow window = c == null ? null : c.getCurrentWindow();
        Page page = window == null ? null : window.getEnclosedPage();
        String title = page instanceof HtmlPage ? ((HtmlPage) page).getTitleText() : "";
        return title.isEmpty() ? url : title;
    }

    @Implementation
    protected void goBack() {
        if (canGoBack()) {
            super.goBack();
            open(super.getUrl(), null);
        }
    }

    @Implementation
    protected void goForward() {
        if (canGoForward()) {
            super.goForward();
            open(super.getUrl(), null);
        }
    }

    @Implementation
    protected void reload() {
        super.reload();
        if (url != null) {
            open(url, null);
        }
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        close();
    }

    private void open(String url, Map<String, String> headers) {
        this.url = url;
        submit(() -> {
            WebRequest request = new WebRequest(UrlUtils.toUrlUnsafe(url));
            if (headers != null) {
                headers.forEach(request::setAdditionalHeader);
            }
            load(url, request);
        });
    }

    /** Loads a page into the window, with the WebViewClient callbacks around it; runs on the executor. */
    private void load(String url, WebRequest request) throws IOException {
        toClient(c -> c.onPageStarted(view, url, null));
        String finalUrl = url;
        try {
            Page page = client.getPage(client.getCurrentWindow(), request);
            String pageUrl = page.getUrl().toExternalForm();
            if (!pageUrl.equals(request.getUrl().toExternalForm())) {
                finalUrl = pageUrl; // redirected
                this.url = pageUrl;
            }
            // Only a missing asset is reported as an error. An http(s) page answered with status
            // 400 or above goes to neither onReceivedError nor onReceivedHttpError, whereas
            // Android (API 23 and up) calls onReceivedHttpError for such an answer.
            if (page.getWebResponse().getStatusCode() == 404 && isAsset(request.getUrl())) {
                toClient(c -> c.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND", url));
            }
        } catch (IOException e) {
            // Every IOException is reported with ERROR_CONNECT and the exception text as its
            // description. Android picks the code from the cause, for example ERROR_HOST_LOOKUP or
            // ERROR_TIMEOUT, and passes a net::ERR_ description.
            toClient(c -> c.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url));
        }
        String finished = finalUrl;
        onMain(() -> {
            WebChromeClient chrome = getWebChromeClient();
            if (chrome != null) {
                chrome.onProgressChanged(view, 100);
            }
        });
        toClient(c -> c.onPageFinished(view, finished));
    }

    /** A navigation the page starts (location, link, form): the app may take it over, as on Android. */
    private void navigate(WebRequest request) {
        String target = request.getUrl().toExternalForm();
        onMain(() -> {
            WebViewClient c = getWebViewClient();
            if (request.getHttpMethod() == HttpMethod.GET && c != null && c.shouldOverrideUrlLoading(view, target)) {
                return;
            }
            pushEntryToHistory(target);
            url = target;
            submit(() -> load(target, request));
        });
    }

    /** The current HTML page, about:blank before the first load. */
    private HtmlPage page() throws IOException {
        Page page = client.getCurrentWindow().getEnclosedPage();
        return page instanceof HtmlPage ? (HtmlPage) page : client.getPage("about:blank");
    }

    private interface Task {
        void run() throws Exception;
    }

    private void submit(Task task) {
        if (closed) {
            return;
        }
        executor().execute(() -> {
            try {
                if (!live()) {
                    return;
                }
                if (client == null) {
                    client = new Client();
                }
                WebSettings settings = view.getSettings();
                // Of the WebSettings, only these two kinds are carried over to HtmlUnit: whether
                // JavaScript is on, and whether file pages may load file: URLs by XHR. Others,
                // such as a user agent string set with setUserAgentString, take no effect here.
                client.getOptions().setJavaScriptEnabled(settings.getJavaScriptEnabled());
                client.getOptions().setFileProtocolForXMLHttpRequestsAllowed(
                        settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
                task.run();
            } catch (Exception | LinkageError e) {
                if (live()) {
                    Log.w(TAG, "WebView stand-in: " + e, e);
                }
            }
        });
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            for (ShadowWebViewStandIn old : LIVE) {
                if (!old.live()) {
                    old.close(); // left over from an earlier test
                }
            }
            app = RuntimeEnvironment.getApplication();
            main = new Handler(Looper.getMainLooper());
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "WebView JS");
                thread.setDaemon(true);
                return thread;
            });
            LIVE.add(this);
        }
        return executor;
    }

    /** False once destroyed or closed, or once the test that made this WebView has ended. */
    private boolean live() {
        return !closed && app != null && RuntimeEnvironment.application == app;
    }

    private void onMain(Runnable runnable) {
        main.post(() -> {
            if (live()) {
                runnable.run();
            }
        });
    }

    private void toClient(Consumer<WebViewClient> call) {
        onMain(() -> {
            WebViewClient c = getWebViewClient();
            if (c != null) {
                call.accept(c);
            }
        });
    }

    private void close() {
        ExecutorService e;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            e = executor;
        }
        LIVE.remove(this);
        if (e != null) {
            e.shutdownNow();
            try {
                e.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        Client c = client;
        if (c != null) {
            try {
                c.close();
            } catch (RuntimeException ignored) {
                // a script was still running
            }
        }
    }

    private static boolean isAsset(URL url) {
        return "file".equals(url.getProtocol()) && url.getPath().startsWith(ASSETS);
    }

    /** The JS object for an interface: one function per @JavascriptInterface method name. */
    private Scriptable bridge(Scriptable scope, Object target) {
        NativeObject object = new NativeObject();
        ScriptRuntime.setBuiltinProtoAndParent(object, scope, TopLevel.Builtins.Object);
        Map<String, List<Method>> methods = new ConcurrentHashMap<>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                methods.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
            }
        }
        methods.forEach((name, overloads) -> object.defineProperty(name, new LambdaFunction(scope, name,
                overloads.get(0).getParameterCount(), (SerializableCallable) (cx, s, self, args) -> call(target, overloads, args)),
                ScriptableObject.READONLY));
        return object;
    }

    private Object call(Object target, List<Method> overloads, Object[] args) {
        if (!live()) {
            throw ScriptRuntime.constructError("Error", "Java bridge method can't be invoked on a non-injected object");
        }
        Method method = overloads.stream().filter(m -> m.getParameterCount() == args.length).findFirst()
                .orElseThrow(() -> ScriptRuntime.constructError("Error", "Method not found"));
        Class<?>[] types = method.getParameterTypes();
        Object[] javaArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            javaArgs[i] = toJava(args[i], types[i]);
        }
        try {
            Object result = method.invoke(target, javaArgs);
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            return result instanceof String || result instanceof Boolean || result == null ? result : Undefined.instance;
        } catch (InvocationTargetException e) {
            Log.e(TAG, "@JavascriptInterface " + method.getName() + " threw", e.getCause());
            throw ScriptRuntime.constructError("Error", "Java exception was raised during method invocation");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android's conversion: strings only to String (undefined gives "undefined"), numbers to numbers. */
    private static Object toJava(Object value, Class<?> type) {
        if (type == String.class) {
            return value instanceof CharSequence ? value.toString() : value == Undefined.instance ? "undefined" : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean && (Boolean) value;
        }
        if (!type.isPrimitive()) {
            return null;
        }
        Number n = value instanceof Number ? (Number) value : 0; // truncated like a Java cast
        switch (type.getName()) {
            case "int": return n.intValue();
            case "long": return n.longValue();
            case "float": return n.floatValue();
            case "short": return n.shortValue();
            case "byte": return n.byteValue();
            case "char": return (char) n.intValue();
            default: return n.doubleValue();
        }
    }

    /** Decodes %XX escapes (UTF-8) and leaves everything else, '+' included, as it is. */
    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The HtmlUnit browser of one WebView. */
    private final class Client extends WebClient {
        final ReentrantLock jsLock = new ReentrantLock();
        final JavaScriptEngine engine;

        Client() throws IOException {
            // Requests carry HtmlUnit's desktop Chrome user agent and not the Android WebView one,
            // so a server or script that checks the agent sees a desktop browser.
            super(BrowserVersion.CHROME);
            getOptions().setCssEnabled(false);
            getOptions().setThrowExceptionOnScriptError(false);
            getOptions().setThrowExceptionOnFailingStatusCode(false);
            getOptions().setPrintContentOnFailingStatusCode(false);
            getOptions().setTimeout(30_000);
            setWebConnection(new Connection());
            setJavaScriptErrorListener(new SilentJavaScriptErrorListener() {
                @Override
                public void scriptException(HtmlPage page, ScriptException e) {
                    Log.w(TAG, "JavaScript error in " + page.getUrl() + ": " + e.getMessage());
                }

                @Override
                public void loadScriptError(HtmlPage page, URL scriptUrl, Exception e) {
                    Log.w(TAG, "script not loaded: " + scriptUrl + ": " + e);
                }
            });
            engine = new JavaScriptEngine(this) {
                @Override
                public void initialize(WebWindow window, Page page) {
                    super.initialize(window, page);
                    // before the page's own scripts run, as Android injects the interfaces
                    if (page instanceof HtmlPage && !interfaces.isEmpty()) {
                        Scriptable scope = window.getScriptableObject();
                        getContextFactory().call(cx -> {
                            interfaces.forEach((name, target) -> ScriptableObject.putProperty(scope, name, bridge(scope, target)));
                            return null;
                        });
                    }
                }
            };
            engine.getContextFactory().addListener(new ContextFactory.Listener() {
                @Override
                public void contextCreated(Context cx) {
                    jsLock.lock();
                    if (!live() && !closed) {
                        new Thread(ShadowWebViewStandIn.this::close, "WebView close").start();
                    }
                }

                @Override
                public void contextReleased(Context cx) {
                    if (jsLock.isHeldByCurrentThread()) {
                        jsLock.unlock();
                    }
                }
            });
            getJavaScriptEngine().shutdown();
            setJavaScriptEngine(engine);
            getPage("about:blank");
        }

        @Override
        public WebResponse loadWebResponse(WebRequest request) throws IOException {
            URL u = request.getUrl();
            if (!isAsset(u)) {
                return super.loadWebResponse(request);
            }
            String name = URLDecoder.decode(u.getPath().substring(ASSETS.length()).replace("+", "%2B"), StandardCharsets.UTF_8);
            byte[] body;
            int status = 200;
            try (InputStream in = view.getContext().getAssets().open(name)) {
                body = in.readAllBytes();
            } catch (IOException e) {
                body = "<html><body>Web page not available</body></html>".getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
            String type = status == 404 ? "text/html" : contentType(name);
            List<NameValuePair> headers = List.of(new NameValuePair("Content-Type", type + "; charset=utf-8"));
            return new WebResponse(new WebResponseData(body, status, status == 200 ? "OK" : "Not Found", headers), request, 0);
        }

        @Override
        public void download(WebWindow window, String target, WebRequest request, boolean checkHash,
                             String attachmentFilename, String description) {
            Page current = window.getEnclosedPage();
            boolean sameDocument = checkHash && current != null && request.getUrl().getRef() != null
                    && UrlUtils.sameFile(current.getUrl(), request.getUrl());
            if (!(window instanceof TopLevelWindow) || "javascript".equals(request.getUrl().getProtocol()) || sameDocument) {
                super.download(window, target, request, checkHash, attachmentFilename, description);
            } else {
                navigate(request);
            }
        }
    }

    private static String contentType(String name) {
        // Only the extensions in CONTENT_TYPES get a type of their own; others (jpg, gif or woff
        // among them) are served as application/octet-stream. Android's asset loader instead
        // derives the MIME type from the file extension for a wider set of types.
        return CONTENT_TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
    }

    /** HTTP over java.net.HttpURLConnection (HtmlUnit's Apache client clashes with android-all). */
    private final class Connection implements WebConnection {
        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            if (!live()) {
                throw new IOException("WebView closed");
            }
            // Android lets a file page of such a WebView call any host: no preflight, no CORS check.
            // HtmlUnit names a file page's origin "file://" (Android: "null") and checks the answer against it.
            String origin = request.getAdditionalHeader("Origin");
            boolean universal = ("file://".equals(origin) || "null".equals(origin))
                    && view.getSettings().getAllowUniversalAccessFromFileURLs();
            List<NameValuePair> headers = new ArrayList<>();
            if (universal && request.getHttpMethod() == HttpMethod.OPTIONS) {
                allowOrigin(headers, origin);
                headers.add(new NameValuePair("Access-Control-Allow-Methods", String.valueOf(request.getAdditionalHeader("Access-Control-Request-Method"))));
                String asked = request.getAdditionalHeader("Access-Control-Request-Headers");
                headers.add(new NameValuePair("Access-Control-Allow-Headers", asked == null ? "" : asked));
                return new WebResponse(new WebResponseData(new byte[0], 200, "OK", headers), request, 0);
            }
            long start = System.currentTimeMillis();
            URL url = request.getUrl();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false); // HtmlUnit follows them, with the cookies of each answer
            connection.setUseCaches(false);
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod(request.getHttpMethod().name());
            request.getAdditionalHeaders().forEach((name, value) -> {
                if (!"Accept-Encoding".equalsIgnoreCase(name)) { // the body is read as it comes
                    // (the JDK drops Origin unless -Dsun.net.http.allowRestrictedHeaders=true)
                    connection.setRequestProperty(name, universal && "Origin".equals(name) ? "null" : value);
                }
            });
            CookieManager cookies = CookieManager.getInstance();
            String cookie;
            synchronized (cookies) {
                cookie = cookies.getCookie(url.toExternalForm());
            }
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            byte[] body = body(request);
            if (body != null) {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null) {
                    continue; // the status line
                }
                for (String value : header.getValue()) {
                    headers.add(new NameValuePair(header.getKey(), value));
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        synchronized (cookies) {
                            cookies.setCookie(url.toExternalForm(), value);
                        }
                    }
                }
            }
            byte[] content;
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                content = in == null ? new byte[0] : in.readAllBytes();
            }
            if (universal) {
                headers.removeIf(h -> h.getName().toLowerCase().startsWith("access-control-allow-"));
                allowOrigin(headers, origin);
            }
            String message = connection.getResponseMessage();
            return new WebResponse(new WebResponseData(content, status, message == null ? "" : message, headers),
                    request, System.currentTimeMillis() - start);
        }

        private void allowOrigin(List<NameValuePair> headers, String origin) {
            headers.add(new NameValuePair("Access-Control-Allow-Origin", origin));
            headers.add(new NameValuePair("Access-Control-Allow-Credentials", "true"));
        }

        private byte[] body(WebRequest request) {
            HttpMethod method = request.getHttpMethod();
            if (method != HttpMethod.POST && method != HttpMethod.PUT && method != HttpMethod.PATCH && method != HttpMethod.DELETE) {
                return null;
            }
            if (request.getRequestBody() != null) {
                return request.getRequestBody().getBytes(request.getCharset());
            }
            if (request.getRequestParameters().isEmpty()) {
                return null;
            }
            return request.getRequestParameters().stream()
                    .map(p -> URLEncoder.encode(p.getName(), request.getCharset()) + "="
                            + URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), request.getCharset()))
                    .collect(Collectors.joining("&")).getBytes(StandardCharsets.US_ASCII);
        }

        @Override
        public void close() {
        }
    }
}
