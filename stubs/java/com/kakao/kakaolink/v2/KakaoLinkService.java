// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): KakaoLink hands the template and its arguments
// to KakaoTalk as an ACTION_VIEW kakaolink://send Uri; where no app takes it, the answer is onFailure.
package com.kakao.kakaolink.v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Map;

public class KakaoLinkService {
	private static final KakaoLinkService instance = new KakaoLinkService();

	public static KakaoLinkService getInstance() {
		return instance;
	}

	/**
	 * serverCallbackArgs is ignored, and success means only that some app took the Uri.
	 */
	public void sendCustom(Context context, String templateId, Map<String, String> templateArgs,
			Map<String, String> serverCallbackArgs, final ResponseCallback<KakaoLinkResponse> callback) {
		Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send").appendQueryParameter("template_id", templateId);
		for (Map.Entry<String, String> arg : templateArgs.entrySet()) {
			uri.appendQueryParameter(arg.getKey(), arg.getValue());
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
			Session.post(() -> callback.onSuccess(new KakaoLinkResponse()));
		} catch (ActivityNotFoundException e) {
			Session.post(() -> callback.onFailure(new ErrorResult(e.toString())));
		}
	}
}
