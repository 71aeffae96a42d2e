package com.elmero.secretunse.kr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;
import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** The host's part for tests and Launch: the backend and billing stand-ins, a WebView that records postUrl, the page's bridge calls. */
public class Host {
	/**
	 * Records postUrl instead of loading. Only the latest call is kept.
	 */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl, postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Decoded with the platform default charset.
			postedData = new String(postData);
		}
	}

	static BackendServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Makes bindService for the billing intent connect to the in-process InAppBillingService,
		// so billing runs without the Play Store.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService(app));
		return BackendServer.start(8080);
	}

	static PostingWebView page(MainActivity activity) {
		return Shadow.extract(activity.webview1);
	}

	/** Plays the page's part: calls the HybridApp1 bridge, then lets the posted work run. */
	static void call(MainActivity activity, String name, Object... args) throws Exception {
		Object bridge = page(activity).getJavascriptInterface("HybridApp1");
		// Every public method with this name is invoked, so a call with the wrong argument count
		// throws IllegalArgumentException. An unknown name does nothing.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the network work that the app runs off the main thread, then lets what it posted back run. */
	static void settle() {
		idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads with the default "Thread-N" name are joined, so the named "backend" and
			// "slow backend" threads are skipped. Each join waits at most 10 s.
			if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
				try {
					thread.join(10000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// The second idle runs what those threads posted back to the main looper.
		idle();
	}
}
