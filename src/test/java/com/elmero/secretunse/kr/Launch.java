/*
 * Drives the app from the launcher intent under Robolectric, one screen at a time. On each pass it
 * lets network threads and the main looper settle, prints the screen, grants any pending
 * permission request, presses the login button on LoginActivity, prints what MainActivity posted
 * to its page and any new toast, and then builds the next explicitly started activity. The loop
 * ends when a screen starts nothing, and the local backend is stopped even if a step throws.
 */
package com.elmero.secretunse.kr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import backend.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start (README: mvn -q test -Dtest=Launch): the launcher under Robolectric as a user meets it, printing what they see. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class Launch {
	/**
	 * The toast count already printed, so each pass reports only a toast shown since the previous
	 * pass.
	 */
	private int toastsSeen;

	@Test
	public void launch() throws Exception {
		BackendServer backend = Host.start();
		try {
			Activity screen = Robolectric.buildActivity(MainActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			while (screen != null) {
				Host.settle();
				System.out.println("화면: " + screen.getClass().getSimpleName());
				ShadowActivity.PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
				if (prompt != null) {
					System.out.println("  권한 요청 " + Arrays.toString(prompt.requestedPermissions) + " → 허용");
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
					// The result carries one entry per requested permission, so the array matches
					// the request length and every entry is granted.
					int[] granted = new int[prompt.requestedPermissions.length];
					Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
					// The grant alone does not tell the activity anything; it only reacts through
					// this callback, with the request code it used.
					screen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
					Host.settle();
				}
				if (screen instanceof LoginActivity) {
					System.out.println("  [카카오 로그인] 누름");
					screen.findViewById(R.id.login_button).performClick();
					Host.idle();
				}
				if (screen instanceof MainActivity && Host.page((MainActivity) screen).postedUrl != null) {
					System.out.println("  페이지 " + Host.page((MainActivity) screen).postedUrl + " ← " + Host.page((MainActivity) screen).postedData);
				}
				// ShadowToast only gives the latest text, so several toasts shown during one pass
				// print as just the last one.
				if (ShadowToast.shownToastCount() > toastsSeen) {
					System.out.println("  토스트: " + ShadowToast.getTextOfLatestToast());
				}
				toastsSeen = ShadowToast.shownToastCount();
				Intent next = shadowOf(screen).getNextStartedActivity();
				while (next != null && next.getComponent() == null) { // the system's permission screen, answered above
					next = shadowOf(screen).getNextStartedActivity();
				}
				// The component's class name is loaded by reflection, so any activity of the app
				// can be built, with the same intent and extras that started it.
				screen = next == null ? null : (Activity) Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			backend.stop();
		}
	}
}
