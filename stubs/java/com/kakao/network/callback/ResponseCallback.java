// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): an answer of the Kakao stand-in.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
	public abstract void onFailure(ErrorResult errorResult);

	public abstract void onSuccess(T result);
}
