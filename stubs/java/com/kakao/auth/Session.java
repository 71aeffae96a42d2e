// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): one session of one signed-in account,
// opened by login, closed by logout and unlink. Every answer is posted to the main thread, never given inside the call.
package com.kakao.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Session {
	private static final Session current = new Session();
	private final List<ISessionCallback> callbacks = new ArrayList<>();
	private final long accountId = 1000000000L + new Random().nextInt(900000000);
	private boolean opened;

	public static Session getCurrentSession() {
		return current;
	}

	public void addCallback(ISessionCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Opens at once with no login screen, ignores authType and activity, and never calls
	 * onSessionOpenFailed.
	 */
	public void open(AuthType authType, Activity activity) {
		opened = true;
		post(() -> {
			for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpened();
		});
	}

	public boolean isOpened() {
		return opened;
	}

	public void close() {
		opened = false;
	}

	public long getAccountId() {
		return accountId;
	}

	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
