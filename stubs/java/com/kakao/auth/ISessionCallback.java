// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): what a login screen hears of the session.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
