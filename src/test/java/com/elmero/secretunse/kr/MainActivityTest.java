/*
 * Checks MainActivity and LoginActivity under Robolectric against the local backend that Host
 * starts before each test and that is stopped after it. The tests cover startup, storage
 * permission, login and logout, the HybridApp1 bridge methods the page calls, paid content, in-app
 * billing, Kakao sharing, page dialogs, link routing and the back key. setUp opens a KakaoTalk
 * session first, and that session's account id is the userID the backend keys points on. Most
 * tests start the activity through started(), which grants storage up front and waits for network
 * threads, so assertions see the backend state.
 */
package com.elmero.secretunse.kr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JsResult;
import android.webkit.WebView;

import backend.BackendServer;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class MainActivityTest {
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	private static final int START_POINTS = 600; // the backend stand-in's welcome gift (500) and daily free points (100)
	private BackendServer backend;
	/**
	 * The session's account id as a decimal string, the same form the app sends as userID.
	 */
	private String user;

	@Before
	public void setUp() throws Exception {
		backend = Host.start();
		// The session must be open before MainActivity starts, because a closed session sends the
		// app to LoginActivity, as noSessionSendsToLogin shows.
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, null);
		user = Long.toString(Session.getCurrentSession().getAccountId());
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
	}

	private MainActivity started(Intent intent) {
		// Granting before the build lets the activity continue without a permission dialog, so no
		// onRequestPermissionsResult call has to be fed in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// settle joins the app's network threads, so points and the posted page are in place when
		// this returns.
		Host.settle();
		return activity;
	}

	private MainActivity started() {
		// A null intent makes Robolectric build its default launch intent for MainActivity.
		return started(null);
	}

	private Intent nextStarted(Activity activity) {
		// Each call removes one started intent, so repeated calls walk them in start order and
		// give null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startAsksForStorageThenPostsMainPageAndGivesPoints() {
		// Built without started(), so storage is not yet granted and the activity has to ask for
		// it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The same request code 1 that the activity used is answered, with one grant for each of
		// the two permissions.
		activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Host.settle();
		assertEquals("http://localhost:8080/main.html", Host.page(activity).postedUrl);
		assertEquals("userID=" + user + "&ver=1.0", Host.page(activity).postedData);
		assertEquals("일일 무료 포인트가 지급되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(START_POINTS, (int) backend.points(user));
		// The backend joins the stored push key and Allimy value with a space, so this expects the
		// current Firebase token and an Allimy value of 1.
		assertEquals(FirebaseInstanceId.getInstance().getToken() + " 1", backend.pushSetting(user));
	}

	@Test
	public void secondStartTheSameDayGivesNoFreePoints() {
		started();
		// After the reset, only toasts from the second start are counted.
		ShadowToast.reset();
		started();
		assertEquals(0, ShadowToast.shownToastCount());
		// The total stays at 600, because freePoint.php answers no on the same date and
		// giftPoint.php answers no once the gift is 0.
		assertEquals(START_POINTS, (int) backend.points(user));
	}

	@Test
	public void slowBackendLeavesTheScreenFreeForTheStartAndPaidContent() throws Exception {
		// The usual backend is stopped so that port 8080 can be taken by a socket that never
		// answers.
		backend.stop();
		try (ServerSocket slow = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> { // holds each request for a quarter second, then hangs up without an answer
				while (!slow.isClosed()) {
					try (Socket client = slow.accept()) {
						Thread.sleep(250);
					} catch (Exception e) {
					}
				}
			}, "slow backend").start();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// setup has returned while the startup requests are still held, so they do not block
			// onCreate, and the main page is not posted yet.
			assertNull(Host.page(activity).postedUrl);
			Host.call(activity, "ContentView", "http://localhost:8080/paid.html", 100, "운세", 0);
			// No toast yet: the paid check is still waiting on its held request instead of
			// blocking the bridge call.
			assertEquals(0, ShadowToast.shownToastCount());
			Host.settle();
			// When the held requests end without an answer, the main page is posted anyway and the
			// paid check reports a point error.
			assertEquals("http://localhost:8080/main.html", Host.page(activity).postedUrl);
			assertEquals(activity.getString(R.string.point_error), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void deniedStorageShowsDialogThatFinishesOrOpensSettings() {
		// Each button is tried on a fresh activity. Either one finishes it, and only the negative
		// button also opens the app's settings.
		for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("권한을 허용해주셔야 앱을 이용할 수 있습니다.", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			Host.idle();
			assertTrue(activity.isFinishing());
			assertNull(Host.page(activity).postedUrl);
			if (button == AlertDialog.BUTTON_NEGATIVE) {
				Intent settings = nextStarted(activity);
				assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
				assertEquals("package:com.elmero.secretunse.kr", settings.getDataString());
			}
		}
	}

	@Test
	public void noSessionSendsToLogin() {
		// Closing the session before the start makes MainActivity report the login as expired.
		Session.getCurrentSession().close();
		MainActivity activity = started();
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(Host.page(activity).postedUrl);
	}

	@Test
	public void dailyLinkPostsDepthPage() {
		// The extra daily=Y switches the first page from main.html to depth.html and adds linkNo=1
		// to the form.
		MainActivity activity = started(new Intent().putExtra("daily", "Y"));
		assertEquals("http://localhost:8080/depth.html", Host.page(activity).postedUrl);
		assertEquals("userID=" + user + "&ver=1.0&linkNo=1", Host.page(activity).postedData);
	}

	@Test
	public void loginOpensMain() {
		Session.getCurrentSession().close();
		// The controller is kept so that the activity can be destroyed at the end, which removes
		// its callback from the shared session.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.login_button).performClick();
		// Idling lets the main-thread work queued by the click run before the checks.
		Host.idle();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(Session.getCurrentSession().isOpened());
		controller.destroy();
	}

	@Test
	public void pageBridgesPostWithUserAndVersion() throws Exception {
		MainActivity activity = started();
		// Each pair is a bridge method and the path it posts to. Refresh posts to myinfo.html in
		// lower case, not myInfo.html. The argument s1 comes back as the sort field ahead of
		// userID and ver.
		String[][] pages = {{"chargePage", "/chargeMain.html"}, {"myInfo", "/join/myInfo.html"}, {"Refresh", "/join/myinfo.html"}, {"Setting", "/setting.html"}};
		for (String[] page : pages) {
			Host.call(activity, page[0], "s1");
			assertEquals("http://localhost:8080" + page[1], Host.page(activity).postedUrl);
			assertEquals("sort=s1&userID=" + user + "&ver=1.0", Host.page(activity).postedData);
		}
	}

	@Test
	public void offlineBridgesToastInternetError() throws Exception {
		MainActivity activity = started();
		for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX}) {
			// Removing the info for all three network types makes the app see no connection at
			// all.
			shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setNetworkInfo(type, null);
		}
		ShadowToast.reset();
		Host.call(activity, "chargePage", "s1");
		Host.call(activity, "myInfo", "s1");
		Host.call(activity, "ContentView", "http://localhost:8080/c.html", 0, "", 0);
		Host.call(activity, "Payment", "a_1000", 1);
		// Four calls give four toasts. Nothing new is posted or loaded, and no purchase is
		// started.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.internet_error)));
		// main.html is still the page posted at startup, so none of the calls posted a new one.
		assertEquals("http://localhost:8080/main.html", Host.page(activity).postedUrl);
		assertNull(Host.page(activity).getLastLoadedUrl());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void contentViewLoadsFreeAndPaidContent() throws Exception {
		MainActivity activity = started();
		// A price of 0 loads the page directly, without spending points.
		Host.call(activity, "ContentView", "http://localhost:8080/free.html", 0, "", 0);
		assertEquals("http://localhost:8080/free.html", Host.page(activity).getLastLoadedUrl());
		Host.call(activity, "ContentView", "http://localhost:8080/paid.html", 100, "운세", 0);
		Host.settle();
		assertEquals("http://localhost:8080/paid.html", Host.page(activity).getLastLoadedUrl());
		// 100 points were taken: 600 − 100 = 500.
		assertEquals(START_POINTS - 100, (int) backend.points(user));
		// A paid URL outside localhost is not loaded in the WebView. It goes to another app
		// through an intent, and the WebView keeps the previous page.
		Host.call(activity, "ContentView", "https://example.com/paid.html", 100, "운세", 0);
		Host.settle();
		assertEquals("http://localhost:8080/paid.html", Host.page(activity).getLastLoadedUrl());
		assertEquals("https://example.com/paid.html", nextStarted(activity).getDataString());
	}

	@Test
	public void contentViewShortOfPointsToastsPointError() throws Exception {
		MainActivity activity = started();
		// 100000 is more than the 600 held, so pointMinus.php answers 0 and nothing is loaded or
		// deducted.
		Host.call(activity, "ContentView", "http://localhost:8080/paid.html", 100000, "운세", 0);
		Host.settle();
		assertEquals(activity.getString(R.string.point_error), ShadowToast.getTextOfLatestToast());
		assertNull(Host.page(activity).getLastLoadedUrl());
		assertEquals(START_POINTS, (int) backend.points(user));
	}

	@Test
	public void analyticsBridgesLogSelectContent() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "analytics", "메인");
		Host.call(activity, "analytics_content", "오늘의 운세");
		Host.call(activity, "freeBanner", 1);
		// Every event is read from the FirebaseAnalytics log tag as one string, so each check
		// looks for its own item_name and content_type pair.
		String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
		assertTrue(log.contains("select_content"));
		assertTrue(log.contains("item_name=메인") && log.contains("content_type=페이지"));
		assertTrue(log.contains("item_name=오늘의 운세") && log.contains("content_type=컨텐츠"));
		assertTrue(log.contains("item_name=진입") && log.contains("content_type=무료충전소"));
	}

	@Test
	public void smallBridgesSelectClearAndToast() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "MainSelect", "3");
		// MainCode is a private static field, read by reflection to see what MainSelect stored.
		java.lang.reflect.Field mainCode = MainActivity.class.getDeclaredField("MainCode");
		mainCode.setAccessible(true);
		assertEquals("3", mainCode.get(null));
		Host.call(activity, "ClearHistory", 0);
		assertTrue(Host.page(activity).wasClearCacheCalled() && Host.page(activity).wasClearHistoryCalled());
		Host.call(activity, "setToast", "안녕하세요");
		assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void kakaoShareSendsTemplates() throws Exception {
		MainActivity activity = started();
		// kakaoImg and vote each start a link intent with their own template id, and they pass
		// their values as template arguments in its query.
		Host.call(activity, "kakaoImg", 7);
		Uri link = nextStarted(activity).getData();
		assertEquals("14930", link.getQueryParameter("template_id"));
		// The argument 7 becomes the path images/boojuk/small/7.jpg on the backend host.
		assertEquals("http://localhost:8080/images/boojuk/small/7.jpg", link.getQueryParameter("${IMAGE}"));
		Host.call(activity, "vote", "비밀운세 추천");
		link = nextStarted(activity).getData();
		assertEquals("14931", link.getQueryParameter("template_id"));
		assertEquals("비밀운세 추천", link.getQueryParameter("${TEXT}"));
		assertEquals("kakaolink", link.getQueryParameter("${A_E}"));
	}

	@Test
	public void kakaoShareFailureShowsAlert() throws Exception {
		MainActivity activity = started();
		// With activity checks on, starting an intent that no activity handles throws, and the app
		// answers with this alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Host.call(activity, "kakaoImg", 7);
		assertEquals("현재 버전에서는 지원되지 않는 기능입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void wallpaperIsDownloadedAndOfferedThroughFileProvider() throws Exception {
		MainActivity activity = started();
		File image = File.createTempFile("boojuk", ".jpg");
		// Any bytes would do here; the same array is compared with both the cached copy and what
		// the content Uri returns.
		byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		Files.write(image.toPath(), bytes);
		Host.call(activity, "setWallpaper", image.toURI().toString());
		Intent attach = null;
		// The download runs off the main thread, so this polls up to 100 times at 50 ms, about 5
		// seconds, for the attach intent.
		for (int i = 0; i < 100 && attach == null; i++) {
			Thread.sleep(50);
			Host.idle();
			attach = nextStarted(activity);
		}
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("com.elmero.secretunse.kr.fileprovider", attach.getData().getAuthority());
		// The copy is written under the external cache dir, and reading it back through the
		// content Uri must give the same bytes.
		assertArrayEquals(bytes, Files.readAllBytes(new File(activity.getExternalCacheDir(), "boojuk_wallpaper/wallpaper.jpg").toPath()));
		try (InputStream in = activity.getContentResolver().openInputStream(attach.getData())) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	private static TransactionDetails purchase(String sku, String orderId) {
		// The purchase JSON has a fixed token and signature. Each test uses its own orderId
		// because the backend credits an order only once.
		return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}", "sig"));
	}

	@Test
	public void paymentStartsBuyIntentAndCompletedPurchaseIsCredited() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "Payment", "a_1000", 1);
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(32459, buy.requestCode);
		// The sku is read back from the pending intent that Robolectric recorded for the buy flow.
		assertEquals("a_1000", shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("sku"));
		activity.onProductPurchased("a_1000", purchase("a_1000", "GPA.1"));
		assertEquals("결제가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		// The backend credits the digits of the sku: 600 + 1000 = 1600.
		assertEquals(START_POINTS + 1000, (int) backend.points(user));
	}

	@Test
	public void freeProductIsBoughtOnlyOnce() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "Payment", "free_100", 1);
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals("free_100", shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("sku"));
		// A sku that is not a_ followed by digits marks the free product as used at the backend,
		// so freeCheck2.php refuses the next attempt.
		activity.onProductPurchased("free_100", purchase("free_100", "GPA.2"));
		Host.call(activity, "Payment", "free_100", 1);
		assertEquals("무료 상품은 한 번만 받을 수 있습니다.", ShadowToast.getTextOfLatestToast());
		// assertSame shows that the refused attempt started no new buy request.
		assertSame(buy, shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void purchaseResultFailingTheSignatureCheckIsRefused() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "Payment", "a_1000", 1);
		// The data is hand-made with the signature sig, so the check rejects it and nothing is
		// credited.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig")
				.putExtra("INAPP_PURCHASE_DATA", purchase("a_1000", "GPA.3").purchaseInfo.responseData);
		// The result uses the same request code that the buy flow used above.
		activity.onActivityResult(32459, Activity.RESULT_OK, result);
		Host.idle();
		assertFalse(ShadowToast.showedToast("결제가 완료되었습니다."));
		assertEquals(START_POINTS, (int) backend.points(user));
	}

	@Test
	public void logOutOpensLogin() throws Exception {
		MainActivity activity = started();
		Host.call(activity, "logOut");
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertFalse(Session.getCurrentSession().isOpened());
	}

	@Test
	public void withdrawDeletesDataAndUnlinksOnlyWhenConfirmed() throws Exception {
		for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			MainActivity activity = started();
			// The preference and the unchanged points show what unlink does before the dialog is
			// answered: local data is cleared, but the backend record is kept.
			activity.getSharedPreferences("pref", Activity.MODE_PRIVATE).edit().putString("notice_new", "Y").commit();
			Host.call(activity, "unlink");
			assertFalse(activity.getSharedPreferences("pref", Activity.MODE_PRIVATE).contains("notice_new"));
			assertEquals(START_POINTS, (int) backend.points(user));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.com_kakao_confirm_unlink), shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			Host.idle();
			assertFalse(dialog.isShowing());
			// Cancel keeps the session and the backend user. Confirm closes the session, starts
			// another screen and deletes the user, so points gives null.
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, Session.getCurrentSession().isOpened());
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, nextStarted(activity) != null);
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, backend.points(user) == null);
		}
	}

	@Test
	public void pageDialogsAnswerThePage() {
		MainActivity activity = started();
		WebView webview = activity.webview1;
		// Each JsResult has an empty listener, so only its own state records the answer.
		JsResult alert = new JsResult(r -> {}), yes = new JsResult(r -> {}), no = new JsResult(r -> {});
		shadowOf(webview).getWebChromeClient().onJsAlert(webview, "", "알림입니다", alert);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(alert.getResult());
		for (JsResult result : new JsResult[]{yes, no}) {
			// In text^yes^no, the part before the first ^ becomes the message and the last part
			// labels the neutral button.
			shadowOf(webview).getWebChromeClient().onJsConfirm(webview, "", "저장할까요?^예^아니오", result);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("저장할까요?", shadowOf(dialog).getMessage().toString());
			assertEquals("아니오", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
			dialog.getButton(result == yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
			Host.idle();
		}
		assertTrue(yes.getResult() && !shadowOf(yes).wasCancelled());
		// The neutral button cancels the result rather than confirming it.
		assertTrue(shadowOf(no).wasCancelled() && !no.getResult());
		shadowOf(webview).getWebChromeClient().onJsConfirm(webview, "", "저장할까요?", no);
		AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
		// Without ^ parts, the buttons fall back to the platform's OK and Cancel labels.
		assertEquals(activity.getString(android.R.string.ok), plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(android.R.string.cancel), plain.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void outsideLinksOpenActionViewOthersStay() {
		MainActivity activity = started();
		WebView webview = activity.webview1;
		// true means the WebView does not load the URL itself; a market link goes out as
		// ACTION_VIEW.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "market://details?id=kr"));
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=kr", view.getDataString());
		assertFalse(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://localhost:8080/a.html"));
		// A localhost URL stays in the WebView, and the activity title is set to it.
		assertEquals("http://localhost:8080/a.html", activity.getTitle());
		assertNull(nextStarted(activity));
		// An https URL on another host also leaves the app as a view intent.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.com/a.html"));
		assertEquals("https://example.com/a.html", nextStarted(activity).getDataString());
	}

	@Test
	public void loadingShowsProgressAndErrorLoadsErrorPage() {
		MainActivity activity = started();
		WebView webview = activity.webview1;
		shadowOf(webview).getWebViewClient().onPageStarted(webview, "http://localhost:8080/a.html", null);
		// The progress dialog follows the page: it is shown on start and hidden on finish or on
		// error.
		assertTrue(activity.mProgress.isShowing());
		shadowOf(webview).getWebViewClient().onPageFinished(webview, "http://localhost:8080/a.html");
		assertFalse(activity.mProgress.isShowing());
		shadowOf(webview).getWebViewClient().onPageStarted(webview, "http://localhost:8080/b.html", null);
		shadowOf(webview).getWebViewClient().onReceivedError(webview, -2, "net::ERR_NAME_NOT_RESOLVED", "http://localhost:8080/b.html");
		assertFalse(activity.mProgress.isShowing());
		// An error loads the bundled error page with the error code and description as query
		// parameters.
		assertEquals("file:///android_asset/error.html?errorCode=-2&errorDescription=net::ERR_NAME_NOT_RESOLVED", Host.page(activity).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackThenClosesOnSecondPress() {
		MainActivity activity = started();
		Host.page(activity).setCanGoBack(true);
		activity.onBackPressed();
		// While the page can go back, Back moves back in the WebView instead of leaving the app.
		assertEquals(1, Host.page(activity).getGoBackInvocations());
		Host.page(activity).setCanGoBack(false);
		activity.onBackPressed();
		assertEquals("한번더 누르시면 앱이 종료 됩니다", ShadowToast.getTextOfLatestToast());
		// The first Back with no page history only warns, and the second one finishes the
		// activity.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
