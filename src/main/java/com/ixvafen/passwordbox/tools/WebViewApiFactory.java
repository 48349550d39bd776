/*
 * Runs JavaScript in a WebView and hands its result back to a waiting Java thread. newJsApi builds
 * the WebView, exposes an ExposedCallbackObject to page script and loads the page. evaluate stores
 * a callback under a new index and posts a call to the page function evalJsForAndroid. It then
 * waits on lock until processReturnValue removes that index, or until one second has passed.
 * JsApiCallTask calls evaluate in the background and passes the result to a UiJsCallback on the UI
 * thread.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvafen.utils.ecma.EcmaEscaper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WebViewApiFactory {
	public static WebViewJsApi newJsApi(Context context, String url, WebViewClient webViewClient) {
		WebView webView = new WebView(context);
		webView.setWebViewClient(webViewClient);
		WebViewJsApi jsApi = new WebViewJsApi(webView);
		ExposedCallbackObject exposedObject = new ExposedCallbackObject(jsApi);
		// Page script reaches processReturnValue through the name androidInterface; both this and
		// JavaScript are set up before loadUrl.
		webView.addJavascriptInterface(exposedObject, "androidInterface");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		return jsApi;
	}

	public static class WebViewJsApi {
		/**
		 * With no arguments the Handler binds to the looper of the thread that calls newJsApi, and
		 * evaluate posts its WebView calls there.
		 */
		private Handler handler = new Handler();
		private final AtomicInteger callbackCounter = new AtomicInteger(0);

		/**
		 * Guarded by lock: an entry means a call is still waiting, and removing it marks the call
		 * as either answered or timed out.
		 */
		final Map<Integer, JsStringCallback> pendingCallbacks = new HashMap<Integer, JsStringCallback>();
		final Object lock = new Object();

		WebView webView;

		private WebViewJsApi(WebView webView) {
			this.webView = webView;
		}

		/**
		 * Runs the script in the WebView and waits up to one second for the
		 * JavaScript side to report its result.
		 * @param src the script to evaluate
		 * @return the result, or null if none arrived in time
		 */
		final String evaluate(final String src) {
			PBLog.logDebug();
			final int index = callbackCounter.incrementAndGet();
			JsStringCallback callback = new JsStringCallback();
			synchronized (lock) {
				pendingCallbacks.put(index, callback);
			}
			// evaluate must not run on the handler's thread, because this post could not run until
			// the wait below had timed out.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String actionSrcEscaped = EcmaEscaper.escape(src);
					webView.loadUrl("javascript:evalJsForAndroid(" + index + ", \"" + actionSrcEscaped + "\")");
				}
			});

			final long waitMs = 1000;
			long startMs = System.currentTimeMillis();
			boolean success = false;
			// The loop checks again after each wait, since notifyAll may be for another index; for
			// example, a wake-up at 300 ms leads to a new wait of about 700 ms.
			while (System.currentTimeMillis() - startMs <= waitMs) {
				synchronized (lock) {
					if (pendingCallbacks.get(index) == null) {
						success = true;
						PBLog.logDebug();
						break;
					}

					long remainingMs = waitMs - (System.currentTimeMillis() - startMs);
					if (remainingMs > 0) {
						try {
							lock.wait(remainingMs);
						} catch (InterruptedException e) {
							break;
						}
					} else {
						break;
					}
				}
			}
			// Removing the entry after a timeout means a late reply is dropped, and result stays
			// null.
			if (!success) {
				synchronized (lock) {
					PBLog.logWarning();
					pendingCallbacks.remove(index);
				}
			}
			// Null after a timeout or an interrupt, and also when the script reports null.
			return callback.result;
		}

		class JsStringCallback {
			boolean done;
			String result;

			private JsStringCallback() {
				this.done = false;
				this.result = null;
			}
		}
	}

	static class ExposedCallbackObject {
		private WebViewJsApi api;

		public ExposedCallbackObject(WebViewJsApi api) {
			this.api = api;
		}

	    @JavascriptInterface
	    public void processReturnValue(int index, String result) {
	    	PBLog.logVerbose();

			synchronized (api.lock) {
				// Only an index that is still waiting gets its result; notifyAll wakes every
				// waiting evaluate, and each one checks its own index.
				if (api.pendingCallbacks.containsKey(index)) {
					WebViewJsApi.JsStringCallback callback = api.pendingCallbacks.remove(index);
					callback.done = true;
					callback.result = result;
					api.lock.notifyAll();
				} else {
					// The call already timed out and was removed
					PBLog.logWarning();
				}
			}
	    }
	}

	public interface UiJsCallback {
		/**
		 * Invoked from JsApiCallTask on the ui thread when the asynchronous javascript/ui call is complete.
		 * @param result will be null if there was a problem or the JavaScript uiJsCallback returns null.
		 */
		public void onResult(final String result);
	}

	public static class JsApiCallTask extends AsyncTask<String, Void, String> {
		private final WebViewJsApi jsApi;
		private final UiJsCallback callback;

		public JsApiCallTask(WebViewJsApi aApi, UiJsCallback jsCallback) {
			jsApi = aApi;
			callback = jsCallback;
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first argument is evaluated, so execute needs at least one string.
			return jsApi.evaluate(params[0]);
		}

		@Override
		protected void onCancelled(String s) {
			PBLog.logInfo();
		}

		@Override
		protected void onPostExecute(String s) {
			if(!this.isCancelled()) {
				callback.onResult(s);
			}
		}
	}
}
