package com.elmero.secretunse.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import backend.BackendServer;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class MainActivityTest {
	private BackendServer backend;
	private String user;

	@Before
	public void setUp() throws Exception {
		backend = Host.start();
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, null);
		user = Long.toString(Session.getCurrentSession().getAccountId());
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
	}

	private MainActivity started() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startPostsMainPageAndGivesPoints() {
		MainActivity activity = started();
		assertEquals("http://localhost:8080/main.html", Host.page(activity).postedUrl);
		assertEquals("userID=" + user + "&ver=1.0", Host.page(activity).postedData);
		assertEquals("일일 무료 포인트가 지급되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(600, (int) backend.points(user));
	}
}
