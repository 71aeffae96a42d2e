// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): the answer to UserManagement.requestLogout.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
	public abstract void onCompleteLogout();
}
