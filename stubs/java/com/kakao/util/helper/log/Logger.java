// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): its log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
	public static void e(String message) {
		Log.e("Kakao", message);
	}
}
