// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): the signed-in user of the Session stand-in.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
	private static final UserManagement instance = new UserManagement();

	public static UserManagement getInstance() {
		return instance;
	}

	public void me(final MeV2ResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		final boolean opened = session.isOpened();
		Session.post(() -> {
			if (opened) callback.onSuccess(new MeV2Response(session.getAccountId()));
			else callback.onSessionClosed(new ErrorResult("session closed"));
		});
	}

	public void requestLogout(final LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		Session.post(callback::onCompleteLogout);
	}

	/**
	 * Never answers onNotSignedUp; the session is closed before the answer is posted.
	 */
	public void requestUnlink(final UnLinkResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		final boolean opened = session.isOpened();
		session.close();
		Session.post(() -> {
			if (opened) callback.onSuccess(session.getAccountId());
			else callback.onSessionClosed(new ErrorResult("session closed"));
		});
	}
}
