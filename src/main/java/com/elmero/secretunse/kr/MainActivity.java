/*
 * Hosts the app's web interface in one WebView and connects it to native features: Kakao login and
 * sharing, Firebase analytics and messaging, Google Play purchases and a wallpaper download. At
 * start-up, on Android M and later the storage permissions are checked first, then the Kakao
 * profile supplies Userid. After that, a worker thread calls several server scripts and posts the
 * main or daily page into the WebView with userID and ver form fields. Pages call back through the
 * HybridApp1 bridge, whose methods each repost their work onto the UI thread through handler.
 * Server helpers build URLs from versionM and wait on NetworkTask.get() for a reply string. Static
 * fields such as Userid, ver and payType carry state between the bridge, the billing callbacks and
 * these helpers.
 */
package com.elmero.secretunse.kr;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.helper.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IBillingHandler so that the BillingProcessor created in onCreate reports purchases
 * and errors back to this activity.
 */
public  class MainActivity extends Activity  implements BillingProcessor.IBillingHandler  {
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Created on the main thread when the activity is constructed, so anything posted to it runs
	 * on the UI thread. Bridge calls, which arrive on a WebView thread, and the worker threads in
	 * ContentView and requestMe use it to get back there.
	 */
	private final Handler handler=new Handler();
	/**
	 * Set by the first back press at the root page and cleared 3000 ms later; a second press while
	 * it is true closes the activity.
	 */
	private boolean isFinish=false;
	/**
	 * Static and empty until requestMe succeeds, so any bridge call made before login completes
	 * sends an empty userID.
	 */
	private static String Userid ;
	/**
	 * Used only to schedule the reset of isFinish in onBackPressed.
	 */
	private Handler mHandler=null;
	/**
	 * Spinner shown while each page loads; onPageStarted shows it, and onPageFinished or
	 * onReceivedError dismisses it.
	 */
	ProgressDialog mProgress;
	WebView webview1;
    /**
     * Version name sent as the ver field with every page post.
     */
    public static  String ver;
    /**
     * Filled by Billing as "userid^sku", e.g. "123^a_1000".
     */
    private static String pTid;
    BillingProcessor bp;
    /**
     * Chooses the purchase path in Billing; onCreate sets it to "Google" before it is tested.
     */
    private static String payType;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; //진행상황 Dialog 구분자
	/**
	 * Built by onCreateDialog when the wallpaper download first shows its dialog; onProgressUpdate
	 * relies on it already existing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Written only by the MainSelect bridge call; starts as "5".
	 */
	private static String MainCode="5";
	/**
	 * Product id of the latest Billing call, used for both consume and purchase.
	 */
	static String SKU_CODE="";
	/**
	 * Lets the anonymous and local classes below pass this activity as a Context.
	 */
	final Activity activity = this;
/******************************************************/
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Must be set before the test below, which decides whether billing is initialized at all.
		payType="Google";
	mHandler=new Handler();


	// Notification channels exist only from Android O, so the call is limited to that level and
	// above.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		NotificationManager.createChannel(this);
	}
	FirebaseMessaging.getInstance().subscribeToTopic("news");
	// registGCM reads the token again through the same call once the user id is known.
	FirebaseInstanceId.getInstance().getToken();

	// Clears an id left in the static field by an earlier instance, so nothing is sent for the
	// wrong user before requestMe succeeds.
	Userid="";
	ver=LoginActivity.getVersionName(this);
	setContentView(R.layout.activity_main);
	// bp is created only on the Google path; onDestroy checks it for null for this reason.
	if (payType=="Google"){
			bp = new BillingProcessor(this, getString(R.string.license_key), this);
			bp.initialize();
	}
	// From Android M permissions are granted at run time, so requestMe waits for checkVerify or
	// onRequestPermissionsResult; older versions grant them at install and go straight to the
	// login lookup.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		checkVerify();
	}else{
		requestMe();
	}

	webview1 = findViewById(R.id.webview1);
	// Script must be enabled for the pages to call the HybridApp1 bridge.
	webview1.getSettings().setJavaScriptEnabled(true);
	// Replaces the whole user-agent string with a fixed value instead of adding to the default
	// one.
	webview1.getSettings().setUserAgentString("WOW+");
	webview1.setVerticalScrollbarOverlay(true);

	// Only methods marked @JavascriptInterface can be called from page script. They run on a
	// WebView thread rather than the UI thread, which is why every method posts its work through
	// handler before touching views, dialogs or billing.
	class AndroidBridge {
		/**
		 * Stores the page's code in MainCode on the UI thread.
		 */
		@JavascriptInterface
		public void MainSelect(final String code) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MainCode=code;
				}
			});
		}
		/**
		 * Posts sort, userID and ver as a URL-encoded form body to chargeMain.html on the server
		 * host.
		 */
		@JavascriptInterface
		public void chargePage(final String sort) {
			handler.post(new Runnable() {
				@Override
				public void run() {


					if(!isNetworkAvailable() )
					{
						Toast.makeText(activity,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
					else
					{

						// UTF-8 is always supported, so the catch is practically never taken; if
						// it were, an empty body would be posted.
						String postData="";
						try {
							postData = "sort="+ URLEncoder.encode(sort,"UTF-8")+"&userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Every value is percent-encoded, so the body is plain ASCII whatever
						// charset getBytes uses.
						webview1.postUrl(versionM("server")+"/chargeMain.html",postData.getBytes());

					}


				}
			});
		}
		/**
		 * Logs a select_content event with the page-type label; analytics_content below differs
		 * only in its content_type label.
		 */
		@JavascriptInterface
		public void analytics(final String itemName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", itemName);
					params.putString("content_type", "페이지");
					mFirebaseAnalytics.logEvent("select_content", params);
				}
			});
		}
		@JavascriptInterface
		public void analytics_content(final String itemName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", itemName);
					params.putString("content_type", "컨텐츠");
					mFirebaseAnalytics.logEvent("select_content", params);
				}
			});
		}
		/**
		 * Opens a content page, charging points first when point is non-zero. With point 0 the url
		 * loads at once. With point 100, pointMinus.php receives money=100 and the page loads only
		 * if the reply is exactly "1"; any other reply, including "" after an exception, shows
		 * point_error.
		 */
		@JavascriptInterface
		public void ContentView(final String url, final int point, final String name, final int free) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					// The analytics event is skipped when name is empty, but the page still opens.
					if(!name.equals("")){
						Bundle params = new Bundle();
						params.putString("item_name", url);
						params.putString("content_type", "컨텐츠");
						mFirebaseAnalytics.logEvent("select_content", params);
					}

					if(!isNetworkAvailable() )
					{
						Toast.makeText(activity,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
					else
					{

						if(point==0  ){
							loadPage(url);
						}else{
							// PointMinus waits on the network, so it runs on its own thread to
							// keep the UI thread free.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final String check= PointMinus(Userid,point,name);
									// Back to the UI thread, because loadPage and Toast must run
									// there.
									handler.post(new Runnable() {
										@Override
										public void run() {
											if(check.equals("1")) {
												loadPage(url);
											}else {
												Toast.makeText(activity,getString(R.string.point_error), Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}).start();
						}
					}


				}
			});
		}
		/**
		 * Same form post as chargePage, sent to /join/myInfo.html.
		 */
		@JavascriptInterface
		public void myInfo(final String sort) {
			handler.post(new Runnable() {
				@Override
				public void run() {



					if(!isNetworkAvailable() )
					{
						Toast.makeText(activity,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
					else
					{

						String postData="";
						try {
							postData = "sort="+ URLEncoder.encode(sort,"UTF-8")+"&userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						webview1.postUrl(versionM("server")+"/join/myInfo.html",postData.getBytes());

					}




				}
			});
		}
		/**
		 * clearCache(true) also deletes the disk cache files, and clearHistory empties the back
		 * stack, so the back key cannot return to earlier pages.
		 */
		@JavascriptInterface
		public void ClearHistory(int code) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					webview1.clearCache(true);
					webview1.clearHistory();

				}
			});
		}

		/**
		 * Builds the image URL from the global host, e.g. num 7 gives <global
		 * host>/images/boojuk/small/7.jpg, and shares it through a Kakao template.
		 */
		@JavascriptInterface
		public void kakaoImg(final int num) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					Bundle params = new Bundle();
					params.putString("item_name", "보내기");
					params.putString("content_type", "부적");
					mFirebaseAnalytics.logEvent("select_content", params);

					String imgUrl=versionM("global")+"/images/boojuk/small/"+num+".jpg";

					sendKakaoTalkImage(imgUrl);

				}
			});
		}
		/**
		 * Logs the event, then downloads the image and offers it to the system's set-as handler
		 * through DownloadFileAsyncBG.
		 */
		@JavascriptInterface
		public void setWallpaper(final String imgUrl) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					Bundle params = new Bundle();
					params.putString("item_name", "배경화면 저장");
					params.putString("content_type", "부적");
					mFirebaseAnalytics.logEvent("select_content", params);

					back_Image(imgUrl);


				}
			});
		}
		/**
		 * Shares a Kakao link card using the page's title and a fixed image on the server host.
		 */
		@JavascriptInterface
		public void vote(final String title) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", "앱 추천");
					params.putString("content_type", "부적");
					mFirebaseAnalytics.logEvent("select_content", params);


					String imgUrl=versionM("server")+"/images/kakaoStory_05.png";
					sendKakaoTalkLink(title,imgUrl);


				}
			});
		}
		/**
		 * Checks connectivity, then starts Billing on the UI thread with the current Userid.
		 */
		@JavascriptInterface
		public void Payment(final String sku,int num) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", "결제 진입");
					params.putString("content_type", "상점");
					mFirebaseAnalytics.logEvent("select_content", params);

					if(!isNetworkAvailable() )
					{
						Toast.makeText(activity,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Billing(sku,Userid);
					}

				}
			});
		}
		/**
		 * Clears cache and history first, so the reloaded info page becomes the only history
		 * entry.
		 */
		@JavascriptInterface
		public void Refresh(final String sort) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					webview1.clearCache(true);
					webview1.clearHistory();
					String postData="";
					try {
						postData = "sort="+ URLEncoder.encode(sort,"UTF-8")+"&userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					webview1.postUrl(versionM("server")+"/join/myinfo.html",postData.getBytes());
				}
			});
		}
		/**
		 * Same reset-and-post as Refresh, sent to setting.html.
		 */
		@JavascriptInterface
		public void Setting(final String sort) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					webview1.clearCache(true);
					webview1.clearHistory();
					String postData="";
					try {
						postData = "sort="+ URLEncoder.encode(sort,"UTF-8")+"&userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					webview1.postUrl(versionM("server")+"/setting.html",postData.getBytes());
				}
			});
		}
		/**
		 * Shows text supplied by the page as a short toast.
		 */
		@JavascriptInterface
		public void setToast(final String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		@JavascriptInterface
		public void Posting(final String code,final String title) {
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
		/**
		 * Only records an analytics event; nothing else happens.
		 */
		@JavascriptInterface
		public void freeBanner(final int code) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", "진입");
					params.putString("content_type", "무료충전소");
					mFirebaseAnalytics.logEvent("select_content", params);
				}
			});
		}

		/**
		 * Logs the event, then signs out of Kakao; Logout moves to LoginActivity when that
		 * finishes.
		 */
		@JavascriptInterface
		public void logOut() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", "로그아웃");
					params.putString("content_type", "설정");
					mFirebaseAnalytics.logEvent("select_content", params);
					Logout();
				}
			});
		}
		/**
		 * The notice_new preference is removed before the confirmation dialog appears, so it is
		 * gone even if the user then cancels. commit writes it synchronously.
		 */
		@JavascriptInterface
		public void unlink() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("item_name", "탈퇴");
					params.putString("content_type", "설정");
					mFirebaseAnalytics.logEvent("select_content", params);

					SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.remove("notice_new");
					editor.commit();


					onClickUnlink();
				}
			});
		}
	}
	// Pages reach these methods as window.HybridApp1. A new interface only takes effect from the
	// next page load, and the first load happens later, in requestMe.
	webview1.addJavascriptInterface(new AndroidBridge (), "HybridApp1");
	// Together the two checks mean that only API levels above JELLY_BEAN_MR2 load pages without
	// the cache; older ones keep the default cache mode.
	if (Build.VERSION_CODES.JELLY_BEAN < Build.VERSION.SDK_INT) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webview1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}



	// Replaces the page's alert and confirm boxes with native dialogs.
	webview1.setWebChromeClient(new WebChromeClient() {
		// Returning true tells the WebView the alert is handled here. The page's script stays
		// blocked until result.confirm runs, so the dialog cannot be cancelled.
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(activity).setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		}

		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The message can carry button labels after ^ characters. For example,
			// "Delete?^Yes^No" gives the text "Delete?" with buttons Yes and No, while "Delete?"
			// alone falls back to OK and Cancel. The neutral button calls result.cancel, so the
			// page's confirm() returns false.
			final String[] messageArray = message.split("\\^");

			new AlertDialog.Builder(view.getContext())
					.setMessage(messageArray[0])
					.setPositiveButton(messageArray.length > 1 ? messageArray[1] : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNeutralButton(messageArray.length > 2 ? messageArray[2] : getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setCancelable(false).create().show();

			return true;
		}
	});


	mProgress = new ProgressDialog(activity);
	mProgress.setIndeterminate(true);
	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	mProgress.setMessage("로딩중입니다. 잠시기다려 주십시오.");
	mProgress.setCancelable(false);
	// A transparent window, so only the my_progress layout set in onPageStarted is visible.
	mProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	webview1.setWebViewClient(new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Special schemes and any page that fails isOwnPage are handed to another app through
			// ACTION_VIEW. Returning true stops the WebView from loading them itself, so the
			// bridge is only exposed to the app's own pages.
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("market:") || url.startsWith("tstore:") || url.startsWith("ozstore:") || !isOwnPage(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			} else {
				// Pages that stay in the WebView set the activity title to their URL.
				setTitle(url);
				return false;
			}

		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon){
			// ProgressDialog sets its own layout during its first show, so setContentView is
			// called after show() to replace it with my_progress.
			mProgress.show();
			mProgress.setContentView(R.layout.my_progress);


		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


			// Dismisses the spinner and shows the bundled error page, passing the code and
			// description as query parameters.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mProgress.isShowing()) {
				mProgress.dismiss();

			}

			try {
				view.loadUrl("file:///android_asset/error.html?" +"errorCode="+errorCode+"&errorDescription="+description);
			}
			catch (Exception e) {

				Log.e("error", e.toString());
			}

		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}

		}
	});




}
	/**
	 * OrderNo joins Userid and productId with ^, e.g. "123^a_1000", and PointNo is the store's
	 * order id. Both go to goo_payment.php, whose "ok" reply shows the completion toast.
	 */
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {

		String OrderNo=Userid+"^"+details.productId;
		String PointNo=details.orderId;

		InsertDB_goo(OrderNo,PointNo);


	}
	@Override
	public void onBillingError(int errorCode, Throwable error) {

	}
	@Override
	public void onBillingInitialized() {

	}
	@Override
	public void onPurchaseHistoryRestored() {

	}
	/**
	 * The purchase flow returns its result here; the BillingProcessor gets it first, and only
	 * results it does not handle reach super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * If both storage permissions are already held, login starts at once; otherwise they are
	 * requested with code 1, and the answer arrives in onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void checkVerify() {
		int permissionResult1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionResult2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

		if (permissionResult1 == PackageManager.PERMISSION_GRANTED&&
				permissionResult2 == PackageManager.PERMISSION_GRANTED) {
			requestMe();
		}
		else {
			// 권한을 허용한 적이 없다면 이 앱에서 권한을 요청한다.
			shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 권한을 요청한다.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If any permission is denied, a dialog appears and the method returns without requestMe;
		// both of its buttons finish the activity. If grantResults is empty, neither branch runs
		// and login never starts.
		if (requestCode == 1 && grantResults.length > 0) {
			for (int i=0;i<grantResults.length;i++){
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					// 권한 확인
					new AlertDialog.Builder(this).setTitle("알림").setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
							.setPositiveButton("종료", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Opens this app's system settings page so the user can grant the
							// permissions by hand.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
							finish();

						}
					})
							.setCancelable(false)
							.show();
					return;
				}
			}

			requestMe();
		}
	}

	/**
	 * Runs on requestMe's worker thread, so the blocking requests inside do not stall the UI. It
	 * registers the current FCM token and package name, then calls AllimyStory with "1".
	 */
	private void registGCM(String userID) {
		String gcm = FirebaseInstanceId.getInstance().getToken();
		String app = getPackageName();
        requestRegistGCM(userID,gcm,app);
        AllimyStory(userID,"1");

	}
	/*AsyncTask*/
	public void requestRegistGCM(String userID ,String tokenValue, String appname) {
		try {
			// Only the token is percent-encoded; the package name and the numeric user id are
			// added as they are.
			String url = versionM("server")+"/lib/registGCM.php?key="+ URLEncoder.encode(tokenValue,"UTF-8")+"&pkgName="+appname+"&userID="+userID;

			NetworkTask networkTask = new NetworkTask();
			// get() waits for the reply, which is then ignored.
			networkTask.execute(url).get();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*********카카오 사용자 정보를 얻어오는 코드*********/
	protected void requestMe() {
		// On failure or a closed session, shows the expired-login toast and logs out. On success,
		// a worker thread runs dbMove and registGCM to completion, queues the first page load,
		// then calls freePoint and giftPoint while the page loads.
		UserManagement.getInstance().me(new MeV2ResponseCallback() {

			@Override
			public void onFailure(ErrorResult errorResult) {
				Toast.makeText(getApplicationContext(), "로그인 정보가 만료되었습니다. 다시 로그인해주세요.", Toast.LENGTH_SHORT).show();
				Logout();
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Toast.makeText(getApplicationContext(), "로그인 정보가 만료되었습니다. 다시 로그인해주세요.", Toast.LENGTH_SHORT).show();
				Logout();
			}

			@Override
			public void onSuccess(MeV2Response response) {
				Log.d("test", "회원정보 있음");

                // The Kakao numeric id as a decimal string, e.g. 1234567890 becomes "1234567890".
                Userid=Long.toString(response.getId());
				new Thread(new Runnable() {
					@Override
					public void run() {

						dbMove(Userid);

						registGCM(Userid);
						handler.post(new Runnable() {
							@Override
							public void run() {

								String postData="";


								Intent MyIntent = getIntent();
								// A "daily" extra of "Y" opens depth.html with linkNo=1. A missing
								// extra counts as "N" and opens main.html. The extra is removed on
								// back-exit and in onDestroy.
								String Daily = MyIntent.getStringExtra("daily") == null ? "N" : MyIntent.getStringExtra("daily");

								if (Daily.equals("Y")) {

									try {
										postData = "userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8")+"&linkNo="+ URLEncoder.encode("1","UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									webview1.postUrl(versionM("server")+"/depth.html",postData.getBytes());
								}else{
									try {
										postData = "userID="+ URLEncoder.encode(Userid,"UTF-8")+"&ver="+ URLEncoder.encode(ver,"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									webview1.postUrl(versionM("server")+"/main.html",postData.getBytes());
								}
							}
						});

						// Only an "ok" reply shows the free-point toast; any other reply,
						// including "" after an error, is silent.
						final String freRes=freePoint(Userid);
						handler.post(new Runnable() {
							@Override
							public void run() {

								if(freRes.equals("ok"))
								{
									Toast.makeText(getApplicationContext(),"일일 무료 포인트가 지급되었습니다.", Toast.LENGTH_LONG).show();
								}
							}
						});
						giftPoint(Userid);
					}
				}).start();


        	}
		});
	}

	/**** 로그아웃 ****/
	private void Logout() {
		// Moves to the login screen only after Kakao reports that logout has completed.
		UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
			@Override
			public void onCompleteLogout() {
				redirectLoginActivity();
			}
		});
	}
	/**** 로그인 Activity 이동 ****/
	protected void redirectLoginActivity() {
		// Finishing this activity keeps the back key from returning to it once LoginActivity is
		// open.
		final Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Back first walks the WebView history. At the root page, a press at t=0 shows the toast
		// and a second press by t=3 s exits. A press at t=4 s only shows the toast again.
		if (webview1.canGoBack() == false) {
			if(!isFinish)
			{
				isFinish=true;
				Toast.makeText(getApplicationContext(), "한번더 누르시면 앱이 종료 됩니다", Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isFinish=false;
					}
				}, 3000);
			}
			else
			{
				getIntent().removeExtra("daily");
				finish();


			}



		}else{
		webview1.goBack();}
	}
	/**
	 * Checks the mobile, Wi-Fi and WiMAX networks only; a type the device lacks returns null and
	 * counts as not connected. Any one connected network gives true.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean isMobileAvailable = false;
		boolean isWimaxAvailable = false;
		boolean isWifiAvailable = false;

		if (mobile != null) {
			isMobileAvailable = mobile.isConnected();
		}

		if (wimax != null) {
			isWimaxAvailable = wimax.isConnected();
		}

		if (wifi != null) {
			isWifiAvailable = wifi.isConnected();
		}

		return  isMobileAvailable || isWifiAvailable || isWimaxAvailable;

	}
// 포인트를 차감하고 성공하면 1을 돌려받는다
	/*AsyncTask*/
	private String PointMinus(String userID,int money,String title){
		try {
			// The title is percent-encoded, while money and userID go in as they are. Any
			// exception returns "", which ContentView treats as failure.
			String url = versionM("server")+"/lib/pointMinus.php?money="+money+"&name="+URLEncoder.encode(title,"UTF-8")+"&userID="+userID;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*AsyncTask*/
	private String userDataDelete(){
		try {
			// Uses the static Userid rather than a parameter; it is called after a Kakao unlink
			// succeeds.
			String url = versionM("server")+"/lib/userDataDelete.php?userID="+Userid;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*AsyncTask*/
	private String AllimyStory(String userID,String allimy){
		try {
			// registGCM passes "1" as the Allimy value.
			String url = versionM("server")+"/lib/AllimyStory.php?userID="+userID+"&Allimy="+allimy;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*AsyncTask*/
	private String freePoint(String userID){
		try {
			// Each of the helpers below sends one GET request to its server script, waits for the
			// reply string, and returns "" on any exception.
			String url = versionM("server")+"/lib/freePoint.php?userID="+userID;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*AsyncTask*/
	private String giftPoint(String userID){
		try {
			String url = versionM("server")+"/lib/giftPoint.php?userID="+userID;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*AsyncTask*/
	private String dbMove(String userID){
		try {
			String url = versionM("server")+"/lib/dbMove.php?userID="+userID;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/*배경화면설정*/

	void back_Image(String url){
		// An AsyncTask must be started on the UI thread; the setWallpaper bridge call posts there
		// before calling this.
		new DownloadFileAsyncBG().execute(url);
	}
	/**
	 * Shows a progress dialog, downloads the image to a fixed file while publishing a percentage,
	 * then passes the file to ACTION_ATTACH_DATA so the user can pick how to apply it.
	 */
	class DownloadFileAsyncBG extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog with this id calls onCreateDialog, which creates
			// mProgressDialog; later calls reuse that managed dialog.
			showDialog(DIALOG_DOWNLOAD_PROGRESS); //다이얼로그 보여준다

		}


		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				File Dir ;
				File file=null ;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					Dir = new File(getExternalCacheDir(),"boojuk_wallpaper");
					file=new File(Dir,"wallpaper.jpg");
				}else{
					Dir = new File("/mnt/sdcard/tmp");
					file=new File("/mnt/sdcard/tmp/wallpaper");
				}
				if(!Dir.exists()){
					Dir.mkdirs();
				}

				URL url = new URL(aurl[0]);

				URLConnection connection = url.openConnection();
				connection.connect();
				// The percentage below is (total*100)/lengthOfFile, e.g. 1024 of 2048 bytes gives
				// 50. A zero length throws ArithmeticException, which is caught and reported as a
				// failed download.
				int lengthOfFile = connection.getContentLength();


				// Both streams are closed even when reading or writing throws.
				try (InputStream input = new BufferedInputStream(connection.getInputStream());
					 OutputStream output = new FileOutputStream(file)) {

				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress(""+(int)((total*100)/lengthOfFile)); //현재 퍼센티지를 보여준다
					output.write(data, 0, count);
				}
				output.flush();
				}

			} catch (Exception e) {
				// A non-null return means failure; null means success.
				return e.toString();
			}
			return null;
		}


		/**
		 * Runs on the UI thread with the percentage string from doInBackground.
		 */
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}


		@Override
		protected void onPostExecute(String error) {
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS); //다이얼로그 사라진다
			if (error != null) { // 내려받지 못했다
				Toast.makeText(activity, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				return;
			}

			// The path must be rebuilt exactly as in doInBackground. The authority, package name
			// plus ".fileprovider", must match the FileProvider declared for the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				File Dir = new File(getExternalCacheDir(),"boojuk_wallpaper");
				File file=new File(Dir,"wallpaper.jpg");
				Uri contentURI = FileProvider.getUriForFile(MainActivity.this, getPackageName()+".fileprovider", file);
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(contentURI, "image/*");
				// Lets the receiving app read the content URI without storage permission of its
				// own.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);

			}else{
				File file=new File("/mnt/sdcard/tmp/wallpaper");
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}


		}

	}
	/**
	 * Called by showDialog for an id that has no dialog yet; only DIALOG_DOWNLOAD_PROGRESS builds
	 * one, and every other id gets null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("이미지 다운로드중...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return null;
		}
	}
    @Override
	protected void onResume() {
		super.onResume();
	}
    @Override
	public void onPause() {
		super.onPause();
	}
    @Override
	public void onDestroy() {
    	super.onDestroy();

		// Releases the billing service connection, which exists only if payType was "Google".
		if (bp != null) {
			bp.release();
		}
        getIntent().removeExtra("daily");
    }

/**
 * Shows a one-button dialog that cannot be cancelled; used for sharing and payment-type errors.
 */
public void alert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.show();
	}
	private void sendKakaoTalkImage(String image){
		Map<String, String> templateArgs = new HashMap<>();
		// The template fills ${IMAGE} with the image URL; on failure the user sees an alert and
		// the error is logged.
		templateArgs.put("${IMAGE}", image);

		HashMap<String, String> serverCallbackArgs = new HashMap<>();

		KakaoLinkService.getInstance().sendCustom(this, "14930", templateArgs, serverCallbackArgs,
				new ResponseCallback<KakaoLinkResponse>() {

					@Override
					public void onFailure(ErrorResult errorResult) {
						Logger.e(errorResult.toString());
						alert("현재 버전에서는 지원되지 않는 기능입니다.");
					}

					@Override
					public void onSuccess(KakaoLinkResponse result) {
					}
				});
	}
	private void sendKakaoTalkLink(String title ,String image) {

		Map<String, String> templateArgs = new HashMap<>();
		templateArgs.put("${IMAGE}", image);
		// WIDTH 400 and HEIGHT 200 match the SC ratio of 2:1. A_M links to this package's store
		// page, and A_E carries the kakao_scheme string.
		templateArgs.put("${WIDTH}", "400");
		templateArgs.put("${HEIGHT}", "200");
		templateArgs.put("${SC}", "2:1");
		templateArgs.put("${TEXT}", title);
		templateArgs.put("${A_M}", "market://details?id="+getPackageName());
		templateArgs.put("${A_E}", getString(R.string.kakao_scheme));

		HashMap<String, String> serverCallbackArgs = new HashMap<>();

		KakaoLinkService.getInstance().sendCustom(this, "14931", templateArgs, serverCallbackArgs,
				new ResponseCallback<KakaoLinkResponse>() {

					@Override
					public void onFailure(ErrorResult errorResult) {
						Logger.e(errorResult.toString());
						alert("현재 버전에서는 지원되지 않는 기능입니다.");
					}

					@Override
					public void onSuccess(KakaoLinkResponse result) {
					}
				});
	}
	/**
	 * 카카오 회원탈퇴
	 */
	private void onClickUnlink() {
		// After the user confirms, Kakao unlink is requested. A closed session or a user who never
		// signed up goes to the login screen, success first deletes the server data, and failure
		// is only logged.
		final String appendMessage = getString(R.string.com_kakao_confirm_unlink);
		new AlertDialog.Builder(this)
				.setMessage(appendMessage)
				.setPositiveButton(getString(R.string.com_kakao_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
									@Override
									public void onFailure(ErrorResult errorResult) {
										Logger.e(errorResult.toString());
									}
									@Override
									public void onSessionClosed(ErrorResult errorResult) {
										redirectLoginActivity();
									}
									@Override
									public void onNotSignedUp() {
										redirectLoginActivity();
									}
									@Override
									public void onSuccess(Long userId) {
										userDataDelete();
										redirectLoginActivity();
									}
								});
								// The dialog closes right away; the unlink result arrives later in
								// the callback.
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.com_kakao_cancel_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
	}
	/*AsyncTask*/
	private String FreeCheck2(String userId) {
		try {
			// Billing reads the reply; only "no" lets a product outside the fixed list go on to
			// purchase.
			String url = versionM("server")+"/lib/freeCheck2.php?userID="+userId;

			NetworkTask networkTask = new NetworkTask();
			return networkTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private String InsertDB_goo(String OrderNo,String PointNo){
		try {
			// OrderNo is sent as pTid and PointNo as ORDER_ID. The raw reply is returned, or "" if
			// any exception occurs.
			String url = versionM("server")+"/lib/goo_payment.php?pTid="+OrderNo+"&ORDER_ID="+PointNo;

			NetworkTask networkTask = new NetworkTask();
			String result=networkTask.execute(url).get();

			if(result.equals("ok")) {
				Toast.makeText(getApplicationContext(), "결제가 완료되었습니다.", Toast.LENGTH_LONG).show();

			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each instance runs one request, since an AsyncTask can execute only once. Callers use
	 * execute(url).get(), which blocks until doInBackground returns RequestHttpConnection's reply.
	 */
	public class NetworkTask extends AsyncTask<String,Integer,String> {
		private ContentValues values;

		@Override
		protected String doInBackground(String... params) {
			RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
			return requestHttpConnection.request(params[0],values);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}
	/**
	 * a_1000, a_3000, a_5000 and a_10000 always go to purchase, and because of short-circuiting
	 * FreeCheck2 is not called for them. Any other sku needs a FreeCheck2 reply of "no"; otherwise
	 * the toast shows FreeCheck2's reply text.
	 */
	void  Billing(String sku,String userid) {
		pTid=userid+"^"+sku;
		SKU_CODE=sku;
		//유료 상품이거나 무료결제 확인 결과가 no이면 결제한다
		if (sku.equals("a_1000") || sku.equals("a_3000") || sku.equals("a_5000") || sku.equals("a_10000") || FreeCheck2(userid).equals("no"))
		{
			if (payType=="Google") {
				BillingProcessor.isIabServiceAvailable(this);
				Bundle developerPayload = new Bundle();
				developerPayload.putString("accountId", userid);
				// A managed Play product must be consumed before it can be bought again, so any
				// owned unit of this sku is consumed before the purchase starts. accountId in the
				// payload carries the user id.
				bp.consumePurchase(SKU_CODE);
				bp.purchase(MainActivity.this, SKU_CODE, null, developerPayload);
			}else	if (payType=="OneStore") {
				// 원스토어 결제는 처리하지 않는다
			}else {
				// Any payType other than the two names above ends here.
				alert("결제 타입 오류");
			}
		}
		else {

			Toast.makeText(getApplicationContext(), FreeCheck2(userid), Toast.LENGTH_SHORT).show();
		}

	}
	/* 앱 서버의 페이지만 웹뷰에 연다 (HybridApp1 브리지가 붙는다). 다른 주소는 밖에서 연다 */
	private boolean isOwnPage(String url){
		// && binds tighter than ||, so a URL passes if it is a bundled asset, or if it has an
		// authority equal to the server's or the global host's. The authority includes any port,
		// and schemes without one, such as mailto:, give null and fail.
		String host=Uri.parse(url).getAuthority();
		return url.startsWith("file:///android_asset/") || host!=null && (host.equals(Uri.parse(versionM("server")).getAuthority()) || host.equals(Uri.parse(versionM("global")).getAuthority()));
	}
	private void loadPage(String url){
		// Used by ContentView so that URLs supplied by a page open in the WebView only when they
		// belong to the app's hosts.
		if (isOwnPage(url)) {
			webview1.loadUrl(url);
		}else{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	/**
	 * Callers pass the literals "server" or "global"; any value other than "server" returns a
	 * global host. Below Android M the server_host and global_host strings are used; from M on,
	 * their _s variants.
	 */
	private String versionM(String code){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return  (code=="server")? getString(R.string.server_host) : getString(R.string.global_host);
		}else{
			return  (code=="server")? getString(R.string.server_host_s) : getString(R.string.global_host_s);
		}
	}

}
