// Stand-in for Firebase (not rebuilt here): push topics are written to the log (tag FirebaseMessaging).
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * Returns nothing, unlike Firebase, which returns a Task.
	 */
	public void subscribeToTopic(String topic) {
		Log.i("FirebaseMessaging", "subscribed to " + topic);
	}
}
