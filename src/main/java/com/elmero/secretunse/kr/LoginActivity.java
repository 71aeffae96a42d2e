/*
 * Shows a login screen whose button opens a Kakao session through KakaoTalk. The session callback
 * added in onCreate and removed in onDestroy starts MainActivity and closes this screen when the
 * session opens, or shows a short failure toast when it does not. A static helper reads the
 * installed package's version name.
 */
package com.elmero.secretunse.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

public class LoginActivity extends Activity {
	private SessionCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		callback = new SessionCallback();
		// The callback is attached to the process-wide current session, not to this activity, so
		// onDestroy has to remove it again.
		Session.getCurrentSession().addCallback(callback);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.getCurrentSession().open(AuthType.KAKAO_TALK, LoginActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Session.getCurrentSession().removeCallback(callback);
	}

	private class SessionCallback implements ISessionCallback {
		@Override
		public void onSessionOpened() {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			// finish() takes the login screen off the back stack, so Back in MainActivity does not
			// return here.
			finish();
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			Toast.makeText(getApplicationContext(), "로그인에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty string instead of an exception.
			return "";
		}
	}
}
