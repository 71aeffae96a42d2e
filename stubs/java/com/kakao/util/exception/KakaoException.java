// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): a failed session opening.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
	public KakaoException(String message) {
		super(message);
	}
}
