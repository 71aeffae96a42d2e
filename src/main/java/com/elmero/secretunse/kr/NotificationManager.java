/*
 * Registers one notification channel with default importance. Callers must check for Android 8.0
 * or later first, because @TargetApi only silences lint and performs no runtime check.
 */
package com.elmero.secretunse.kr;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

// 푸시 알림 채널
public class NotificationManager {
	@TargetApi(Build.VERSION_CODES.O)
	public static void createChannel(Context context) {
		NotificationChannel channel = new NotificationChannel("secretunse", "운세 알림", android.app.NotificationManager.IMPORTANCE_DEFAULT);
		((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
	}
}
